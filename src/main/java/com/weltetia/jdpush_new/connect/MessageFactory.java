/*
 * Builds the outgoing MessagePage frames: login, heartbeat and message acknowledgements. Each is a
 * JSON body serialized to a string under a command constant. Connection.run sends the login right
 * after connecting, Heartbeat sends the heartbeat, and acknowledgements copy their fields from the
 * received PushMsg.
 */
package com.weltetia.jdpush_new.connect;

import android.content.Context;

import com.jd.push.JDPushManager;
import com.jd.push.common.constant.Constants;
import com.jd.push.common.util.CommonUtil;
import com.jd.push.common.util.NetWorkUtil;
import com.jd.push.common.util.PushLog;
import com.weltetia.jdpush_new.entity.MessagePage;
import com.weltetia.jdpush_new.entity.dbEntity.PushMsg;

import org.json.JSONObject;

/**
 * Frames the device sends on the long connection.
 */
public final class MessageFactory {

    /** Login of this device with the own channel's token. */
    public static MessagePage createLogin(Context context) {
        JSONObject body = new JSONObject();
        // If a put fails, the error is logged and the remaining fields are skipped; the partly
        // filled body is still sent.
        try {
            body.put("appid", JDPushManager.getConfig().getAppId());
            body.put("deviceToken", CommonUtil.getJdChannelDt(context));
            body.put("deviceTokenSrc", 7);
            body.put("pkgName", CommonUtil.getPackageName(context));
            body.put("appVersion", CommonUtil.getAppVersionName(context));
            body.put("sdkVersion", CommonUtil.getPushSdkVersion());
            body.put("osVersion", CommonUtil.getAndroidSdkVersion());
            body.put("networkType", NetWorkUtil.getNetworkTypeS(context));
        } catch (Exception e) {
            PushLog.e(e);
        }
        return new MessagePage(Constants.CMD_LOGIN, body.toString());
    }

    public static MessagePage createHeartbeat() {
        // The body is empty, so the frame is only the 4-byte header.
        return new MessagePage(Constants.CMD_HEARTBEAT, "");
    }

    /** Ack of a received message, with the given command (the message's + 1). */
    public static MessagePage createAck(Context context, short command, PushMsg msg) {
        JSONObject body = new JSONObject();
        // Null fields of msg leave their keys out, because JSONObject.put removes a mapping when
        // given null.
        try {
            body.put("appid", msg.getAppId());
            body.put("msgId", msg.getMsgId());
            body.put("echo", msg.getEcho());
            body.put("flowId", msg.getFlowId());
            body.put("msgType", msg.getMsgType());
            body.put("callbackParam", msg.getCallbackParam());
            body.put("deviceToken", CommonUtil.getJdChannelDt(context));
            body.put("networkType", NetWorkUtil.getNetworkTypeS(context));
        } catch (Exception e) {
            PushLog.e(e);
        }
        // The command is used exactly as the caller passes it; nothing is added here.
        return new MessagePage(command, body.toString());
    }

    private MessageFactory() {
    }
}
