/*
 * Builds the intent that carries an SDK event to the app and sends it. Setting both the class name
 * and the package makes it an explicit broadcast to MixPushMessageReceiver in this app. Three
 * extras carry the action code, the push type (a channel id) and the message text.
 */
package com.jd.push.common.util;

import android.content.Context;
import android.content.Intent;

import com.jd.push.lib.MixPushMessageReceiver;

/**
 * Hands SDK events to the app: an explicit broadcast to its MixPushMessageReceiver.
 */
public final class PushMessageUtil {

    public static Intent createIntent(Context context, int action, int pushType, String msg) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), MixPushMessageReceiver.class.getName());
        intent.setPackage(context.getPackageName());
        intent.putExtra("bc_push_app_action_type", action);
        intent.putExtra("bc_push_app_action_modle", pushType);
        intent.putExtra("bc_push_app_action_msg", msg);
        return intent;
    }

    public static void sendMsgToAppBroadcast(Context context, int action, int pushType, String msg) {
        try {
            // A failed send is only logged, and the event is dropped.
            context.sendBroadcast(createIntent(context, action, pushType, msg));
        } catch (Throwable t) {
            PushLog.e("send broadcast failed, action:" + action, t);
        }
    }

    private PushMessageUtil() {
    }
}
