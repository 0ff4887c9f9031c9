/*
 * Runs a face-detection engine as a lazily created singleton that gates its native calls on an
 * authorization check and on loading a native library and model. initFaceSDKModel must succeed
 * first: it sets the inherited soInit_OK flag, and until that flag is true the config, concat
 * control, resume, frame detection and frame-info calls either report an error or return null.
 * Errors reach the app only through the single registered engine callback. The AKS registration
 * path keeps its own callback and active ID, which package-private methods let other classes in
 * this package deliver results to and store. encryptFaceDataAndToBase64 wraps CryptoUtils envelope
 * output into Base64 and does not check the flag.
 */
package com.fenrelin.fcsdk;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.fenrelin.fcsdk.bean.FsSDKFrameInfo;
import com.fenrelin.fcsdk.utils.FsImageUtils;
import com.wangyin.platform.CryptoUtils;

public class FsEngine extends FsEngineAbstract implements FsEngineConstantsImpl {

    private static final String TAG = "FsEngine";
    private static volatile FsEngine fsEngine = null;

    private FsEngine() {
    }

    /**
     * Double-checked locking: the volatile field makes the instance built inside the synchronized
     * block visible to threads that skip the lock, and the second null check stops two threads
     * that both saw null from each creating an engine.
     */
    public static FsEngine getInstance() {
        if (fsEngine == null) {
            synchronized (FsEngine.class) {
                if (fsEngine == null) {
                    fsEngine = new FsEngine();
                }
            }
        }
        return fsEngine;
    }

    /**
     * Engine Init
     */
    public boolean initFaceSDKModel(Context context) {
        Log.e(TAG, "initFaceSDKModel");

        // check authorized
        boolean isCheckActive = new FsAuthStrategyAks().checkAuth(context);
        // A failed authorization check returns false without notifying the callback, unlike the
        // two later failures. It also clears soInit_OK, so an earlier successful init no longer
        // enables the native calls.
        if (!isCheckActive) {
            Log.e(TAG, "CheckActive error");
            soInit_OK = false;
            return false;
        }

        // check so files
        soInit_OK = FsSDKServlet.initSoFileForReLinker(context);
        if (!soInit_OK) {
            callBackInitResult(ERRORCODE_SDK_NO_SUPPORT, "so file error !!!");
            return false;
        }

        // load model NDK
        if (!isFaceSDKLoaded()) {
            if (!FsSDKServlet.initLoadModel(context.getApplicationContext())) {
                soInit_OK = false;
                callBackInitResult(ERRORCODE_SDK_NO_SUPPORT, "loading model failed !!!");
                return false;
            }
        }

        return true;
    }



    public void setFaceSDKConfig(Bundle config) {
        // Each native passthrough here and below reports ERRORCODE_SDK_SO_NOTOK through the
        // callback instead of touching FsSDKServlet when init has not succeeded.
        if(soInit_OK){
            FsSDKServlet.setFaceConfig(config);
        } else {
            callBackInitResult(ERRORCODE_SDK_SO_NOTOK, "so not loaded !!!");
        }
    }

    public void setFaceSDKConcatControl(int flag) {
        Log.d(TAG, "setFaceSDKConcatControl");
        if(soInit_OK){
            FsSDKServlet.concatControl(flag);
        } else {
            callBackInitResult(ERRORCODE_SDK_SO_NOTOK, "so not loaded !!!!");
        }
    }

    public void detectFaceSDKResume() {
        Log.e(TAG, "detectFaceSDKResume");
        if(soInit_OK){
            FsSDKServlet.detectResume();
        } else {
            callBackInitResult(ERRORCODE_SDK_SO_NOTOK, "so not loaded !!!!");
        }
    }

    public void setFaceSDKCallback(FsEngineCallback faceEngineCallback) {
        // Only the first non-null callback is kept and later ones are ignored until release()
        // clears the field, so a second screen must call release() before registering its own.
        if (engineCallback == null && faceEngineCallback != null) {
            engineCallback = faceEngineCallback;
        }
    }

    public Bundle detectFaceSDKFrame(byte[] data, Bundle info) {
        if(!soInit_OK){
            return null;
        }
        Bundle bundle = new Bundle();
        // info must be non-null. When it lacks the size keys the frame is read as 640 by 480, so
        // data from a 1280x720 frame sent without the keys is still passed on as 640x480.
        int faceWidth = info.getInt("face_img_width", 640);
        int faceHeight = info.getInt("face_img_height", 480);

        // Callers read the result under the key FsSDKFaceInfoList; when init has not succeeded the
        // method returns null instead of a Bundle.
        bundle.putSerializable("FsSDKFaceInfoList",
                FsSDKServlet.detectFaceFrame(data, faceWidth, faceHeight));
        return bundle;
    }

    /*
        1、Encrypt face data (byte[])
        2、Encode the encrypted data with Base64
     */
    public String encryptFaceDataAndToBase64(byte[] data, Context context) {
        String base64 = "";
        try {
            byte envelope[] = CryptoUtils.newInstance(context.getApplicationContext())
                    .p7Envelope("MIIEXjCCA0agAwIBAgIUVtW4N/L0PPnM368rLpZpocYDBiIwDQYJKoZIhvcNAQEFBQAwXjEYMBYGA1UEAwwPV2FuZ1lpbiBVc2VyIENBMR8wHQYDVQQLDBZXYW5nWWluIFNlY3VyaXR5Q2VudGVyMRQwEgYDVQQKDAtXYW5nWWluLmNvbTELMAkGA1UEBhMCQ04wHhcNMTcxMjA2MDgyNTA4WhcNMTgxMjA2MDgyNTA4WjA6MQ8wDQYDVQQLDAZqciB0b3AxCzAJBgNVBAoMAmpkMRowGAYDVQQDDBFqcmNuKEFLUzAwMDAwQUtTKTCCASAwDQYJKoZIhvcNAQEBBQADggENADCCAQgCggEBAMps8+P0SvjGTOxVo2gbi/tVbMuAi1UvdSIKzvFNJYfiIMuquYBvJyzqGQpel308C6gQCI94K1NH4WMsh7nlg1yXRHHTZbVnNzXRjpM55jVglgj7+ri+59BV3yvO5PA+GUHNhOSIyw3L5Qubx06LzqeZtr6gsiYzC37bFnvt1RmkgyeVeZEXCFr793MS0oBVCjrOhzPli22yZvBdviuiE0IuxjH+UUVS6CL5a04dYoHN2nCveI0hPTI7QIlvyMDc8FTu1aLlPTT4CTJsbtt5fe99T/GRMTnDavtwaF72DFFO+8ynkyIyVRCR/y6lusNC0OJ6Hffx6mbTPjgXX5ilBR8CAQOjggE4MIIBNDAJBgNVHRMEAjAAMAsGA1UdDwQEAwIE8DBsBgNVHS4EZTBjMGGgX6BdhltodHRwOi8vdG9wY2EuZC5jaGluYWJhbmsuY29tLmNuL3B1YmxpYy9pdHJ1c2NybD9DQT0xRUU0NUI3MTZEMDlBNDkyODJCMTM0NkEyQ0MzQzYyNzMxMTM4MEVCMGwGA1UdHwRlMGMwYaBfoF2GW2h0dHA6Ly90b3BjYS5kLmNoaW5hYmFuay5jb20uY24vcHVibGljL2l0cnVzY3JsP0NBPTFFRTQ1QjcxNkQwOUE0OTI4MkIxMzQ2QTJDQzNDNjI3MzExMzgwRUIwHwYDVR0jBBgwFoAUCKxvAe67vsOUVzpp1dx/r34ctOAwHQYDVR0OBBYEFKm0fRMGL3RaDX4BFjkiZx/9BgksMA0GCSqGSIb3DQEBBQUAA4IBAQAohxhIzjj9PgIZD5yDFbJVYrRIeYIHcFxdwx7WUrqrNfPcgXWmYBhc7EAuxDytyjqVtf7xNMuvSXtu9KWC80F19Nmuiie/d2JxaO/hPKzxG5XBiJ2a0NwffjNve0UkfhHcl0U0YXQ3Nt/eci1SSO+rwnoiz+ggH7ow46jT1xa1/0a70VTZdpnzqGun46NP3gneP7vo/rGSsS6VymrSXKPMe/qtIb36a9stR1s+Y/2JW04UQFJ8r1bOX6Be+w98+VZor40oWffYeuOaVYu+zA52pdCAc44yIOSCCoOga9iQHrLc/Ja9ndruov+E9+zsdB8Nl4AQvUM0P/m8qdKZFfjG", data);

            // The first five bytes of the envelope are dropped before encoding, so a 100-byte
            // envelope yields the Base64 of its last 95 bytes. An envelope shorter than five bytes
            // makes the array size negative, and the catch below turns that into an error
            // callback.
            byte envelopeBody[] = new byte[envelope.length - 5];
            System.arraycopy(envelope, 5, envelopeBody, 0,envelope.length - 5);

            base64 = FsImageUtils.toBase64(envelopeBody);
        } catch (Exception e) {
            e.printStackTrace();
            callBackInitResult(ERRORCODE_AKS_ENCRYPT_FAIL, "encrypt faceData error !");
        }
        // Any failure leaves the result as the empty string, so callers must treat an empty return
        // as an encryption error.
        return base64;
    }

    public void release() {
        // Only the engine callback is cleared; soInit_OK and the loaded model stay. Error reports
        // made after this are dropped because callBackInitResult finds no callback.
        if (engineCallback != null)
            engineCallback = null;
    }

    public FsSDKFrameInfo getFaceSDKFrameInfo() {
        if (!soInit_OK) {
            return null;
        }
        return FsSDKServlet.getFrameInfo();
    }

    private boolean isFaceSDKLoaded() {
        return FsSDKServlet.isLoadedModelSuccess();
    }

    /**
     * Does nothing when no callback is registered, so errors raised before setFaceSDKCallback,
     * such as an init failure, reach no one.
     */
    public void callBackInitResult(int resultCode, String msg) {
        if (getEngineCallback() != null)
            getEngineCallback().onFaceSdkInitResult(resultCode, msg);
    }

    @Override
    protected FsEngineCallback getEngineCallback() {
        return engineCallback;
    }

    /**
     * AKS Register
     */
    public void aksAuthRegister(Context activity, Bundle params, FsAksAuthCallback callback) {

        // As with the engine callback, the first non-null auth callback sticks until
        // unAksAuthRegister clears it. It is stored before the parameter check, so it is kept even
        // when registration is skipped.
        if (mfsAksAuthCallback == null && callback != null) {
            mfsAksAuthCallback = callback;
        }

        // A missing Bundle or an empty aks_activeID only prints a stack trace and returns. The
        // auth callback is not invoked, so the caller gets no result in this case.
        if (params == null || TextUtils.isEmpty(params.getString("aks_activeID"))) {
            try {
                throw new Exception("params is null ,please check aksAuthRegister()");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        FsAuthStrategyAks.actionAuthRegister(activity, params.getString("aks_activeID"));
    }

    public void unAksAuthRegister() {
        if (mfsAksAuthCallback != null)
            mfsAksAuthCallback = null;
    }

    void aksAuthAllCallBack(int resultCode, Bundle result) {
        Log.e("FsAuthStrategyAks", " (mfsAksAuthCallback != null : " + (mfsAksAuthCallback != null));
        // Results that arrive after unAksAuthRegister, or before any callback was set, are only
        // logged and then lost.
        if (mfsAksAuthCallback != null) {
            mfsAksAuthCallback.onAuthResult(resultCode, result);
        } else {
            Log.e("FsAuthStrategyAks", "authWeakCallback error");
        }
    }

    void saveAskAuthActiveID(String activeID) {
        auth_activeID = activeID;
    }

    String getAskAuthActiveID() {
        return auth_activeID;
    }
}
