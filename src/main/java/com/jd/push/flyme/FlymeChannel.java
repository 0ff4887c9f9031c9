/*
 * Push channel with id 4 backed by the Meizu push SDK. isSupport checks only the device brand,
 * init registers with the Flyme app id and key read through CommonUtil, and notification clearing
 * is delegated to the SDK. Badges are not supported and unRegister does nothing.
 */
package com.jd.push.flyme;

import android.content.Context;

import com.jd.push.RegisterStatusManager;
import com.jd.push.channel.PushChannel;
import com.jd.push.common.util.CommonUtil;
import com.jd.push.common.util.LogUtils;
import com.jd.push.common.util.PushLog;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.utils.MzSystemUtils;

public class FlymeChannel extends PushChannel {
    public static final String TAG = "FlymeChannel";

    public static boolean isSupport(Context context) {
        try {
            // Any exception from the brand check yields false instead of propagating.
            return MzSystemUtils.isBrandMeizu();
        } catch (Exception e) {
            PushLog.e("check support FlymeChannel failed", e);
            return false;
        }
    }

    @Override
    public void init(final Context context) {
        try {
            LogUtils.getInstance().e(TAG, "魅族通道初始化");
            // No token comes back from this call. Anything register throws, errors included, is
            // reported to the register status manager.
            PushManager.register(context, CommonUtil.getFlymeAppId(context), CommonUtil.getFlymeAppKey(context));
        } catch (Throwable e) {
            PushLog.e(e);
            RegisterStatusManager.getInstance().onRomChannelException(e);
        }
    }

    @Override
    public void unRegister(Context context) {
    }

    @Override
    public void clearNotifications(Context context) {
        LogUtils.getInstance().e(TAG, "魅族通道清除通知");
        PushManager.clearNotification(context);
    }

    @Override
    public void setBadgeNum(Context context, int count) {
        //不支持
    }

    @Override
    public void clearBadge(Context context) {
        //不支持
    }

    @Override
    public String getPushEngineVersion() {
        return CommonUtil.getAppVersion(context, "com.meizu.cloud");
    }

    @Override
    public String getChannelVersion() {
        return "7.1.4";
    }

    public FlymeChannel() {
        super(4);
    }
}
