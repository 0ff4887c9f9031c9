/*
 * Static shortcuts over LogUtils. The one-argument forms log under "JDPush", which LogUtils turns
 * into "JDPush-JDPush", and the two-string forms take the caller's tag.
 */
package com.jd.push.common.util;

/**
 * 日志: short static form of LogUtils under the tag "JDPush" (or the given one).
 */
public final class PushLog {
    private static final String TAG = "JDPush";

    public static void d(String msg) {
        LogUtils.getInstance().d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        LogUtils.getInstance().d(tag, msg);
    }

    public static void i(String msg) {
        LogUtils.getInstance().i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        LogUtils.getInstance().i(tag, msg);
    }

    public static void e(String msg) {
        LogUtils.getInstance().e(TAG, msg);
    }

    public static void e(Throwable t) {
        LogUtils.getInstance().e(TAG, t);
    }

    public static void e(String msg, Throwable t) {
        LogUtils.getInstance().e(TAG, msg, t);
    }

    /**
     * e(String, String) treats its first argument as a tag, while e(String, Throwable) treats it
     * as the message, so the type of the second argument decides what the first one means.
     */
    public static void e(String tag, String msg) {
        LogUtils.getInstance().e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        LogUtils.getInstance().e(tag, msg, t);
    }

    private PushLog() {
    }
}
