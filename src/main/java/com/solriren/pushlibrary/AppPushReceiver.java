/*
 * Receives push SDK callbacks through JDPushCallback. Only onPushMessage acts: it parses the
 * message JSON with Gson, posts a notification through NotificationUtil, forwards the raw JSON to
 * JS as a "pushListener" event through PushEventEmitter, and shows a toast when the emitter's
 * debug flag is on. Every other callback only writes its arguments to the debug log.
 */
package com.solriren.pushlibrary;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.push.JDPushCallback;
import com.jd.push.RegisterStatus;
import com.jd.push.common.util.PushLog;

public class AppPushReceiver implements JDPushCallback {

  private static final String TAG = "PushReceiver";

  @Override
  public void onRegisterStatus(final boolean isRomChannel, RegisterStatus registerStatus) {
    Log.d(TAG, "onRegisterStatus() called with: isRomChannel = [" + isRomChannel + "], registerStatus = [" + registerStatus + "]");
    PushLog.d("isRomChannel=" + isRomChannel);
  }

  @Override
  public void onCurrencyMessage(final Context context, String message) {
    Log.d(TAG, "onCurrencyMessage() called with: context = [" + context + "], message = [" + message + "]");
  }

  @Override
  public void onStationMessage(final Context context, String message) {
    Log.d(TAG, "onStationMessage() called with: context = [" + context + "], message = [" + message + "]");
  }

  @Override
  public void onMessageArrived(final Context context, String message) {
    Log.d(TAG, "onMessageArrived() called with: context = [" + context + "], message = [" + message + "]");
  }

  @Override
  public void onPushMessage(Context context, String message) {
    // Malformed JSON makes Gson throw here, so no notification, event or toast follows.
    MessageEntity messageEntity = new Gson().fromJson(message, MessageEntity.class);
    // The current time in milliseconds goes in as the second argument, next to payload, title,
    // banner and landing-page URLs and the raw message.
    NotificationUtil.INSTANCE.sendNotification(
        context,
        System.currentTimeMillis(),
        messageEntity.getPayload(),
        messageEntity.getTitle(),
        messageEntity.getExtras().getBannerUrl(),
        messageEntity.getExtras().getLandPageUrl(),
        message);
    Log.d(TAG, "onPushMessage() called with: context = [" + context + "], message = [" + message + "]");
    // JS receives the raw JSON string, not the parsed entity; with no React context set yet, the
    // emitter logs it and drops it.
    PushEventEmitter.getInstance().sendEvent("pushListener", message);
    // The flag defaults to false and changes only through setIsDebug on the shared emitter.
    if(PushEventEmitter.getInstance().getIsDebug()){
      Toast.makeText(context, "message->" + message, Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onClickMessage(final Context context, String message, int notifyId) {
    Log.d(TAG, "onClickMessage() called with: context = [" + context + "], message = [" + message + "], notifyId = [" + notifyId + "]");
  }

  @Override
  public void onToken(final Context context, String token, int pushType) {
    Log.d(TAG, "onToken() called with: context = [" + context + "], token = [" + token + "], pushType = [" + pushType + "]");
  }
}
