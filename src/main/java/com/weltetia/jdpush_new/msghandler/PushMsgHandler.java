/*
 * Parses a pushed message's JSON body into a PushMsg, forwards the raw body to the app by
 * broadcast, then replies with an acknowledgement whose command is the incoming command plus one.
 * The ack is sent even when JSON parsing fails, carrying whichever fields were set before the
 * failure. An empty body returns early and no ack is sent.
 */
package com.weltetia.jdpush_new.msghandler;

import android.content.Context;
import android.text.TextUtils;

import com.jd.push.common.constant.Constants;
import com.jd.push.common.util.CommonUtil;
import com.jd.push.common.util.PushLog;
import com.jd.push.common.util.PushMessageUtil;
import com.weltetia.jdpush_new.connect.Connection;
import com.weltetia.jdpush_new.connect.MessageFactory;
import com.weltetia.jdpush_new.entity.MessagePage;
import com.weltetia.jdpush_new.entity.dbEntity.PushMsg;
import com.weltetia.jdpush_new.util.MessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收消息
 */
public final class PushMsgHandler implements MessageHandler<MessagePage> {

	public final Connection connection;
	public final Context context;
	/**
	 * 构造函数
	 * @param context 上下文
	 * @param connection 连接socket
	 */
	public PushMsgHandler(final Context context, final Connection connection) {
		this.context = context;
		this.connection = connection;
	}

	@Override
	public final void handle(final MessagePage p) {
		String msgBody = p.getMsgBody();
		PushMsg pushMsg = new PushMsg();
		short command = p.getCommand();
		if (TextUtils.isEmpty(msgBody)) {
			PushLog.e("解析消息体数据，msg为空");
			return;
		}
		PushLog.e("command:" + command + ", msg:" + msgBody);
		try {
			JSONObject object = new JSONObject(msgBody);
			// optInt yields 0 for a missing or non-numeric appid, so the id string becomes "0".
			String appid = object.optInt("appid") + "";
			pushMsg.setAppId(appid);
			String title = object.optString("title");
			pushMsg.setTitle(title);
			String payload = object.optString("payload");
			pushMsg.setPayload(payload);
			String packageName = object.optString("packageName");
			pushMsg.setPackageName(packageName);
			String echo = object.optString("echo");
			pushMsg.setEcho(echo);
			String flowId = object.optString("flowId");
			pushMsg.setFlowId(flowId);
			String extras = object.optString("extras");
			pushMsg.setExtras(extras);
			String msgId = object.optString("msgId");
			pushMsg.setMsgId(msgId);
			int msgType = object.optInt("msgType");
			pushMsg.setMsgType(msgType);
			int deviceTokenSrc = object.optInt("deviceTokenSrc");
			pushMsg.setDeviceTokenSrc(deviceTokenSrc);
			String callbackParam = object.optString("callbackParam");
			pushMsg.setCallbackParam(callbackParam);
			//转发消息到应用
			broadcastToApp(context, p);
		} catch (JSONException e) {
			PushLog.e(e.toString());
		} finally {
			// The finally block sends the ack on both the success and the parse-failure paths; for
			// example, command 10 is acknowledged with command 11 after the cast back to short.
			connection.send(MessageFactory.createAck(context, (short)(command + 1), pushMsg));
		}
	}

	public static void broadcastToApp(final Context context, MessagePage p) {
		// This is a plain substring test on the whole raw body, so the package name matching
		// anywhere in the text passes.
		if (!p.getMsgBody().contains(CommonUtil.getPackageName(context))) {
			PushLog.e("msgBody不包含包名");
			return;
		}
		// CMD_PUSH_MSG maps to type 2, CMD_STATION_TYPE_MSG to 9, and any other command to 11.
		int type = p.getCommand() == Constants.CMD_PUSH_MSG ? 2 : p.getCommand() == Constants.CMD_STATION_TYPE_MSG ? 9 : 11;
		PushLog.e("收到消息，往主进程开始发送广播 ----------- ");
		PushMessageUtil.sendMsgToAppBroadcast(context, type, 7, p.getMsgBody());
	}
}
