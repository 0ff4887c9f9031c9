/*
 * Starts a face verification screen and delivers its single result back to the caller. The two
 * start methods differ only in the activity launched; each stores the callback and passes the
 * policy and params as Intent extras. The screen ends the flow through callbackFinishSDK or
 * callbackFinishSDKAttachImg. These hand the result to the stored callback and then drop it, so
 * only the first finish reaches the caller.
 */
package com.selroza.risk.identity.face;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selroza.risk.identity.face.activity.VerityFaceDialogActivity;
import com.selroza.risk.identity.face.activity.VerityFaceNormalActivity;
import com.selroza.risk.identity.face.bean.IdentitySdkParams;
import com.selroza.risk.identity.face.bean.IntentMemoryData;
import com.selroza.risk.identity.face.bean.PolicyConfigForServer;
import com.selroza.risk.identity.face.constants.VerifyFaceContants;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

import java.util.ArrayList;

/**
 * Entry of the face verification: starts the full-screen or the dialog flow and hands its result
 * to the caller's callback once. Codes: 0 success, 1 fail, 3 user cancel, 4 no camera permission,
 * 6 risky environment, 7 user jumped to another verification, 8 model load failed.
 */
public class VerityFaceEngine {

    public interface VerityFaceCallback {
        void onVerifyResult(int code, String msg, String verifyToken, Bundle bundle);
    }

    /**
     * volatile is what lets the double-checked locking in getInstance hand other threads a fully
     * built instance.
     */
    private static volatile VerityFaceEngine instance;
    /**
     * Holds only the latest caller: a second start before the first finishes replaces it, and the
     * first caller is then never called back.
     */
    private VerityFaceCallback callback;

    private VerityFaceEngine() {
    }

    public static VerityFaceEngine getInstance() {
        if (instance == null) {
            synchronized (VerityFaceEngine.class) {
                if (instance == null) {
                    instance = new VerityFaceEngine();
                }
            }
        }
        return instance;
    }

    public void startVerityFace(Context context, PolicyConfigForServer policy, IdentitySdkParams params,
            VerityFaceCallback cb) {
        start(context, VerityFaceNormalActivity.class, policy, params, cb);
    }

    public void startVerityFaceDialog(Context context, PolicyConfigForServer policy, IdentitySdkParams params,
            VerityFaceCallback cb) {
        start(context, VerityFaceDialogActivity.class, policy, params, cb);
    }

    private void start(Context context, Class<? extends Activity> cls, PolicyConfigForServer policy,
            IdentitySdkParams params, VerityFaceCallback cb) {
        callback = cb;
        Intent intent = new Intent(context, cls);
        // The policy and params travel as Serializable extras under these two keys.
        intent.putExtra("PolicyConfigForServer", policy);
        intent.putExtra("IdentitySdkParams", params);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK; Android throws otherwise.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public synchronized void callbackFinishSDK(int code, String msg, String verifyToken, Bundle bundle) {
        JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "finish code = " + code + ", msg = " + msg);
        // Taking and clearing the callback under the lock delivers a result at most once even when
        // two finishes race. The callback itself also runs while the lock is held.
        VerityFaceCallback cb = callback;
        callback = null;
        if (cb != null) {
            cb.onVerifyResult(code, msg, verifyToken, bundle);
        }
    }

    /** Like callbackFinishSDK, with copies of the captured images put in the Bundle. */
    public void callbackFinishSDKAttachImg(int code, String msg, String verifyToken, Bundle bundle) {
        // The bundle must not be null. The lists are copied so that a later clearMemory cannot
        // empty what the caller got. The byte arrays go in as they are, so fields never set arrive
        // as null.
        bundle.putSerializable("verityFaceImgs", new ArrayList<>(IntentMemoryData.verityFaceImgs));
        bundle.putSerializable("faceActivityImgs", new ArrayList<>(IntentMemoryData.faceActivityImgs));
        bundle.putSerializable("colorfulImgs", new ArrayList<>(IntentMemoryData.colorfulBytes));
        bundle.putStringArrayList("colorfulColours", new ArrayList<>(IntentMemoryData.colorfulStrList));
        bundle.putByteArray("securityCode", IntentMemoryData.securityCode);
        bundle.putByteArray("faceExposureImg", IntentMemoryData.faceExposureImgBytes);
        bundle.putByteArray("faceExposureSecurityCode", IntentMemoryData.faceExposureSecurityCode);
        bundle.putByteArray("resizeImg", IntentMemoryData.resizeImg);
        callbackFinishSDK(code, msg, verifyToken, bundle);
    }
}
