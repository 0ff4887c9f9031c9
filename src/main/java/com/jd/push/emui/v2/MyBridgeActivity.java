/*
 * Trampoline activity opened by a notification tap. It reads the "msg" extra, passes it to
 * ChannelUtil.onClickMessage with 0 and closes at once.
 */
package com.jd.push.emui.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jd.push.channel.ChannelUtil;
import com.jd.push.common.util.PushLog;

/**
 * 华为/荣耀 桥接类 点击消息用
 */
public class MyBridgeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String msg = bundle.getString("msg");
                    PushLog.e("click1 msg: " + msg);
                    PushLog.e("bundle:" + bundle);
                    // msg is passed even when the extra is absent, so onClickMessage may receive
                    // null.
                    ChannelUtil.onClickMessage(getApplication(), 0, msg);
                }
            }
        } catch (Throwable throwable) {
            PushLog.e(throwable);
        } finally {
            // Placed in finally so the activity closes even when handling throws.
            finish();
        }

    }
}
