/*
 * Handles the server's reply to login, whose body is JSON. Code 0 sets the shared
 * ConnectionManager state to 0, broadcasts success to the app, starts this connection's heartbeat
 * with an interval derived from the reply's idleTime, and broadcasts the channel value; any other
 * code disconnects the manager's current connection. Empty bodies do nothing, and malformed JSON
 * is only logged.
 */
package com.weltetia.jdpush_new.msghandler;

import android.content.Context;
import android.text.TextUtils;

import com.jd.push.common.util.CommonUtil;
import com.jd.push.common.util.LogUtils;
import com.jd.push.common.util.PushLog;
import com.jd.push.common.util.PushMessageUtil;
import com.weltetia.jdpush_new.connect.Connection;
import com.weltetia.jdpush_new.connect.ConnectionManager;
import com.weltetia.jdpush_new.connect.Heartbeat;
import com.weltetia.jdpush_new.entity.MessagePage;
import com.weltetia.jdpush_new.util.MessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录响应处理器
 */
public final class LoginResponseHandler implements MessageHandler<MessagePage> {

	public final Connection connection;
	public final Context context;

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param connection 连接
	 */
	public LoginResponseHandler(final Context context, final Connection connection) {
		this.context = context;
		this.connection = connection;
	}

	@Override
	public final void handle(final MessagePage p) {
		final String msg = p.getMsgBody();
		if (!TextUtils.isEmpty(msg)) {
			try {
				JSONObject object = new JSONObject(msg);
				// optInt returns 0 when "code" is absent, so a reply without a code is treated as
				// success.
				int code = object.optInt("code");
				if (code == 0) {
					LogUtils.getInstance().i("LoginResponseHandler", "自建通道长连接建立成功");
					ConnectionManager manager = ConnectionManager.Holder.INSTANCE;
					manager.state = 0;
					//发送登录成功广播
					PushMessageUtil.sendMsgToAppBroadcast(manager.context, 14, 7, "1");
					Heartbeat heartbeat = connection.heartbeat;
					// The interval is 90% of idleTime, truncated: idleTime 300 gives 270. A
					// missing idleTime gives 0. It is set before start() so the heartbeat begins
					// with this value.
					heartbeat.interval = (int)(object.optInt("idleTime") * 0.9);
					heartbeat.start();
					//发送渠道号
					String jdChannelDt = CommonUtil.getJdChannelDt(context);
					PushMessageUtil.sendMsgToAppBroadcast(context, 99, 7, jdChannelDt);
				} else {
					PushLog.e("LoginResponseHandler", "app login fail, close connection");
					// This is the manager's current connection, which may be a different object
					// from this handler's connection field.
					Connection current = ConnectionManager.Holder.INSTANCE.connection;
					if (current != null) {
						current.disconnect();
					}
				}
			} catch (JSONException e) {
				PushLog.e(e);
			} 
		}
	}
}
