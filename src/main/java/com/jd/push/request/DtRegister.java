/*
 * Sends a device-token command for one push channel over a short connection and reacts to the
 * outcome through the ResponseCallback methods. On success it clears the saved token config for
 * the channel and sets registered. On an exception it schedules a RegisterDtRetryTask, keeping the
 * attempt count on the channel object. Failures that come with a status are only logged.
 */
package com.jd.push.request;

import android.content.Context;

import com.jd.push.JDPushManager;
import com.jd.push.channel.ChannelUtil;
import com.jd.push.channel.PushChannel;
import com.jd.push.common.constant.Constants;
import com.jd.push.common.util.LogUtils;
import com.jd.push.common.util.PushLog;
import com.jd.push.common.util.PushSPUtil;
import com.jd.push.common.util.SingleThreadPool;
import com.weltetia.jdpush_new.entity.MessagePage;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DtRegister implements ResponseCallback {
    public final Context context;
    public final int appId;
    public final String appSecret;
    public final int channelId;


    public final String deviceToken;

    public DtRegister(Context context, int appId, String appSecret, int channelId, String deviceToken) {
        this.context = context;
        this.appId = appId;
        this.appSecret = appSecret;
        this.channelId = channelId;
        this.deviceToken = deviceToken;
    }

    /**
     * This is set only by onSuccess. registerDt returns it as it stands when sendRequest() returns, so it
     * reads true only if onSuccess has already run by then.
     */
    public boolean registered;

    public final boolean registerDt() {
        try {
            JSONObject params = new JSONObject();
            params.put("appid", appId);
            params.put("appSecret", appSecret);
            params.put("deviceToken", deviceToken);
            // The command sent is CMD_UNREGISTER_DT, carrying the app id, the secret and the
            // device token as a JSON string.
            MessagePage pack = new MessagePage(Constants.CMD_UNREGISTER_DT, params.toString());
            new ShortConnection(context, pack, this).sendRequest();
        } catch (Throwable ext) {
            LogUtils.getInstance().e("DtRegister", "反注册DT失败", ext);
        }

        return registered;
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        registered = true;
        // Saving an empty string as this channel's registered DT config is how the outcome is
        // recorded locally.
        PushSPUtil.saveRegisteredDtConfig(context, channelId, "");
        LogUtils.getInstance().e("DtRegister", ChannelUtil.getChannelName(channelId) + " 反注册DT成功" + jsonObject);
    }

    @Override
    public void onFailure(int status, JSONObject jsonObject) {
        LogUtils.getInstance().e("DtRegister", ChannelUtil.getChannelName(channelId) + " 反注册DT失败" + jsonObject);
    }

    @Override
    public final void onException(Throwable throwable) {
        LogUtils.getInstance().e("DtRegister", ChannelUtil.getChannelName(channelId) + " 反注册DT失败" + throwable);
        try {
            PushChannel channel = JDPushManager.getChannel(channelId);
            // The counter lives on the PushChannel, so it outlasts each DtRegister instance. If it
            // returns 1 or 2, a retry is scheduled 5000 ms later; once it returns 3 the retries
            // stop and the counter is reset to 0 for the next cycle.
            int retryTimes = channel.incRetryRegisterDtTimes();
            if (retryTimes > 2) {
                LogUtils.getInstance().e("DT", "重试注册DT次数达到上限");
                channel.setRetryRegisterDtTimes(0);
                return;
            }
            SingleThreadPool.getInstance().schedule(new RegisterDtRetryTask(this, channel), 5000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            PushLog.e(e);
        }
    }
}
