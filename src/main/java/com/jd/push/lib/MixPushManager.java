/*
 * A deprecated static facade over the push SDK. Most methods forward to JDPushManager or
 * JDPushManagerInner. Token queries read the stored ROM-channel token, keyed by
 * RomUtil.getDevice(), and the JD channel dt from CommonUtil. The public static mConnected field
 * is held here and notified by MixPushMessageReceiver when a long-connection state broadcast
 * arrives.
 */
package com.jd.push.lib;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.jd.push.JDPushManager;
import com.jd.push.JDPushManagerInner;
import com.jd.push.common.util.CommonUtil;
import com.jd.push.common.util.PushLog;
import com.jd.push.common.util.PushSPUtil;
import com.jd.push.common.util.RomUtil;
import com.weltetia.jdpush_new.connect.LongConnManager;
import com.weltetia.jdpush_new.entity.Connected;

@Deprecated
public class MixPushManager {
    /**
     * Assigned by outside code. When it is null, MixPushMessageReceiver skips the connection
     * notification.
     */
    public static Connected mConnected;
    private static final String TAG = "MixPushManager";

    @Deprecated
    public static void onResume(Context context) {
        JDPushManagerInner.onBackToForeground(context);
    }

    public static void onDestory(Context context) {
    }

    @Deprecated
    public static void attachBaseContext(Context context) {
    }

    public static void registerDeviceToken(Context context, String channelName, int pushType) {
        // The inner call takes pushType before channelName, so the order differs from this
        // method's own parameters.
        JDPushManagerInner.registerDeviceToken(context, pushType, channelName);
    }

    public static void unRegisterDeviceToken(Context context, String channelName, int pushType) {
        JDPushManagerInner.unRegisterDeviceToken(context, pushType, channelName);
    }

    @Deprecated
    public static void bindClientId(Context context, String bizClientId) {
        JDPushManager.bindPin(context, bizClientId);
    }

    @Deprecated
    public static void unBindClientId(Context context, String bizClientId) {
        JDPushManager.unbindPin(context, bizClientId);
    }

    @Deprecated
    public static void resetConnect(Context context, String bizClientId) {
        // Binds first, then asks the long connection to reconnect to the host and port from the
        // current config. A failure in the reconnect step is only logged, so the bind still
        // stands.
        bindClientId(context, bizClientId);
        try {
            Bundle bundle = new Bundle();
            bundle.putString("host", JDPushManager.getConfig().getLongConnHost());
            bundle.putInt("port", JDPushManager.getConfig().getLongConnPort());
            LongConnManager.INSTANCE.sendAction(context, LongConnManager.ACTION_RECONNECT, bundle);
        } catch (Exception e) {
            PushLog.e("ip重定向失败");
        }
    }

    @Deprecated
    public static void openPushInfo(Context context, String msg) {
        JDPushManager.reportOpenPushMsg(context, msg);
    }

    public static boolean checkRegisterDeviceTokenStatus(Context context, String channelName, int pushType) {
        // Returns false whatever the arguments are.
        return false;
    }

    /**
     * Joins the JD channel dt with the ROM token when one exists. For example, dt "A" and token
     * "B" give "A,B", while an empty token gives just "A". The method is synchronized on the
     * class.
     */
    public static synchronized String getAllTokens(Context context) {
        StringBuilder sb = new StringBuilder();
        String dt = CommonUtil.getJdChannelDt(context);
        sb.append(dt);
        String pushToken = PushSPUtil.getToken(context, RomUtil.getDevice());
        if (!TextUtils.isEmpty(pushToken)) {
            sb.append(",").append(pushToken);
        }
        return sb.toString();
    }

    public static String getDeviceToken(Context context) {
        // Prefers the ROM-channel token and falls back to the JD channel dt only when that token
        // is null or empty.
        String token = PushSPUtil.getToken(context, RomUtil.getDevice());
        if (!TextUtils.isEmpty(token)) {
            return token;
        }
        return CommonUtil.getJdChannelDt(context);
    }

    public static void setGrantBootAutomatic(Context context, boolean granted) {
        PushSPUtil.getInstance().put(context, "push_boot_automatic", granted);
    }

    /**
     * 是否允许开机自启动。
     */
    public static boolean hasGrantBootAutomatic(Context context) {
        // Returns false until setGrantBootAutomatic has stored a value under
        // "push_boot_automatic".
        return (Boolean) PushSPUtil.getInstance().get(context, "push_boot_automatic", Boolean.FALSE);
    }
}
