/*
 * Runs a camera face-liveness check and then submits the captured images for server verification.
 * Preview frames arrive in onPreviewFrame and go to a "detect" HandlerThread that feeds FsEngine.
 * FsEngine reports through onFaceDetectCallBack, which posts messages to a main-looper uiHandler.
 * That handler drives the countdown timers, the animations, an optional colour-flash capture
 * phase, optional preview-resize and exposure-change steps, and finally a loader whose response
 * picks success, a retry dialog or failure. Camera, worker, timer and UI threads share atomic
 * flags and two small state machines (preview size 0→1→2→3, exposure 0→1→2→3). Each attempt begins
 * in performDetectInitAndStart, and the session ends in a verity* method that reports a result
 * code to VerityFaceEngine and finishes the activity.
 */
package com.selroza.risk.identity.face.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.airbnb.lottie.LottieAnimationView;
import com.fenrelin.fcsdk.FsEngine;
import com.fenrelin.fcsdk.FsEngineCallback;
import com.fenrelin.fcsdk.camera.FsCameraProxy;
import com.fenrelin.fcsdk.camera.FsCameraTextureView;
import com.selroza.risk.identity.face.R;
import com.selroza.risk.identity.face.VerityFaceEngine;
import com.selroza.risk.identity.face.bean.FrameInfo;
import com.selroza.risk.identity.face.bean.IdentityResultIn;
import com.selroza.risk.identity.face.bean.IdentitySdkParams;
import com.selroza.risk.identity.face.bean.IntentMemoryData;
import com.selroza.risk.identity.face.bean.PolicyConfigForServer;
import com.selroza.risk.identity.face.bean.TrackerFaceFrameData;
import com.selroza.risk.identity.face.biz.CameraChangeHelper;
import com.selroza.risk.identity.face.biz.ExposureChangeHelper;
import com.selroza.risk.identity.face.biz.FaceConfigHelper;
import com.selroza.risk.identity.face.biz.TipTextHelper;
import com.selroza.risk.identity.face.biz.TrackerHelper;
import com.selroza.risk.identity.face.biz.VerityFaceNormalAnim;
import com.selroza.risk.identity.face.constants.VerifyFaceContants;
import com.selroza.risk.identity.face.loader.RequestVerifyLoader;
import com.selroza.risk.identity.face.protocol.ThumbnailUpReportProtocol;
import com.selroza.risk.identity.face.service.AysImgIntentService;
import com.selroza.risk.identity.face.utils.BrightnessTools;
import com.selroza.risk.identity.face.utils.ImageUtils;
import com.selroza.risk.identity.face.utils.OMPAffinityOperator;
import com.selroza.risk.identity.face.view.CircleProgress;
import com.selroza.risk.identity.face.view.VerityFaceDialog;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registers itself as the listener for three sources: FsEngine detection results, camera preview
 * frames, and clicks on the cancel, FAQ and bottom-jump views.
 */
public class VerityFaceNormalActivity extends FragmentActivity
        implements FsEngineCallback, Camera.PreviewCallback, View.OnClickListener {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The denial check runs only once onCreate has built the texture view. An empty
        // grantResults array, as from a cancelled request, falls through without finishing.
        if (cameraTextureView != null) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // The first denied permission ends the session with result code 4; the
                    // remaining grants are not examined.
                    verityPermissionsFinish();
                    return;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.vf_faq_tv) {
            // Boolean.parseBoolean yields false for null or for any text other than "true" in any
            // case, so a missing flag disables the FAQ link.
            if (Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.faqFlag)
                    && !TextUtils.isEmpty(policyConfigForServer.verificationSdk.config.faqUrl) && !TextUtils
                    .isEmpty(policyConfigForServer.verificationSdk.config.faqText)) {
                VerifyFAQWebActivity.intentTo(this, policyConfigForServer.verificationSdk.config.faqUrl);
                // Setting this flag makes the next onResume restart detection through
                // performDetectTryAgain(true), which does not consume a retry.
                isGotoFAQWebViewAct.set(true);
                mTrackerHelper.trackClickFaq(this);
            }
        } else if (view.getId() == R.id.vf_bottom_tv) {
            // The bottom text only acts when the jump flag is true, and then ends the session with
            // result code 7.
            if (Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.jump_other_verification_flag)) {
                verifyBottomBtnCancel();
            }
        } else if (view.getId() == R.id.face_identity_verify_cancel_button) {
            try {
                // The engine's frame info is recorded before the cancel is tracked. Failures here
                // are only logged, so verityUserCancel still runs.
                mTrackerHelper.buildFaceSDKFrameInfo(FsEngine.getInstance().getFaceSDKFrameInfo());
                mTrackerHelper.trackExist(this, retryCount_point);
            } catch (Exception e) {
                JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "initView", e);
            }
            verityUserCancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole check, because no touch input is expected while
        // the user faces the camera.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.vf_activity_face_check_new);
        IntentMemoryData.initMemory();
        fullMainBgLayout = findViewById(R.id.face_check_mail_rl);
        faceAnimationLottieLayout = findViewById(R.id.layId_LottieAnimationView);
        mCircleProgress = findViewById(R.id.circle_progress_bar);
        lay_loading = findViewById(R.id.lay_loading);
        actionTextView = findViewById(R.id.oliveapp_step_hint_text);
        colorful_step_hint_text = findViewById(R.id.colorful_step_hint_text);
        txtId_countDownTime = findViewById(R.id.txtId_countDownTime);
        mBottomManufacturerTextView = findViewById(R.id.vf_bottom_tv);
        mFaqTextView = findViewById(R.id.vf_faq_tv);
        mPreviewCoverIv = findViewById(R.id.previewview_cover_iv);
        faceAnimationView = findViewById(R.id.animation_view);
        textureViewParent = findViewById(R.id.preview_parent);
        mTitleTextView = findViewById(R.id.face_identity_verify_title);
        cancelButton = findViewById(R.id.face_identity_verify_cancel_button);

        // The texture view is built once here but attached in onResume and detached in onPause, so
        // the camera surface exists only while the activity is in front.
        cameraTextureView = new FsCameraTextureView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        cameraTextureView.setLayoutParams(params);
        try {
            // Server policy and SDK parameters come only from the launching intent.
            // retry_count_isOcrUse sets the starting retry point, defaulting to 1.
            policyConfigForServer = (PolicyConfigForServer) getIntent().getSerializableExtra("PolicyConfigForServer");
            mIdentitySdkParams = (IdentitySdkParams) getIntent().getSerializableExtra("IdentitySdkParams");
            retryCount_point = getIntent().getIntExtra("retry_count_isOcrUse", 1);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "onCreate", e);
        }
        try {
            // Retries left for this session. If parsing fails, the field initialiser of 1 remains.
            retryCount_total_last = Integer
                    .parseInt(policyConfigForServer.verificationSdk.config.sdk_verification_retry_count);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "onCreate", e);
        }
        try {
            if (Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.openmp_flag)) {
                OMPAffinityOperator.performSetDisableAffinity();
            }
        } catch (Exception ignored) {

        }
        try {
            // resizeEnable stays false, from its field initialiser, when the flag is absent or
            // cannot be read.
            resizeEnable = Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.resolutionImageFlag);
        } catch (Exception e) {

        }
        try {
            delayFrameEnable = Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.delay_frame_flag);
        } catch (Exception e) {
            delayFrameEnable = false;
        }
        try {
            // Number of changed preview frames the size checker waits for when delayFrameEnable is
            // set. Any parse failure falls back to 5.
            delayFrameSize = Integer.parseInt(policyConfigForServer.verificationSdk.config.delay_frame_size);
        } catch (Exception e) {
            delayFrameSize = 5;
        }
        try {
            faceExposureEnable = Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.face_exposure_flag);
        } catch (Exception e) {
            faceExposureEnable = false;
        }
        exposureChangeHelper = new ExposureChangeHelper(policyConfigForServer);
        try {
            // sceneConfig picks the finish variant: 2 finishes right after capture without a
            // server request, and 2 or 3 report success through callbackFinishSDKAttachImg. The
            // default is 1.
            sceneConfig = Integer.parseInt(policyConfigForServer.verificationSdk.config.scene_config);
        } catch (Exception e) {
            sceneConfig = 1;
        }
        try {
            // Seconds the preview-resize fallback timer waits before forcing completion. The
            // default is 2, which becomes a 2000 ms timer.
            hookTime = Integer.parseInt(policyConfigForServer.verificationSdk.config.hook_time);
        } catch (Exception e) {
            hookTime = 2;
        }
        // This check uses an exact, case-sensitive comparison with "true", unlike the parseBoolean
        // checks used for the other flags.
        if ("true".equals(policyConfigForServer.verificationSdk.config.detect_area_flag) && !TextUtils
                .isEmpty(policyConfigForServer.verificationSdk.config.detect_text)) {
            mTitleTextView.setText(policyConfigForServer.verificationSdk.config.detect_text);
        }
        mFaceConfigHelper = new FaceConfigHelper();
        mTipTextHelper = new TipTextHelper();
        verityFaceNormalAnim = new VerityFaceNormalAnim();
        cameraChangeHelper = new CameraChangeHelper();
        brightnessTools = new BrightnessTools();
        mTrackerHelper = new TrackerHelper(policyConfigForServer, mIdentitySdkParams);
        cancelButton.setOnClickListener(this);
        mFaqTextView.setOnClickListener(this);
        mBottomManufacturerTextView.setOnClickListener(this);
        // The FAQ view is hidden outright when the flag is off, and colorfulStyle(false) re-shows
        // it only when the flag is on.
        if (Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.faqFlag)) {
            mFaqTextView.setText(policyConfigForServer.verificationSdk.config.faqText);
        } else {
            mFaqTextView.setVisibility(View.GONE);
        }
        if (Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.jump_other_verification_flag)) {
            mBottomManufacturerTextView.setText(policyConfigForServer.verificationSdk.config.jump_text);
            mBottomManufacturerTextView.setTextSize(17);
            try {
                // An unparseable colour string from the policy falls back to a fixed default
                // colour instead of failing onCreate.
                mBottomManufacturerTextView
                        .setTextColor(Color.parseColor(policyConfigForServer.verificationSdk.config.jump_colour));
            } catch (Exception e) {
                mBottomManufacturerTextView.setTextColor(Color.parseColor("#3967ff"));
            }
        }
        // Progress starts empty. Later values are fractions of getMaxValue set by action changes
        // and colour steps.
        mCircleProgress.setValue(mCircleProgress.getMaxValue() * 0);
        mTrackerHelper.trackEnter(this);
        // The camera proxy delivers every preview frame to onPreviewFrame, and the engine callback
        // is registered before its model is initialised.
        mCameraProxy = cameraTextureView.getCameraProxy();
        mCameraProxy.setPreviewCallback(this);
        FsEngine.getInstance().setFaceSDKCallback(this);
        // If model loading fails, the session ends with code 8 and the worker threads are never
        // started.
        if (!FsEngine.getInstance().initFaceSDKModel(this)) {
            veritySoInitFail();
            return;
        }
        // The detect thread always runs. The preview-check thread runs only with resizing on;
        // otherwise checkPreviewHandler stays null and sendCheckPreviewFrame does nothing.
        startDetectFaceThread();
        if (resizeEnable) {
            startCheckPreviewThread();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // showWarn reads this flag, so dialogs are suppressed while the activity is in the
        // background.
        isActForeground.set(true);
        textureViewParent.addView(cameraTextureView);
        try {
            // The first resume starts detection. Later resumes either come back from the FAQ page,
            // which restarts without using a retry, or come back from the background, where
            // onPause already stopped the attempt and a retry-or-fail prompt is shown.
            if (isFirstInPage.compareAndSet(true, false)) {
                performDetectInitAndStart();
            } else {
                if (isGotoFAQWebViewAct.compareAndSet(true, false)) {
                    performDetectTryAgain(true);
                } else {
                    lay_loading.setVisibility(View.GONE);
                    Log.d("EXPOSURE", "retryCount_total_last: " + retryCount_total_last);
                    showWarn(getDialogStyleForRetryCount(), PERFORM_RESUME, "刷脸失败，请重试");
                }
            }
            // setOpenBackgroundLight returning false is recorded on the SDK params as a no-light
            // condition.
            boolean noLight = !brightnessTools.setOpenBackgroundLight(VerityFaceNormalActivity.this);
            mIdentitySdkParams.setNolight(noLight);
        } catch (Exception e) {
            // Any failure while resuming ends the session with the camera-permission code 4.
            verityPermissionsFinish();
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Pause stops the whole attempt: timers, the preview resize, uploads, the colour phase, the
        // loader and pending UI messages. Any captured images are cleared as well.
        super.onPause();
        isActForeground.set(false);
        // Detaching the texture view releases the preview surface while the activity is hidden.
        textureViewParent.removeView(cameraTextureView);
        lay_loading.setVisibility(View.GONE);
        // Cancelling exposure first sends CHANGE_EXPOSURE_OFF to the worker while its handler
        // still exists, so engine concatenation is switched off.
        cancelChangeExposure();
        resetPreviewSizeTimerCancel();
        // Restores the camera's original preview size only if a resize had started, and sets the
        // resize state back to INITIAL.
        resumePreviewSize();
        destroyIdentityVerify();
        destroyUIHandler();
        destroyIdentityVerify();
        stopViewAnim();
        cancelUpReport();
        countDownTimerDetectCancel();
        cancelCountDownColorfulTimer();
        // With this flag cleared, the worker drops any frames still queued, and the colour timer's
        // captures are already cancelled.
        isDetectOpenFrame.set(false);
        IntentMemoryData.clearVerityFaceImgs();
        IntentMemoryData.clearFaceActivityImgs();
        try {
            brightnessTools.resetOldScreenBright(VerityFaceNormalActivity.this);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "onPause", e);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; the cancel is then reported with code 3 and
        // tracked.
        super.onBackPressed();
        verityUserCancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown runs in one try block, so a failure in an earlier step skips the later
        // releases.
        try {
            IntentMemoryData.clearMemory();
            destroyUIHandler();
            // Quitting the worker loopers comes before the engine and camera are released, so no
            // further frame work reaches them.
            stopDetectFaceThread();
            stopCheckPreviewThread();
            try {
                if (Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.openmp_flag)) {
                    OMPAffinityOperator.performSetDisableAffinity();
                }
            } catch (Exception ignored) {

            }
            trackerListClear();
            FsEngine.getInstance().release();
            if (mCameraProxy != null) {
                mCameraProxy.releaseCamera();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFaceSdkInitResult(final int initResultCode, final String error) {
        // Only the no-camera init code is handled, and it finishes with code 4; every other init
        // result is ignored here.
        if (FsEngine.ERRORCODE_NO_SUPPORT_CAMERA == initResultCode) {
            verityPermissionsFinish();
        }
    }

    @Override
    public void onFaceDetectCallBack(List<Bitmap> bitmapList, List<byte[]> byteList, Bundle resultBundle, int actionType,
            int callbackType) {
        // During the colour-flash phase, every engine callback except face-discontinue is dropped.
        // This keeps late success or action-change callbacks from restarting the flow while
        // colours are captured.
        if (performColorfulAndProcessing.get()) {
            if (callbackType == FsEngine.CALLBACK_TYPE_FACE_DISCONTINUE) {
                mTrackerHelper.trackActionBreak(this, mCurrentActionType);
                performTaskUIHandler(UIHANDLER_DETECT_DISCONTINUE, 0, null);
            }
            return;
        }

        if (callbackType == FsEngine.CALLBACK_TYPE_SUCCESS) {
            // Images are copied into IntentMemoryData on the engine's thread before the UI message
            // is posted, so the upload sees them when the request starts.
            buildDetectSuccessData(byteList, resultBundle);
            mTrackerHelper.trackActionEnd(this, mCurrentActionType);
            mTrackerHelper.trackDetectEnd(this, retryCount_point, isDownGrade);
            performTaskUIHandler(UIHANDLER_DETECT_SUCCESS, 0, null);
        } else if (callbackType == FsEngine.CALLBACK_TYPE_ACTION_CHANGE) {
            // Once any action change arrives, tips switch from the silent-detection mapping to the
            // per-action mapping for the rest of the attempt.
            isCallbackActChange.compareAndSet(false, true);
            trackerListClear();

            // ACTION_TYPE_NONE means silent detection was running, so there is no previous action
            // to close.
            if (mCurrentActionType != FsEngine.ACTION_TYPE_NONE) {
                mTrackerHelper.trackActionEnd(this, mCurrentActionType);
            }
            mTrackerHelper.trackActionBegin(this, actionType);
            mCurrentActionType = actionType;
            performTaskUIHandler(UIHANDLER_DETECT_ACTION_CHANGE, 0, null);
        } else if (callbackType == FsEngine.CALLBACK_TYPE_CONCAT_DONE) {
            Log.d("EXPOSURE", "concat done!");
            // A concat result is accepted only in state OFF, which the exposure helper's
            // completion sets. It moves the state to COMPLETED, so duplicate or early concat
            // callbacks are ignored.
            if (changeExposureState.compareAndSet(CHANGE_EXPOSURE_STATE_OFF,
                    CHANGE_EXPOSURE_STATE_COMPLETED)) {
                buildConcatSuccessData(byteList, resultBundle);
                performTaskUIHandler(UIHANDLER_CHANGEEXPOSURE_COMPLETE, 0, null);
                int width = resultBundle.getInt("img_width", 0);
                int height = resultBundle.getInt("img_height", 0);
                // The size is tracked as text; for example, a 640 by 480 image gives "{640, 480}".
                String cicImgSize = String.format("{%d, %d}", width, height);
                mTrackerHelper.onChangeExposureEnd(this, cicImgSize, exposureChangeHelper.getExposureRule(),
                        exposureChangeHelper.getExposureCompensationValues(), policyConfigForServer);
            }
        } else if (callbackType == FsEngine.CALLBACK_TYPE_FACE_DISCONTINUE) {
            mTrackerHelper.trackActionBreak(this, mCurrentActionType);
            performTaskUIHandler(UIHANDLER_DETECT_DISCONTINUE, 0, null);
        }

        // Tip handling runs for every callback type, including the success and discontinue types
        // handled above.
        if (isCallbackActChange.get()) {
            // After an action change, only a face-pose-right callback refreshes the tip, and the
            // text comes from the current action type.
            if (callbackType == FsEngine.CALLBACK_TYPE_FACE_POSE_RIGHT) {
                String showText = mTipTextHelper.getTipTextByActionType(mCurrentActionType);
                if (!TextUtils.isEmpty(showText)) {
                    performTaskUIHandler(UIHANDLER_DETECT_TIPS_TEXT, 0, showText);
                }
            }
        } else {
            String showText = mTipTextHelper.getSilentTipTextByCallbackType(callbackType);
            if (!TextUtils.isEmpty(showText)) {
                performTaskUIHandler(UIHANDLER_DETECT_TIPS_TEXT, 0, showText);
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        // Frames that arrive while the activity is finishing are ignored, and their buffer is not
        // handed back to the camera.
        if (isFinishing()) {
            return;
        }
        // The newest frame is kept for the cover image, the colour captures and the thumbnail
        // uploads. The field is volatile because the upload thread reads it.
        mPreviewData = bytes;
        // The first frame after an attempt starts only pushes the config and resumes the engine,
        // and is not itself detected. The config holds the action list for the current rule
        // position and the preview rotation.
        if (isDetectOpenResume.compareAndSet(true, false)) {
            int[] faceDetectActions = changeFaceDetectActions(faceActionsRulesPosition);
            Bundle configBundle = mFaceConfigHelper
                    .buildServerFaceConfig(policyConfigForServer, mCameraProxy.getDegrees_for_pre(), faceDetectActions);
            FsEngine.getInstance().setFaceSDKConfig(configBundle);
            FsEngine.getInstance().detectFaceSDKResume();
        } else {
            try {
                // Frame dimensions are read from the camera itself. The exposure-processing path
                // uses them, while the normal detect path reads the proxy's stored preview size.
                Camera.Size previewSize = camera.getParameters().getPreviewSize();
                detectFaceFrame(bytes, previewSize.width, previewSize.height);
            } catch (Exception e) {
                JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "maybe camera is in a bad state.!", e);
                return;
            }
        }
        //check preview size
        int previewSizeState = changePreviewSizeState.get();
        // Frames go to the size checker only between START and COMPLETED, that is while the resize
        // is in progress.
        if (resizeEnable && previewSizeState >= CHANGE_PREVIEW_SIZE_STATE_START
                && previewSizeState < CHANGE_PREVIEW_SIZE_STATE_COMPLETED) {
            sendCheckPreviewFrame(bytes);
        }
        // Hands the buffer back to the camera's callback-buffer queue so the preview can keep
        // delivering frames into it.
        camera.addCallbackBuffer(bytes);
    }

    private void performChangePreviewSize() {
        // Runs only from INITIAL, so a second call in the same attempt is a no-op. Entering START
        // also starts the fallback timer that completes the resize after hookTime seconds.
        if (changePreviewSizeState.compareAndSet(CHANGE_PREVIEW_SIZE_STATE_INITIAL,
                CHANGE_PREVIEW_SIZE_STATE_START)) {
            resetPreviewSizeTimerStart(hookTime);
            mTrackerHelper.trackPerformPreviewSizeChange(this, mCameraProxy.getmPreviewWidth(),
                    mCameraProxy.getmPreviewHeight());
            boolean changed = false;
            try {
                // The helper receives the current preview size and reports its supported-size list
                // and the chosen SDK size through the callback, which only records tracking data.
                changed = cameraChangeHelper
                        .changeCameraPreviewSize(mCameraProxy.getCamera(), this, policyConfigForServer,
                                mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight(),
                                new CameraChangeHelper.CameraPreviewChangeInter() {
                                    @Override
                                    public void previewChangeCallback(List<Camera.Size> cameraSupportList, int sdkWidth,
                                            int sdkHeight, String msg) {
                                        try {
                                            mTrackerHelper.trackerSupportList(VerityFaceNormalActivity.this,
                                                    cameraSupportList, msg);
                                            mTrackerHelper.changePreviewSizeFinish(VerityFaceNormalActivity.this,
                                                    mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight(),
                                                    sdkWidth, sdkHeight, policyConfigForServer);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
            } catch (Exception e) {
                mTrackerHelper.changePreviewSizeException(this, mCameraProxy.getmPreviewWidth(),
                        mCameraProxy.getmPreviewHeight(), e, policyConfigForServer);
            }
            // The move to END happens after the change call returns. Only from END can the size
            // checker declare completion, so frames seen during the call itself cannot complete
            // it.
            changePreviewSizeState.compareAndSet(CHANGE_PREVIEW_SIZE_STATE_START,
                    CHANGE_PREVIEW_SIZE_STATE_END);
            // If the change did not happen, an exception message is posted. The fallback timer
            // still moves END to COMPLETED after hookTime seconds.
            if (!changed) {
                performTaskUIHandler(UIHANDLER_CHANGEPREVIEW_EXCEPTION, 0, null);
            }
        }
    }

    private void performChangeExposure() {
        Log.d("EXPOSURE", "perform change exposure ...");
        // Runs only from INITIAL. Entering ON makes detectFaceFrame route frames as
        // exposure-processing messages, and the worker starts the change on CHANGE_EXPOSURE_ON.
        if (changeExposureState.compareAndSet(CHANGE_EXPOSURE_STATE_INITIAL,
                CHANGE_EXPOSURE_STATE_ON)) {
            if (detectFaceHandler != null) {
                Message message = detectFaceHandler.obtainMessage(CHANGE_EXPOSURE_ON);
                detectFaceHandler.sendMessage(message);
            }
        }

    }

    private void checkVerifyResponse(Bundle resultBundle) {
        // Hiding the loading view first means every branch below, including the early null return,
        // leaves the loading spinner off.
        lay_loading.setVisibility(View.GONE);
        IdentityResultIn identityResultIn = (IdentityResultIn) resultBundle.getSerializable("resultDecrypt");
        // Default reason, replaced by the server's prompt message or general message when either
        // is non-empty, in that order.
        String decideReason = "系统开小差，请重试";
        if (identityResultIn == null) {
            showWarn(getDialogStyleForRetryCount(), PERFORM_RESPONSE_ERROR, decideReason);
            return;
        }
        IdentityResultIn.Data data = identityResultIn.getData();
        // Code 0 is success: pass events are tracked when data is present, then showWarn finishes
        // with a success result.
        if (identityResultIn.getCode() == 0) {
            if (data != null) {
                mTrackerHelper.trackPass(this, isDownGrade, retryCount_point, data.getVerifyId());
            }
            if (data != null) {
                mTrackerHelper.trackAllPass(this, retryCount_point, data.getVerifyId());
            }
            showWarn(0, PERFORM_RESPONSE_SUCCESS, "成功");
        } else {
            if (data != null) {
                mTrackerHelper.trackAllReject(this, isDownGrade, retryCount_point, identityResultIn.getCode(),
                        data.getVerifyId());
            }
            if (data != null && !TextUtils.isEmpty(data.getPromptMsg())) {
                decideReason = data.getPromptMsg();
            } else if (!TextUtils.isEmpty(identityResultIn.getMsg())) {
                decideReason = identityResultIn.getMsg();
            }

            // The code is stored for the dialog's acknowledge button, which reports code 6 instead
            // of 1 when this value is 1183.
            mServerCode = identityResultIn.getCode();
            // These codes go to showWarn with PERFORM_RESUME, and 1103 goes with
            // PERFORM_DISCONTINUE. Both show a dialog, but PERFORM_RESUME with no retries left
            // finishes at once.
            if (mServerCode == 1160
                    || mServerCode == 1159
                    || mServerCode == 1183
                    || mServerCode == 1161
                    || mServerCode == 50
                    || mServerCode == 1187
                    || mServerCode == 1154
                    || mServerCode == 108
                    || mServerCode == 1186) {
                showWarn(getDialogStyleForRetryCount(), PERFORM_RESUME, decideReason);
            } else if (mServerCode == 1103) {
                showWarn(getDialogStyleForRetryCount(), PERFORM_DISCONTINUE, decideReason);
            } else {
                // Other failure codes show a retry dialog if retries remain; with none left, the
                // session fails with code 1 immediately.
                if (retryCount_total_last > 0) {
                    showWarn(getDialogStyleForRetryCount(), PERFORM_TIMEOUT, decideReason);
                } else {
                    //不支持再次重试
                    verityFail("校验失败，请返回上层重试");
                }
            }
        }
    }

    /**
     * ignoreRetry is true only when returning from the FAQ page, where the attempt restarts
     * without using a retry or moving the retry point.
     */
    private void performDetectTryAgain(boolean ignoreRetry) {
        try {
            trackerListClear();
            // Clears captured images and per-attempt memory, and a fresh local session id is
            // generated, so the new attempt's data does not mix with the failed one.
            IntentMemoryData.clearMemory();
            mCircleProgress.reset();
            isShowWarn.set(false);
            performColorfulAndProcessing.set(false);
            mIdentitySdkParams.buildLocalSessionId();
            {
                colorful_step_hint_text.setVisibility(View.INVISIBLE);
                actionTextView.setVisibility(View.VISIBLE);
            }
            if (!ignoreRetry) {
                // Using a retry lowers the remaining count. For example, 1 left becomes 0, so any
                // later dialog uses DIALOG_SINGLE and failures end the session.
                retryCount_total_last--;
                retryCount_point++;
                mTrackerHelper.trackTryAgain(this, retryCount_point);
            }
            // Each retry moves to the next action rule and stays on the last one. For example,
            // with 3 rules the position goes 0, 1, 2, 2. Without rules (silent only) it stays at 0.
            if (policyConfigForServer.faceSdk.config.face_action_rules != null && faceActionsRulesPosition
                    < policyConfigForServer.faceSdk.config.face_action_rules.size() - 1) {
                faceActionsRulesPosition += 1;
            }
            // Camera changes from the previous attempt are undone before detection restarts, so
            // the new attempt begins at the normal preview size and exposure.
            if (resizeEnable) {
                resumePreviewSize();
            }
            if (faceExposureEnable) {
                resumeExposure();
            }
            colorfulStyle(false);
            hideCover();
            performDetectInitAndStart();
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "tryAgain", e);
        }
    }

    private void resumePreviewSize() {
        // Restores only if a resize had reached START or later, and then resets the state so the
        // next attempt can resize again.
        if (changePreviewSizeState.get() >= CHANGE_PREVIEW_SIZE_STATE_START) {
            cameraChangeHelper.resumePreviewSize(mCameraProxy.getCamera(), this, mCameraProxy.getmPreviewWidth(),
                    mCameraProxy.getmPreviewHeight());
            changePreviewSizeState.set(CHANGE_PREVIEW_SIZE_STATE_INITIAL);
        }
    }

    private void resumeExposure() {
        // Exposure is restored only if the change had begun. The state is reset to INITIAL either
        // way so performChangeExposure can run again.
        if (changeExposureState.get() >= CHANGE_EXPOSURE_STATE_ON) {
            exposureChangeHelper.resumeExposure(mCameraProxy);
        }
        changeExposureState.set(CHANGE_EXPOSURE_STATE_INITIAL);
    }

    private void detectActionChangeUI(int actionBeingDetected) {
        // Timeout in seconds for the detected action. It is 10 when the action has no entry or its
        // value does not parse.
        int timeOut = 10;
        try {
            switch (actionBeingDetected) {
                case FsEngine.ACTION_TYPE_MOUTH:
                    timeOut = Integer
                            .parseInt(policyConfigForServer.faceSdk.config.face_action_timeout_1002);
                    break;
                case FsEngine.ACTION_TYPE_BLINK:
                    timeOut = Integer
                            .parseInt(policyConfigForServer.faceSdk.config.face_action_timeout_1003);
                    break;
                case FsEngine.ACTION_TYPE_SHAKE:
                    timeOut = Integer
                            .parseInt(policyConfigForServer.faceSdk.config.face_action_timeout_1004);
                    break;
                case FsEngine.ACTION_TYPE_NODE:
                    timeOut = Integer
                            .parseInt(policyConfigForServer.faceSdk.config.face_action_timeout_1005);
                    break;
            }
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "timeOutTextShow", e);
        }
        try {
            // Each action restarts the countdown, so every action gets its own full timeout, not
            // what remained of the previous one.
            countDownTimerDetectStart(timeOut);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "timeOutTextShow", e);
        }
        verityFaceNormalAnim.faceActionAnimationChange(faceAnimationView, mCurrentActionType);
        try {
            // Progress marks the detected action's place in the current rule plus one extra slot.
            // With actions "1002","1003", detecting 1003 gives (1+1)/(2+1), two thirds of max. An
            // action not in the list gives indexOf -1, so 0.
            List<String> face_actions = policyConfigForServer.faceSdk.config.face_action_rules
                    .get(faceActionsRulesPosition).face_actions;
            if (face_actions != null && face_actions.size() > 0) {
                int actionPosition = face_actions.indexOf(actionBeingDetected + "") + 1;
                float percent = (float) actionPosition / (face_actions.size() + 1);
                mCircleProgress.setValue(mCircleProgress.getMaxValue() * percent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 活体检测每一个动作的倒计时
     */
    private CountDownTimer mDetectFrameTimer;

    /**
     * Any running timer is cancelled and replaced, so only one detection countdown exists at a
     * time. The text is shown immediately, before the first tick.
     */
    public void countDownTimerDetectStart(int actionTimeOut) {
        countDownTimerDetectCancel();
        // Two-digit format: a timeout of 5 shows as "05s".
        final DecimalFormat df = new DecimalFormat("00");
        String showTime = df.format(actionTimeOut);
        txtId_countDownTime.setText(showTime + "s");
        if (mDetectFrameTimer == null) {
            mDetectFrameTimer = new CountDownTimer(actionTimeOut * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isFinishing()) {
                        // Integer division floors the remaining time; for example, 7400 ms left
                        // shows "07s".
                        int time_detect = (int) (millisUntilFinished / 1000);
                        String show_time_detect = df.format(time_detect);
                        txtId_countDownTime.setText(show_time_detect + "s");
                    }
                }

                @Override
                public void onFinish() {
                    JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "countDownTimerDetectStart onFinish 1!");
                    if (!isFinishing()) {
                        // A timeout stops detection only if success has not already claimed the
                        // attempt, because performOnStopDetected acts once per attempt.
                        performOnStopDetected(STOP_DETECT_FOR_TIMEOUT);
                        mTrackerHelper.buildFaceSDKFrameInfo(FsEngine.getInstance().getFaceSDKFrameInfo());
                        try {
                            // A timeout with no action assigned is tracked as a silent-detection
                            // timeout; otherwise the running action is tracked as failed.
                            if (FsEngine.ACTION_TYPE_NONE == mCurrentActionType) {
                                mTrackerHelper.silenceDetectTimeout(VerityFaceNormalActivity.this, retryCount_point);
                            } else {
                                mTrackerHelper.trackActionFail(VerityFaceNormalActivity.this, mCurrentActionType);
                            }
                        } catch (Exception e) {
                            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "countDownTimerDetectStart", e);
                        }
                    }
                }
            };
        }
        mDetectFrameTimer.start();
    }

    public void countDownTimerDetectCancel() {
        if (mDetectFrameTimer != null) {
            mDetectFrameTimer.cancel();
            mDetectFrameTimer = null;
        }
    }


    public void requestIdentityVerify() {
        // restartLoader discards any earlier loader with this id, so each attempt builds a new
        // RequestVerifyLoader from the current params. Its result comes back through
        // onLoadFinished.
        getSupportLoaderManager().restartLoader(DETECT_LOADER_CODE, null, requestIdentityVerifyCallbacks);
    }

    private void destroyIdentityVerify() {
        // Destroying the loader on pause means a response still in flight is not delivered to
        // checkVerifyResponse.
        getSupportLoaderManager().destroyLoader(DETECT_LOADER_CODE);
    }

    LoaderManager.LoaderCallbacks<Bundle> requestIdentityVerifyCallbacks = new LoaderManager.LoaderCallbacks<Bundle>() {
        @Override
        public Loader onCreateLoader(int id, Bundle bundle) {
            return new RequestVerifyLoader(VerityFaceNormalActivity.this, mIdentitySdkParams);
        }

        @Override
        public void onLoadFinished(Loader loader, Bundle bundle) {
            checkVerifyResponse(bundle);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };

    private void verityPermissionsFinish() {
        // Result code 4 with an empty token; it is used both for camera or permission failures and
        // for unexpected errors in onResume.
        VerityFaceEngine.getInstance()
                .callbackFinishSDK(4, "没有相机权限，或so没有成功加载", "",
                        new Bundle());
        mTrackerHelper.allFinishFace(this, retryCount_point);
        finish();
        mTrackerHelper.allFinishIdentity(this, retryCount_point);
    }

    private void veritySoInitFail() {
        // Result code 8 is reported when the engine model fails to initialise in onCreate.
        VerityFaceEngine.getInstance()
                .callbackFinishSDK(8, "model load failed",
                        mIdentitySdkParams.getVerifyToken(), new Bundle());
        mTrackerHelper.allFinishFace(this, retryCount_point);
        mTrackerHelper.allFinishIdentity(this, retryCount_point);
        finish();
    }

    private void veritySuccessFinish() {
        // Scenes 3 and 2 report success through the attach-image variant, and every other scene
        // through the plain callback; all of them use code 0. No finish tracking is recorded on
        // this path.
        if (sceneConfig == 3) {
            VerityFaceEngine.getInstance()
                    .callbackFinishSDKAttachImg(0, "Verity Success",
                            mIdentitySdkParams.getVerifyToken(), new Bundle());
        } else if (sceneConfig == 2) {
            VerityFaceEngine.getInstance()
                    .callbackFinishSDKAttachImg(0, "原子核验完成",
                            mIdentitySdkParams.getVerifyToken(), new Bundle());
        } else {
            VerityFaceEngine.getInstance()
                    .callbackFinishSDK(0, "Atom Verity Success",
                            mIdentitySdkParams.getVerifyToken(), new Bundle());
        }
        finish();
    }

    private void verityUserCancel() {
        // Code 3 marks a user cancel from the close button, back key, or the dialog's negative or
        // back-key actions.
        VerityFaceEngine.getInstance().callbackFinishSDK(3
                , "用户取消核验", mIdentitySdkParams.getVerifyToken(), new Bundle());
        mTrackerHelper.allFinishFace(this, retryCount_point, 3);
        mTrackerHelper.allFinishIdentity(this, retryCount_point, 3);
        finish();
    }

    private void verityFail(String msg) {
        // Code 1 is used for final failure once retries are gone, or when the user acknowledges a
        // failure dialog.
        VerityFaceEngine.getInstance().callbackFinishSDK(1, msg,
                mIdentitySdkParams.getVerifyToken(), new Bundle());
        mTrackerHelper.allFinishFace(this, retryCount_point, 1);
        mTrackerHelper.allFinishIdentity(this, retryCount_point, 1);
        finish();
    }

    private void verityWarn() {
        // Code 6 is reported only when the failure dialog is acknowledged after server code 1183.
        VerityFaceEngine.getInstance()
                .callbackFinishSDK(6, "环境存在风险", mIdentitySdkParams.getVerifyToken(),
                        new Bundle());
        mTrackerHelper.allFinishFace(this, retryCount_point, 6);
        mTrackerHelper.allFinishIdentity(this, retryCount_point, 6);
        finish();
    }

    private void verifyBottomBtnCancel() {
        VerityFaceEngine.getInstance().callbackFinishSDK(7, "用户点击跳转",
                mIdentitySdkParams.getVerifyToken(), new Bundle());
        mTrackerHelper.allFinishFace(this, retryCount_point);
        mTrackerHelper.allFinishIdentity(this, retryCount_point);
        finish();
    }

    private void showWarn(int dialogStyle, int type, String message) {
        // The warn flag is set even in the background. The UI request step checks it together with
        // isActForeground so a backgrounded attempt does not start a request.
        isShowWarn.compareAndSet(false, true);
        // In the background no dialog is shown; onPause has already stopped the attempt and
        // onResume shows its own prompt.
        if (!isActForeground.get()) {
            return;
        }
        switch (type) {
            case PERFORM_RESPONSE_SUCCESS:
                veritySuccessFinish();
                break;
            case PERFORM_RESPONSE_ERROR:
            case PERFORM_DISCONTINUE:
            case PERFORM_TIMEOUT:
            case PERFORM_RESUME:
                if (type == PERFORM_RESUME) {
                    // With no retries left, a resume-type warning fails the session at once. The
                    // following showDialogForType then returns early because the activity is
                    // finishing.
                    if (dialogStyle == DIALOG_SINGLE) {
                        verityFail("校验失败，请返回上层重试");
                    }
                }
                showDialogForType(dialogStyle, message);
                break;
            default:
                break;
        }
    }

    private int getDialogStyleForRetryCount() {
        // Only these two styles come from the retry count; DIALOG_TO_LINK is never returned here.
        if (retryCount_total_last > 0) {
            return DIALOG_TRY_AGAIN;
        } else {
            return DIALOG_SINGLE;
        }
    }

    private void showDialogForType(int dialogType, String message) {
        if (isFinishing()) {
            return;
        }
        // If a dialog is already showing, the new message is dropped, so the first warning of an
        // attempt is the one the user sees.
        if (warnDialog == null || !warnDialog.isShowing()) {
            if (warnDialog == null) {
                warnDialog = new VerityFaceDialog(this);

            }
            warnDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The back key on the dialog counts as a user cancel with code 3, not a
                    // dismissal.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        closeWarnDialog();
                        verityUserCancel();
                        return true;
                    }
                    return false;
                }
            });
            boolean single = false;
            String posButText = "再试一次";
            // DIALOG_SINGLE passes the single flag to the dialog, and DIALOG_TO_LINK relabels the
            // positive button; the confirm action below depends on the same style.
            if (dialogType == DIALOG_SINGLE) {
                single = true;
            } else if (dialogType == DIALOG_TO_LINK) {
                posButText = "更多信息";
            }
            warnDialog.setMessage(message).setNegtive("取消").setPositive(posButText).setSureKnow("我知道了")
                    .setSingle(single).setOnClickBottomListener(new VerityFaceDialog.OnClickBottomListener() {

                @Override
                public void onPositiveClick() {
                    // The link style opens the guide URL and leaves the dialog up. Otherwise a
                    // retry is started and the dialog is closed.
                    if (dialogType == DIALOG_TO_LINK) {
                        VerifyFAQWebActivity.intentTo(VerityFaceNormalActivity.this,
                                policyConfigForServer.verificationSdk.config.new_guide_link);
                    } else {
                        performDetectTryAgain(false);
                        closeWarnDialog();
                    }
                }

                @Override
                public void onNegtiveClick() {
                    closeWarnDialog();
                    verityUserCancel();
                }

                @Override
                public void onSureKnowClick() {
                    closeWarnDialog();
                    if (mServerCode == 1183) {
                        verityWarn();
                    } else {
                        verityFail("校验失败，请返回上层重试");
                    }
                }
            });
            if (!isFinishing()) {
                if (!warnDialog.isShowing()) {
                    warnDialog.show();
                }
            }
        }
    }

    private void closeWarnDialog() {
        // The reference is cleared so the next warning builds a fresh dialog with new listeners.
        if (warnDialog != null) {
            warnDialog.dismiss();
            warnDialog = null;
        }
    }

    private void colorfulStyle(boolean isUseColorful) {
        // The colour phase hides the normal widgets so the flashing background covers most of the
        // screen.
        if (isUseColorful) {
            faceAnimationLottieLayout.setVisibility(View.INVISIBLE);
            txtId_countDownTime.setVisibility(View.INVISIBLE);
            mBottomManufacturerTextView.setVisibility(View.INVISIBLE);
            mFaqTextView.setVisibility(View.INVISIBLE);
            colorful_step_hint_text.setTextColor(getResources().getColor(android.R.color.white));
            colorful_step_hint_text.setText(R.string.identify_keep_face_inframe);
        } else {
            // Leaving the colour phase resets the colour index and restores the default
            // background, text colour and progress gradient. The FAQ view comes back only if its
            // flag is on.
            mColorfulIndex = 0;
            fullMainBgLayout.setBackgroundResource(R.drawable.check_face_bg);
            colorful_step_hint_text.setTextColor(getResources().getColor(android.R.color.black));
            txtId_countDownTime.setVisibility(View.VISIBLE);
            mCircleProgress.setGradientColors(new int[]{
                    Color.parseColor("#A6E0FF"), Color.parseColor("#3965FF")
            });
            faceAnimationLottieLayout.setVisibility(View.VISIBLE);
            mBottomManufacturerTextView.setVisibility(View.VISIBLE);
            if (Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.faqFlag)) {
                mFaqTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Drives the colour phase; it is null when no colour phase is running.
     */
    private CountDownTimer mColorfulTimer;
    /**
     * 一半的时间做颜色变化
     * 另外一半的时间截图
     */
    private int mColorfulPerHalf = 1;
    /**
     * Index into mColorfulList of the colour currently shown, and also of the next frame to
     * capture.
     */
    private int mColorfulIndex = 0;
    /**
     * Milliseconds per colour. Each colour is half shown and half captured, so the timer ticks
     * every 250 ms.
     */
    private int mColorfulPerTime = 500;
    /**
     * Which dazzle rule comes next; it advances once per successful detection and is never reset
     * in this class.
     */
    private int mCurrentColorfulCombinationListIndex = 0;
    /**
     * Colour strings for the current rule; the colour phase shows and captures them in order.
     */
    private List<String> mColorfulList = new ArrayList<>();

    private void cancelCountDownColorfulTimer() {
        if (mColorfulTimer != null) {
            mColorfulTimer.cancel();
            mColorfulTimer = null;
        }
    }

    private void countDownTimerColorfulStart(int actionTimeOut) {
        cancelCountDownColorfulTimer();
        // Starting at 2 means the first tick captures the colour that doColorChange just showed.
        mColorfulPerHalf = 2;
        colorfulStyle(true);
        doColorChange();
        if (mColorfulTimer == null) {
            // The timer length is colour count times 500 ms. For example, 3 colours give 1500 ms
            // with ticks every 250 ms, so the ticks alternate: capture colour 0, show colour 1,
            // capture colour 1, and so on.
            mColorfulTimer = new CountDownTimer(actionTimeOut * mColorfulPerTime, mColorfulPerTime / 2) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (1 == mColorfulPerHalf) {
                        mColorfulPerHalf = 2;
                        doColorChange();
                    } else {
                        // 截图
                        saveFrame(mColorfulIndex);
                        // The index advances only after a capture, so each colour string stays
                        // paired with the frame taken under it.
                        mColorfulIndex++;
                        mColorfulPerHalf = 1;
                    }
                }

                @Override
                public void onFinish() {
                    // By now the index has usually passed the last colour, so doColorChange
                    // returns early. The state is then reset and the UI thread continues to the
                    // post-capture steps.
                    doColorChange();
                    mColorfulIndex = 0;
                    performTaskUIHandler(UIHANDLER_BG_COLORFUL_FINISH, 0, null);
                    isDetectOpenFrame.set(false);
                    performColorfulAndProcessing.set(false);
                    cancelUpReport();
                    countDownTimerDetectCancel();
                    cancelCountDownColorfulTimer();
                }
            };
        }
        mColorfulTimer.start();
    }

    /**
     * 改变背景颜色
     */
    private void doColorChange() {
        // Returns without change for an empty list or an index past the end, so extra timer ticks
        // have no effect.
        if (mColorfulList.isEmpty()) {
            return;
        }
        if (mColorfulIndex >= mColorfulList.size()) {
            return;
        }
        try {
            fullMainBgLayout.setBackgroundColor(Color.parseColor(mColorfulList.get(mColorfulIndex)));
            if (!mColorfulList.isEmpty()) {
                // Progress tracks colours shown; for example, index 1 of 4 colours gives 2/4, half
                // the maximum.
                float tmpPercent = (mColorfulIndex + 1) * 1.0f / mColorfulList.size();
                JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "setColorfulCircleProgress percent = " + tmpPercent);
                mCircleProgress.setValue(mCircleProgress.getMaxValue() * tmpPercent);
            }
        } catch (Exception ignored) {

        }
    }

    private void saveFrame(int index) {
        if (mPreviewData != null) {
            // The latest preview frame becomes a rotated, unmirrored JPEG at quality 80, with 512
            // and 384 passed as target size.
            byte[] imageFrameData = ImageUtils
                    .yuv2JpegRotaingWithoutMirror(mPreviewData, mCameraProxy.getmPreviewWidth(),
                            mCameraProxy.getmPreviewHeight(), 80
                            , 512, 384, mCameraProxy.getDegrees_for_pre());
            JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "炫彩图大小 = " + imageFrameData.length);
            IntentMemoryData.colorfulBytes.add(imageFrameData);
            // The colour string is stored only when the index is in range, so a capture without a
            // matching colour adds bytes with no colour string.
            if (index < mColorfulList.size()) {
                IntentMemoryData.colorfulStrList.add(mColorfulList.get(index));
            }
        }
    }

    private void getNextColorfulCombination() {
        try {
            // Colour rules are read only when present and non-empty; otherwise mColorfulList keeps
            // its previous contents.
            boolean canGetNextColor = policyConfigForServer.faceDazzleSdk.config != null
                    && policyConfigForServer.faceDazzleSdk.config.face_dazzle_rules != null
                    && !policyConfigForServer.faceDazzleSdk.config.face_dazzle_rules.isEmpty();
            if (canGetNextColor) {
                // Once every rule has been used, the index stops advancing and the last list is
                // reused.
                if (mCurrentColorfulCombinationListIndex
                        < policyConfigForServer.faceDazzleSdk.config.face_dazzle_rules.size()) {
                    mColorfulList = policyConfigForServer.faceDazzleSdk.config.face_dazzle_rules.get(
                            mCurrentColorfulCombinationListIndex).face_dazzle_colours;
                    mCurrentColorfulCombinationListIndex++;
                }
            }
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "getNextColorfulCombination", e);
        }
    }

    private void aysImgActionsUpPort() {
        // Starts a background service with the preview size and SDK params; the images it works
        // from are the ones stored in IntentMemoryData.
        Intent intent = new Intent(this, AysImgIntentService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("pre_width", mCameraProxy.getmPreviewWidth());
        bundle.putInt("pre_height", mCameraProxy.getmPreviewHeight());
        bundle.putSerializable("IdentitySdkParams", mIdentitySdkParams);
        intent.putExtra("AysImgIntentService", bundle);
        startService(intent);
    }


    /**
     * Exposure change states in order: not started, change running, camera change done with the
     * concat result pending, and concat result received.
     */
    private static final int CHANGE_EXPOSURE_STATE_INITIAL = 0;
    private static final int CHANGE_EXPOSURE_STATE_ON = 1;
    private static final int CHANGE_EXPOSURE_STATE_OFF = 2;
    private static final int CHANGE_EXPOSURE_STATE_COMPLETED = 3;

    /**
     * Preview resize states in order: not started, size change running, size change applied and
     * waiting for a changed frame, and completed.
     */
    private static final int CHANGE_PREVIEW_SIZE_STATE_INITIAL = 0;
    private static final int CHANGE_PREVIEW_SIZE_STATE_START = 1;
    private static final int CHANGE_PREVIEW_SIZE_STATE_END = 2;
    private static final int CHANGE_PREVIEW_SIZE_STATE_COMPLETED = 3;

    /**
     * Dialog styles: single-button final failure, retry, and link to guide.
     */
    private static final int DIALOG_SINGLE = 1;
    private static final int DIALOG_TRY_AGAIN = 2;
    private static final int DIALOG_TO_LINK = 3;

    private boolean resizeEnable = false;

    private boolean delayFrameEnable = false;

    private int delayFrameSize = 5;

    /**
     * Changed frames counted by the size checker; reset at each attempt's start.
     */
    private int delayFrameCount = 0;

    private boolean faceExposureEnable = false;

    private int sceneConfig = 1;

    private int hookTime = 2;

    private volatile boolean isDownGrade = false;

    /**
     * True until the first onResume, which starts detection without showing a dialog.
     */
    private AtomicBoolean isFirstInPage = new AtomicBoolean(true);

    private AtomicBoolean isActForeground = new AtomicBoolean(true);

    /**
     * Set once any warning is raised. The UI request step skips the server request when this is
     * set and the activity is in the background.
     */
    private AtomicBoolean isShowWarn = new AtomicBoolean(false);

    private volatile byte[] mPreviewData = null;

    private PolicyConfigForServer policyConfigForServer = new PolicyConfigForServer();

    private IdentitySdkParams mIdentitySdkParams = new IdentitySdkParams();

    private int mServerCode;

    //默认是正常的活体动作检测
    private int mCurrentActionType = FsEngine.ACTION_TYPE_NONE;

    /**
     * 后台返回的可重试的总次数 [defaultValue = 1]
     */
    private int retryCount_total_last = 1;

    /**
     * 当前重试的次数点
     */
    private int retryCount_point = 1;

    private AtomicBoolean isGotoFAQWebViewAct = new AtomicBoolean(false);

    private BrightnessTools brightnessTools;

    //绘图变量
    private FsCameraTextureView cameraTextureView;

    private LinearLayout textureViewParent; //绘图容器
    private ConstraintLayout fullMainBgLayout;
    private RelativeLayout lay_loading;
    private RelativeLayout faceAnimationLottieLayout;

    private CircleProgress mCircleProgress;
    private TextView actionTextView;
    private TextView colorful_step_hint_text;

    private TextView txtId_countDownTime;// 验证倒计时
    private ImageView cancelButton;// 取消验证按钮
    private TextView mBottomManufacturerTextView;
    private TextView mFaqTextView;
    private TextView mTitleTextView;
    private ImageView mPreviewCoverIv;
    private VerityFaceDialog warnDialog;

    private LottieAnimationView faceAnimationView;

    private final int DETECT_LOADER_CODE = 17;

    private final int STOP_DETECT_FOR_SUCCESS = 0;

    private final int STOP_DETECT_FOR_TIMEOUT = 1;

    /**
     * Gate for the worker: when false, queued DETECT_FACE frames are dropped without reaching the
     * engine.
     */
    private AtomicBoolean isDetectOpenFrame = new AtomicBoolean(false);

    /**
     * Ensures success or timeout is handled only once per attempt; the first of the two wins the
     * compareAndSet.
     */
    private AtomicBoolean isDetectTimerOpen = new AtomicBoolean(false);

    /**
     * Makes the first preview frame of an attempt configure and resume the engine instead of being
     * detected.
     */
    private AtomicBoolean isDetectOpenResume = new AtomicBoolean(false);

    private AtomicBoolean isVerifySuccessCallback = new AtomicBoolean(false);

    /**
     * Switches tips from the silent mapping to the per-action mapping after the first action
     * change.
     */
    private AtomicBoolean isCallbackActChange = new AtomicBoolean(false);

    /**
     * True during the colour-flash phase; while set, onFaceDetectCallBack ignores all but
     * face-discontinue callbacks.
     */
    private AtomicBoolean performColorfulAndProcessing = new AtomicBoolean(false);

    private AtomicInteger changePreviewSizeState = new AtomicInteger(CHANGE_PREVIEW_SIZE_STATE_INITIAL);

    private AtomicInteger changeExposureState = new AtomicInteger(CHANGE_EXPOSURE_STATE_INITIAL);

    private final int PERFORM_RESUME = 1;

    private final int PERFORM_TIMEOUT = 2;

    private final int PERFORM_DISCONTINUE = 3;

    private final int PERFORM_RESPONSE_ERROR = 4;

    private final int PERFORM_RESPONSE_SUCCESS = 5;

    private final int UIHANDLER_DETECT_SUCCESS = 16;

    private final int UIHANDLER_DETECT_DISCONTINUE = 17;

    private final int UIHANDLER_REQ_VERIFY = 18;

    private final int UIHANDLER_VERIFY_FINISH = 19;

    private final int UIHANDLER_DETECT_ACTION_CHANGE = 20;

    private final int UIHANDLER_DETECT_TIPS_TEXT = 21;

    private final int UIHANDLER_CHANGEPREVIEW_COMPLETE = 22;

    private final int UIHANDLER_CHANGEPREVIEW_RESUME = 23;

    private final int UIHANDLER_CHANGEPREVIEW_EXCEPTION = 24;

    private final int UIHANDLER_BG_COLORFUL_PERFORM = 25;

    private final int UIHANDLER_BG_COLORFUL_FINISH = 32;

    private final int UIHANDLER_CHANGEEXPOSURE_COMPLETE = 48;

    private Handler uiHandler = null;

    /**
     * Index into face_action_rules for the current attempt; each counted retry advances it up to
     * the last rule.
     */
    private int faceActionsRulesPosition = 0;  //点击再试一次，增加活体检测

    private FaceConfigHelper mFaceConfigHelper;

    /**
     * Message codes for the detect worker: a frame to detect, switch concatenation on, a frame
     * during exposure change, and switch concatenation off.
     */
    private final int DETECT_FACE = 1;

    private final int CHANGE_EXPOSURE_ON = 101;

    private final int CHANGE_EXPOSURE_PROCESSING = 102;

    private final int CHANGE_EXPOSURE_OFF = 103;

    private HandlerThread detectFaceThread = null;

    private Handler detectFaceHandler = null;

    /**
     * Sequence number for thumbnail uploads, reset to 0 when uploads stop, so each run's first
     * upload is 1.
     */
    private AtomicInteger imageCountRequest = new AtomicInteger(0);

    private HandlerThread checkPreviewThread = null;

    private Handler checkPreviewHandler = null;

    /**
     * Runs on the main looper and turns posted steps into UI changes and flow transitions. Engine,
     * timer and worker threads therefore never touch views directly.
     */
    private class UIHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UIHANDLER_BG_COLORFUL_PERFORM:
                    // Setting this flag before the animation makes the engine's late callbacks be
                    // ignored. The colour timer starts only when the animation ends, with the list
                    // size as its colour count.
                    performColorfulAndProcessing.set(true);
                    colorful_step_hint_text.setVisibility(View.VISIBLE);
                    colorful_step_hint_text.setText(R.string.identify_colorful_soon);
                    actionTextView.setVisibility(View.INVISIBLE);
                    txtId_countDownTime.setVisibility(View.INVISIBLE);
                    mCircleProgress.reset();
                    verityFaceNormalAnim.faceColorFulAnimation(faceAnimationView, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            countDownTimerColorfulStart(mColorfulList.size());
                        }
                    });
                    break;
                case UIHANDLER_BG_COLORFUL_FINISH:
                    // After the colour phase, the cover freezes the last preview frame. The flow
                    // then continues with resize, exposure change or the request, in the same
                    // order as the non-colour success path.
                    showCover();
                    if (resizeEnable) {
                        performChangePreviewSize();
                    } else if (faceExposureEnable) {
                        performChangeExposure();
                    } else {
                        performTaskUIHandler(UIHANDLER_REQ_VERIFY, 0, null);
                    }
                    break;
                case UIHANDLER_DETECT_SUCCESS:
                    // The flag check in performOnStopDetected keeps a success that arrives after a
                    // timeout from being handled.
                    performOnStopDetected(STOP_DETECT_FOR_SUCCESS);
                    mCircleProgress.setValue(mCircleProgress.getMaxValue());
                    break;
                case UIHANDLER_DETECT_DISCONTINUE:
                    if (faceAnimationView != null) {
                        faceAnimationView.cancelAnimation();
                    }
                    // A face leaving the frame tears down the capture: frames, uploads, both
                    // timers and stored images. A retry-or-fail warning is then shown.
                    isDetectOpenFrame.set(false);
                    cancelUpReport();
                    countDownTimerDetectCancel();
                    performColorfulAndProcessing.set(false);
                    cancelCountDownColorfulTimer();
                    IntentMemoryData.clearVerityFaceImgs();
                    IntentMemoryData.clearFaceActivityImgs();
                    showWarn(getDialogStyleForRetryCount(), PERFORM_DISCONTINUE, "人脸出框，请重试");
                    break;
                case UIHANDLER_REQ_VERIFY:
                    // Scene 2 finishes with success right after capture, without starting the
                    // upload service or the server request.
                    if (sceneConfig == 2) {
                        veritySuccessFinish();
                        break;
                    }
                    // In the background after a warning, the request is skipped; the following
                    // onResume shows the retry prompt.
                    if (!isActForeground.get() && isShowWarn.get()) {
                        return false;
                    }
                    faceAnimationViewIsShow(false);
                    // The loading view stays up until checkVerifyResponse hides it when the loader
                    // returns.
                    lay_loading.setVisibility(View.VISIBLE);
                    aysImgActionsUpPort();
                    requestIdentityVerify();
                    break;
                case UIHANDLER_VERIFY_FINISH:
                    isVerifySuccessCallback.set(true);
                    break;
                case UIHANDLER_DETECT_ACTION_CHANGE:
                    detectActionChangeUI(mCurrentActionType);
                    break;
                case UIHANDLER_DETECT_TIPS_TEXT:
                    if (msg.obj != null) {
                        String show_tips_text = msg.obj.toString();
                        if (!TextUtils.isEmpty(show_tips_text)) {
                            actionTextView.setText(show_tips_text);
                        }
                        Log.e("isCallbackActChange", "设置：" + show_tips_text);
                    }
                    break;
                case UIHANDLER_CHANGEEXPOSURE_COMPLETE:
                    // Exposure completion is the last capture step: the camera size and exposure
                    // are restored, then the request is sent.
                    if (resizeEnable) {
                        resumePreviewSize();
                    }
                    resumeExposure();
                    performTaskUIHandler(UIHANDLER_REQ_VERIFY, 0, null);
                    break;
                case UIHANDLER_CHANGEPREVIEW_RESUME:
                    hideCover();
                    break;
                case UIHANDLER_CHANGEPREVIEW_COMPLETE:
                    // After a resize, an exposure change follows when enabled. Otherwise the
                    // preview size is restored and the request is sent right away.
                    if (faceExposureEnable) {
                        performChangeExposure();
                    } else {
                        resumePreviewSize();
                        performTaskUIHandler(UIHANDLER_REQ_VERIFY, 0, null);
                    }
                    break;
            }
            // Returning false lets the Handler run its own handleMessage as well, which by default
            // does nothing.
            return false;
        }
    }

    /**
     * The handler is created lazily, so posting after destroyUIHandler builds a new one on the
     * main looper.
     */
    private synchronized void createUIHandler() {
        if (uiHandler == null) {
            uiHandler = new Handler(getMainLooper(), new UIHandlerCallback());
        }
    }

    private synchronized void destroyUIHandler() {
        // Removing all callbacks and messages drops steps still pending from the stopped attempt.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    /**
     * Synchronized with create and destroy so a post from a worker thread cannot race the handler
     * being cleared.
     */
    private synchronized void performTaskUIHandler(int what, long delayMillis, Object objStr) {
        createUIHandler();
        Message msg = uiHandler.obtainMessage();
        msg.what = what;
        msg.obj = objStr;
        uiHandler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Turns the rule's action strings into engine action ids. It returns null when the rule list
     * is missing, the index is out of range, or the rule has no actions.
     */
    private int[] changeFaceDetectActions(int faceActionIndex) {
        int[] faceDetectActions = null;
        try {
            List<String> face_actions = policyConfigForServer.faceSdk.config.face_action_rules
                    .get(faceActionIndex).face_actions;
            if (face_actions != null && face_actions.size() > 0) {
                faceDetectActions = new int[face_actions.size()];
                for (int i = 0; i < face_actions.size(); i++) {
                    faceDetectActions[i] = Integer.parseInt(face_actions.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return faceDetectActions;
    }

    private void buildDetectSuccessData(List<byte[]> imageList, Bundle resultBundle) {
        try {
            // The engine's security code is kept only when the CRC flag is on.
            if (Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.imageCrcFlag)) {
                IntentMemoryData.securityCode = resultBundle.getByteArray("security_code");
            }
        } catch (Exception ignored) {

        }
        try {
            // Lists are cleared first, so a repeated success callback replaces the images and does
            // not append to them.
            IntentMemoryData.clearVerityFaceImgs();
            IntentMemoryData.clearFaceActivityImgs();
            if (imageList != null) {
                int size = imageList.size();
                for (int i = 0; i < size; i++) {
                    byte[] image = imageList.get(i);
                    // The first image is the verify image, and every later one is an action image;
                    // the last is also added to the verify list. For example, 4 images give verify
                    // [0, 3] and action [1, 2, 3], while 1 image gives verify [0] only.
                    if (i == 0) {
                        IntentMemoryData.addVerityFaceImgs(image);
                    } else {
                        IntentMemoryData.addFaceActivityImgs(image);
                        if (i == size - 1) {
                            IntentMemoryData.addVerityFaceImgs(image);
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
        mTrackerHelper.buildFsSDKFaceInfo(resultBundle);
        mTrackerHelper.buildFaceSDKFrameInfo(FsEngine.getInstance().getFaceSDKFrameInfo());
    }

    private void buildConcatSuccessData(List<byte[]> imageList, Bundle resultBundle) {
        try {
            IntentMemoryData.faceExposureSecurityCode = resultBundle.getByteArray("security_code");
        } catch (Exception ignored) {

        }
        try {
            if (imageList != null && imageList.size() > 0) {
                // Only the first concatenated image is kept, along with its security code, for the
                // exposure result.
                IntentMemoryData.faceExposureImgBytes = imageList.get(0);
            }
        } catch (Exception ignored) {

        }
    }

    private void performDetectInitAndStart() {
        // Resets all per-attempt state before frames flow again. This includes the delayed-frame
        // count, the once-only stop flag, the first-frame resume, the resize and exposure states,
        // and the current action.
        delayFrameCount = 0;
        isDetectTimerOpen.set(true);
        isDetectOpenResume.set(true);
        isDetectOpenFrame.set(true);
        // Drops frames still queued from before, so the engine does not see stale frames from a
        // stopped attempt.
        clearFaceMessages();
        isCallbackActChange.set(false);
        changePreviewSizeState.set(CHANGE_PREVIEW_SIZE_STATE_INITIAL);
        changeExposureState.set(CHANGE_EXPOSURE_STATE_INITIAL);

        mCurrentActionType = FsEngine.ACTION_TYPE_NONE;
        faceAnimationViewIsShow(true);
        verityFaceNormalAnim.faceActionAnimationChange(faceAnimationView, mCurrentActionType);

        int timeOut = 10;
        try {
            // The overall detection timeout is in seconds and defaults to 10 if missing or
            // unparseable; later action changes restart the countdown with per-action values.
            timeOut = Integer
                    .parseInt(policyConfigForServer.verificationSdk.config.sdk_face_detection_timeout);
        } catch (Exception ignored) {

        }
        countDownTimerDetectStart(timeOut);
        try {
            openUpReport(policyConfigForServer.verificationSdk.config.sdk_verification_report_enable);
        } catch (Exception e) {

        }
    }

    private void performOnStopDetected(int stopAction) {
        // Only the first stop per attempt proceeds, whether it comes from success or from the
        // timeout timer.
        if (isDetectTimerOpen.compareAndSet(true, false)) {
            if (stopAction == STOP_DETECT_FOR_SUCCESS) {
                countDownTimerDetectCancel();
                boolean colorfulConfig = false;
                try {
                    colorfulConfig = Boolean
                            .parseBoolean(policyConfigForServer.verificationSdk.config.facedazzle_flag);
                } catch (Exception e) {

                }
                if (colorfulConfig) {
                    getNextColorfulCombination();
                    // With colour flashing on, the next colour rule is loaded and the colour phase
                    // starts 300 ms later. Frames keep flowing so the colour captures have fresh
                    // preview data.
                    performTaskUIHandler(UIHANDLER_BG_COLORFUL_PERFORM, 300, null);
                } else {
                    // Without colour flashing, frames stop at once and the cover freezes the last
                    // frame. The flow then picks resize first, then exposure change, then the
                    // server request.
                    isDetectOpenFrame.set(false);
                    showCover();
                    if (resizeEnable) {
                        performChangePreviewSize();
                    } else if (faceExposureEnable) {
                        performChangeExposure();
                    } else {
                        performTaskUIHandler(UIHANDLER_REQ_VERIFY, 0, null);
                    }
                }
            } else if (stopAction == STOP_DETECT_FOR_TIMEOUT) {
                isDetectOpenFrame.set(false);
                // A timeout discards any images already stored before offering a retry.
                IntentMemoryData.clearVerityFaceImgs();
                IntentMemoryData.clearFaceActivityImgs();
                showWarn(getDialogStyleForRetryCount(), PERFORM_TIMEOUT, "刷脸超时，请再试一次");
            }
        }
    }

    private void stopViewAnim() {
        if (faceAnimationView != null) {
            faceAnimationView.cancelAnimation();
        }
    }

    /**
     * Detection is asynchronous: the frame is queued to the worker thread and onPreviewFrame
     * returns at once.
     */
    private void detectFaceFrame(final byte[] data, final int camWidth, final int camHeight) {
        if (detectFaceHandler != null) {
            int what = DETECT_FACE;
            int exposureState = changeExposureState.get();
            if (faceExposureEnable && exposureState >= CHANGE_EXPOSURE_STATE_ON
                    && exposureState < CHANGE_EXPOSURE_STATE_COMPLETED) {
                // frames go to exposure processing while the exposure change is running
                what = CHANGE_EXPOSURE_PROCESSING;
            }
            Message message = detectFaceHandler.obtainMessage(what);
            message.arg1 = camWidth;
            message.arg2 = camHeight;
            message.obj = data;
            detectFaceHandler.sendMessage(message);
        }
    }

    private void startDetectFaceThread() {
        if (detectFaceThread == null) {
            // Named "detect"; it handles both face detection and the exposure messages in order on
            // one thread.
            detectFaceThread = new HandlerThread("detect");
        }
        detectFaceThread.start();

        if (detectFaceHandler == null) {
            detectFaceHandler = new Handler(detectFaceThread.getLooper(), new DetectFaceHandlerCallback());
        }
    }

    private void stopDetectFaceThread() {
        if (detectFaceThread != null) {
            // The looper quits first, so handler messages posted afterwards are not processed.
            detectFaceThread.quit();
            detectFaceThread = null;
        }
        if (detectFaceHandler != null) {
            detectFaceHandler.removeCallbacksAndMessages(null);
            detectFaceHandler = null;
        }
    }

    private void clearFaceMessages() {
        if (detectFaceHandler != null) {
            // Only detection frames are removed; exposure on, off and processing messages stay
            // queued.
            detectFaceHandler.removeMessages(DETECT_FACE);
        }
    }

    private void openUpReport(boolean reportUp) {
        if (reportUp) {
            // Upload interval in seconds, default 3; uploads start immediately and then repeat at
            // that interval.
            int time = 3;
            try {
                time = Integer
                        .parseInt(policyConfigForServer.verificationSdk.config.sdk_verification_report_thumbnail_interval);
            } catch (Exception e) {

            }
            cancelUpReport();
            // One-thread scheduled pool, so uploads never overlap each other.
            if (upReportPool == null) {
                upReportPool = Executors.newScheduledThreadPool(1);
            }
            upReportPool.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // Each upload sends the newest preview frame with the preview size, rotation
                    // and the next sequence number.
                    if (mPreviewData != null) {
                        ThumbnailUpReportProtocol.uploadVerifyRecord(VerityFaceNormalActivity.this, mPreviewData,
                                mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight(),
                                imageCountRequest.incrementAndGet(), mCameraProxy.getDegrees_for_pre(), false, "", mIdentitySdkParams);
                    }
                }
            }, 0, time, TimeUnit.SECONDS);
        }
    }

    private ScheduledExecutorService upReportPool;

    private void cancelUpReport() {
        if (imageCountRequest != null) {
            imageCountRequest.set(0);
        }
        if (upReportPool != null) {
            // shutdownNow stops further uploads and interrupts one in progress.
            upReportPool.shutdownNow();
            upReportPool = null;
        }
    }

    private void sendCheckPreviewFrame(byte[] data) {
        if (checkPreviewHandler != null) {
            Message msg = checkPreviewHandler.obtainMessage();
            msg.obj = data;
            checkPreviewHandler.sendMessage(msg);
        }
    }

    private void startCheckPreviewThread() {
        if (checkPreviewThread == null) {
            // Named "checkPreviewSize"; it runs only when resizing is enabled and decides when the
            // new preview size has taken effect.
            checkPreviewThread = new HandlerThread("checkPreviewSize");
        }
        checkPreviewThread.start();

        if (checkPreviewHandler == null) {
            checkPreviewHandler = new Handler(checkPreviewThread.getLooper()
                    , new CheckPreviewSizeHandlerCallback());
        }
    }

    private void stopCheckPreviewThread() {
        if (checkPreviewThread != null) {
            checkPreviewThread.quit();
            checkPreviewThread = null;
        }
        if (checkPreviewHandler != null) {
            checkPreviewHandler.removeCallbacksAndMessages(null);
            checkPreviewHandler = null;
        }
    }

    private CountDownTimer resetPreviewSizeTimer;

    private void resetPreviewSizeTimerStart(int timeOut) {
        resetPreviewSizeTimerCancel();
        if (resetPreviewSizeTimer == null) {
            // Fallback for a size change that never shows up in frames. After hookTime seconds,
            // for example 2000 ms, it forces completion from START or END.
            resetPreviewSizeTimer = new CountDownTimer(timeOut * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (!isFinishing()) {
                        // Either transition to COMPLETED wins only once against the frame checker,
                        // so exactly one of them posts the completion message for each resize.
                        if (changePreviewSizeState.compareAndSet(CHANGE_PREVIEW_SIZE_STATE_START
                                , CHANGE_PREVIEW_SIZE_STATE_COMPLETED)
                                || changePreviewSizeState.compareAndSet(CHANGE_PREVIEW_SIZE_STATE_END
                                , CHANGE_PREVIEW_SIZE_STATE_COMPLETED)) {
                            performTaskUIHandler(UIHANDLER_CHANGEPREVIEW_COMPLETE, 0, null);
                            mTrackerHelper.trackPreviewResizeTimeout(VerityFaceNormalActivity.this, "超时");
                        }
                    }
                }
            }.start();
        }
    }

    private void resetPreviewSizeTimerCancel() {
        if (resetPreviewSizeTimer != null) {
            resetPreviewSizeTimer.cancel();
            resetPreviewSizeTimer = null;
        }
    }

    private void cancelChangeExposure() {
        // Only a change still running is cancelled; the worker is told to switch concatenation
        // off. The helper is cancelled regardless of state.
        if (changeExposureState.compareAndSet(CHANGE_EXPOSURE_STATE_ON,
                CHANGE_EXPOSURE_STATE_INITIAL)) {
            if (detectFaceHandler != null) {
                Message message = detectFaceHandler.obtainMessage(CHANGE_EXPOSURE_OFF);
                detectFaceHandler.sendMessage(message);
            }
        }
        exposureChangeHelper.cancel();
    }

    private void showCover() {
        // The cover is built only once per display: the latest NV21 frame becomes a bitmap rotated
        // by the negative preview degrees.
        if (mPreviewCoverIv.getVisibility() != View.VISIBLE) {
            Bitmap bitmap = ImageUtils
                    .nv21ToBitmap(this, mPreviewData, mCameraProxy.getmPreviewWidth(),
                            mCameraProxy.getmPreviewHeight());
            bitmap = ImageUtils.rotateBitmap(bitmap, -mCameraProxy.getDegrees_for_pre());
            // If conversion or rotation yields null, the cover stays hidden and the live preview
            // shows through.
            if (bitmap != null) {
                mPreviewCoverIv.setImageBitmap(bitmap);
                mPreviewCoverIv.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideCover() {
        if (mPreviewCoverIv.getVisibility() == View.VISIBLE) {
            mPreviewCoverIv.setVisibility(View.INVISIBLE);
        }
    }

    private void faceAnimationViewIsShow(boolean isShowAnim) {

        // Showing restores the default focus hint text; hiding is skipped when either view is
        // missing.
        if (isShowAnim) {
            faceAnimationView.setVisibility(View.VISIBLE);
            actionTextView.setVisibility(View.VISIBLE);
            actionTextView.setText(R.string.identify_face_focus);
        } else {
            if (faceAnimationView != null && actionTextView != null) {
                faceAnimationView.setVisibility(View.INVISIBLE);
                actionTextView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private synchronized void trackerListClear() {
        // Resets the shared tracker data so frame records from an earlier action or attempt are
        // not reported with the next one.
        if (!TrackerFaceFrameData.faceInfoList.isEmpty()) {
            TrackerFaceFrameData.faceInfoList.clear();
        }
        TrackerFaceFrameData.frameInfo = null;
        TrackerFaceFrameData.frameInfo = new FrameInfo();
    }


    private CameraChangeHelper cameraChangeHelper;

    private ExposureChangeHelper exposureChangeHelper;

    private TipTextHelper mTipTextHelper;

    private TrackerHelper mTrackerHelper;

    private VerityFaceNormalAnim verityFaceNormalAnim;

    private FsCameraProxy mCameraProxy;

    /**
     * Runs on the detect thread; every engine frame call and the exposure concat switches happen
     * here in message order.
     */
    class DetectFaceHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == DETECT_FACE) {
                // Frames are dropped once detection is gated off, for example after success, a
                // timeout or onPause.
                if (msg.obj != null && isDetectOpenFrame.get()) {
                    Bundle frameConfig = new Bundle();
                    frameConfig.putInt("face_img_width", mCameraProxy.getmPreviewWidth());
                    frameConfig.putInt("face_img_height", mCameraProxy.getmPreviewHeight());
                    frameConfig.putBoolean("cameraFaceIsFront", true);

                    byte[] frameData = (byte[]) msg.obj;
                    if (frameData != null && frameData.length != 0) {
                        Bundle bundleParams = FsEngine.getInstance().detectFaceSDKFrame(frameData, frameConfig);

                        mTrackerHelper.buildTrackerFaceFrameDataFaceInfoList(bundleParams);
                        // After each detected frame, frames queued meanwhile are discarded, so the
                        // engine always works on the newest one and the queue does not build up.
                        clearFaceMessages();
                    }
                }
            } else if (msg.what == CHANGE_EXPOSURE_ON) { // concat on
                Log.d("EXPOSURE", "set face sdk concat control ON");
                // Concatenation is switched on in the engine before the exposure change starts, so
                // frames taken during the change are combined.
                FsEngine.getInstance().setFaceSDKConcatControl(FsEngine.FLAG_EXPOSURE_CONCAT_ON);
                mTrackerHelper.onChangeExposureBegin(VerityFaceNormalActivity.this, policyConfigForServer);
                exposureChangeHelper.changeExposure(mCameraProxy, new ExposureChangeHelper.ExposureChangeCallback() {
                    @Override
                    public void onCompleted() {
                        if (!isFinishing()) {
                            // Completion moves ON to OFF only if nothing cancelled it meanwhile.
                            // Frames keep going to exposure processing until the concat-done
                            // callback moves the state to COMPLETED.
                            if (changeExposureState.compareAndSet(CHANGE_EXPOSURE_STATE_ON,
                                    CHANGE_EXPOSURE_STATE_OFF)) {
                                if (detectFaceHandler != null) {
                                    Message message = detectFaceHandler.obtainMessage(CHANGE_EXPOSURE_OFF);
                                    detectFaceHandler.sendMessage(message);
                                }
                            }
                        }
                    }
                });
            } else if (msg.what == CHANGE_EXPOSURE_OFF) { // concat off
                Log.d("EXPOSURE", "set face sdk concat control OFF");
                FsEngine.getInstance().setFaceSDKConcatControl(FsEngine.FLAG_EXPOSURE_CONCAT_OFF);
            } else if (msg.what == CHANGE_EXPOSURE_PROCESSING) {
                Log.d("EXPOSURE", "detect face sdk frame for exposure");
                int exposureState = changeExposureState.get();
                // Exposure frames are processed in any state from ON upward, using the camera's
                // own frame dimensions passed in arg1 and arg2.
                if (msg.obj != null && exposureState >= CHANGE_EXPOSURE_STATE_ON) {
                    Log.d("EXPOSURE", String.format("face image width=%d, height=%d", msg.arg1, msg.arg2));
                    Bundle frameConfig = new Bundle();
                    frameConfig.putInt("face_img_width", msg.arg1);
                    frameConfig.putInt("face_img_height", msg.arg2);
                    frameConfig.putBoolean("cameraFaceIsFront", true);
                    byte[] frameData = (byte[]) msg.obj;
                    if (frameData != null && frameData.length != 0) {
                        FsEngine.getInstance().detectFaceSDKFrame(frameData, frameConfig);
                    }
                }
            }
            return false;
        }
    }

    /**
     * Runs on the checkPreviewSize thread and decides from frame content when the new size is in
     * effect.
     */
    class CheckPreviewSizeHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.obj != null) {
                byte[] data = (byte[]) msg.obj;
                if (data.length > 0) {
                    boolean isChanged = cameraChangeHelper.checkSizeChange(data);
                    // With delayed frames on, action waits for the delayFrameSize-th changed
                    // frame; for example, with size 5 the fifth changed frame acts. Because the
                    // test is ==, once the count passes that value no later frame can trigger it.
                    if (isChanged && (!delayFrameEnable || ++delayFrameCount == delayFrameSize)) {
                        // Completion is accepted only from END, after the size-change call has
                        // returned; the compareAndSet also keeps the fallback timer from
                        // completing a second time.
                        if (changePreviewSizeState.compareAndSet(CHANGE_PREVIEW_SIZE_STATE_END,
                                CHANGE_PREVIEW_SIZE_STATE_COMPLETED)) {
                            IntentMemoryData.resizeImg = null;
                            // The first frame at the new size is saved as the resize image, after
                            // the old one is cleared, before the UI is told to continue.
                            boolean isSave = cameraChangeHelper.saveReSizeImg(data,
                                    mCameraProxy.getDegrees_for_pre());
                            Log.e("saveReSizeImg", " saveReSizeImg  is : " + "saveReSizeImg _  " + isSave);
                            performTaskUIHandler(UIHANDLER_CHANGEPREVIEW_COMPLETE, 0, null);
                        }
                    }
                }
            }
            return false;
        }
    }
}
