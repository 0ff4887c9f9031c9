package com.solriren.pushlibrary;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.push.JDPushCallback;
import com.jd.push.RegisterStatus;
import com.jd.push.common.util.PushLog;

/**
 * JD push callback; only onPushMessage acts, and the other callbacks only log what they receive.
 */
public class AppPushReceiver implements JDPushCallback {

  private static final String TAG = "PushReceiver";

  @Override
  public void onRegisterStatus(final boolean isRomChannel, RegisterStatus registerStatus) {
    Log.d(TAG, "onPushMessage() called with: isRomChannel = [" + isRomChannel + "], registerStatus = [" + registerStatus + "]");
    PushLog.d("isRomChannel=" + isRomChannel);
  }

  @Override
  public void onCurrencyMessage(final Context context, String message) {
    Log.d(TAG, "onPushMessage() called with: context = [" + context + "], s = [" + message + "]");
  }

  @Override
  public void onStationMessage(final Context context, String message) {
    Log.d(TAG, "onPushMessage() called with: context = [" + context + "], s = [" + message + "]");
  }

  @Override
  public void onMessageArrived(final Context context, String message) {
    Log.d(TAG, "onPushMessage() called with: context = [" + context + "], s = [" + message + "]");
  }

  @Override
  public void onPushMessage(Context context, String message) {
    // The message must parse into MessageEntity with non-null extras, because the entity and its
    // extras are both dereferenced directly.
    MessageEntity messageEntity = new Gson().fromJson(message, MessageEntity.class);
    // Both the parsed fields and the raw message string are passed on to the notification.
    NotificationUtil.INSTANCE.sendNotification(
        context,
        System.currentTimeMillis(),
        messageEntity.getPayload(),
        messageEntity.getTitle(),
        messageEntity.getExtras().getBannerUrl(),
        messageEntity.getExtras().getLandPageUrl(),
        message);
    Log.d(TAG, "onPushMessage() called with: context = [" + context + "], s = [" + message + "]");
    // The raw JSON string goes to JS as the "pushListener" event, and is dropped if no React
    // context has been set yet.
    PushEventEmitter.getInstance().sendEvent("pushListener", message);
    boolean isDebug = PushEventEmitter.getInstance().getIsDebug();
    // The toast only appears when the debug flag on PushEventEmitter has been turned on.
    if(isDebug){
      Toast.makeText(context, "message->" + message, Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onClickMessage(final Context context, String message, int extras) {
    Log.d(TAG, "onClickMessage() called with: context = [" + context + "], s = [" + message + "], i = [" + extras + "]");
  }

  @Override
  public void onToken(final Context context, String token, int type) {
    Log.d(TAG, "onToken() called with: context = [" + context + "], s = [" + token + "], i = [" + type + "]");
  }
}
