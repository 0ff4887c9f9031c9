/*
 * Exposes a React Native module named MyToast whose single method lets JavaScript send tracking
 * events through the shared JDMATracker.
 */
package com.telvoTia;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * react-native 层代码调用原生，进行埋点上报
 */
public class MyToastModule extends ReactContextBaseJavaModule {

    public MyToastModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "MyToast";
    }


    @ReactMethod
    public void trackEvent(String functionName, String eventId, String eventParam) {
        // Picks the tracker call by name: trackPage, click or exposure. Any other name is ignored,
        // and a null name throws, because a switch on a String calls hashCode.
        switch (functionName) {
            case "trackPage":
                JDMATracker.getInstance().trackPageEvent(eventId, eventParam);
                break;
            case "click":
                JDMATracker.getInstance().trackClickEvent(eventId, eventParam);
                break;
            case "exposure":
                JDMATracker.getInstance().sendExposureData(eventId, eventParam);
                break;
        }
    }

}
