/*
 * Sets no content view: it reads the "msg" string extra from its launching intent, hands it to
 * ChannelUtil.onClickMessage as a notification click with notify id 0, and finishes.
 */
package com.jd.push.honor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jd.push.channel.ChannelUtil;
import com.jd.push.common.util.PushLog;

public class HonorBridgeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String msg = bundle.getString("msg");
                    PushLog.e("honor click1 msg: " + msg);
                    PushLog.e("bundle: " + bundle);
                    ChannelUtil.onClickMessage(getApplication(), 0, msg);
                }
            }
        } catch (Throwable e) {
            PushLog.e(e);
        } finally {
            // Because finish() is in finally, the activity closes even when the intent or its
            // extras are null or the click handling throws.
            finish();
        }
    }
}
