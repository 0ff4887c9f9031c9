/*
 * Receives a notification tap as an Activity, reads the msg extra and forwards it to
 * ChannelUtil.onClickMessage with the application context and the value 0. The finally block
 * finishes the activity on every path, including the early returns for a missing intent or missing
 * extras and any thrown error.
 */
package com.jd.push.vivo.broadcast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jd.push.channel.ChannelUtil;
import com.jd.push.common.util.PushLog;

/**
 * BridgeActivity
 */
public class MyBridgeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            if (intent == null) {
                return;
            }
            //获取push消息内容
            Bundle bundle = intent.getExtras();
            if (bundle == null) return;
            String msg = bundle.getString("msg");
            PushLog.e("VIVOBridgeActivity" , "click1 msg: " + msg);
            PushLog.e("VIVOBridgeActivity" , "bundle:" + bundle );
            ChannelUtil.onClickMessage(this.getApplication(),0,msg);
        } catch (Throwable e) {
            PushLog.e(e);
        } finally {
            finish();
        }
    }
}
