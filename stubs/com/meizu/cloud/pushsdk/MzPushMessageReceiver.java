// Stand-in for the Meizu push SDK receiver base class. The SDK (and a test standing in for the push
// service) sends ACTION to the app's package with a Serializable EXTRA_MESSAGE: a RegisterStatus, a
// String (a message, with EXTRA_PLATFORM_EXTRA) or an MzPushMessage with EXTRA_CLICKED true/false.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import java.io.Serializable;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.meizu.cloud.pushsdk.RECEIVE_MESSAGE";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_PLATFORM_EXTRA = "platform_extra";
    public static final String EXTRA_CLICKED = "clicked";

    /**
     * onReceive never reaches onPushStatus, onUnRegisterStatus, onSubTagsStatus or
     * onSubAliasStatus in this stub, and it ignores other message types. The Meizu SDK's receiver
     * calls those methods when the matching operations report back.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (message instanceof RegisterStatus) {
            onRegisterStatus(context, (RegisterStatus) message);
        } else if (message instanceof String) {
            onMessage(context, (String) message, intent.getStringExtra(EXTRA_PLATFORM_EXTRA));
        } else if (message instanceof MzPushMessage) {
            if (intent.getBooleanExtra(EXTRA_CLICKED, false)) {
                onNotificationClicked(context, (MzPushMessage) message);
            } else {
                onNotificationArrived(context, (MzPushMessage) message);
            }
        }
    }

    public abstract void onMessage(Context context, String message, String platformExtra);

    public abstract void onRegisterStatus(Context context, RegisterStatus registerStatus);

    public void onNotificationClicked(Context context, MzPushMessage message) {
    }

    public void onNotificationArrived(Context context, MzPushMessage message) {
    }

    public abstract void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus);
}
