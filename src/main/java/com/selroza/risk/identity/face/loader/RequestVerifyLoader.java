package com.selroza.risk.identity.face.loader;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import androidx.loader.content.AsyncTaskLoader;

import com.fenrelin.fcsdk.FsEngine;
import com.google.gson.Gson;
import com.selroza.risk.identity.face.bean.IdentityResultIn;
import com.selroza.risk.identity.face.bean.IdentitySdkParams;
import com.selroza.risk.identity.face.bean.IntentMemoryData;
import com.selroza.risk.identity.face.constants.VerifyFaceContants;
import com.selroza.risk.identity.face.utils.NetUtils;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Sends the captured faces of this attempt, encrypted, to the identity server's verify endpoint. The Bundle
 * result holds the server's answer under "resultDecrypt" (absent when the request failed).
 */
public class RequestVerifyLoader extends AsyncTaskLoader<Bundle> {
    private final IdentitySdkParams params;
    private Bundle result;

    public RequestVerifyLoader(Context context, IdentitySdkParams params) {
        super(context);
        this.params = params;
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    public Bundle loadInBackground() {
        Bundle bundle = new Bundle();
        try {
            JSONObject body = new JSONObject();
            body.put("verifyToken", params.getVerifyToken());
            body.put("sessionId", params.getLocalSessionId());
            body.put("nolight", params.isNolight());
            body.put("faceImgs", encrypt(getContext(), IntentMemoryData.verityFaceImgs));
            body.put("actionImgs", encrypt(getContext(), IntentMemoryData.faceActivityImgs));
            body.put("colorfulImgs", encrypt(getContext(), IntentMemoryData.colorfulBytes));
            body.put("colorfulColours", new JSONArray(IntentMemoryData.colorfulStrList));
            body.put("securityCode", base64(IntentMemoryData.securityCode));
            body.put("resizeImg", encrypt(getContext(), IntentMemoryData.resizeImg));
            body.put("exposureImg", encrypt(getContext(), IntentMemoryData.faceExposureImgBytes));
            body.put("exposureSecurityCode", base64(IntentMemoryData.faceExposureSecurityCode));
            String reply = NetUtils.postJson(params, VerifyFaceContants.PATH_VERIFY, body);
            bundle.putSerializable("resultDecrypt", new Gson().fromJson(reply, IdentityResultIn.class));
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "request verify", e);
        }
        result = bundle;
        return bundle;
    }

    public static String base64(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** a face image encrypted by the face engine, then Base64 */
    public static String encrypt(Context context, byte[] img) {
        return img == null ? null : FsEngine.getInstance().encryptFaceDataAndToBase64(img, context);
    }

    public static JSONArray encrypt(Context context, List<byte[]> list) {
        JSONArray array = new JSONArray();
        for (byte[] b : list) {
            array.put(encrypt(context, b));
        }
        return array;
    }
}
