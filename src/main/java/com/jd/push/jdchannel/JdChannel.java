/*
 * Runs the self-built channel 7. JDSPushService is started in init and again on every onResume,
 * and stopped in unRegister. The notification and badge methods do nothing, and both version
 * getters return a fixed string.
 */
package com.jd.push.jdchannel;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jd.push.RegisterStatusManager;
import com.jd.push.channel.PushChannel;
import com.jd.push.common.util.LogUtils;
import com.jd.push.common.util.PushLog;
import com.weltetia.jdpush_new.JDSPushService;

public final class JdChannel extends PushChannel {
    public final static int DEFAULT_VALUE = 0;

    //自建渠道
    public JdChannel() {
        super(7);
    }

    @Override
    public final void init(Context context) {
        LogUtils.getInstance().d("JdChannel", "====自建通道初始化====");
        try {
            LogUtils.getInstance().d("JdChannel", "启动推送服务");
            // An IllegalStateException from starting the service is swallowed without a report.
            // Any other Throwable is logged, and its stack trace is passed to
            // RegisterStatusManager.onJDChannelException.
            context.startService(new Intent(context, JDSPushService.class));
            PushLog.e("start service");
        } catch (IllegalStateException e) {

        } catch (Throwable exception) {
            LogUtils.getInstance().e("JdChannel", exception);
            RegisterStatusManager.getInstance().onJDChannelException(Log.getStackTraceString(exception));
        }
    }

    @Override
    public final void onResume(Context context) {
        // Unlike the start in init, this one is not wrapped in a try. A failure here therefore
        // propagates to the caller before super.onResume runs.
        context.startService(new Intent(context, JDSPushService.class));
        PushLog.e("start service");
        super.onResume(context);
    }

    @Override
    public final void clearNotifications(Context context) {

    }

    @Override
    public final void clearBadge(Context context) {

    }

    @Override
    public final void setBadgeNum(Context context, int num) {

    }

    @Override
    public final void unRegister(Context context) {
        context.stopService(new Intent(context, JDSPushService.class));
        PushLog.e("stop service");
    }

    @Override
    public final String getPushEngineVersion() {
        return "7.1.4";
    }

    @Override
    public final String getChannelVersion() {
        return "7.1.4";
    }

}
