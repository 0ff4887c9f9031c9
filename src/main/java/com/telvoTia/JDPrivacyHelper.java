/*
 * Persists the user's privacy choice as one boolean in the shared preferences store. An unset flag
 * reads as not accepted, and both accept and reject overwrite it.
 */
package com.telvoTia;

import android.content.Context;

public class JDPrivacyHelper {
    private static final String IS_ACCEPT_PRIVACY = "isAcceptPrivacy";

    public static boolean isAcceptPrivacy(Context context) {
        return SharePreferenceUtil.getInstance(context).getBoolean(IS_ACCEPT_PRIVACY, false);
    }

    public static void acceptPrivacy(Context context) {
        SharePreferenceUtil.getInstance(context).putBoolean(IS_ACCEPT_PRIVACY, true);
    }

    public static void rejectPrivacy(Context context) {
        SharePreferenceUtil.getInstance(context).putBoolean(IS_ACCEPT_PRIVACY, false);
    }
}
