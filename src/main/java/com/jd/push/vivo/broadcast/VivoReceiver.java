/*
 * Receives vivo push client events. A tapped notification's skip content goes to
 * ChannelUtil.onClickMessage with the value 1, and a non-empty registration ID is broadcast to the
 * app through PushMessageUtil with the values 5 and 8.
 */
package com.jd.push.vivo.broadcast;

import android.content.Context;
import android.text.TextUtils;

import com.jd.push.channel.ChannelUtil;
import com.jd.push.common.util.LogUtils;
import com.jd.push.common.util.PushMessageUtil;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoReceiver extends OpenClientPushMessageReceiver {
    public static final String TAG = "VivoReceiver";

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        if(msg == null){return;}
        LogUtils.getInstance().e(TAG, "msgclick getSkipContent = " + msg.getSkipContent());
        ChannelUtil.onClickMessage(context,1, msg==null?"":msg.getSkipContent() );
    }

    @Override
    public void onReceiveRegId(Context context, String dt) { //regID回调
        LogUtils.getInstance().e(TAG, "vivo,dt = " + dt);
        // Empty IDs are dropped. This path reports the ID by broadcast, not through VivoChannel's
        // onGetDeviceToken.
        if(!TextUtils.isEmpty(dt)){
            PushMessageUtil.sendMsgToAppBroadcast(context, 5, 8,  dt);
        }
    }

}
