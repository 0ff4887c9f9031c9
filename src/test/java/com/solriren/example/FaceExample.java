/*
 * Prints a run of the face SDK as a caller would make it, against a local IdentityServer and
 * LicenceServer. It first sends a licence registration and blocks on a latch until the answer
 * comes or 10 s pass. It then runs the full-screen flow and the dialog flow in turn, each with its
 * own verify token. Each started activity is created and at once destroyed, and each callback
 * forwards its result to JS through FaceEventEmitter. At the end it prints every event the
 * RecordingEmitter caught; the finally block stops both servers.
 */
package com.solriren.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.fenrelin.fcsdk.FsEngine;
import com.selroza.risk.identity.face.VerityFaceEngine;
import com.selroza.risk.identity.face.bean.IdentitySdkParams;
import com.selroza.risk.identity.face.bean.PolicyConfigForServer;
import com.solriren.fdlibrary.FaceEventEmitter;
import com.solriren.stubserver.IdentityServer;
import com.solriren.stubserver.LicenceServer;
import com.solriren.testing.RecordingEmitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs the face verification SDK as a caller would, with the identity server and licence server stand-ins on
 * loopback: registers a licence active id, starts the full-screen and the dialog flow, and hands each result on to
 * JS as a "faceResult" event. The licence check stays in force, so the registration is refused and each flow ends
 * with code 8. Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IdentityServer identity = new IdentityServer();
        // Port 0 takes any free port; getUrl() then carries it into each flow's params.
        identity.start(0);
        LicenceServer licence = new LicenceServer();
        // Set before aksAuthRegister, so the registration address is in place when the call runs.
        System.setProperty("fcsdk.aks.url", licence.registerUrl());
        System.out.println("identity server on " + identity.getUrl() + ", licence server on " + licence.registerUrl());
        ReactApplicationContext reactContext = new ReactApplicationContext(app);
        // Records every event sent to JS through this context in its parallel names and payloads
        // lists.
        RecordingEmitter js = new RecordingEmitter().attachTo(reactContext);
        try {
            Bundle params = new Bundle();
            params.putString("aks_activeID", "ACT-1");
            // One count, because the registration callback is expected once; the answer arrives on
            // another thread, hence the wait below.
            CountDownLatch answered = new CountDownLatch(1);
            // The bundle carries only the active id under aks_activeID.
            FsEngine.getInstance().aksAuthRegister(app, params, (code, result) -> {
                System.out.println("licence registration: code " + code + ", " + result.getString("msg"));
                answered.countDown();
            });
            if (!answered.await(10, TimeUnit.SECONDS)) throw new AssertionError("no licence answer in 10 s");

            // One policy is shared by both flows, so both carry user-1.
            PolicyConfigForServer policy = new PolicyConfigForServer();
            policy.extra = new PolicyConfigForServer.Extra();
            policy.extra.userId = "user-1";
            // Full-screen runs first, then dialog; the different tokens tell their printed results
            // apart.
            for (boolean dialog : new boolean[]{false, true}) {
                String token = dialog ? "token-dialog" : "token-full-screen";
                // dialog is a fresh variable on each pass of the enhanced for, so each lambda
                // keeps its own value.
                VerityFaceEngine.VerityFaceCallback callback = (code, msg, verifyToken, bundle) -> {
                    System.out.println((dialog ? "dialog" : "full-screen") + " flow result: code " + code
                            + ", msg " + msg + ", token " + verifyToken);
                    // The map holds the three callback values under the same keys the print above
                    // uses.
                    FaceEventEmitter.getInstance(reactContext).sendEvent("faceResult",
                            JavaOnlyMap.of("code", code, "msg", msg, "verifyToken", verifyToken));
                };
                IdentitySdkParams sdkParams = new IdentitySdkParams(token, identity.getUrl());
                if (dialog) {
                    VerityFaceEngine.getInstance().startVerityFaceDialog(app, policy, sdkParams, callback);
                } else {
                    VerityFaceEngine.getInstance().startVerityFace(app, policy, sdkParams, callback);
                }
                // the flow asked for its activity: create it as the system would
                Intent started = shadowOf(app).getNextStartedActivity();
                // The class comes from the intent's component name, so the same line builds
                // whichever activity the flow chose; create() runs the flow, and destroy()
                // releases it before the next pass.
                Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class),
                        started).create().destroy();
            }
            // Both flows' events, in the order they were sent.
            for (int i = 0; i < js.names.size(); i++) {
                System.out.println("JS event " + js.names.get(i) + ": " + js.payloads.get(i));
            }
        } finally {
            // The system property set above stays in place after the run.
            identity.stop();
            licence.stop();
        }
    }
}
