/*
 * Push channel with id 3 built on Huawei Mobile Services. isSupport gates use on the HMS
 * availability code, and init reads the app id from the AGConnect config and requests a token.
 * onGetHmsToken then hands that token to the push manager on a single background thread. If a
 * token is stored under channel id 12, that channel is first cleaned up and its old token is
 * passed along. deleteToken and onResume manage the stored token, and setBadgeNum writes the
 * launcher badge through a content provider call.
 */
package com.jd.push.emui.v2;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.jd.push.JDPushManagerInner;
import com.jd.push.RegisterStatusManager;
import com.jd.push.channel.ChannelUtil;
import com.jd.push.channel.PushChannel;
import com.jd.push.common.util.CommonUtil;
import com.jd.push.common.util.PushLog;
import com.jd.push.common.util.PushSPUtil;
import com.jd.push.common.util.SingleThreadPool;

import java.lang.reflect.Method;

/**
 * 华为通道代码
 */
public class HmsChannel extends PushChannel {
    public static final String TAG = "HmsChannel";

    public static boolean isSupport(Context context) {
        try {
            PushLog.d("com.huawei.android.pushagent version: " + CommonUtil.getAppVersion(context, "com.huawei.android.pushagent"));
            // Any nonzero code, and any exception while querying, yields false.
            int isHuaweiMobileServicesAvailable = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context);
            PushLog.d("isHuaweiMobileServicesAvailable:" + isHuaweiMobileServicesAvailable);
            //返回0表示HMS服务可用
            return isHuaweiMobileServicesAvailable == 0;
        } catch (Exception e) {
            PushLog.e("check support HmsChannel failed", e);
        }
        return false;
    }

    /**
     * 华为服务初始化
     *
     * @param context
     */
    @Override
    public void init(final Context context) {
        try {
            // The app id and the "HCM" scope must match those passed in deleteToken, which removes
            // the same token.
            final String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
            final String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
            PushLog.i("hms channel get token: " + token);
            // An empty token is dropped by onGetHmsToken, and onResume retries init while no token
            // is stored.
            onGetHmsToken(context, token);
        } catch (Throwable e) {
            PushLog.e("hms channel get token failed", e);
            // Failures, errors included, go to the register status manager instead of being
            // thrown.
            RegisterStatusManager.getInstance().onRomChannelException(e);
        }
    }

    /**
     * Empty tokens return before any work is queued. The shared single-thread pool handles
     * registrations one at a time, in arrival order.
     */
    public static void onGetHmsToken(final Context context, final String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        SingleThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //荣耀设备
                String honorToken = PushSPUtil.getToken(context, 12);
                // With a channel-12 token present, that token is deleted and unregistered. It is
                // then passed to registerDeviceToken with the new token, and the HMS token is
                // saved directly.
                if (!TextUtils.isEmpty(honorToken)) {
                    //存在荣耀token时，先清理荣耀通道
                    //删除
                    deleteHonorToken(context);
                    //反注册
                    ChannelUtil.unregister(context, 12, honorToken);
                    //重新注册华为DT
                    JDPushManagerInner.registerDeviceToken(context, 3, token, honorToken);
                    //保存华为token
                    PushSPUtil.saveToken(context, 3, token);
                    return;
                }
                //华为设备
                PushLog.d("honor token not found");
                // Without a channel-12 token the token goes through onNewDeviceToken, and this
                // branch does not save it itself.
                JDPushManagerInner.onNewDeviceToken(context, 3, token);
            }
        });
    }

    //通过反射删除荣耀通道的token
    static void deleteHonorToken(Context context) {
        try {
            // The class is looked up by name, so there is no compile-time dependency on
            // HonorChannel. If the class or its static deleteToken(Context) is missing, the
            // failure is only logged.
            Class<?> clazz = Class.forName("com.jd.push.honor.HonorChannel");
            Method method = clazz.getMethod("deleteToken", Context.class);
            method.invoke(null, context);
        } catch (Throwable e) {
            PushLog.e("reflect delete honor token failed: " + e);
        }
    }

    /**
     * 华为删除id
     *
     * @param context
     */
    public static void deleteToken(Context context) {
        try {
            PushLog.i("try delete hms token");
            final String token = PushSPUtil.getToken(context, 3);
            // The stored value is cleared to an empty string only after HMS deletion succeeds. If
            // that throws, the stored token is kept.
            if (!TextUtils.isEmpty(token)) { // 存在才需要删除
                try {
                    final String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                    HmsInstanceId.getInstance(context).deleteToken(appId, "HCM");
                    PushLog.i(TAG, "hms token deleted successfully : " + token);
                    PushSPUtil.saveToken(context, 3, "");
                } catch (Throwable e) {
                    PushLog.e(TAG, "delete hms Token failed." + e);
                }
            } else {
                PushLog.d("hms token not found");
            }
        } catch (Exception e) {
            PushLog.e(TAG, "delete hms Token 异常", e);
        }
    }

    @Override
    public void onResume(Context context) {
        // channelId is 3, set by the constructor. When nothing is stored, init is retried and the
        // base resume handling is skipped for this call.
        String token = PushSPUtil.getToken(context, this.channelId);
        if (TextUtils.isEmpty(token)) {
            PushLog.e(TAG, "华为通道未获取到DT，尝试重新初始化");
            init(context);
            return;
        }
        super.onResume(context);
    }

    @Override
    public void unRegister(Context context) {
    }

    @Override
    public void clearNotifications(Context context) {

    }

    /**
     * 华为角标实现
     *
     * @param context
     * @param count
     */
    @Override
    public void setBadgeNum(Context context, int count) {
        // mIsSupportBadge is a one-way latch: after any failed probe or call it stays false, and
        // later calls stop here.
        if (!mIsSupportBadge) {
            return;
        }
        try {
            Uri uri = Uri.parse("content://com.huawei.android.launcher.settings/badge/");
            ContentResolver contentResolver = context.getContentResolver();
            // An empty or null type from getType means the launcher exposes no badge provider, so
            // the Honor URI is tried next.
            String type = contentResolver.getType(uri);
            if (TextUtils.isEmpty(type)) {
                PushLog.d("do not support hms set badge");
                //检查荣耀是否支持设置角标数 荣耀的角标uri地址和华为的不一样
                uri = Uri.parse("content://com.hihonor.android.launcher.settings/badge/");
                type = contentResolver.getType(uri);
                if (TextUtils.isEmpty(type)) {
                    //荣耀也不支持角标
                    PushLog.e("do not support honor set badge too");
                    mIsSupportBadge = false;
                    return;
                }
            } else {
                PushLog.d("type:" + type);
            }
            Bundle bundle = new Bundle();
            bundle.putString("package", context.getPackageName());
            bundle.putString("class", CommonUtil.getMainActivity(context));
            bundle.putInt("badgenumber", count);
            PushLog.d(TAG, "hms set badge bundle ：" + bundle + ", uri:" + uri);
            // The call goes to whichever provider answered. Any exception also disables badges for
            // later calls.
            context.getContentResolver().call(uri, "change_badge", null, bundle);
        } catch (Exception e) {
            PushLog.e(TAG, "设置桌面角标失败" + Log.getStackTraceString(e));
            mIsSupportBadge = false;
        }
    }

    @Override
    public void clearBadge(Context context) {
        setBadgeNum(context, 0);
    }

    @Override
    public String getPushEngineVersion() {
        //华为pushagent版本
        return CommonUtil.getAppVersion(context, "com.huawei.android.pushagent");
    }

    @Override
    public String getChannelVersion() {
        return "7.1.4";
    }

    public HmsChannel() {
        super(3);
    }
}
