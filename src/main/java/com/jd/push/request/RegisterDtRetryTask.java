package com.jd.push.request;

import com.jd.push.JDPushManagerInner;
import com.jd.push.channel.PushChannel;
import com.jd.push.common.util.LogUtils;

/**
 * 注册失败后，重新注册<br>
 */
public final class RegisterDtRetryTask implements Runnable
{
    public final DtRegister dtRegister;

    public final  PushChannel channel;
    
    public RegisterDtRetryTask(DtRegister dtRegister, PushChannel channel)
    {
        this.dtRegister = dtRegister;
        this.channel = channel;
    }
    
    @Override
    public void run()
    {
        // Only logs the current count and hands off to makeSureRegisterDtStatus with the
        // dtRegister's context and channel id. The count is not changed here.
        LogUtils.getInstance().e("DT",
                "第" + channel.getRetryRegisterDtTimes() + "次重试注册DT,model:"
                        + dtRegister.channelId);
        JDPushManagerInner.makeSureRegisterDtStatus(dtRegister.context,
                dtRegister.channelId);
    }
}
