/*
 * Connects the app to the Honor push SDK as channel 12. init fetches a push token, and
 * onGetHonorToken, also called from MyHonorMsgService, registers that token on a pool thread. If a
 * token is stored under key 3, registration first deletes and unregisters it. deleteToken asks the
 * SDK to remove the Honor token and clears the stored copy on success. Badge counts are written
 * through a launcher content provider, and the inherited mIsSupportBadge flag is switched off once
 * that fails.
 */
package com.jd.push.honor;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.jd.push.JDPushManagerInner;
import com.jd.push.RegisterStatusManager;
import com.jd.push.channel.ChannelUtil;
import com.jd.push.channel.PushChannel;
import com.jd.push.common.util.CommonUtil;
import com.jd.push.common.util.PushLog;
import com.jd.push.common.util.PushSPUtil;
import com.jd.push.common.util.SingleThreadPool;

import java.lang.reflect.Method;

public class HonorChannel extends PushChannel {

    //荣耀渠道
    public HonorChannel() {
        super(12);
    }

    @Override
    public void unRegister(Context context) {
    }

    @Override
    public void init(final Context context) {
        // The SDK is initialized before the token request. An empty token on success is ignored,
        // and a failure's error code is reported to RegisterStatusManager as a string.
        HonorPushClient.getInstance().init(context, false);
        //申请token
        HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
            public void onSuccess(String token) {
                PushLog.d("honor get token:" + token);
                if (!TextUtils.isEmpty(token)) {
                    onGetHonorToken(context, token);
                }
            }

            public void onFailure(int errorCode, String errorString) {
                PushLog.e("honor get token fail, errorCode " + errorCode + " , errorString: " + errorString);
                RegisterStatusManager.getInstance().onRomChannelErrorCode(String.valueOf(errorCode));
            }
        });
    }

    static void onGetHonorToken(final Context context, final String token) {
        // The stored-token reads, the unregister call and the registration run on SingleThreadPool
        // rather than on the caller's thread.
        SingleThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String hmsToken = PushSPUtil.getToken(context, 3);
                // When a token is stored under key 3, it is deleted and unregistered first;
                // unregister errors are only printed, so registration still goes on. The new token
                // is then registered together with the old one and saved under key 12. Without an
                // old token, the new one goes through JDPushManagerInner.onNewDeviceToken instead.
                if (!TextUtils.isEmpty(hmsToken)) {
                    deleteHmsToken(context);
                    //删除华为token
                    try {
                        ChannelUtil.unregister(context, 3, hmsToken);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    JDPushManagerInner.registerDeviceToken(context, 12, token, hmsToken);
                    PushSPUtil.saveToken(context, 12, token);
                } else {
                    PushLog.d("hms token not found");
                    JDPushManagerInner.onNewDeviceToken(context, 12, token);
                }
            }
        });

    }

    static void deleteHmsToken(final Context context) {
        try {
            // The HMS channel class is looked up by name at runtime. If it is missing or its
            // static deleteToken(Context) throws, the error is only logged and the caller
            // continues.
            Class<?> cl = Class.forName("com.jd.push.emui.v2.HmsChannel");
            Method method = cl.getMethod("deleteToken", Context.class);
            method.invoke(null, context);
        } catch (Throwable e) {
            PushLog.e("reflect delete hms token failed: " + e);
        }
    }

    /**
     * 删除honor token
     *
     * @param context
     */
    public static void deleteToken(final Context context) {
        PushLog.i("try delete honor token");
        final String token = PushSPUtil.getToken(context, 12);
        // Nothing is sent to the SDK when no token is stored under key 12. The stored value is
        // cleared to an empty string only in the success callback, so a failed delete keeps it.
        if (!TextUtils.isEmpty(token)) {
            HonorPushClient.getInstance().init(context, false);
            HonorPushClient.getInstance().deletePushToken(new HonorPushCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    PushLog.i("delete honor token success : " + token);
                    PushSPUtil.saveToken(context, 12, "");
                }

                @Override
                public void onFailure(int errorCode, String errorString) {
                    PushLog.i("delete honor token fail : code" + errorCode + ",msg: " + errorString);
                }
            });
        } else {
            PushLog.d("honor token not found");
        }
    }


    @Override
    public void clearNotifications(Context context) {

    }

    @Override
    public void clearBadge(Context context) {
        setBadgeNum(context, 0);
    }

    @Override
    public void setBadgeNum(Context context, int num) {
        try {
            // Once this flag is false, every later call returns here without touching the
            // launcher; this includes clearBadge, which sends 0.
            if (!mIsSupportBadge) {
                return;
            }

            Uri uri = Uri.parse("content://com.hihonor.android.launcher.settings/badge/");
            ContentResolver contentResolver = context.getContentResolver();
            String type = contentResolver.getType(uri);
            // The Honor launcher provider is tried first. When it reports no type, the Huawei
            // launcher provider is checked, and if neither reports one, badge support is switched
            // off.
            if (TextUtils.isEmpty(type)) {
                PushLog.d("do not support honor set badge");

                uri = Uri.parse("content://com.huawei.android.launcher.settings/badge/");
                if (TextUtils.isEmpty(contentResolver.getType(uri))) {
                    // 不支持荣耀发送角标
                    PushLog.e("do not support hms set badge too");
                    mIsSupportBadge = false;
                    return;
                }
            } else {
                PushLog.d("type:" + type);
            }


            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", CommonUtil.getMainActivity(context));
            extra.putInt("badgenumber", num);

            // The call sends the package, the main activity class and the count to whichever uri
            // passed the type check. For example, num 5 sends badgenumber=5.
            context.getContentResolver().call(uri, "change_badge", null, extra);
            PushLog.d("honor set badge bundle ：" + extra + ", uri:" + uri);
        } catch (Throwable e) {
            PushLog.e("荣耀设置角标时出错", e);
            // Any exception also switches off badge support, so later calls return early.
            mIsSupportBadge = false;
        }
    }

    @Override
    public String getPushEngineVersion() {
        return CommonUtil.getAppVersion(context, "com.hihonor.android.pushagent");
    }

    @Override
    public String getChannelVersion() {
        return "7.1.4";
    }

    public static boolean isSupport(Context context) {
        boolean isSupport = false;

        try {
            // Any Exception from the SDK check is logged and treated as unsupported, so the method
            // returns false.
            isSupport = HonorPushClient.getInstance().checkSupportHonorPush(context);
        } catch (Exception e) {
            PushLog.e("check support HonorChannel failed", e);
        }

        return isSupport;
    }
}
