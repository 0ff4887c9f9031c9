/*
 * Reads the active network from ConnectivityManager and names its type. A missing service or a
 * disconnected network gives "none", and any exception gives "unknown".
 */
package com.jd.push.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Type of the active network: "wifi", "mobile", "none" (or another type name).
 */
public final class NetWorkUtil {
    public static String getNetworkTypeS(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_MOBILE:
                    return "mobile";
                default:
                    // Other types use the platform's type name in lower case, e.g. "ETHERNET"
                    // becomes "ethernet".
                    return info.getTypeName().toLowerCase();
            }
        } catch (Throwable t) {
            return "unknown";
        }
    }

    private NetWorkUtil() {
    }
}
