/*
 * Records events sent from native code to JS. emit appends the event name and its payload to two
 * public lists at the same index. attachTo installs a FakeCatalystInstance on a
 * ReactApplicationContext, with this object registered under the RCTDeviceEventEmitter interface.
 * attachTo must run before native code emits, and it returns this, so creating and attaching fit
 * in one expression.
 */
package com.solriren.testing;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

/** Stands in for the JS side: records every event that native code emits through RCTDeviceEventEmitter. */
public class RecordingEmitter implements DeviceEventManagerModule.RCTDeviceEventEmitter {
    /**
     * names and payloads only ever grow together in emit, so names.get(i) and payloads.get(i)
     * describe the same event, in the order the events were emitted.
     */
    public final List<String> names = new ArrayList<>();
    public final List<Object> payloads = new ArrayList<>();

    @Override
    public void emit(String eventName, Object data) {
        names.add(eventName);
        payloads.add(data);
    }

    /** Gives the context a JS side that records into this emitter. */
    public RecordingEmitter attachTo(ReactApplicationContext context) {
        // The queue configuration's exception handler rethrows every error it is given, wrapped in
        // a RuntimeException.
        context.initializeWithInstance(new FakeCatalystInstance(
                ReactQueueConfigurationImpl.create(ReactQueueConfigurationSpec.createDefault(), e -> { throw new RuntimeException(e); }))
                .withJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class, this));
        return this;
    }
}
