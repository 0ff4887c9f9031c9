/*
 * Receives push callbacks from the Meizu push SDK and relays them into the app. Raw messages, a
 * successful registration id and arrived notifications each go through
 * PushMessageUtil.sendMsgToAppBroadcast, with a different first code and the same second code 4.
 * Clicks go to ChannelUtil.onClickMessage after fixFormat normalizes their JSON. Registration
 * results other than "200" are reported to RegisterStatusManager instead of being broadcast. The
 * switch, unregister, tag and alias callbacks do nothing.
 */
package com.jd.push.flyme.broadcast;

import android.content.Context;
import android.text.TextUtils;

import com.jd.push.RegisterStatusManager;
import com.jd.push.channel.ChannelUtil;
import com.jd.push.common.util.LogUtils;
import com.jd.push.common.util.PushLog;
import com.jd.push.common.util.PushMessageUtil;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class FlymeReceiver extends MzPushMessageReceiver {

    public static final String TAG = "FlymeReceiver";

    /**
     * 魅族通知渠道接收通知消息
     * @param context
     * @param message
     */
    @Override
    public void onMessage(Context context, String message, String platformExtra) {

        LogUtils.getInstance().e("Receiver", "-----------FlymeReceiver------");

        // The message string is forwarded unchanged, and the SDK's platformExtra argument is not
        // used.
        PushMessageUtil.sendMsgToAppBroadcast(context, 2,
                4, message);
    }

    /***
     * @des 魅族Push 注册回调, 当registerId 没生成时 返回 并标记异常
     **/
    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        LogUtils.getInstance().i(TAG, "onRegisterStatus:code=" + registerStatus.getCode() + ",msg=" + registerStatus
                .getMessage() + ",deviceToken ="
                + registerStatus.getPushId());
        // Any code other than "200", including a null one, stops here after the code is handed to
        // RegisterStatusManager. So only a successful registration reaches the broadcast of the
        // push id below.
        try {
            if (!TextUtils.equals("200", registerStatus.getCode())) {
                RegisterStatusManager.getInstance().onRomChannelErrorCode(registerStatus.getCode());
                return;
            }
        } catch (Exception e) {
        }
        PushMessageUtil.sendMsgToAppBroadcast(context,
                5, 4, registerStatus.getPushId());
    }


    @Override
    public void onNotificationClicked(Context context, final MzPushMessage message) {
        // Catching Throwable keeps any failure in reading, fixing or dispatching the click inside
        // this callback. Such a failure is only logged, and no click is dispatched.
        try {
            String msg = message.getSelfDefineContentString();
            PushLog.e("flyme receiver onNotificationClicked: " + msg);
            msg = fixFormat(msg);
            PushLog.e("flyme receiver onNotificationClicked fixed msg: " + msg);
            // The notify id from the SDK travels with the click text into
            // ChannelUtil.onClickMessage.
            ChannelUtil.onClickMessage(context, message.getNotifyId(), msg);
        } catch (Throwable e) {
            PushLog.e(e);
        }
    }

    /**
     * fixing format: msgType, deviceTokenSrc and inner extras
     *
     * @param message original message
     * @return fixed jsonString
     */
    private String fixFormat(String message) {
        // The message is rewritten only when at least one field had the string form. Otherwise,
        // and whenever the text is not valid JSON, the original string is returned as is. Example:
        // {"msgType":"3","extras":"{\"k\":1}"} becomes {"msgType":3,"extras":{"k":1}}, while
        // {"msgType":3} comes back unchanged.
        boolean jsonChanged = false;
        try {
            JSONObject jsonObject = new JSONObject(message);
            Object msgType = jsonObject.opt("msgType");
            if (msgType instanceof String) {
                jsonObject.put("msgType", Integer.parseInt((String) msgType));
                jsonChanged = true;
                PushLog.e("parse msgType String to int");
            }

            Object deviceTokenSrc = jsonObject.opt("deviceTokenSrc");
            if (deviceTokenSrc instanceof String) {
                jsonObject.put("deviceTokenSrc", Integer.parseInt((String) deviceTokenSrc));
                jsonChanged = true;
                PushLog.e("parse deviceTokenSrc String to int");
            }
            Object extras = jsonObject.opt("extras");
            // An extras value that is a string is parsed as a nested JSON object. If that inner
            // text is not valid JSON, the JSONException drops the whole rewrite, including numeric
            // conversions already made, and the original message is returned.
            if (extras instanceof String) {
                jsonObject.put("extras", new JSONObject((String) extras));
                jsonChanged = true;
                PushLog.e("parse extras String to JSONObject");
            }
            if (jsonChanged) {
                return jsonObject.toString();
            }
        } catch (JSONException e) {
            PushLog.e(e);
        }
        return message;
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {

    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {

    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        // The superclass handling runs first, then the notification's self-defined content string
        // is broadcast with first code 7.
        super.onNotificationArrived(context, mzPushMessage);
        LogUtils.getInstance().e("Arrived", "onNotificationMessageArrived");
        PushMessageUtil.sendMsgToAppBroadcast(context,
                7, 4,
                mzPushMessage.getSelfDefineContentString());
    }
}
