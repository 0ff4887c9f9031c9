package com.solriren.pushlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jd.push.JDPushManager;

/**
 * Receives the taps and dismissals of the notifications NotificationUtil builds.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onReceive() called with: action = [" + action + "]");
        if ("notification_clicked".equals(action)) {
            JDPushManager.reportOpenPushMsg(context, intent.getStringExtra("message"));
            // The notification is built with auto-cancel off, so a tap removes it here.
            NotificationUtil.INSTANCE.deleteNotification(String.valueOf(intent.getIntExtra("type", 0)));
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
            }
        }
    }
}
