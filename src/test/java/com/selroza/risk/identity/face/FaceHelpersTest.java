/*
 * Checks the face-verification helpers one at a time: tip texts by action and callback code, and
 * the engine config Bundle built from a server policy. It also covers NV21 to Bitmap and to JPEG
 * with rotation and downscaling, the static byte lists in IntentMemoryData, and the Lottie asset
 * durations. Finally, a verify request to a local IdentityServer must carry the face image
 * enveloped.
 */
package com.selroza.risk.identity.face;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;

import com.airbnb.lottie.LottieCompositionFactory;
import com.google.gson.Gson;
import com.selroza.risk.identity.face.bean.IdentityResultIn;
import com.selroza.risk.identity.face.bean.IdentitySdkParams;
import com.selroza.risk.identity.face.bean.IntentMemoryData;
import com.selroza.risk.identity.face.bean.PolicyConfigForServer;
import com.selroza.risk.identity.face.biz.FaceConfigHelper;
import com.selroza.risk.identity.face.biz.TipTextHelper;
import com.selroza.risk.identity.face.loader.RequestVerifyLoader;
import com.selroza.risk.identity.face.utils.ImageUtils;
import com.solriren.stubserver.IdentityServer;

import org.bouncycastle.cms.CMSEnvelopedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The helpers' rules: tip texts, engine config, image rotation and size, the in-memory lists. */
@RunWith(RobolectricTestRunner.class)
public class FaceHelpersTest {

    @Test
    public void tipTextsFollowActionAndCallbackCodes() {
        TipTextHelper tips = new TipTextHelper();
        assertEquals("请眨眨眼", tips.getTipTextByActionType(1003));
        // A code with no tip, such as 1000 here, gives an empty string rather than null.
        assertEquals("", tips.getTipTextByActionType(1000));
        assertEquals("请靠近一点", tips.getSilentTipTextByCallbackType(1009));
        assertEquals("", tips.getSilentTipTextByCallbackType(1001));
    }

    @Test
    public void faceConfigIsSilentOrActionsWithTimeouts() {
        FaceConfigHelper helper = new FaceConfigHelper();
        PolicyConfigForServer policy = new PolicyConfigForServer();
        policy.faceSdk.config.face_action_timeout_1002 = "5";
        policy.faceSdk.config.face_action_timeout_1003 = "x";

        // A null action list gives silent mode 1000 with no actions key, and the rotation is
        // copied through unchanged.
        Bundle silent = helper.buildServerFaceConfig(policy, 270, null);
        assertEquals(1000, silent.getInt("liveMode"));
        assertEquals(270, silent.getInt("rotate"));
        assertFalse(silent.containsKey("actions"));

        Bundle actions = helper.buildServerFaceConfig(policy, 90, new int[]{1002, 1003});
        assertEquals(1002, actions.getInt("liveMode"));
        // With actions, liveMode takes the first action code and the timeouts follow the action
        // order: "5" parses to 5, and the unparsable "x" falls back to 10.
        assertArrayEquals(new int[]{5, 10}, actions.getIntArray("actionTimeouts"));

        // Strategy "1" forces silent mode 1000 even when an action is passed.
        policy.verificationSdk.config.sdk_face_identify_strategy = "1";
        assertEquals(1000, helper.buildServerFaceConfig(policy, 90, new int[]{1002}).getInt("liveMode"));
    }

    /** w x h NV21 frame, dark left half and bright right half, no colour. */
    private static byte[] frame(int w, int h) {
        // NV21 is a full-size Y plane followed by interleaved chroma at quarter size, so w*h*3/2
        // bytes in all. Chroma 128 means no colour, and Y values 16 and 255 give the black and
        // white halves.
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            nv21[i] = (byte) (i >= w * h ? 128 : (i % w < w / 2 ? 16 : 255));
        }
        return nv21;
    }

    @Test
    public void imagesRotateClockwiseAndShrinkToTarget() {
        Bitmap bitmap = ImageUtils.nv21ToBitmap(null, frame(4, 2), 4, 2);
        assertEquals(Color.BLACK, bitmap.getPixel(0, 0));
        assertEquals(Color.WHITE, bitmap.getPixel(3, 0));
        // A 90° clockwise turn maps pixel (x, y) of the 4x2 image to (1 - y, x) in the 2x4 result,
        // so white (3,0) lands at (1,3) and black (0,0) at (1,0). Turning -90 sends (3,0) to
        // (0,0).
        Bitmap cw = ImageUtils.rotateBitmap(bitmap, 90);
        assertEquals(2, cw.getWidth());
        assertEquals(4, cw.getHeight());
        assertEquals(Color.WHITE, cw.getPixel(1, 3));
        assertEquals(Color.BLACK, cw.getPixel(1, 0));
        assertEquals(Color.WHITE, ImageUtils.rotateBitmap(bitmap, -90).getPixel(0, 0));
        // A buffer shorter than the 4*2*3/2 = 12 bytes a frame needs gives null rather than a
        // bitmap.
        assertNull(ImageUtils.nv21ToBitmap(null, new byte[5], 4, 2));

        // 640x480 turned 90° becomes 480x640 and scales to 384x512, with the target taken as 512
        // by 384 in portrait. 1280x720 unrotated scales by 0.4 to fit 512 wide, giving 512x288.
        Bitmap jpeg = decode(ImageUtils.yuv2JpegRotaingWithoutMirror(frame(640, 480), 640, 480, 80, 512, 384, 90));
        assertEquals(384, jpeg.getWidth());
        assertEquals(512, jpeg.getHeight());
        jpeg = decode(ImageUtils.yuv2JpegRotaingWithoutMirror(frame(1280, 720), 1280, 720, 80, 512, 384, 0));
        assertEquals(512, jpeg.getWidth());
        assertEquals(288, jpeg.getHeight());
    }

    private static Bitmap decode(byte[] jpeg) {
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void memoryListsClearButStayUsable() {
        IntentMemoryData.initMemory();
        IntentMemoryData.addVerityFaceImgs(new byte[]{1});
        IntentMemoryData.addVerityFaceImgs(null);
        IntentMemoryData.addFaceActivityImgs(new byte[]{2});
        IntentMemoryData.colorfulStrList.add("#ff0000");
        // clearVerityFaceImgs empties only its own list; faceActivityImgs keeps its one entry.
        IntentMemoryData.clearVerityFaceImgs();
        assertTrue(IntentMemoryData.verityFaceImgs.isEmpty());
        assertEquals(1, IntentMemoryData.faceActivityImgs.size());

        IntentMemoryData.resizeImg = new byte[]{3};
        // clearMemory empties the lists and nulls resizeImg, yet the lists still take new entries
        // afterwards; the final call leaves the static state empty for other tests.
        IntentMemoryData.clearMemory();
        assertTrue(IntentMemoryData.faceActivityImgs.isEmpty());
        assertTrue(IntentMemoryData.colorfulStrList.isEmpty());
        assertNull(IntentMemoryData.resizeImg);
        IntentMemoryData.colorfulBytes.add(new byte[]{4});
        assertEquals(1, IntentMemoryData.colorfulBytes.size());
        IntentMemoryData.clearMemory();
    }

    @Test
    public void lottieAssetsEndAfterOneSecond() {
        for (String name : new String[]{"jdcnSilence.json", "jdcnEyeBlink.json", "jdcnLeftRightRound.json",
                "jdcnMouthOpen.json", "jdcnUpDownRound.json", "jdcnColorfullLottie.json"}) {
            // Lottie durations are in milliseconds, so each asset must last 1000 ms, to within 1
            // ms.
            assertEquals(name, 1000f, LottieCompositionFactory.fromAssetSync(RuntimeEnvironment.getApplication(), name)
                    .getValue().getDuration(), 1f);
        }
    }

    @Test
    public void verifyRequestSendsEncryptedFacesAndAReplyWithoutCodeIsNoPass() throws Exception {
        IdentityServer server = new IdentityServer();
        server.start(0);
        IntentMemoryData.initMemory();
        // The image goes into the shared static list before the loader reads it; the finally block
        // stops the server and clears that list even when an assertion fails.
        IntentMemoryData.addVerityFaceImgs("jpeg of a face".getBytes("UTF-8"));
        try {
            Bundle result = new RequestVerifyLoader(RuntimeEnvironment.getApplication(),
                    new IdentitySdkParams("tok-3", server.getUrl())).loadInBackground();
            assertEquals(0, ((IdentityResultIn) result.getSerializable("resultDecrypt")).getCode());
            String face = server.getReceived("/verify").get(0).body.getJSONArray("faceImgs").getString(0);
            // what went out is an enveloped (encrypted) image, not the image itself
            assertEquals(1, new CMSEnvelopedData(Base64.decode(face, Base64.DEFAULT)).getRecipientInfos().size());
        } finally {
            server.stop();
            IntentMemoryData.clearMemory();
        }
        // A reply parsed with Gson that lacks a code gives -1, distinct from the 0 returned above.
        assertEquals(-1, new Gson().fromJson("{\"msg\":\"ok\"}", IdentityResultIn.class).getCode());
    }
}
