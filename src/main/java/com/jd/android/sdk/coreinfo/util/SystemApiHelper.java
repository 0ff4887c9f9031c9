/*
 * Wraps Context and PackageManager calls so any Throwable becomes a fallback value instead of
 * propagating: false for a permission check, an empty list for installed packages. prepare only
 * flags the next call as slow for StrictMode.
 */
package com.jd.android.sdk.coreinfo.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.StrictMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls into system services; each call is a binder round trip.
 */
public final class SystemApiHelper {

    /** Notes the coming system call as slow for StrictMode (it shows in a thread's slow-call span). */
    public static void prepare() {
        StrictMode.noteSlowCall("coreinfo system api");
    }

    public static boolean checkPermission(Context context, String permission) {
        try {
            // A null context counts as not granted. Outside a binder call, the check applies to
            // this app's own permissions.
            return context != null
                    && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Installed packages; an empty list when they can't be read. */
    public static List<PackageInfo> getInstalledPackages(Context context, int flag) {
        try {
            // Any PackageManager failure, such as an oversized binder reply, falls back to the
            // empty list, as does a null context.
            return context.getPackageManager().getInstalledPackages(flag);
        } catch (Throwable t) {
            return new ArrayList<>();
        }
    }

    private SystemApiHelper() {
    }
}
