/*
 * Ties the front camera to this view's surface lifecycle. When the surface is available it checks
 * the CAMERA permission, then opens and starts the preview through FsCameraProxy. If no front
 * camera opens, it reports 2001 through FsEngine. Frames reach callers via
 * getCameraProxy().setPreviewCallback.
 */
package com.fenrelin.fcsdk.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenrelin.fcsdk.FsEngine;

/**
 * The front camera's preview: the camera opens when the view's surface is ready and is released
 * when the surface goes (the view is taken off the screen). Without the CAMERA permission it asks
 * for it instead; after the grant the camera opens when the view is shown again.
 */
public class FsCameraTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Passed to FsEngine.callBackInitResult when no front camera can be opened.
     */
    private static final int ERRORCODE_NO_SUPPORT_CAMERA = 2001;
    /**
     * The host Activity sees this in onRequestPermissionsResult; this view does not handle the
     * result itself.
     */
    private static final int REQUEST_CODE_CAMERA = 100;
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
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // A context that is not an Activity cannot show the permission request, so nothing
            // happens and the camera stays closed.
            if (getContext() instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) getContext(),
                        new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
            }
        } else if (mCameraProxy.openCamera()) {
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
        // Returning true lets TextureView release the SurfaceTexture now that the camera no longer
        // draws into it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
