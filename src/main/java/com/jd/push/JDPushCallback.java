/*
 * Defines what the app implements to receive push events: registration status per channel (vendor
 * ROM or own), the message kinds, notification clicks with their notification id, and tokens
 * tagged with the push type.
 */
package com.jd.push;

import android.content.Context;

/**
 * What the SDK tells the app. Called on the main thread (from MixPushMessageReceiver), except
 * onRegisterStatus for a vendor error, which comes from the thread that hit it.
 */
public interface JDPushCallback {
    void onRegisterStatus(boolean isRomChannel, RegisterStatus registerStatus);

    void onCurrencyMessage(Context context, String message);

    void onStationMessage(Context context, String message);

    void onMessageArrived(Context context, String message);

    void onPushMessage(Context context, String message);

    void onClickMessage(Context context, String message, int notifyId);

    void onToken(Context context, String token, int pushType);
}
