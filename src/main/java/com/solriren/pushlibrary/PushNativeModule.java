/*
 * Exposes one JS entry point, rnCallNative, which maps a method name string to a push SDK call,
 * plus the addListener and removeListeners methods React Native expects of event-emitting modules.
 * The ReactApplicationContext it was built with is kept for those SDK calls.
 */
package com.solriren.pushlibrary;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.jd.push.JDPushManager;

/**
 * 注意 @ReactMethod注解方法可以被RN端调用，而且调用的方法名就是Java端的方法名，而且是区分大小写的！
 *
 */

public class PushNativeModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext mContext;
    public PushNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    //作为模块的名字，供RN的JS端调用
    @Override
    public String getName() {
        return "PushNativeModule";
    }

    /**
     * 根据 methodName 分发到对应的 JDPushManager 调用
     */
    @ReactMethod
    public void rnCallNative(String methodName, String payload) {
        // Names are compared exactly and case-sensitively, so "bindclientid" matches nothing; an
        // unknown or null name is ignored without error.
        if("bindClientId".equals(methodName)){
            // payload is the id to bind or unbind; the clearNotification branch does not use it.
            JDPushManager.bindPin(mContext, payload);
        }else if("unBindClientId".equals(methodName)){
            JDPushManager.unbindPin(mContext, payload);
        }else if("clearNotification".equals(methodName)){
            // That SDK call takes an Application, so the application context is cast to one.
            JDPushManager.clearNotification((Application) mContext.getApplicationContext());
        }
    }

    /**
     * Empty body: JS emitters call these when listeners are added or removed, and the events
     * themselves go out through PushEventEmitter.
     */
    @ReactMethod
    public void addListener(String eventName) {
        //如果RN代码调用了addEventListener, 则会进入到这个方法中
    }

    @ReactMethod
    public void removeListeners(Integer id) {
        //如果RN代码调用了removeEventListener, 则会进入到这个方法中
    }

}
