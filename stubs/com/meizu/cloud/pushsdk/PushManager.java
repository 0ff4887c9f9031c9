// Stand-in for the Meizu push SDK: register hands out a pushId per app id (kept in SharedPreferences)
// and sends the RegisterStatus to the app's MzPushMessageReceiver by broadcast ("401" without an
// app id or key).
package com.meizu.cloud.pushsdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;

import java.util.UUID;

public class PushManager {
    /**
     * The pushId is made randomly on the device with no server call, unlike the Meizu SDK, which
     * gets it from its push server.
     */
    public static void register(Context context, String appId, String appKey) {
        RegisterStatus status;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            status = new RegisterStatus("401", "missing app id or key", null);
        } else {
            SharedPreferences sp = context.getSharedPreferences("meizu_push_id", Context.MODE_PRIVATE);
            String pushId = sp.getString(appId, null);
            if (pushId == null) {
                pushId = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString(appId, pushId).apply();
            }
            status = new RegisterStatus("200", "success", pushId);
        }
        context.sendBroadcast(new Intent(MzPushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra(MzPushMessageReceiver.EXTRA_MESSAGE, status));
    }

    public static void clearNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
