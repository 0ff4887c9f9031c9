/*
 * Holds the push settings stored by JDPushManager.init. The app id and secret are fixed at
 * construction. Hosts and ports default to Constants values, and SSL and push start on. Each
 * setter returns this, so a config can be built in one expression, e.g. new JDPushConfig(id,
 * secret).setUseSSL(false).setEnablePush(true).
 */
package com.jd.push;

import com.jd.push.common.constant.Constants;

/**
 * Settings of the push SDK: app id and secret, the long and short connection addresses, SSL, and
 * switches. The setters chain.
 */
public final class JDPushConfig {

    /**
     * The app's hook for long connection state; setLongConnStateListener stores it as given.
     */
    public interface LongConnStateListener {
        void onConnectSuccess();

        void onConnectionLost();
    }

    private final int appId;
    private final String appSecret;
    private String longConnHost = Constants.PUSH_HOST_LONG_LINK;
    private int longConnPort = Constants.PUSH_PORT_LONG_LINK;
    private String shortConnHost = Constants.PUSH_HOST_SHORT_LINK;
    private int shortConnPort = Constants.PUSH_PORT_SHORT_LINK;
    /**
     * On unless setUseSSL(false) is called.
     */
    private boolean useSSL = true;
    private boolean enablePush = true;
    /**
     * False by default.
     */
    private boolean jdChannelIgnoreNotificationClosed;
    private LongConnStateListener longConnStateListener;
    /** false: no socket is opened at all (short requests return at once, no long connection). */
    public boolean enableConnect = true;

    public JDPushConfig(int appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    /**
     * Host and port are replaced together and neither is checked, so whatever is passed is kept as
     * given.
     */
    public JDPushConfig setLongConn(String host, int port) {
        this.longConnHost = host;
        this.longConnPort = port;
        return this;
    }

    /**
     * Replaces the short connection host and port together, with no checks on either.
     */
    public JDPushConfig setShortConn(String host, int port) {
        this.shortConnHost = host;
        this.shortConnPort = port;
        return this;
    }

    public JDPushConfig setUseSSL(boolean useSSL) {
        this.useSSL = useSSL;
        return this;
    }

    public JDPushConfig setEnablePush(boolean enablePush) {
        this.enablePush = enablePush;
        return this;
    }

    public JDPushConfig setJdChannelIgnoreNotificationClosed(boolean ignore) {
        this.jdChannelIgnoreNotificationClosed = ignore;
        return this;
    }

    /**
     * Null clears the listener; only the last one set is kept.
     */
    public JDPushConfig setLongConnStateListener(LongConnStateListener listener) {
        this.longConnStateListener = listener;
        return this;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getLongConnHost() {
        return longConnHost;
    }

    public int getLongConnPort() {
        return longConnPort;
    }

    public String getShortConnHost() {
        return shortConnHost;
    }

    public int getShortConnPort() {
        return shortConnPort;
    }

    public boolean isUseSSL() {
        return useSSL;
    }

    public boolean isEnablePush() {
        return enablePush;
    }

    public boolean isJdChannelIgnoreNotificationClosed() {
        return jdChannelIgnoreNotificationClosed;
    }

    public LongConnStateListener getLongConnStateListener() {
        return longConnStateListener;
    }
}
