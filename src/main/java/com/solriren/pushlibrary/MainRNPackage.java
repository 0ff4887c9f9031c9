/*
 * Lists the app's own native modules for React Native and, while doing so, gives PushEventEmitter
 * the React context so push events can reach JS. No custom views are supplied.
 */
package com.solriren.pushlibrary;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.telvoTia.MyToastModule;
import com.telvoTia.PrivacyModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 添加到应用的RN管理类
 */

public class MainRNPackage implements ReactPackage {
    /**
     * 所有的自定义module类的实例都需要在这里列出来
     * @param reactContext : RN与Native通信的类
     */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // React Native calls this while building its context, so each new context, e.g. after a
        // reload, replaces the one the emitter holds.
        PushEventEmitter.getInstance().setContext(reactContext);
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new PushNativeModule(reactContext));
        modules.add(new PrivacyModule(reactContext));
        modules.add(new MyToastModule(reactContext));
        return modules;
    }

    /**
     * 自定义View,如果需要可以配置
     */
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
