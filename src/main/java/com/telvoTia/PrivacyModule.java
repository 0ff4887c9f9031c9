/*
 * Lets React Native code record and read the privacy choice through JDPrivacyHelper, always using
 * the application context.
 */
package com.telvoTia;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.jd.push.JDPushManager;

/**
 * 用户隐私内容，原生与react-native 端通信
 */
public class PrivacyModule extends ReactContextBaseJavaModule {

    private final static String TAG = "PrivacyModule";

    public PrivacyModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "PrivacyModule";
    }

    @ReactMethod
    public void acceptPrivacy(boolean isAccept) {
        Log.d(TAG, "acceptPrivacy() called with: " + isAccept);
        // Acceptance both stores the flag and registers for push; rejection only stores false and
        // makes no push call.
        if (isAccept) {
            JDPrivacyHelper.acceptPrivacy(getReactApplicationContext().getApplicationContext());
            JDPushManager.register();
        } else {
            JDPrivacyHelper.rejectPrivacy(getReactApplicationContext().getApplicationContext());
        }
    }

    @ReactMethod
    public void isAcceptPrivacy(Callback callback) {
        // The stored flag, or false if it was never set, is handed to the JavaScript callback.
        callback.invoke(JDPrivacyHelper.isAcceptPrivacy(getReactApplicationContext().getApplicationContext()));
    }

}
