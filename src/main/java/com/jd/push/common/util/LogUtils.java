/*
 * Singleton that forwards every level to android.util.Log. It prefixes the tag and passes messages
 * through String.valueOf, so a null message prints as "null" instead of failing.
 */
package com.jd.push.common.util;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * 日志工具: every line goes to logcat under "JDPush-" + tag.
 */
public final class LogUtils {
    private static final LogUtils INSTANCE = new LogUtils();

    public static LogUtils getInstance() {
        return INSTANCE;
    }

    private static String tag(String tag) {
        return "JDPush-" + tag;
    }

    public void d(String tag, String msg) {
        Log.d(tag(tag), String.valueOf(msg));
    }

    public void i(String tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    public void v(String tag, String msg) {
        Log.v(tag(tag), String.valueOf(msg));
    }

    public void e(String tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }

    /**
     * Logs an empty message; Log appends the stack trace of t.
     */
    public void e(String tag, Throwable t) {
        Log.e(tag(tag), "", t);
    }

    public void e(String tag, String msg, Throwable t) {
        Log.e(tag(tag), String.valueOf(msg), t);
    }

    /**
     * Formats with %s/%d; a text that is no valid format (e.g. a stray % in it) is logged as it is.
     */
    public void e(String tag, String format, Object... args) {
        String msg;
        try {
            msg = String.format(format, args);
        } catch (IllegalFormatException | NullPointerException e) {
            msg = format;
        }
        Log.e(tag(tag), String.valueOf(msg));
    }
}
