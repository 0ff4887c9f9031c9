// Stand-in for the OPPO (Heytap) push SDK: supported on OPPO, OnePlus and realme devices; register
// calls back onRegister synchronously with code 0 and a registerID per app key (kept in
// SharedPreferences), or a non-zero code when not initialised or the key/secret is missing.
package com.heytap.msp.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

public class HeytapPushManager {
    private static Context appContext;

    public static void init(Context context, boolean debug) {
        appContext = context.getApplicationContext();
    }

    public static boolean isSupportPush(Context context) {
        return Arrays.asList("OPPO", "ONEPLUS", "REALME").contains(String.valueOf(Build.MANUFACTURER).toUpperCase(Locale.ROOT));
    }

    /**
     * Calls back with an ID that is randomly made and stored on the device, unlike the Heytap SDK,
     * which gets the ID from its push server and delivers it later.
     */
    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        String pkg = context.getPackageName();
        if (appContext == null) {
            callback.onRegister(-1, "not initialized", pkg, pkg);
        } else if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            callback.onRegister(-2, "missing app key or secret", pkg, pkg);
        } else {
            SharedPreferences sp = appContext.getSharedPreferences("heytap_register_id", Context.MODE_PRIVATE);
            String registerId = sp.getString(appKey, null);
            if (registerId == null) {
                registerId = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString(appKey, registerId).apply();
            }
            callback.onRegister(0, registerId, pkg, pkg);
        }
    }

    public static void clearNotifications() {
        if (appContext != null) {
            ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }
}
