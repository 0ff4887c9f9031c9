/*
 * Xiaomi MiPush channel, created with channel type 5 through PushChannel. init registers with the
 * app id and key read by CommonUtil, then routes the MiPush SDK's log output into LogUtils at
 * debug level under a tag the SDK can change. isSupport asks MiPushClient whether MIUI push should
 * be used and returns false if that check throws.
 */
package com.jd.push.miui;

import android.content.Context;
import android.util.Log;

import com.jd.push.channel.PushChannel;
import com.jd.push.common.util.CommonUtil;
import com.jd.push.common.util.LogUtils;
import com.jd.push.common.util.PushLog;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MiuiChannel extends PushChannel {
    public static final String TAG = "MiuiChannel";

    public MiuiChannel() {
        super(5);
    }

    @Override
    public void init(Context context) {
        LogUtils.getInstance().i(TAG, "小米初始化sdk。。。");
        MiPushClient.registerPush(context, CommonUtil.getMiuiAppId(context), CommonUtil.getMiuiAppKey(context));
        Logger.setLogger(context, new LoggerInterface() {
            // Starts as this class's tag and is replaced whenever the SDK calls setTag.
            private String miTag = TAG;
            @Override
            public void setTag(String tag) {
                miTag = tag;
            }

            @Override
            public void log(String content, Throwable t) {
               // Adds the throwable's stack trace to the message so that SDK errors show up in the
               // debug log.
               LogUtils.getInstance().d(miTag,content + "\n" + Log.getStackTraceString(t));
            }

            @Override
            public void log(String content) {
               LogUtils.getInstance().d(miTag,content);
            }
        });
    }

    @Override
    public String getChannelVersion() {
        // A fixed string rather than a value read from the SDK at runtime.
        return "7.1.4";
    }

    @Override
    public String getPushEngineVersion() {
        // The version of the installed com.xiaomi.xmsf package, looked up with the context held by
        // PushChannel.
        return CommonUtil.getAppVersion(context, "com.xiaomi.xmsf");
    }

    @Override
    public void setBadgeNum(Context context, int num) {

    }

    @Override
    public void clearNotifications(Context context) {
        LogUtils.getInstance().e(TAG, "小米通道清除通知");
        MiPushClient.clearNotification(context);
    }

    public static boolean isSupport(Context context) {
        try {
            return MiPushClient.shouldUseMIUIPush(context);
        } catch (Exception e) {
            PushLog.e("check support MiuiChannel failed", e);
            return false;
        }
    }

    @Override
    public void clearBadge(Context context) {
    }

    @Override
    public void unRegister(Context context) {
    }
}
