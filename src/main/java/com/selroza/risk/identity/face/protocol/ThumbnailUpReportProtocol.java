package com.selroza.risk.identity.face.protocol;

import android.content.Context;

import com.selroza.risk.identity.face.bean.IdentitySdkParams;
import com.selroza.risk.identity.face.constants.VerifyFaceContants;
import com.selroza.risk.identity.face.loader.RequestVerifyLoader;
import com.selroza.risk.identity.face.utils.ImageUtils;
import com.selroza.risk.identity.face.utils.NetUtils;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

import org.json.JSONObject;

/**
 * Uploads a small encrypted JPEG of the current preview frame as a record of the attempt. Called on a
 * pool thread; the frame is copied first because the camera refills its buffer.
 */
public class ThumbnailUpReportProtocol {
    private static final int THUMB_W = 160, THUMB_H = 120;

    public static void uploadVerifyRecord(Context context, byte[] nv21, int width, int height, int seq, int degrees,
            boolean isLast, String extMsg, IdentitySdkParams params) {
        try {
            byte[] frame = nv21.clone();
            byte[] jpeg = ImageUtils.yuv2JpegRotaingWithoutMirror(frame, width, height, 60, THUMB_W, THUMB_H, degrees);
            if (jpeg == null) {
                return;
            }
            JSONObject body = new JSONObject();
            body.put("verifyToken", params.getVerifyToken());
            body.put("sessionId", params.getLocalSessionId());
            body.put("seq", seq);
            body.put("isLast", isLast);
            body.put("msg", extMsg);
            body.put("img", RequestVerifyLoader.encrypt(context, jpeg));
            NetUtils.postJson(params, VerifyFaceContants.PATH_THUMBNAIL, body);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "uploadVerifyRecord", e);
        }
    }
}
