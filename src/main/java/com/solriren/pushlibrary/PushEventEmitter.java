/*
 * Process-wide singleton that forwards push payloads to JS as device events and holds a debug
 * flag. Until setContext supplies a React context, each event is logged and dropped.
 */
package com.solriren.pushlibrary;

import android.util.Log;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class PushEventEmitter {

    private static final String TAG = "PushEventEmitter";

    private volatile static PushEventEmitter mInstance;

    /**
     * Defaults to false; AppPushReceiver reads it to decide whether to show a toast.
     */
    private boolean isDebug = false;

    private ReactContext mReactContext;

    private PushEventEmitter() {
    }

    /**
     * Double-checked locking on the volatile field, so concurrent first calls still share one
     * instance; the context is not part of the check.
     */
    public static PushEventEmitter getInstance() {
        if (mInstance == null) {
            synchronized (PushEventEmitter.class) {
                if (mInstance == null) {
                    mInstance = new PushEventEmitter();
                }
            }
        }
        return mInstance;
    }

    public void setIsDebug(boolean isDebug){
       this.isDebug = isDebug;
    }

    public boolean getIsDebug(){
        return this.isDebug;
    }

    public void setContext(ReactContext reactContext){
        this.mReactContext =  reactContext;
    }

    public void sendEvent(String eventName, String payload) {
        Log.d(TAG, "sendEvent() called with: eventName = [" + eventName + "], message = [" + payload + "]");
        if (mReactContext == null) {
            return;
        }
        // Emits through RCTDeviceEventEmitter, where JS listens by event name, e.g.
        // "pushListener".
        mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, payload);
    }

}
