/*
 * Builds push server socket addresses: the short-connection one from the push manager's current
 * config, the long-connection one from the host and port the caller gives.
 */
package com.jd.push.common.util;

import android.content.Context;

import com.jd.push.JDPushConfig;
import com.jd.push.JDPushManager;

import java.net.InetSocketAddress;

/**
 * Addresses of the push server, from the JDPushConfig.
 */
public final class SocketHelper {
    private static final SocketHelper INSTANCE = new SocketHelper();

    public static SocketHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The context is not read, and the config is fetched anew on every call, so a changed config
     * takes effect on the next call.
     */
    public InetSocketAddress getShortAddress(Context context) {
        JDPushConfig config = JDPushManager.getConfig();
        return new InetSocketAddress(config.getShortConnHost(), config.getShortConnPort());
    }

    public InetSocketAddress getLongAddress(String host, int port) {
        return new InetSocketAddress(host, port);
    }
}
