package com.fenrelin.fcsdk.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.fenrelin.fcsdk.FsEngine;

/**
 * The front camera's preview: the camera opens when the view's surface is ready and is released
 * when the surface goes (the view is taken off the screen).
 */
public class FsCameraTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final int ERRORCODE_NO_SUPPORT_CAMERA = 2001;
    private final FsCameraProxy mCameraProxy;

    public FsCameraTextureView(Context context) {
        super(context);
        mCameraProxy = new FsCameraProxy(context);
        setSurfaceTextureListener(this);
    }

    public FsCameraProxy getCameraProxy() {
        return mCameraProxy;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mCameraProxy.openCamera()) {
            mCameraProxy.startPreview(surface);
        } else {
            FsEngine.getInstance().callBackInitResult(ERRORCODE_NO_SUPPORT_CAMERA, "no front camera !!!");
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mCameraProxy.releaseCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
