/*
 * Owns the single current Connection and its thread. start opens a connection only when none
 * exists, connect always replaces the current one, and stop drops it and turns off reconnecting.
 * onConnectionLost, called by a Connection when its thread ends, schedules a new attempt on the
 * same host and port after 10 seconds. All of these lock the manager, so replacement and
 * reconnection never interleave.
 */
package com.weltetia.jdpush_new.connect;

import android.content.Context;

import com.jd.push.JDPushConfig;
import com.jd.push.JDPushManager;
import com.jd.push.common.util.PushLog;
import com.jd.push.common.util.SingleThreadPool;

import java.util.concurrent.TimeUnit;

/**
 * Keeps the one long connection: opens it, replaces it, and reopens it after a loss until stopped.
 */
public final class ConnectionManager {
    public static final class Holder {
        /**
         * Created the first time Holder is used; the JVM runs that initialization once and
         * thread-safely.
         */
        public static final ConnectionManager INSTANCE = new ConnectionManager();
    }

    static final long RECONNECT_DELAY_SECONDS = 10;

    /** 0 = logged in, 1 = connecting, -1 = no connection. */
    public volatile int state = -1;
    public volatile Context context;
    public volatile Connection connection;
    /**
     * Guarded by the manager's lock; true from the first connect that passes the enableConnect
     * check until stop.
     */
    private boolean keepAlive;

    /** Connects to the configured host unless a connection is already there. */
    public synchronized void start(Context context) {
        JDPushConfig config = JDPushManager.getConfig();
        if (config == null) {
            PushLog.e("long connection: SDK not initialized");
            return;
        }
        if (connection == null) {
            connect(context, config.getLongConnHost(), config.getLongConnPort());
        }
    }

    /** (Re)connects to host:port, closing the current connection. */
    public synchronized void connect(Context context, String host, int port) {
        this.context = context.getApplicationContext();
        if (!JDPushManager.getConfig().enableConnect) {
            PushLog.e("enableConnect=false");
            return;
        }
        keepAlive = true;
        Connection old = connection;
        // The new connection is installed before the old one is closed, so the old one's finally
        // block sees that it was replaced and its onConnectionLost call returns early.
        connection = new Connection(this.context, host, port);
        state = 1;
        if (old != null) {
            old.disconnect();
        }
        Thread thread = new Thread(connection, "jdpush-long-conn");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        keepAlive = false;
        state = -1;
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    synchronized void onConnectionLost(final Connection lost) {
        // Ignores losses of connections that connect or stop have already replaced or dropped, so
        // one loss never schedules two reconnects.
        if (lost != connection) {
            return;
        }
        connection = null;
        state = -1;
        if (keepAlive) {
            PushLog.e("long connection lost, reconnect in " + RECONNECT_DELAY_SECONDS + "s");
            SingleThreadPool.getInstance().schedule(() -> {
                synchronized (ConnectionManager.this) {
                    // Checked again under the lock because stop or another connect may have run
                    // during the 10-second delay.
                    if (keepAlive && connection == null) {
                        connect(lost.context, lost.host, lost.port);
                    }
                }
            }, RECONNECT_DELAY_SECONDS, TimeUnit.SECONDS);
        }
    }
}
