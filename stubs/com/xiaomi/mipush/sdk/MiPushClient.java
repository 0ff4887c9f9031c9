// Stand-in for the Xiaomi push SDK client: supported on Xiaomi-made devices; registerPush hands out a
// regId per app id (kept in SharedPreferences) and sends the "register" command result to the app's
// PushMessageReceiver by broadcast.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static boolean shouldUseMIUIPush(Context context) {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushCommandMessage result;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            // 1: invalid app id or key
            result = new MiPushCommandMessage(COMMAND_REGISTER, Collections.<String>emptyList(), 1L);
        } else {
            SharedPreferences sp = context.getSharedPreferences("mipush_regid", Context.MODE_PRIVATE);
            String regId = sp.getString(appId, null);
            if (regId == null) {
                // This stub makes a random id on the device and keeps it per app id, while the
                // real SDK gets its regId from the Xiaomi push service.
                regId = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString(appId, regId).apply();
            }
            result = new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList(regId), 0L);
        }
        if (Logger.logger != null) {
            Logger.logger.log("register result: " + result);
        }
        PushMessageReceiver.send(context, PushMessageReceiver.TYPE_COMMAND, result);
    }

    public static void clearNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
