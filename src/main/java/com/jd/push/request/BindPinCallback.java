/*
 * Receives the server's answer to a bind-pin request for one push channel. On success it stores
 * the device token and pin, joined into one string, under that channel, so later code can tell
 * what is already bound. Failures and exceptions are only logged.
 */
package com.jd.push.request;

import android.content.Context;

import com.jd.push.channel.ChannelUtil;
import com.jd.push.common.util.LogUtils;
import com.jd.push.common.util.PushSPUtil;

import org.json.JSONObject;

/**
 * 绑定pin回调函数<br>
 */
public final class BindPinCallback implements ResponseCallback
{
    public final String dt;
    
    public final String pin;
    
    public final Context context;
    
    public final int channel;
    
    public BindPinCallback(Context context, int channel, String dt, String pin)
    {
        this.dt = dt;
        this.pin = pin;
        this.context = context;
        this.channel = channel;
    }
    
    @Override
    public void onFailure(int status, JSONObject data)
    {
        LogUtils.getInstance().e(BindPinConstants.TAG,
                "ERROR:绑定pin失败，status:%s,通道:%s",
                status,
                ChannelUtil.getChannelName(channel));
    }
    
    @Override
    public void onSuccess(JSONObject data)
    {
        // With dt "abc" and pin "u1" the stored record is "abc-u1". UnbindPinCallback later
        // overwrites it with "abc-".
        String dtAndPin = dt + "-" + pin;
        
        PushSPUtil.saveBindDtAndPin(context, channel, dtAndPin);
        LogUtils.getInstance().i(BindPinConstants.TAG,
                ChannelUtil.getChannelName(channel) + " 绑定pin成功,dt and pin:" + dtAndPin);
    }
    
    @Override
    public void onException(Throwable ex)
    {
        LogUtils.getInstance().e(BindPinConstants.TAG, ex);
    }
}
