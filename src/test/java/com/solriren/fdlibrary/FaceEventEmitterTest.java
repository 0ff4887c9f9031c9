/*
 * Checks FaceEventEmitter.getInstance against two React contexts in turn, each with its own
 * RecordingEmitter attached. An event sent through the first context reaches that context's
 * recorder with the same map object. After a second context is created, as on a JS reload, events
 * sent through it reach only the new recorder, and the old one keeps its single event.
 */
package com.solriren.fdlibrary;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.solriren.testing.RecordingEmitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaceEventEmitterTest {

    @Test
    public void sendEventReachesTheJsSideAlsoAfterAReload() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        RecordingEmitter js = new RecordingEmitter().attachTo(context);
        // Built once and sent twice, so the identity check below holds for the first send.
        JavaOnlyMap map = JavaOnlyMap.of("code", 0, "msg", "ok");

        FaceEventEmitter.getInstance(context).sendEvent("faceResult", map);

        assertEquals("faceResult", js.names.get(0));
        // assertSame: the payload is handed through as the same object, not rebuilt.
        assertSame(map, js.payloads.get(0));

        ReactApplicationContext reloaded = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        RecordingEmitter newJs = new RecordingEmitter().attachTo(reloaded);
        FaceEventEmitter.getInstance(reloaded).sendEvent("faceResult", map);
        // The old context's recorder still holds one event, so the second send went only to the
        // new context.
        assertEquals(1, js.names.size());
        assertEquals("faceResult", newJs.names.get(0));
    }
}
