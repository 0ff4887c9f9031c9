/*
 * Runs every task on one daemon worker thread, in submission order, either at once through execute
 * or after a delay through schedule. Both wrap the task in guard, which logs any Throwable and
 * swallows it, so a failure shows up in the log. The daemon flag lets the process exit while tasks
 * are still pending.
 */
package com.jd.push.common.util;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One worker thread for all registration, bind and report traffic (and their delayed retries).
 */
public final class SingleThreadPool {
    private static final SingleThreadPool INSTANCE = new SingleThreadPool();

    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, r -> {
        Thread t = new Thread(r, "jdpush-worker");
        t.setDaemon(true);
        return t;
    });

    public static SingleThreadPool getInstance() {
        return INSTANCE;
    }

    /** A task that throws is logged; the worker keeps going. */
    public void execute(Runnable task) {
        executor.execute(guard(task));
    }

    public void schedule(Runnable task, long delay, TimeUnit unit) {
        executor.schedule(guard(task), delay, unit);
    }

    /**
     * Tasks submitted straight to this executor are not wrapped by guard, so their failures are
     * not logged here.
     */
    public ScheduledThreadPoolExecutor getExecutor() {
        return executor;
    }

    private static Runnable guard(final Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (Throwable t) {
                PushLog.e(t);
            }
        };
    }
}
