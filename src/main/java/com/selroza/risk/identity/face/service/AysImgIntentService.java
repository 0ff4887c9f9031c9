package com.selroza.risk.identity.face.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.selroza.risk.identity.face.bean.IdentitySdkParams;
import com.selroza.risk.identity.face.bean.IntentMemoryData;
import com.selroza.risk.identity.face.constants.VerifyFaceContants;
import com.selroza.risk.identity.face.loader.RequestVerifyLoader;
import com.selroza.risk.identity.face.utils.NetUtils;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

import org.json.JSONObject;

/**
 * Uploads the action images (encrypted) of a finished detection to the identity server in the background,
 * beside the verify request. Extra "AysImgIntentService": Bundle with pre_width, pre_height and
 * IdentitySdkParams.
 */
@SuppressWarnings("deprecation")
public class AysImgIntentService extends IntentService {

    public AysImgIntentService() {
        super("AysImgIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent == null ? null : intent.getBundleExtra("AysImgIntentService");
        if (bundle == null) {
            return;
        }
        IdentitySdkParams params = (IdentitySdkParams) bundle.getSerializable("IdentitySdkParams");
        if (params == null || IntentMemoryData.faceActivityImgs.isEmpty()) {
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("verifyToken", params.getVerifyToken());
            body.put("sessionId", params.getLocalSessionId());
            body.put("previewSize", bundle.getInt("pre_width") + "x" + bundle.getInt("pre_height"));
            body.put("actionImgs", RequestVerifyLoader.encrypt(this, IntentMemoryData.faceActivityImgs));
            NetUtils.postJson(params, VerifyFaceContants.PATH_IMAGES, body);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "AysImgIntentService", e);
        }
    }
}
