/*
 * Adapts the vivo push client to the PushChannel base class. init first initializes the client.
 * Two seconds later, on the shared single-thread pool, it turns push on, and only when that
 * reports state 0 does it ask for the registration ID, which it hands to the inherited
 * onGetDeviceToken. Error codes from turning push on or from the ID query go to
 * RegisterStatusManager as strings, while an initialization exception goes there as the exception
 * itself. The version getters return a fixed channel version and the installed push service
 * package's version.
 */
package com.jd.push.vivo;

import android.content.Context;
import android.text.TextUtils;

import com.jd.push.RegisterStatusManager;
import com.jd.push.channel.PushChannel;
import com.jd.push.common.util.CommonUtil;
import com.jd.push.common.util.LogUtils;
import com.jd.push.common.util.PushLog;
import com.jd.push.common.util.SingleThreadPool;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;

import java.util.concurrent.TimeUnit;

public class VivoChannel extends PushChannel {

    public static final String TAG = "VivoChannel";

    public VivoChannel() {
        super(8);
    }

    /**
     * Any exception from the client counts as unsupported, so callers can treat false as a signal
     * to skip this channel with no further handling.
     */
    public static boolean isSupport(Context context) {
        try {
            return PushClient.getInstance(context).isSupport();
        } catch (Exception e) {
            PushLog.e("check support VivoChannel failed", e);
            return false;
        }
    }

    @Override
    public void init(final Context context) {
        try {
            LogUtils.getInstance().e(TAG, "VIVO初始化sdk。。。");
           final PushClient pushClient = PushClient.getInstance(context);
           // The config is built with privacy consent already marked as agreed. initialize may
           // throw VivoPushException, which the outer catch handles.
           pushClient.initialize(new PushConfig.Builder().agreePrivacyStatement(true).build());
            // Turning push on runs 2 seconds later on the pool thread rather than in this call.
            // init therefore returns before push is enabled, and failures inside the task cannot
            // reach the outer catch.
            SingleThreadPool.getInstance().schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogUtils.getInstance().e(TAG, "openPush invoked ");
                        PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                            @Override
                            public void onStateChanged(int state) {
                                LogUtils.getInstance().e(TAG, "openPush invoked result : " + state);
                                // Only state 0 counts as success. Any other state is forwarded as
                                // an error code; for example, state 5 becomes the string "5".
                                if (state == 0) {
                                    LogUtils.getInstance().e(TAG, "打开push成功");
                                    pushClient.getRegId(new IPushQueryActionListener() {
                                        @Override
                                        public void onSuccess(String regId) {
                                            PushLog.e(TAG, "vivo regId : " + regId);
                                            // A null or empty ID is dropped without any error
                                            // report, so neither the token handler nor
                                            // RegisterStatusManager hears of it.
                                            if (!TextUtils.isEmpty(regId)) {
                                                onGetDeviceToken(context, regId);
                                            }
                                        }

                                        @Override
                                        public void onFail(Integer code) {
                                            PushLog.e(TAG, "获取VIVO token异常，返回码：" + code);
                                            RegisterStatusManager.getInstance().onRomChannelErrorCode(code + "");
                                        }
                                    });
                                } else {
                                    LogUtils.getInstance().e(TAG, "打开push异常，返回码：" + state);
                                    RegisterStatusManager.getInstance().onRomChannelErrorCode(state + "");
                                }
                            }
                        });
                    } catch (Throwable ext) {
                        LogUtils.getInstance().e(TAG, "vivo通道初始化失败，出现异常", ext);
                    }
                }
            }, 2, TimeUnit.SECONDS);
        } catch (VivoPushException e) {
            LogUtils.getInstance().e(TAG, "VIVO通道初始化错误" + e);
            RegisterStatusManager.getInstance().onRomChannelException(e);
        }
    }

    @Override
    public void setBadgeNum(Context context, int badgeNum) {
    }

    @Override
    public void clearBadge(Context context) {

    }

    @Override
    public void unRegister(Context context) {

    }

    @Override
    public void clearNotifications(Context context) {

    }

    @Override
    public String getChannelVersion() {
        return "7.1.4";
    }

    @Override
    public String getPushEngineVersion() {
        // Reads the version of the installed com.vivo.pushservice package through the inherited
        // context field.
        return CommonUtil.getAppVersion(context, "com.vivo.pushservice");
    }

}
