/*
 * Receives push broadcasts that carry an action type, a push type and a message string, and
 * dispatches them by action. Depending on the action, the message goes to the app callback from
 * JDPushManager.getCallback(), to RegisterStatusManager, or to the long-connection listeners.
 * Broadcasts that arrive before the SDK is initialized are dropped. Any Throwable is caught and
 * logged, so a failing handler never escapes onReceive.
 */
package com.jd.push.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.jd.push.JDPushConfig;
import com.jd.push.JDPushManager;
import com.jd.push.JDPushManagerInner;
import com.jd.push.RegisterStatusManager;
import com.jd.push.channel.ChannelUtil;
import com.jd.push.common.util.LogUtils;
import com.jd.push.common.util.PushLog;
import com.jd.push.common.util.PushSPUtil;
import com.weltetia.jdpush_new.connect.LongConnStateCallback;
import com.weltetia.jdpush_new.entity.Connected;

public final class MixPushMessageReceiver extends BroadcastReceiver {

    public static final String TAG = "JDPush-MixReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (!JDPushManager.isInitializedSdk()) {
                Log.e(TAG, "请在Application的主线程初始化push");
                return;
            }

            // The default of -1 matches no case, so a broadcast without this extra is only logged.
            int action = intent.getIntExtra("bc_push_app_action_type", -1);
            // With no extra, the push type defaults to 7, which onToken treats as the JD channel.
            int pushType = intent.getIntExtra("bc_push_app_action_modle", 7);
            String msg = intent.getStringExtra("bc_push_app_action_msg");

            LogUtils.getInstance().d(TAG, "Broadcast receive msg, action:" + action + "  msg:" + msg);

            switch (action) {
                case 7:
                    onMessageArrived(context, msg);
                    break;
                case 8://token上报
                    // The token is stored before onToken runs, so getDeviceToken and getAllTokens
                    // already see it inside the callbacks.
                    PushSPUtil.saveToken(context, pushType, msg);
                    LogUtils.getInstance().i(TAG, ChannelUtil.getChannelName(pushType) + "上报DT成功，准备调用onToken()," + "dt : " + msg);
                    onToken(context, msg, pushType);
                    break;
                case 9:
                case 15:
                    onStationMessage(context, msg);
                    break;
                case 2:
                    onPushMessage(context, msg);
                    break;
                case 5:
                case 99:
                    // Actions 5 and 99 both report a new device token for the given push type.
                    JDPushManagerInner.onNewDeviceToken(context, pushType, msg);
                    break;
                case 11:
                    onCurrencyMessage(context, msg);
                    break;
                case 6:
                    //点击消息
                    int notifyId = intent.getIntExtra("bc_app_action_notification_click", 0);
                    onClickMessageInternal(context, msg, notifyId);
                    break;
                case 13:
                    RegisterStatusManager.getInstance().onJDChannelException(msg);
                    break;
                case 14:
                    onLongConnStateChange(msg);
                    break;
                case 10:
                    LogUtils.getInstance().e(TAG, "receive long conn state :" + msg);
                    // Action 10 reads the message two ways: the callback gets true only for "1",
                    // while mConnected gets false only for "0". So a message of "2" gives false to
                    // the callback but true to mConnected.
                    LongConnStateCallback longConnStateCallback = JDPushManager.longConnStateCallback;
                    if (null != longConnStateCallback) {
                        longConnStateCallback.onReceiveConnectionState(TextUtils.equals("1", msg));
                    }
                    Connected connected = MixPushManager.mConnected;
                    if (null != connected)
                        connected.isConnected(!TextUtils.equals("0", msg));
                    break;
            }
        } catch (Throwable ex) {
            PushLog.e(ex);
        }
    }


    /**
     * Handles action 14. Statuses other than "1" or "0" are ignored, as is a missing listener.
     */
    private void onLongConnStateChange(String status) {
        JDPushConfig.LongConnStateListener longConnStateListener = JDPushManager.getConfig()
                .getLongConnStateListener();
        if (longConnStateListener != null) {
            if ("1".equals(status)) {
                longConnStateListener.onConnectSuccess();
            } else if ("0".equals(status)) {
                longConnStateListener.onConnectionLost();
            }
        }
    }

    private void onClickMessageInternal(Context context, String msg, int notificationId) {
        // The open is reported before the app's click callback runs, so it is recorded even if
        // that callback throws.
        JDPushManager.reportOpenPushMsg(context, msg);
        onClickMessage(context, msg, notificationId);
    }


    public void onMessageArrived(Context context, String msg) {
        JDPushManager.getCallback().onMessageArrived(context, msg);
    }

    public void onStationMessage(Context context, String msg) {
        JDPushManager.getCallback().onStationMessage(context, msg);
    }

    public void onPushMessage(Context context, String msg) {
        JDPushManager.getCallback().onPushMessage(context, msg);
    }

    public void onCurrencyMessage(Context context, String msg) {
        JDPushManager.getCallback().onCurrencyMessage(context, msg);
    }

    public void onClickMessage(Context context, String msg, int notifyId) {
        JDPushManager.getCallback().onClickMessage(context, msg, notifyId);
    }

    public void onToken(Context context, String dt, int pushType) {
        // Push type 7 counts as JD channel registration success, and any other type counts as ROM
        // channel success. Both then reach the app callback.
        if (pushType == 7) {
            RegisterStatusManager.getInstance().onJDChannelSuccess(dt);
        } else {
            RegisterStatusManager.getInstance().onRomChannelSuccess(dt);
        }
        JDPushManager.getCallback().onToken(context, dt, pushType);
    }
}
