package com.solriren.fdlibrary;

import android.util.Log;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Process-wide singleton that forwards named events with a map payload to the JS side through
 * RCTDeviceEventEmitter.
 */
public class FaceEventEmitter {

    private static final String TAG = "FaceEventEmitter";

    private volatile static FaceEventEmitter mInstance;

    private final ReactContext mReactContext;

    private FaceEventEmitter(ReactContext context) {
        mReactContext = context;
    }

    /**
     * Double-checked locking on the volatile field; a call with another context (the JS side was
     * reloaded) replaces the instance, so events go to the current context.
     */
    public static FaceEventEmitter getInstance(ReactContext context) {
        if (mInstance == null || mInstance.mReactContext != context) {
            synchronized (FaceEventEmitter.class) {
                if (mInstance == null || mInstance.mReactContext != context) {
                    mInstance = new FaceEventEmitter(context);
                }
            }
        }
        return mInstance;
    }

    public void sendEvent(String eventName, WritableMap params) {
        Log.d(TAG, "sendEvent() called with: eventName = [" + eventName + "], message = [" + params + "]");
        // If the latest caller passed null, every event is logged and dropped.
        if (mReactContext == null) {
            return;
        }
        mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

}
