package com.solriren.pushlibrary;

/**
 * Gson target of a push message: the payload is the notification text, the extras carry the banner
 * picture and the landing page.
 */
public class MessageEntity {
    private String payload;
    private String title;
    private Extras extras;

    public String getPayload() {
        return payload;
    }

    public String getTitle() {
        return title;
    }

    public Extras getExtras() {
        return extras;
    }

    public static class Extras {
        private String bannerUrl;
        private String landPageUrl;

        public String getBannerUrl() {
            return bannerUrl;
        }

        public String getLandPageUrl() {
            return landPageUrl;
        }
    }
}
