/*
 * Implements CatalystInstance with no JavaScript engine behind it. The constructor takes a queue
 * configuration, and withJSModule fills a map from JS module interface to the object that should
 * receive calls for it. getJSModule looks up that map, and getReactQueueConfiguration returns the
 * queues. Every other method does nothing or returns a fixed value such as null, false, true or an
 * empty list. Code holding it can therefore reach registered JS modules and thread queues, and
 * nothing else.
 */
package com.solriren.testing;

import android.content.res.AssetManager;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JSIModule;
import com.facebook.react.bridge.JSIModuleSpec;
import com.facebook.react.bridge.JSIModuleType;
import com.facebook.react.bridge.JavaScriptContextHolder;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.NativeArrayInterface;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.NotThreadSafeBridgeIdleDebugListener;
import com.facebook.react.bridge.RuntimeExecutor;
import com.facebook.react.bridge.RuntimeScheduler;
import com.facebook.react.bridge.UIManager;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.internal.turbomodule.core.interfaces.TurboModuleRegistry;
import com.facebook.react.turbomodule.core.interfaces.CallInvokerHolder;
import com.facebook.react.turbomodule.core.interfaces.NativeMethodCallInvokerHolder;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Minimal CatalystInstance: hands out registered fake JS modules; everything else is a no-op. */
public class FakeCatalystInstance implements CatalystInstance {
    /**
     * Returned unchanged by getReactQueueConfiguration, the only threads this instance exposes.
     */
    private final ReactQueueConfiguration queues;
    /**
     * Keyed by the exact interface class, so a lookup by any other class, even a related one,
     * gives null.
     */
    private final Map<Class<?>, Object> jsModules = new HashMap<>();

    public FakeCatalystInstance(ReactQueueConfiguration queues) { this.queues = queues; }

    /**
     * Returns this so registrations can be chained; registering the same type twice replaces the
     * earlier object.
     */
    public <T extends JavaScriptModule> FakeCatalystInstance withJSModule(Class<T> type, T impl) {
        jsModules.put(type, impl);
        return this;
    }

    @Override public ReactQueueConfiguration getReactQueueConfiguration() { return queues; }
    @SuppressWarnings("unchecked")
    @Override public <T extends JavaScriptModule> T getJSModule(Class<T> type) { return (T) jsModules.get(type); }

    @Override public void runJSBundle() {}
    /**
     * Reports the bundle as already run, so callers that wait for it go on at once.
     */
    @Override public boolean hasRunJSBundle() { return true; }
    @Override public String getSourceURL() { return null; }
    /**
     * Callbacks and function calls into JS are dropped without any error.
     */
    @Override public void invokeCallback(int callbackID, NativeArrayInterface arguments) {}
    @Override public void callFunction(String module, String method, NativeArray arguments) {}
    @Override public void destroy() {}
    /**
     * Stays false even after destroy(), because destroy() does nothing.
     */
    @Override public boolean isDestroyed() { return false; }
    @Override public void initialize() {}
    /**
     * There are no native modules: the check is false, both lookups return null and the collection
     * is empty.
     */
    @Override public <T extends NativeModule> boolean hasNativeModule(Class<T> c) { return false; }
    @Override public <T extends NativeModule> T getNativeModule(Class<T> c) { return null; }
    @Override public NativeModule getNativeModule(String name) { return null; }
    @Override public JSIModule getJSIModule(JSIModuleType t) { return null; }
    @Override public Collection<NativeModule> getNativeModules() { return Collections.emptyList(); }
    @Override public void extendNativeModules(NativeModuleRegistry r) {}
    @Override public void addBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener l) {}
    @Override public void removeBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener l) {}
    @Override public void registerSegment(int id, String path) {}
    @Override public void setGlobalVariable(String name, String json) {}
    /**
     * The JSI and TurboModule accessors return null, so callers that dereference them would throw
     * NullPointerException.
     */
    @Override public JavaScriptContextHolder getJavaScriptContextHolder() { return null; }
    @Override public RuntimeExecutor getRuntimeExecutor() { return null; }
    @Override public RuntimeScheduler getRuntimeScheduler() { return null; }
    @Override public <T extends JSIModule> void addJSIModules(List<JSIModuleSpec<T>> list) {}
    @Override public CallInvokerHolder getJSCallInvokerHolder() { return null; }
    @Override public NativeMethodCallInvokerHolder getNativeMethodCallInvokerHolder() { return null; }
    @Override public void setTurboModuleManager(JSIModule m) {}
    @Override public void setTurboModuleRegistry(TurboModuleRegistry r) {}
    @Override public void setFabricUIManager(UIManager m) {}
    /**
     * No Fabric UI manager is ever stored; the setter above ignores its argument.
     */
    @Override public UIManager getFabricUIManager() { return null; }
    /**
     * Memory pressure, script loading and source URLs are all ignored, so no script ever runs.
     */
    @Override public void handleMemoryPressure(int level) {}
    @Override public void loadScriptFromAssets(AssetManager am, String url, boolean sync) {}
    @Override public void loadScriptFromFile(String file, String url, boolean sync) {}
    @Override public void loadSplitBundleFromFile(String file, String url) {}
    @Override public void setSourceURLs(String device, String remote) {}
}
