/*
 * Per-connection timer that asks its Connection to send a heartbeat frame every interval seconds.
 * All instances share one daemon scheduler thread, which does not keep the process alive and runs
 * one beat at a time.
 */
package com.weltetia.jdpush_new.connect;

import com.jd.push.common.util.PushLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Sends a heartbeat on its connection every interval seconds (0 = none).
 */
public final class Heartbeat {
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "jdpush-heartbeat");
        t.setDaemon(true);
        return t;
    });

    /**
     * Read only when start runs, so a change needs another start. Example: 30 sends the first beat
     * 30 s after start and then one every 30 s.
     */
    public int interval;
    private final Connection connection;
    private ScheduledFuture<?> task;

    Heartbeat(Connection connection) {
        this.connection = connection;
    }

    public synchronized void start() {
        stop();
        if (interval <= 0) {
            PushLog.e("heartbeat interval " + interval + "s, no heartbeat");
            return;
        }
        task = TIMER.scheduleAtFixedRate(() -> connection.send(MessageFactory.createHeartbeat()),
                interval, interval, TimeUnit.SECONDS);
    }

    public synchronized void stop() {
        if (task != null) {
            task.cancel(false);
            task = null;
        }
    }
}
