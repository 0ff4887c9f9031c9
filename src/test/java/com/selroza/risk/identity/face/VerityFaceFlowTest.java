/*
 * Runs each face verification flow end to end on Robolectric. runFlow builds a policy with a user
 * id and SDK params that point at a local IdentityServer, then starts the flow through the engine
 * singleton. It creates the activity the engine asked for and checks four things: the callback
 * fired once with code 8 and the caller's token, the activity is finishing, the licence check
 * logged the refusal, and the "enter" track event reached the server. setUp gives each test its
 * own server on a free port, and tearDown stops it. The two tests differ only in the flag, the
 * expected activity class and a view id from that activity's layout.
 */
package com.selroza.risk.identity.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.airbnb.lottie.LottieTask;
import com.selroza.risk.identity.face.activity.VerityFaceDialogActivity;
import com.selroza.risk.identity.face.activity.VerityFaceNormalActivity;
import com.selroza.risk.identity.face.bean.IdentitySdkParams;
import com.selroza.risk.identity.face.bean.PolicyConfigForServer;
import com.solriren.stubserver.IdentityServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Both flows, started through VerityFaceEngine, run to the licence refusal. */
@RunWith(RobolectricTestRunner.class)
public class VerityFaceFlowTest {
    /**
     * Created fresh for every test, because JUnit makes a new instance of the class for each test
     * method.
     */
    private final IdentityServer server = new IdentityServer();
    /**
     * Each entry holds the callback's code and verify token, in that order, so index 0 of an entry
     * is the code and index 1 is the token.
     */
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Lottie tasks now run inline on the calling thread, so animation loading finishes inside
        // create() rather than on a background executor.
        LottieTask.EXECUTOR = Runnable::run;
        // Port 0 lets the server take any free port, and getUrl() then carries that port into the
        // SDK params.
        server.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The flag picks the dialog or the full-screen entry point, and the same assertions then apply
     * to whichever activity it launches.
     */
    private void runFlow(boolean dialog, Class<? extends Activity> expected, int layoutViewId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PolicyConfigForServer policy = new PolicyConfigForServer();
        policy.extra = new PolicyConfigForServer.Extra();
        policy.extra.userId = "pin-1";
        IdentitySdkParams params = new IdentitySdkParams("token-1", server.getUrl());
        // Keeps only code and token; msg and bundle are ignored.
        VerityFaceEngine.VerityFaceCallback cb = (code, msg, token, bundle) -> results.add(new Object[]{code, token});
        if (dialog) {
            VerityFaceEngine.getInstance().startVerityFaceDialog(app, policy, params, cb);
        } else {
            VerityFaceEngine.getInstance().startVerityFace(app, policy, params, cb);
        }
        // The engine's start is only recorded by the shadow application; nothing runs until the
        // activity is built from this same intent below.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());

        // create() only, with no start or resume, so the callback and finish asserted next must
        // already happen during onCreate.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(expected, intent).create();
        Activity activity = controller.get();
        // A view from the activity's own layout proves the layout was inflated before the flow
        // refused.
        assertNotNull(activity.findViewById(layoutViewId));
        // Exactly one callback: a second report of the same failure would fail here.
        assertEquals(1, results.size());
        assertEquals(8, results.get(0)[0]);
        assertEquals("token-1", results.get(0)[1]);
        assertTrue(activity.isFinishing());
        // it was the licence check that refused (FsEngine), not the missing engine library
        assertTrue(ShadowLog.getLogsForTag("FsEngine").stream().anyMatch(l -> "CheckActive error".equals(l.msg)));
        // No log entries at all under this tag, which together with the check above separates the
        // two failure causes.
        assertTrue(ShadowLog.getLogsForTag("FsSDKServlet").isEmpty());
        // Destroyed before the wait below, so the activity's teardown has run before the test
        // ends; the track post is asynchronous.
        controller.destroy();
        // the flow's "enter" event reached the identity server
        long end = System.currentTimeMillis() + 5000;
        // Polls every 20 ms for up to 5 s; if nothing arrives, get(0) below throws and fails the
        // test.
        while (server.getReceived("/track").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("enter", server.getReceived("/track").get(0).body.getString("event"));
    }

    @Test
    public void fullScreenFlowReportsModelLoadFailure() throws Exception {
        // Full-screen entry point; animation_view must be in its layout.
        runFlow(false, VerityFaceNormalActivity.class, R.id.animation_view);
    }

    @Test
    public void dialogFlowReportsModelLoadFailure() throws Exception {
        // Dialog entry point; imgId_anim_check must be in its layout.
        runFlow(true, VerityFaceDialogActivity.class, R.id.imgId_anim_check);
    }
}
