/*
 * Opens the first front camera that opens cleanly and picks the NV21 preview size closest in pixel
 * count to 640x480. It also computes the rotation frames need and the rotation the preview needs.
 * FsCameraTextureView calls openCamera and then startPreview with its surface texture, and
 * releaseCamera when the surface goes. setPreviewCallback may come before or after opening,
 * because the callback and its buffers are applied whenever a camera is present. Methods that
 * touch mCamera are synchronized on the instance.
 */
package com.fenrelin.fcsdk.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

/**
 * The front camera: NV21 preview frames near 640x480 handed to the preview callback through
 * callback buffers (the callback gives each buffer back with addCallbackBuffer).
 */
public class FsCameraProxy {

    private static final String TAG = "FsCameraProxy";
    private static final int WANT_WIDTH = 640;
    private static final int WANT_HEIGHT = 480;
    /**
     * Three buffers let the camera fill one while the callback holds another; while all three are
     * held, new frames are dropped until one is returned.
     */
    private static final int BUFFER_COUNT = 3;

    private final Context mContext;
    private Camera mCamera;
    private Camera.PreviewCallback mPreviewCallback;
    /**
     * Stays 640x480 when the camera reports no preview sizes; otherwise choosePreviewSize sets it.
     */
    private int mPreviewWidth = WANT_WIDTH;
    private int mPreviewHeight = WANT_HEIGHT;
    /**
     * Clockwise degrees, 0 to 270 in steps of 90; set on each successful open.
     */
    private int degrees_for_pre;

    public FsCameraProxy(Context context) {
        mContext = context;
    }

    /** opens the front camera; false when there is none or it can't be opened */
    synchronized boolean openCamera() {
        // A repeated call reuses the camera already held instead of trying to open it a second
        // time.
        if (mCamera != null) {
            return true;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                continue;
            }
            try {
                // Camera.open throws RuntimeException when the camera is busy or blocked; the
                // catch then moves on to the next front camera.
                mCamera = Camera.open(id);
                Camera.Parameters params = mCamera.getParameters();
                choosePreviewSize(params.getSupportedPreviewSizes());
                params.setPreviewSize(mPreviewWidth, mPreviewHeight);
                params.setPreviewFormat(ImageFormat.NV21);
                // setParameters throws if the device rejects the size or format, which also ends
                // in the catch.
                mCamera.setParameters(params);
                // frames need this rotation to stand upright; the mirrored front preview the opposite one
                degrees_for_pre = (info.orientation + displayDegrees()) % 360;
                // For example, degrees_for_pre 270 gives 90 here. The % 360 turns 360 back into 0,
                // because setDisplayOrientation accepts only 0, 90, 180 or 270.
                mCamera.setDisplayOrientation((360 - degrees_for_pre) % 360);
                return true;
            } catch (RuntimeException e) {
                Log.e(TAG, "open front camera " + id + " failed", e);
                // Frees a camera that opened but could not be configured, then tries the next
                // front camera.
                releaseCamera();
            }
        }
        // Reached when there is no front camera, or none could be opened and configured.
        return false;
    }

    /**
     * Does nothing unless openCamera succeeded. The callback buffers are queued before
     * startPreview so the first frames have somewhere to land.
     */
    synchronized void startPreview(SurfaceTexture texture) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewTexture(texture);
            applyPreviewCallback();
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "startPreview", e);
        }
    }

    /**
     * May be called before openCamera, in which case startPreview applies the callback later.
     * Passing null stops frame delivery.
     */
    public synchronized void setPreviewCallback(Camera.PreviewCallback callback) {
        mPreviewCallback = callback;
        if (mCamera != null) {
            applyPreviewCallback();
        }
    }

    /**
     * Requires mCamera to be non-null. Each call queues three new buffers on top of any already
     * queued.
     */
    private void applyPreviewCallback() {
        mCamera.setPreviewCallbackWithBuffer(mPreviewCallback);
        if (mPreviewCallback != null) {
            // NV21 has 12 bits per pixel, so 640x480 gives 640*480*12/8 = 460800 bytes, the same
            // size FsSDKServlet.detectFaceFrame requires.
            int size = mPreviewWidth * mPreviewHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
            for (int i = 0; i < BUFFER_COUNT; i++) {
                mCamera.addCallbackBuffer(new byte[size]);
            }
        }
    }

    /**
     * Picks the size whose pixel count is closest to 307200; on a tie the earlier size stays,
     * because only a strictly smaller difference replaces best. Aspect ratio is ignored: 720x480
     * (345600, off by 38400) beats 800x600 (480000, off by 172800).
     */
    private void choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return;
        }
        Camera.Size best = sizes.get(0);
        for (Camera.Size s : sizes) {
            if (Math.abs(s.width * s.height - WANT_WIDTH * WANT_HEIGHT)
                    < Math.abs(best.width * best.height - WANT_WIDTH * WANT_HEIGHT)) {
                best = s;
            }
        }
        mPreviewWidth = best.width;
        mPreviewHeight = best.height;
    }

    /**
     * Maps the display's rotation constant to degrees, and assumes 0 without a WindowManager.
     */
    private int displayDegrees() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        switch (wm == null ? Surface.ROTATION_0 : wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    public int getDegrees_for_pre() {
        return degrees_for_pre;
    }

    public int getmPreviewWidth() {
        return mPreviewWidth;
    }

    public int getmPreviewHeight() {
        return mPreviewHeight;
    }

    public synchronized Camera getCamera() {
        return mCamera;
    }

    public synchronized void releaseCamera() {
        if (mCamera == null) {
            return;
        }
        try {
            // Detaching the callback first stops frames from arriving during stopPreview and
            // release.
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.stopPreview();
            mCamera.release();
        } catch (RuntimeException e) {
            Log.e(TAG, "releaseCamera", e);
        }
        // Cleared even if release threw, so a later openCamera starts fresh.
        mCamera = null;
    }
}
