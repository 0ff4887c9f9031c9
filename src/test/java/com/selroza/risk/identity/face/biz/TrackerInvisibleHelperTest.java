/*
 * Sends four track events through TrackerInvisibleHelper and TrackerHelper to a local
 * IdentityServer, then reads them back in arrival order and checks the event name and the JSON
 * fields of each. The events are sent one after another, and the assertions index the received
 * list by that order. A policy with extra.userId set yields a "pin" field, and a bare policy
 * yields none. Each test gets its own server on a free port through setUp and tearDown.
 */
package com.selroza.risk.identity.face.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.selroza.risk.identity.face.bean.IdentitySdkParams;
import com.selroza.risk.identity.face.bean.PolicyConfigForServer;
import com.solriren.stubserver.IdentityServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** TrackerInvisibleHelper's events reach the identity server with p_Code, and pin only with a user id. */
@RunWith(RobolectricTestRunner.class)
public class TrackerInvisibleHelperTest {
    private final IdentityServer server = new IdentityServer();

    @Before
    public void setUp() throws Exception {
        server.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns whatever has arrived once n events are in or 5 s have passed, so a timeout shows up
     * as a size mismatch in the caller rather than as an exception here.
     */
    private List<IdentityServer.Received> awaitTracks(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (server.getReceived("/track").size() < n && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return server.getReceived("/track");
    }

    @Test
    public void eventsCarryPCodeAndPin() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        IdentitySdkParams params = new IdentitySdkParams("tok-9", server.getUrl());
        PolicyConfigForServer withPin = new PolicyConfigForServer();
        withPin.extra = new PolicyConfigForServer.Extra();
        withPin.extra.userId = "user-9";
        // A new helper per call, all sharing one params object, so every event carries verifyToken
        // tok-9.
        new TrackerInvisibleHelper(withPin, params).trackInvisibleEnter(ctx);
        // The last argument comes back as sdkCode 8 under the event name "allreject"; the 2 is not
        // checked below.
        new TrackerInvisibleHelper(withPin, params).allInvisibleFaceFinish(ctx, 2, 8);
        // A PolicyConfigForServer with no extra has no user id, so this event must arrive without
        // a pin.
        new TrackerInvisibleHelper(new PolicyConfigForServer(), params).trackInvisiblePass(ctx, 1, "v-1");
        // The full-screen helper, sent last so it lands at index 3.
        new TrackerHelper(withPin, params).trackAllPass(ctx, 1, "v-2");

        // Four events are expected, one per call above.
        List<IdentityServer.Received> tracks = awaitTracks(4);
        assertEquals(4, tracks.size());
        JSONObject enter = tracks.get(0).body;
        assertEquals("enter", enter.getString("event"));
        assertEquals("tok-9", enter.getString("verifyToken"));
        // The top level holds event and verifyToken, while p_Code and pin sit inside the nested
        // "data" object.
        assertEquals("face_nofeel", enter.getJSONObject("data").getString("p_Code"));
        assertEquals("user-9", enter.getJSONObject("data").getString("pin"));
        JSONObject finish = tracks.get(1).body.getJSONObject("data");
        assertEquals("allreject", tracks.get(1).body.getString("event"));
        assertEquals(8, finish.getInt("sdkCode"));
        assertEquals("user-9", finish.getString("pin"));
        JSONObject pass = tracks.get(2).body.getJSONObject("data");
        assertEquals("face_nofeel_result", pass.getString("p_Code"));
        assertEquals("v-1", pass.getString("serverVerifyid"));
        assertFalse(pass.has("pin"));
        // the full-screen flow's allpass carries the face p_Code, as the other flows' do
        assertEquals("allpass", tracks.get(3).body.getString("event"));
        assertEquals("face_normal", tracks.get(3).body.getJSONObject("data").getString("p_Code"));
    }
}
