/*
 * Handles the reply to an unbind-pin request for one channel. On success it overwrites the
 * channel's stored bind record with the token followed by an empty pin, so the stored state no
 * longer names a pin. Failures and exceptions are only logged.
 */
package com.jd.push.request;

import android.content.Context;

import com.jd.push.channel.ChannelUtil;
import com.jd.push.common.util.LogUtils;
import com.jd.push.common.util.PushSPUtil;

import org.json.JSONObject;

/**
 * 解绑pin回调<br>
 */
public final class UnbindPinCallback implements ResponseCallback
{
    public final Context context;

    public final int channel;

    public final String dt;

    public UnbindPinCallback(Context context, int channel, String dt)
    {
        this.context = context;
        this.channel = channel;
        this.dt = dt;
    }
    
    @Override
    public void onFailure(int status, JSONObject data)
    {
        LogUtils.getInstance().e(UnbindPinConstants.TAG,
                "ERROR:解绑pin失败，status:%s,%s",
                status,
                ChannelUtil.getChannelName(channel));
    }
    
    @Override
    public void onException(Throwable ex)
    {
        LogUtils.getInstance().e(UnbindPinConstants.TAG, ex);
    }
    
    /**
     * With dt "abc" the saved record becomes "abc-", the same dt-pin format BindPinCallback writes
     * as "abc-u1".
     */
    @Override
    public void onSuccess(JSONObject data)
    {
        //解绑成功，重置绑定pin记录
        PushSPUtil.saveBindDtAndPin(context, channel, dt + "-");
        LogUtils.getInstance().i(UnbindPinConstants.TAG,
                ChannelUtil.getChannelName(channel) + "解绑pin成功，" + ",dt :" + dt);
    }
}
