/*
 * Switches the camera preview to a larger size of the same shape and records that size. It then
 * recognises the first full frame of that size and keeps it as a JPEG in
 * IntentMemoryData.resizeImg. changeCameraPreviewSize must run first to set the target.
 * resumePreviewSize restores the old size and clears the target, after which checkSizeChange and
 * saveReSizeImg return false.
 */
package com.selroza.risk.identity.face.biz;

import android.content.Context;
import android.hardware.Camera;

import com.selroza.risk.identity.face.bean.IntentMemoryData;
import com.selroza.risk.identity.face.bean.PolicyConfigForServer;
import com.selroza.risk.identity.face.utils.ImageUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * After a successful detection, switches the preview to the largest supported size of the same
 * aspect ratio so that one high-resolution frame can be kept (resolutionImageFlag), and back.
 */
public class CameraChangeHelper {
    /**
     * Target size after a change, 0 when there is none; volatile so a frame callback on another
     * thread sees the update.
     */
    private volatile int targetWidth, targetHeight;

    public interface CameraPreviewChangeInter {
        void previewChangeCallback(List<Camera.Size> cameraSupportList, int sdkWidth, int sdkHeight, String msg);
    }

    /** Returns false when no larger size of the same shape exists (or without a camera). */
    public boolean changeCameraPreviewSize(Camera camera, Context context, PolicyConfigForServer policy, int width,
            int height, CameraPreviewChangeInter callback) throws Exception {
        if (camera == null) {
            return false;
        }
        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
        Camera.Size best = null;
        for (Camera.Size s : sizes) {
            // Same shape is tested by cross-multiplying in long, which avoids float rounding and
            // int overflow. For 640x480, 1280x960 passes (1280*480 = 960*640 = 614400), while
            // 1280x720 fails (614400 against 460800). Of the sizes that pass, the widest wins.
            if ((long) s.width * height == (long) s.height * width && s.width > width
                    && (best == null || s.width > best.width)) {
                best = s;
            }
        }
        JSONObject msg = new JSONObject();
        msg.put("from", width + "x" + height);
        msg.put("to", best == null ? "" : best.width + "x" + best.height);
        msg.put("supported", sizes.size());
        // The callback runs even when nothing larger exists; it then gets the original width and
        // height and an empty "to".
        callback.previewChangeCallback(sizes, best == null ? width : best.width, best == null ? height : best.height,
                msg.toString());
        if (best == null) {
            return false;
        }
        setPreviewSize(camera, best.width, best.height);
        return true;
    }

    public void resumePreviewSize(Camera camera, Context context, int width, int height) {
        if (camera != null) {
            setPreviewSize(camera, width, height);
        }
        targetWidth = 0;
        targetHeight = 0;
    }

    /** True when the frame has the size the preview was changed to (NV21: w*h*3/2 bytes). */
    public boolean checkSizeChange(byte[] data) {
        // Example: a 1280x960 target expects 1280*960*3/2 = 1843200 bytes, so frames still at the
        // old size fail this check.
        return targetWidth > 0 && data != null && data.length == targetWidth * targetHeight * 3 / 2;
    }

    public boolean saveReSizeImg(byte[] data, int degrees) {
        if (!checkSizeChange(data)) {
            return false;
        }
        IntentMemoryData.resizeImg = ImageUtils.yuv2JpegRotaingWithoutMirror(data, targetWidth, targetHeight, 90,
                targetWidth, targetHeight, degrees);
        // Reports false when the conversion yields null.
        return IntentMemoryData.resizeImg != null;
    }

    private void setPreviewSize(Camera camera, int width, int height) {
        // The preview is stopped while the parameters change and restarted after. One NV21 buffer
        // at the new size is queued so frames of that size have a buffer to land in.
        camera.stopPreview();
        Camera.Parameters p = camera.getParameters();
        p.setPreviewSize(width, height);
        camera.setParameters(p);
        camera.addCallbackBuffer(new byte[width * height * 3 / 2]);
        camera.startPreview();
        targetWidth = width;
        targetHeight = height;
    }
}
