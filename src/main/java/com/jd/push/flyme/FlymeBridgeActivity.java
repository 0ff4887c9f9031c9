/*
 * Trampoline activity for taps on Meizu notifications. It forwards the "msg" extra to
 * ChannelUtil.onClickMessage with 0 and then finishes itself.
 */
package com.jd.push.flyme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jd.push.channel.ChannelUtil;
import com.jd.push.common.util.PushLog;

/**
 * 魅族 桥接类 点击消息用
 */
public class FlymeBridgeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String msg = bundle.getString("msg");
                    PushLog.e("FlymeBridgeActivity click1 msg: " + msg);
                    PushLog.e("bundle:" + bundle);
                    // A missing msg extra is skipped, so onClickMessage only gets a non-null
                    // message from here.
                    if (msg != null) {
                        ChannelUtil.onClickMessage(getApplication(), 0, msg);
                    }
                }
            }
        } catch (Throwable throwable) {
            PushLog.e(throwable);
        } finally {
            // Placed in finally so the activity never stays open, even after an exception.
            finish();
        }
    }
}
