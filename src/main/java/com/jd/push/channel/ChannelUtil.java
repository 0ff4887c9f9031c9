/*
 * Static helpers used by channel code: reporting a notification click to the app's receiver,
 * unregistering a channel token with the configured app id and secret, and naming a channel id for
 * log lines.
 */
package com.jd.push.channel;

import android.content.Context;
import android.content.Intent;

import com.jd.push.JDPushConfig;
import com.jd.push.JDPushManager;
import com.jd.push.common.util.PushLog;
import com.jd.push.common.util.PushMessageUtil;
import com.jd.push.common.util.RomUtil;
import com.jd.push.request.DtRegister;

/**
 * Helpers shared by the channels.
 */
public final class ChannelUtil {

    /** A notification was clicked: broadcast 6 with the notify id. */
    public static void onClickMessage(Context context, int notifyId, String msg) {
        // Action 6, with this phone's vendor channel id as the push type; the notify id rides as
        // an extra on the intent that PushMessageUtil builds.
        Intent intent = PushMessageUtil.createIntent(context, 6, RomUtil.getDevice(), msg);
        intent.putExtra("bc_app_action_notification_click", notifyId);
        try {
            context.sendBroadcast(intent);
        } catch (Throwable t) {
            PushLog.e("send click broadcast failed", t);
        }
    }

    /** Unregisters a token (1009) on the calling thread. */
    public static boolean unregister(Context context, int channel, String token) {
        JDPushConfig config = JDPushManager.getConfig();
        // Blocks the caller while DtRegister runs; the result is whatever registerDt returns.
        return new DtRegister(context, config.getAppId(), config.getAppSecret(), channel, token).registerDt();
    }

    public static String getChannelName(int channel) {
        // Ids match those of RomUtil.getDevice plus 7 for the own channel; any other id falls to
        // the default text with the number appended.
        switch (channel) {
            case 3:
                return "华为通道";
            case 4:
                return "魅族通道";
            case 5:
                return "小米通道";
            case 7:
                return "自建通道";
            case 8:
                return "VIVO通道";
            case 9:
                return "OPPO通道";
            case 12:
                return "荣耀通道";
            default:
                return "未知通道(" + channel + ")";
        }
    }

    private ChannelUtil() {
    }
}
