/*
 * Receives callbacks from the Honor push service. A refreshed token is passed to
 * HonorChannel.onGetHonorToken, while data messages are only logged.
 */
package com.jd.push.honor;

import android.text.TextUtils;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;
import com.jd.push.JDPushManager;
import com.jd.push.common.util.PushLog;

import org.json.JSONObject;

public class MyHonorMsgService extends HonorMessageService {
    @Override
    public void onNewToken(String token) {
        try {
            PushLog.d("MyHonorMsgService onNewToken:" + token);
            // A new token is forwarded only when it is non-empty and JDPushManager reports the app
            // as registered; otherwise it is dropped.
            if (!TextUtils.isEmpty(token) && JDPushManager.isRegistered()) {
                HonorChannel.onGetHonorToken(getApplication(), token);
            }
        } catch (Throwable e) {
            PushLog.e(e);
        }

    }

    @Override
    public void onMessageReceived(HonorPushDataMsg msg) {
        PushLog.d("HWMessageReceiver", "onPushMsg1");
        try {
            PushLog.i("get Data: " + msg.getData()
                    + "\n getMessageId: " + msg.getMsgId()
                    + "\n getVersion: " + msg.getVersion()
                    + "\n getType: " + msg.getType());
            String json = msg.getData();
            // The payload is parsed only to log it as JSON, and nothing is dispatched. Malformed
            // data ends in the Throwable catch below.
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                PushLog.d("onPushMsg " + jsonObject.toString());
            }
        } catch (Throwable e) {
            PushLog.e(e);
        }
    }

}
