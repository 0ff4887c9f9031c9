/*
 * Probes for a class by name with the context's class loader, without initializing it, so a
 * library that is not bundled yields false instead of an error.
 */
package com.jd.push.channel;

import android.content.Context;

/**
 * Whether a (channel) class is part of this app.
 */
public final class ChannelClassChecker {
    public static boolean hasClass(Context context, String className) {
        try {
            Class.forName(className, false, context.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private ChannelClassChecker() {
    }
}
