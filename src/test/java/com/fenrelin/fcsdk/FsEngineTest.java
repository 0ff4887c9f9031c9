/*
 * Robolectric tests for the FsEngine singleton. They cover licence registration against a stub
 * server and a local HTTP server, refusal of work without a valid licence, CMS enveloping of face
 * data, and the camera view's permission request. Because the engine is shared, setUp and tearDown
 * release it and drop the registration, and each test checks the result codes that its callback
 * collects in initResults. Static server URLs are changed per test and restored in tearDown.
 */
package com.fenrelin.fcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.util.Base64;

import com.fenrelin.fcsdk.camera.FsCameraTextureView;
import com.solriren.stubserver.LicenceServer;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.KeyTransRecipientId;
import org.bouncycastle.cms.RecipientInformation;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FsEngineTest {

    /** serial number of the certificate FsEngine envelopes face data for */
    private static final BigInteger ENGINE_CERT_SERIAL = new BigInteger("56D5B837F2F43CF9CCDFAF2B2E9669A1C6030622", 16);

    /**
     * Read at class load so that tearDown can undo tests that point the strategy at a local
     * server.
     */
    private static final String AKS_URL = FsAuthStrategyAks.serverUrl;

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the engine may call back from its own threads.
     */
    private final List<Integer> initResults = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        FsEngine.getInstance().release();
        FsEngine.getInstance().unAksAuthRegister();
        // Only init results are recorded; face-detection callbacks are ignored.
        FsEngine.getInstance().setFaceSDKCallback(new FsEngineCallback() {
            @Override
            public void onFaceSdkInitResult(int resultCode, String msg) {
                initResults.add(resultCode);
            }

            @Override
            public void onFaceDetectCallBack(List<Bitmap> b, List<byte[]> i, Bundle r, int a, int m) {
            }
        });
    }

    @After
    public void tearDown() {
        FsEngine.getInstance().release();
        FsEngine.getInstance().unAksAuthRegister();
        FsAuthStrategyAks.serverUrl = AKS_URL;
    }

    @Test
    public void aksAuthRegisterIsRefusedAndStoresNoLicence() throws Exception {
        LicenceServer server = new LicenceServer();
        FsAuthStrategyAks.serverUrl = server.registerUrl();
        final List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch answered = new CountDownLatch(1);
        // Records every answer; the latch lets the test wait for the asynchronous one.
        FsAksAuthCallback callback = (code, result) -> {
            codes.add(code);
            answered.countDown();
        };
        try {
            // without an active id nothing is sent
            FsEngine.getInstance().aksAuthRegister(context, null, callback);
            FsEngine.getInstance().aksAuthRegister(context, new Bundle(), callback);

            Bundle params = new Bundle();
            params.putString("aks_activeID", "ACT-42");
            FsEngine.getInstance().aksAuthRegister(context, params, callback);
            // Waiting for one answer is enough: if the null or empty-bundle calls had answered or
            // sent anything, the extra codes and requests would fail the asserts below.
            assertTrue(answered.await(10, TimeUnit.SECONDS));
        } finally {
            server.stop();
        }
        assertEquals(Arrays.asList(3002), codes);
        assertEquals(1, server.requests.size());
        // The active id from the bundle is sent under the JSON key activeID.
        assertTrue(server.requests.get(0).contains("\"activeID\":\"ACT-42\""));
        // a refused id is not taken as the active id
        assertNull(FsEngine.getInstance().getAskAuthActiveID());
        assertFalse(new File(context.getFilesDir(), FsAuthStrategyAks.LICENCE_FILE).exists());
        // Nothing was stored, so a fresh strategy instance also fails the check.
        assertFalse(new FsAuthStrategyAks().checkAuth(context));
    }

    @Test
    public void withoutLicenceTheEngineStaysUnloadedAndRefusesWork() {
        // the licence check fails first and reports nothing
        assertFalse(FsEngine.getInstance().initFaceSDKModel(context));
        assertTrue(initResults.isEmpty());

        FsEngine.getInstance().setFaceSDKConfig(new Bundle());
        FsEngine.getInstance().setFaceSDKConcatControl(1);
        FsEngine.getInstance().detectFaceSDKResume();
        // Each of the three calls reports 2004 once, because the model never loaded.
        assertEquals(Arrays.asList(2004, 2004, 2004), initResults);
        // The buffer holds a 640x480 frame at 1.5 bytes per pixel, 460800 bytes, so the missing
        // model is what makes the call return null.
        assertNull(FsEngine.getInstance().detectFaceSDKFrame(new byte[640 * 480 * 3 / 2], new Bundle()));
        assertNull(FsEngine.getInstance().getFaceSDKFrameInfo());
    }

    @Test
    public void faceDataIsEnvelopedForTheCertificate() throws Exception {
        byte[] face = "jpeg bytes of a face".getBytes("UTF-8");
        String base64 = FsEngine.getInstance().encryptFaceDataAndToBase64(face, context);

        // the 5-byte header is gone: what is left is a CMS enveloped-data for the engine's certificate
        CMSEnvelopedData envelope = new CMSEnvelopedData(Base64.decode(base64, Base64.DEFAULT));
        // The content must be encrypted with AES-128 in CBC mode and have exactly one recipient,
        // the engine's certificate.
        assertEquals(CMSAlgorithm.AES128_CBC.getId(), envelope.getEncryptionAlgOID());
        List<RecipientInformation> recipients = new ArrayList<>(envelope.getRecipientInfos().getRecipients());
        assertEquals(1, recipients.size());
        KeyTransRecipientId rid = (KeyTransRecipientId) recipients.get(0).getRID();
        assertEquals(ENGINE_CERT_SERIAL, rid.getSerialNumber());
        assertTrue(rid.getIssuer().toString().contains("User CA"));
        assertEquals("1.2.840.113549.1.1.1", recipients.get(0).getKeyEncryptionAlgOID()); // RSA
        // A successful encryption reports nothing through the callback.
        assertTrue(initResults.isEmpty());


        // a failure gives "" and reports 2002
        assertEquals("", FsEngine.getInstance().encryptFaceDataAndToBase64(null, context));
        assertEquals(Arrays.asList(2002), initResults);
    }

    @Test
    public void aLicenceWithoutTheAksSignatureIsNeitherStoredNorAccepted() throws Exception {
        // a server that answers code 0 with a well-formed but unsigned/badly signed licence
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // expire is Long.MAX_VALUE so that expiry cannot be the reason for rejection; only
            // sign is wrong.
            byte[] reply = ("{\"code\":0,\"activeID\":\"ACT-7\",\"licence\":\"L\",\"expire\":" + Long.MAX_VALUE
                    + ",\"sign\":\"AAAA\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        final List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch answered = new CountDownLatch(1);
        FsAuthStrategyAks.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Bundle params = new Bundle();
        params.putString("aks_activeID", "ACT-7");
        try {
            FsEngine.getInstance().aksAuthRegister(context, params, (code, result) -> {
                codes.add(code);
                answered.countDown();
            });
            assertTrue(answered.await(10, TimeUnit.SECONDS));
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            server.stop(0);
        }
        // 3005 is the only answer, and neither the licence file nor the active id is kept.
        assertEquals(Arrays.asList(3005), codes);
        File file = new File(context.getFilesDir(), FsAuthStrategyAks.LICENCE_FILE);
        assertFalse(file.exists());
        assertNull(FsEngine.getInstance().getAskAuthActiveID());

        // a licence file with every field right but the signature does not pass either
        FsEngine.getInstance().saveAskAuthActiveID("ACT-7");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("{\"activeID\":\"ACT-7\",\"packageName\":\"" + context.getPackageName()
                    + "\",\"licence\":\"L\",\"expire\":" + Long.MAX_VALUE + ",\"sign\":\"AAAA\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        try {
            assertFalse(new FsAuthStrategyAks().checkAuth(context));
            // The engine runs the same check before it loads the model.
            assertFalse(FsEngine.getInstance().initFaceSDKModel(context));
        } finally {
            // Cleared even when an assertion fails, so later tests start without an active id or a
            // licence file.
            FsEngine.getInstance().saveAskAuthActiveID(null);
            file.delete();
        }
    }

    @Test
    public void cameraViewAsksForThePermissionBeforeOpeningTheCamera() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FsCameraTextureView view = new FsCameraTextureView(activity);
        // Reporting a surface as available is the point at which the view tries to open the
        // camera.
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Asking for the permission is not a failure, so nothing is reported.
        assertTrue(initResults.isEmpty());

        // once granted it opens the front camera, of which this host has none
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        assertEquals(Arrays.asList(2001), initResults);
    }
}
