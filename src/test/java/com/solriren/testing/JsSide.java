/*
 * Builds a ReactApplicationContext for the given Application and hooks a RecordingEmitter into it.
 * It then asks the app's ReactNativeHost for its packages and creates native modules only from
 * packages in the app's own Java package. Tests look modules up with module, which scans them in
 * creation order. The Application must implement ReactApplication, or the constructor's cast
 * throws ClassCastException.
 */
package com.solriren.testing;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import android.app.Application;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the JS side's part where React Native's JS runtime can't run: takes the native modules from the app's
 * React Native host as the bridge would, finds them by their JS names, and records the events sent to JS.
 */
public class JsSide {
    public final RecordingEmitter events;
    private final List<NativeModule> modules = new ArrayList<>();

    public JsSide(Application app) throws Exception {
        ReactApplicationContext reactContext = new ReactApplicationContext(app);
        // The emitter is attached before any package creates its modules, so every module is built
        // on a context that already has the recording JS side.
        events = new RecordingEmitter().attachTo(reactContext);
        ReactNativeHost host = ((ReactApplication) app).getReactNativeHost();
        // getPackages is protected in ReactNativeHost, so it is reached through reflection and
        // setAccessible; invoking the Method still runs the app's own override.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        for (Object p : (List<?>) getPackages.invoke(host)) {
            // The core package's modules need the native JS runtime; the app's own package is what JS calls here.
            if (p.getClass().getName().startsWith(app.getPackageName())) {
                modules.addAll(((ReactPackage) p).createNativeModules(reactContext));
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String jsName) {
        for (NativeModule m : modules) {
            // If two modules share a JS name, the first one created wins. Because the cast is
            // unchecked, a wrong T fails with ClassCastException at the caller's assignment, not
            // here.
            if (m.getName().equals(jsName)) return (T) m;
        }
        throw new AssertionError("no native module " + jsName);
    }
}
