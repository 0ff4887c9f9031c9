/*
 * Receives Huawei push service callbacks. Only the two onNewToken overloads do real work: they
 * forward a non-empty token to HmsChannel.onGetHmsToken once the push manager reports it is
 * registered. The other callbacks call the base handler and log.
 */
package com.jd.push.emui.v2;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.jd.push.JDPushManager;
import com.jd.push.common.util.LogUtils;
import com.jd.push.common.util.PushLog;

public class HuaWeiService extends HmsMessageService {
    static String tag = "HuaWeiService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        LogUtils.getInstance().e(tag, "onMessageReceived : ");
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
        LogUtils.getInstance().e(tag, "onMessageSent : ");
    }

    @Override
    public void onSendError(String msgId, Exception e) {
        super.onSendError(msgId, e);
        LogUtils.getInstance().e(tag, "onSendError : ");
    }

    @Override
    public void onNewToken(String token, Bundle bundle) {
        // Everything, the base call included, is wrapped so any Throwable is logged instead of
        // escaping the service callback.
        try {
            super.onNewToken(token,bundle);
            LogUtils.getInstance().e(tag, "onNewToken : " + token);
            // Tokens that arrive before registration are dropped here, not queued.
            if (!TextUtils.isEmpty(token) && JDPushManager.isRegistered()) {
                HmsChannel.onGetHmsToken(getApplicationContext(), token);
            }
        } catch (Throwable throwable) {
            PushLog.e(throwable);
        }
    }

    @Override
    public void onNewToken(String token) {
        try {
            // Same filtering and forwarding as the Bundle overload above.
            super.onNewToken(token);
            LogUtils.getInstance().e(tag, "onNewToken : " + token);
            if (!TextUtils.isEmpty(token) && JDPushManager.isRegistered()) {
                HmsChannel.onGetHmsToken(getApplicationContext(), token);
            }
        } catch (Throwable throwable) {
            PushLog.e(throwable);
        }
    }

    @Override
    public void onTokenError(Exception e) {
        super.onTokenError(e);
        // e.getMessage() may be null, which string concatenation logs as the text null.
        LogUtils.getInstance().e(tag, "onTokenError : " + e.getMessage());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.getInstance().e(tag, "onCreate");
    }
}
