/*
 * Handles station messages. A non-empty body is logged and broadcast to the app with type 15 when
 * its text contains this app's package name. A JSON response built from the body's appid, msgSeq
 * and echo plus the current network type is then sent back whether or not the broadcast happened.
 */
package com.weltetia.jdpush_new.msghandler;

import android.content.Context;
import android.text.TextUtils;

import com.jd.push.common.constant.Constants;
import com.jd.push.common.util.CommonUtil;
import com.jd.push.common.util.NetWorkUtil;
import com.jd.push.common.util.PushLog;
import com.jd.push.common.util.PushMessageUtil;
import com.weltetia.jdpush_new.connect.Connection;
import com.weltetia.jdpush_new.entity.MessagePage;
import com.weltetia.jdpush_new.util.MessageHandler;

import org.json.JSONObject;

/**
 * 接收消息
 */
public final class StationMsgHandler implements MessageHandler<MessagePage> {

	public final Connection connection;
	public final Context context;
	/**
	 * 构造函数
	 * @param context 上下文
	 * @param connection 连接socket
	 */
	public StationMsgHandler(final Context context, final Connection connection) {
		this.context = context;
		this.connection = connection;
	}

	@Override
	public final void handle(final MessagePage p) {
		String msgBody = p.getMsgBody();
		short command = p.getCommand();
		if (TextUtils.isEmpty(msgBody)) {
			PushLog.e("解析消息体数据，msg为空");
			return;
		}
		PushLog.e("command:" + command + ", msg:" + msgBody);
		if (!msgBody.contains(CommonUtil.getPackageName(context))) {
			PushLog.e("msgBody不包含包名");
		} else {
			PushLog.e("收到消息，往主进程开始发送广播 ----------- ");
			PushMessageUtil.sendMsgToAppBroadcast(context, 15, 7, msgBody);
		}
		// The response goes out even when the package-name check fails.
		connection.send(createStationMsgResponse(context, msgBody));
	}

	/**
	 * 发送至站内指令响应
	 * @param context 上下文
	 * @param jsonMsg 信息
	 * @return MessagePage
	 */
	private final static MessagePage createStationMsgResponse(Context context, String jsonMsg) {
		MessagePage messagePage = new MessagePage();
		// The response command is always CMD_STATION_MSG + 1, regardless of which command arrived.
		messagePage.setCommand((short) (Constants.CMD_STATION_MSG + 1));

		try {
			JSONObject jsonObject = new JSONObject(jsonMsg);
			JSONObject returnObj = new JSONObject();
			// 按后台的约定返回处理结果
			returnObj.put("appid", jsonObject.optInt("appid"));
			returnObj.put("msgSeq", jsonObject.optString("msgSeq"));
			returnObj.put("echo", jsonObject.optString("echo"));
			returnObj.put("networkType", NetWorkUtil.getNetworkTypeS(context));

			messagePage.setMsgBody(returnObj.toString());

		} catch (Exception e) {
			PushLog.e("createStationMsgResponse exception : ", e);
		}

		return messagePage;
	}
}
