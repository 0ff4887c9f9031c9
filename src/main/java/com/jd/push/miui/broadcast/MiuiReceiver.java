/*
 * Receives MiPush SDK callbacks and passes them into the push library. Pass-through and arrived
 * messages are rebroadcast to the app through PushMessageUtil, carrying only their content. Clicks
 * go to ChannelUtil. A register command's result is handled only in onCommandResult: on success
 * its first argument is rebroadcast, and on failure its result code goes to RegisterStatusManager.
 * onReceiveMessage and onReceiveRegisterResult do nothing.
 */
package com.jd.push.miui.broadcast;

import android.content.Context;

import com.jd.push.RegisterStatusManager;
import com.jd.push.channel.ChannelUtil;
import com.jd.push.common.util.LogUtils;
import com.jd.push.common.util.PushMessageUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiuiReceiver extends PushMessageReceiver {

    /**
     * 透传回调
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        LogUtils.getInstance().e("MiuiPushReceiver", "onReceivePassThroughMessage：" + miPushMessage.toString());
        //透传消息
        PushMessageUtil.sendMsgToAppBroadcast(context, 2, 5, miPushMessage.getContent());
    }

    /**
     * 到达回调
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        LogUtils.getInstance().e("MiuiPushArrived", "onNotificationMessageArrived:" + miPushMessage.toString());
        // Like the pass-through callback, this forwards only the message's content.
        PushMessageUtil.sendMsgToAppBroadcast(context, 7, 5, miPushMessage.getContent());
    }

    /**
     * 点击后的回调
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // Unlike the other callbacks, a click is not rebroadcast here; the notify id travels with
        // the content to ChannelUtil.
        ChannelUtil.onClickMessage(context, message.getNotifyId(), message.getContent());
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {

    }

    /**
     * 小米注册回调
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        LogUtils.getInstance().i(TAG, "小米注册回调，msg:" + miPushCommandMessage.toString());
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // Only the first argument is kept. A null or empty list gives null, and that null is still
        // broadcast on success.
        String cmdArg = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // Both spellings of the command name are accepted; any other command falls through and
        // nothing happens.
        if ("register".equals(command) || "Registration".equals(command)) {
            // Code 0 with arguments ["abc"] broadcasts "abc", while any other code, say 7, is
            // reported as the string "7".
            if (miPushCommandMessage.getResultCode() == 0L) {
                PushMessageUtil.sendMsgToAppBroadcast(context, 5, 5, cmdArg);
            } else {
                RegisterStatusManager.getInstance().onRomChannelErrorCode(String.valueOf(miPushCommandMessage.getResultCode()));
            }
        }
    }


    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {

    }

    public static final String TAG = "MiuiReceiver";
}
