/*
 * Runs one face-liveness check inside a dialog-styled screen and reports the outcome through
 * VerityFaceEngine.callbackFinishSDK before finishing. Camera frames go from onPreviewFrame to a
 * "detect" HandlerThread that feeds FsEngine. Engine results come back through
 * onFaceDetectCallBack and are posted to a main-looper handler, which drives the timers, tip text
 * and dialogs. After a successful detection an optional preview-resize step and an optional
 * exposure step run in that order, then a Loader sends the verify request and checkVerifyResponse
 * picks success, retry or failure. AtomicBoolean and AtomicInteger fields carry the state these
 * threads share, and performDetectInitAndStart resets them for each attempt.
 */
package com.selroza.risk.identity.face.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.fenrelin.fcsdk.FsEngine;
import com.fenrelin.fcsdk.FsEngineCallback;
import com.fenrelin.fcsdk.camera.FsCameraProxy;
import com.fenrelin.fcsdk.camera.FsCameraTextureView;
import com.selroza.risk.identity.face.R;
import com.selroza.risk.identity.face.VerityFaceEngine;
import com.selroza.risk.identity.face.bean.IdentityResultIn;
import com.selroza.risk.identity.face.bean.IdentitySdkParams;
import com.selroza.risk.identity.face.bean.IntentMemoryData;
import com.selroza.risk.identity.face.bean.PolicyConfigForServer;
import com.selroza.risk.identity.face.biz.CameraChangeHelper;
import com.selroza.risk.identity.face.biz.ExposureChangeHelper;
import com.selroza.risk.identity.face.biz.FaceConfigHelper;
import com.selroza.risk.identity.face.biz.TipTextHelper;
import com.selroza.risk.identity.face.biz.TrackerFaceDialogHelper;
import com.selroza.risk.identity.face.biz.VerityFaceDialogAnim;
import com.selroza.risk.identity.face.constants.VerifyFaceContants;
import com.selroza.risk.identity.face.loader.RequestVerifyLoader;
import com.selroza.risk.identity.face.protocol.ThumbnailUpReportProtocol;
import com.selroza.risk.identity.face.utils.BrightnessTools;
import com.selroza.risk.identity.face.utils.ImageUtils;
import com.selroza.risk.identity.face.utils.OMPAffinityOperator;
import com.selroza.risk.identity.face.view.VerityFaceDialog;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as both the camera's preview callback and the face engine's callback, so its methods run on
 * more than one thread; the atomics, the volatile frame field and the message handlers hand work
 * between them.
 */
@SuppressWarnings("deprecation")
public class VerityFaceDialogActivity extends FragmentActivity implements FsEngineCallback, Camera.PreviewCallback {

	/**
	 * Button layouts for showDialogForType: DIALOG_SINGLE leads only to verityFail,
	 * DIALOG_TRY_AGAIN offers a retry, and DIALOG_TO_LINK opens the guide link page.
	 */
	private static final int DIALOG_SINGLE = 1;
	private static final int DIALOG_TRY_AGAIN = 2;
	private static final int DIALOG_TO_LINK = 3;

	/**
	 * Reasons passed to performOnStopDetected; isDetectOpenFrame lets only the first one per
	 * attempt take effect.
	 */
	private final int STOP_DETECT_FOR_SUCCESS = 0;
	private final int STOP_DETECT_FOR_TIMEOUT = 1;
	private final int STOP_DETECT_FOR_ACT_PAUSE = 2;
	private final int STOP_DETECT_FOR_ACT_DISCONTINUE = 3;

	/**
	 * Cleared by the first onResume, so later resumes take the "came back" path instead of
	 * starting detection again.
	 */
	private AtomicBoolean isFirstInPage = new AtomicBoolean(true);
	private AtomicBoolean isActForeground = new AtomicBoolean(true);
	/**
	 * True while the current attempt accepts frames; performOnStopDetected clears it, and the
	 * detect thread drops DETECT_FACE frames while it is false.
	 */
	private AtomicBoolean isDetectOpenFrame = new AtomicBoolean(false);
	/**
	 * One-shot flag: the next preview frame reconfigures and resumes the engine instead of being
	 * detected.
	 */
	private AtomicBoolean isDetectOpenResume = new AtomicBoolean(false);
	/**
	 * Set just before the success finish, so a following onResume clears it instead of showing the
	 * retry dialog.
	 */
	private AtomicBoolean isVerifySuccessCallback = new AtomicBoolean(false);
	/**
	 * True from the moment a verify request is sent until showWarn consumes its response; a late
	 * or duplicate response then shows nothing.
	 */
	private AtomicBoolean isReqNetVerifyProcess = new AtomicBoolean(false);
	/**
	 * False during the silent phase of an attempt; the first ACTION_CHANGE callback flips it,
	 * which also changes how tip text is chosen.
	 */
	private AtomicBoolean isCallbackActChange = new AtomicBoolean(false);

	/**
	 * Preview-resize progress: INITIAL, then START while the size change is applied, END once it
	 * was issued, and COMPLETED when a resized frame was seen or the hook timer ran out.
	 */
	private final int CHANGE_PREVIEW_SIZE_STATE_INITIAL = 0;
	private final int CHANGE_PREVIEW_SIZE_STATE_START = 1;
	private final int CHANGE_PREVIEW_SIZE_STATE_END = 2;
	private final int CHANGE_PREVIEW_SIZE_STATE_COMPLETED = 3;
	private AtomicInteger changePreviewSizeState = new AtomicInteger(CHANGE_PREVIEW_SIZE_STATE_INITIAL);

	/**
	 * Exposure progress: ON while the helper changes exposure, OFF once it reports completion,
	 * COMPLETED when the engine delivered the concatenated result.
	 */
	private final int CHANGE_EXPOSURE_STATE_INITIAL = 0;
	private final int CHANGE_EXPOSURE_STATE_ON = 1;
	private final int CHANGE_EXPOSURE_STATE_OFF = 2;
	private final int CHANGE_EXPOSURE_STATE_COMPLETED = 3;
	private AtomicInteger changeExposureState = new AtomicInteger(CHANGE_EXPOSURE_STATE_INITIAL);

	/**
	 * Filled by checkVerifyResponse and passed as the message of verityFail.
	 */
	private String serverErrorMsg = "";
	private final String serverCode_Key = "serverCode";
	private final int LOADER_ID_CODE = 100001;
	private IdentitySdkParams mIdentitySdkParams;
	private PolicyConfigForServer policyConfigForServer;

	private FsCameraProxy mCameraProxy;
	private FsCameraTextureView fsCameraTextureView;
	private TextView detect_tips_txtId;
	private TextView detect_step_txtId;
	private LinearLayout textureViewParent;
	private ImageView img_btn_close;
	private ImageView imgId_anim_check;
	private ConstraintLayout faceCheck_non_full_screen;
	private ConstraintLayout faceCheck_Layout;

	private VerityFaceDialogAnim loadingAnimUtils;
	private FaceConfigHelper mFaceConfigHelper;
	private TipTextHelper mTipTextHelper;
	private TrackerFaceDialogHelper mTrackerHelper;
	private ImageView loading_cover_bg;
	private ImageView mPreviewCoverIv;
	/**
	 * Latest preview frame, written on the camera callback and read by the thumbnail upload task
	 * and by showCover.
	 */
	private volatile byte[] mPreviewData = null;

	private CountDownTimer mDetectFrameTimer;
	private int mCurrentActionType = FsEngine.ACTION_TYPE_NONE;
	/**
	 * Retries still allowed. It comes from config (default 1) and performDetectTryAgain lowers it
	 * by one.
	 */
	private int retryCount_total_last = 1;
	/**
	 * 1-based number of the current attempt, sent with tracking events.
	 */
	private int retryCount_point = 1;
	private int mServerCode;

	/**
	 * Timeout in seconds for the silent phase, replaced by each action's own timeout on action
	 * changes; 10 when config cannot be parsed.
	 */
	private int sdk_face_detection_timeout = 10;
	/**
	 * Seconds before the close button appears without user input.
	 */
	private int nosense_timeout = 3;
	private VerityFaceDialog warnDialog;

	private boolean resizeEnable = false;
	private boolean delayFrameEnable = false;
	/**
	 * With delayFrameEnable, the resize is accepted only on the delayFrameSize-th frame that
	 * checkSizeChange reports as resized; delayFrameCount counts those frames per attempt.
	 */
	private int delayFrameSize = 5;
	private int delayFrameCount = 0;
	private boolean faceExposureEnable = false;
	private ExposureChangeHelper exposureChangeHelper;
	private CameraChangeHelper cameraChangeHelper;
	private CountDownTimer resetPreviewSizeTimer;
	private int sceneConfig = 1;
	/**
	 * Seconds the resize step may take before resetPreviewSizeTimer forces it to complete.
	 */
	private int hookTime = 2;

	private BrightnessTools brightnessTools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vf_activity_face_nonfull_screen_check);
		mFaceConfigHelper = new FaceConfigHelper();
		mTipTextHelper = new TipTextHelper();
		cameraChangeHelper = new CameraChangeHelper();
		loadingAnimUtils = new VerityFaceDialogAnim();
		brightnessTools = new BrightnessTools();
		IntentMemoryData.initMemory();

		// Each config value below is read in its own try block, so a null policy, a missing field
		// or an unparsable value falls back to that value's default without affecting the others;
		// e.g. a retry count of "x" gives 1.
		policyConfigForServer = (PolicyConfigForServer) getIntent().getSerializableExtra("PolicyConfigForServer");
		mIdentitySdkParams = (IdentitySdkParams) getIntent().getSerializableExtra("IdentitySdkParams");
		mTrackerHelper = new TrackerFaceDialogHelper(mIdentitySdkParams);
		mTrackerHelper.trackEnter(this, policyConfigForServer);
		try {
			retryCount_total_last = Integer.parseInt(policyConfigForServer.verificationSdk.config.sdk_verification_retry_count);
		} catch (Exception e) {
			retryCount_total_last = 1;
		}
		// On failure resizeEnable keeps its initial false.
		try {
			resizeEnable = Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.resolutionImageFlag);
		} catch (Exception e) {
		}
		try {
			// When the openmp flag is set, thread affinity is disabled here and reset again in
			// onDestroy.
			if (Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.openmp_flag)) {
				OMPAffinityOperator.performSetDisableAffinity();
			}
		} catch (Exception e) {
		}
		try {
			nosense_timeout = Integer.parseInt(policyConfigForServer.verificationSdk.config.nosense_timeout);
		} catch (Exception e) {
			nosense_timeout = 3;
		}
		try {
			delayFrameEnable = Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.delay_frame_flag);
		} catch (Exception e) {
			delayFrameEnable = false;
		}
		try {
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
			sceneConfig = Integer.parseInt(policyConfigForServer.verificationSdk.config.scene_config);
		} catch (Exception e) {
			sceneConfig = 1;
		}
		try {
			hookTime = Integer.parseInt(policyConfigForServer.verificationSdk.config.hook_time);
		} catch (Exception e) {
			hookTime = 2;
		}

		// Views must exist before initView's delayed close-button task and before the engine can
		// call back with tip text.
		initView();

		// The callback is registered before the model loads, so every later engine event reaches
		// this activity.
		FsEngine.getInstance().setFaceSDKCallback(this);
		boolean initFaceSDKModelIsOK = FsEngine.getInstance().initFaceSDKModel(this);
		// A failed model load reports code 8 and finishes; the rest of onCreate still runs before
		// the activity goes away.
		if (!initFaceSDKModelIsOK) {
			veritySoInitFail();
		}
		// The detect thread is started here, before onResume, so detectFaceHandler exists when the
		// first frames arrive.
		startDetectFaceThread();
		if (resizeEnable) {
			startCheckPreviewThread();
		}
	}

	/**
	 * Builds the camera view in code; it is attached in onResume and detached in onPause, and its
	 * camera proxy is kept for sizes, rotation and release.
	 */
	private void initView() {
		textureViewParent = findViewById(R.id.preview_parent);
		img_btn_close = findViewById(R.id.img_btn_close);
		fsCameraTextureView = new FsCameraTextureView(this);
		LinearLayout.LayoutParams nonFull = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		fsCameraTextureView.setLayoutParams(nonFull);
		mCameraProxy = fsCameraTextureView.getCameraProxy();


		detect_tips_txtId = findViewById(R.id.detect_tips_txtId);
		detect_step_txtId = findViewById(R.id.detect_step_txtId);

		mPreviewCoverIv = findViewById(R.id.previewview_cover_iv);
		loading_cover_bg = findViewById(R.id.loading_cover_bg);
		imgId_anim_check = findViewById(R.id.imgId_anim_check);

		faceCheck_non_full_screen = findViewById(R.id.faceCheck_non_full_screen);
		faceCheck_Layout = findViewById(R.id.faceCheck_Layout);

		img_btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verityUserCancel();
				mTrackerHelper.trackClickExitButton(VerityFaceDialogActivity.this, retryCount_point, policyConfigForServer);
			}
		});
		// A tap anywhere on the preview area shows the close button before the silent timeout
		// does.
		faceCheck_non_full_screen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img_btn_close.setVisibility(View.VISIBLE);
			}
		});

		// Frames are delivered to onPreviewFrame, which is the only entry point into detection.
		mCameraProxy.setPreviewCallback(this);

		// Show the close button after the silent timeout unless a warning dialog is up
		img_btn_close.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (warnDialog != null) {
					if (warnDialog.isShowing()) {
						return;
					}
				}
				img_btn_close.setVisibility(View.VISIBLE);

			}
		}, 1000 * nosense_timeout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActForeground.set(true);
		// The camera view goes back into the layout on every resume, matching its removal in
		// onPause.
		textureViewParent.addView(fsCameraTextureView);
		// Only the first resume starts detection directly; later resumes show the retry dialog
		// unless a success finish is already under way.
		if (isFirstInPage.compareAndSet(true, false)) {
			performDetectInitAndStart();
		} else {
			if (isVerifySuccessCallback.get()) {
				isVerifySuccessCallback.set(false);
			} else {
				showWarn(getDialogStyleForRetryCount(), PERFORM_RESUME, "\u5237\u8138\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
			}
			// Any request cut off by onPause (whose loader was destroyed) is forgotten so a new
			// one can be sent.
			isReqNetVerifyProcess.set(false);
		}
		// The result of setting the screen brightness is recorded in the params as the inverse
		// flag.
		boolean setResult = brightnessTools.setOpenBackgroundLight(this);
		mIdentitySdkParams.setNolight(!setResult);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared before performOnStopDetected below, so the ACT_PAUSE stop's showWarn returns at
		// once; the dialog is shown instead by onResume when the user comes back.
		isActForeground.set(false);
		textureViewParent.removeView(fsCameraTextureView);
		mTrackerHelper.trackerListClear();
		// Camera size and exposure are restored while the camera is still held, before detection
		// stops.
		if (resizeEnable) {
			resumePreviewSize();
		}
		if (faceExposureEnable) {
			resumeExposure();
		}
		// Pending UI messages such as a queued verify request or finish are dropped here.
		destroyUIHandler();
		// Destroying the loader discards an in-flight verify response.
		destroyIdentityVerify();
		performOnStopDetected(STOP_DETECT_FOR_ACT_PAUSE);
		brightnessTools.resetOldScreenBright(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		verityUserCancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The worker threads and queued messages are stopped before the camera and engine are
		// released, so queued frames are dropped first.
		destroyUIHandler();
		stopDetectFaceThread();
		stopCheckPreviewThread();
		mCameraProxy.releaseCamera();
		FsEngine.getInstance().release();
		IntentMemoryData.clearMemory();
		try {
			if (Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.openmp_flag)) {
				OMPAffinityOperator.performUnsetAffinity();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onFaceSdkInitResult(int result, String message) {
	}

	@Override
	public void onFaceDetectCallBack(List<Bitmap> typeHeadImgs, List<byte[]> byteHeadImgs, Bundle infoBundle, int action, int callbackType) {
		// SUCCESS stores the images and hands over to the UI thread; ACTION_CHANGE closes the
		// previous phase in tracking and starts the next one; CONCAT_DONE finishes the exposure
		// step; FACE_DISCONTINUE ends the attempt.
		if (callbackType == FsEngine.CALLBACK_TYPE_SUCCESS) {
			buildDetectSuccessData(byteHeadImgs, infoBundle);
			mTrackerHelper.buildFaceInfoFrameSuccess(infoBundle);
			mTrackerHelper.trackerGetFaceSDKFrameInfo();
			mTrackerHelper.trackActionEnd(VerityFaceDialogActivity.this, mCurrentActionType, policyConfigForServer);
			performTaskUIHandler(UIHANDLER_DETECT_SUCCESS, 0, null);
		} else if (callbackType == FsEngine.CALLBACK_TYPE_ACTION_CHANGE) {
			// The first action change ends the silent phase; each later one ends the previous
			// action.
			if (isCallbackActChange.compareAndSet(false, true)) {
				mTrackerHelper.trackSilenceEnd(this, policyConfigForServer);
			} else {
				mTrackerHelper.trackActionEnd(VerityFaceDialogActivity.this, mCurrentActionType, policyConfigForServer);
			}
			mTrackerHelper.trackActionBegin(VerityFaceDialogActivity.this, action, policyConfigForServer);
			mCurrentActionType = action;
			performTaskUIHandler(UIHANDLER_DETECT_ACTION_CHANGE, 0, null);
		} else if (callbackType == FsEngine.CALLBACK_TYPE_CONCAT_DONE) {
            Log.d("EXPOSURE", "concat done!");
			// Only a concat result that arrives after the exposure helper finished (state OFF) is
			// accepted, and only once, because the state moves to COMPLETED.
			if (changeExposureState.compareAndSet(CHANGE_EXPOSURE_STATE_OFF, CHANGE_EXPOSURE_STATE_COMPLETED)) {
				buildConcatSuccessData(byteHeadImgs, infoBundle);
				performTaskUIHandler(UIHANDLER_CHANGEEXPOSURE_COMPLETE, 0, null);
                int width = infoBundle.getInt("img_width", 0);
                int height = infoBundle.getInt("img_height", 0);
                // Tracked as text such as "{640, 480}"; missing keys give "{0, 0}".
                String previewSize = String.format("{%d, %d}", width, height);
                mTrackerHelper.onChangeExposureEnd(this, previewSize,
                        exposureChangeHelper.getExposureRule(),
                        exposureChangeHelper.getExposureCompensationValues(),
                        policyConfigForServer);
			}
		} else if (callbackType == FsEngine.CALLBACK_TYPE_FACE_DISCONTINUE) {
			performTaskUIHandler(UIHANDLER_DETECT_DISCONTINUE, 0, null);
		}

		// Before the first action change, any callback type may carry a silent-phase tip;
		// afterwards only a pose-right callback does, and it shows the current action's tip.
		if (isCallbackActChange.get()) {
			if (callbackType == FsEngine.CALLBACK_TYPE_FACE_POSE_RIGHT) {
				String tipText = mTipTextHelper.getTipTextByActionType(mCurrentActionType);
				if (!TextUtils.isEmpty(tipText)) {
					performTaskUIHandler(UIHANDLER_DETECT_TIPS_TEXT, 0, tipText);
				}
			}
		} else {
			String silenceText = mTipTextHelper.getSilentTipTextByCallbackType(callbackType);
			if (!TextUtils.isEmpty(silenceText)) {
				performTaskUIHandler(UIHANDLER_DETECT_TIPS_TEXT, 0, silenceText);
			}
		}
	}

	@Override
	public void onPreviewFrame(byte[] bytes, Camera camera) {
		// Kept for the thumbnail task and the frozen cover image even when the frame is not
		// detected.
		mPreviewData = bytes;
		// The first frame of an attempt only pushes the current rule's actions, the rotation and
		// the server config to the engine and resumes it; that frame itself is not detected.
		if (isDetectOpenResume.compareAndSet(true, false)) {
			int[] actions = changeFaceDetectActions(faceActionsRulesPosition);
			Bundle configMap = mFaceConfigHelper.buildServerFaceConfig(policyConfigForServer, mCameraProxy.getDegrees_for_pre(), actions);
			FsEngine.getInstance().setFaceSDKConfig(configMap);
			FsEngine.getInstance().detectFaceSDKResume();
		} else {
			// Reading parameters can throw when the camera is in a bad state; the frame is then
			// logged and skipped.
			try {
				Camera.Size previewSize = camera.getParameters().getPreviewSize();
				detectFaceFrame(bytes, previewSize.width, previewSize.height);
			} catch (Exception e) {
				JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "maybe camera is in a bad state.!", e);
				return;
			}
		}
		// Frames go to the size checker only between START and COMPLETED of the resize step.
		int state = changePreviewSizeState.get();
		if (resizeEnable && state >= CHANGE_PREVIEW_SIZE_STATE_START && state < CHANGE_PREVIEW_SIZE_STATE_COMPLETED) {
			sendCheckPreviewFrame(bytes);
		}
		// The buffer is handed back to the camera for reuse.
		camera.addCallbackBuffer(bytes);
	}

	/**
	 * Runs once per attempt: the INITIAL-to-START swap blocks reentry, and END marks that the size
	 * change was issued so the checker thread may complete it.
	 */
	private void performChangePreviewSize() {
		if (changePreviewSizeState.compareAndSet(CHANGE_PREVIEW_SIZE_STATE_INITIAL, CHANGE_PREVIEW_SIZE_STATE_START)) {
			// Started first so the step completes after hookTime seconds even if no resized frame
			// is ever recognised.
			resetPreviewSizeTimerStart(hookTime);
			mTrackerHelper.trackPerformPreviewSizeChange(VerityFaceDialogActivity.this, mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight(), policyConfigForServer);
			try {
				// A failure is tracked and the state still moves on to END, leaving completion to
				// the checker or the timer.
				cameraChangeHelper.changeCameraPreviewSize(mCameraProxy.getCamera(), this, policyConfigForServer, mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight(), new CameraChangeHelper.CameraPreviewChangeInter() {
					@Override
					public void previewChangeCallback(List<Camera.Size> list, int open_preview_width, int open_preview_height, String messagejson) {
						try {
							mTrackerHelper.trackerSupportList(VerityFaceDialogActivity.this, list, messagejson, policyConfigForServer);
							mTrackerHelper.changePreviewSizeFinish(VerityFaceDialogActivity.this, mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight(), open_preview_width, open_preview_height, policyConfigForServer);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				mTrackerHelper.changePreviewSizeException(VerityFaceDialogActivity.this, mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight(), e, policyConfigForServer);
			}
			changePreviewSizeState.compareAndSet(CHANGE_PREVIEW_SIZE_STATE_START, CHANGE_PREVIEW_SIZE_STATE_END);
		}
	}

    /**
     * The INITIAL-to-ON swap makes this run once per attempt; the actual camera work happens on
     * the detect thread via CHANGE_EXPOSURE_ON.
     */
    private void performChangeExposure() {
        Log.d("EXPOSURE", "perform change exposure ...");
		if (changeExposureState.compareAndSet(CHANGE_EXPOSURE_STATE_INITIAL, CHANGE_EXPOSURE_STATE_ON)) {
            if (detectFaceHandler != null) {
                Message msg = detectFaceHandler.obtainMessage(CHANGE_EXPOSURE_ON);
                detectFaceHandler.sendMessage(msg);
            }
		}
	}

	/**
	 * Code 0 means success. Other codes set serverErrorMsg from the data's prompt, then the result
	 * message, then a fixed text. A null result is treated as an error and may still be retried.
	 */
	private void checkVerifyResponse(Bundle resBundle) {
		IdentityResultIn result = (IdentityResultIn) resBundle.getSerializable("resultDecrypt");
		if (result == null) {
			showWarn(getDialogStyleForRetryCount(), PERFORM_RESPONSE_ERROR, "\u7cfb\u7edf\u5f00\u5c0f\u5dee\uff0c\u8bf7\u91cd\u8bd5");
		} else {
			IdentityResultIn.Data data = result.getData();
			mServerCode = result.getCode();
			// The verify id is tracked only when the response has data; the success flow runs
			// either way.
			if (result.getCode() == 0) {
				if (data != null) {
					mTrackerHelper.trackPass(VerityFaceDialogActivity.this, retryCount_point, data.getVerifyId(), policyConfigForServer);
				}
				showWarn(0, PERFORM_RESPONSE_SUCCESS, "\u6210\u529f");
				mTrackerHelper.trackAllPass(VerityFaceDialogActivity.this, retryCount_point, policyConfigForServer);
			} else {
				if (data != null) {
					mTrackerHelper.trackReject(VerityFaceDialogActivity.this, retryCount_point, mServerCode, data.getVerifyId(), policyConfigForServer);
				}
				if (data != null && !TextUtils.isEmpty(data.getPromptMsg())) {
					serverErrorMsg = data.getPromptMsg();
				} else {
					if (!TextUtils.isEmpty(result.getMsg())) {
						serverErrorMsg = result.getMsg();
					} else {
						serverErrorMsg = "\u7cfb\u7edf\u5f00\u5c0f\u5dee\uff0c\u8bf7\u91cd\u8bd5";
					}
				}
				// These codes allow no retry
				if (mServerCode == 1160 || mServerCode == 1159 || mServerCode == 1183 || mServerCode == 1161 || mServerCode == 50 || mServerCode == 1187 || mServerCode == 1154 || mServerCode == 108 || mServerCode == 1186) {
					showWarn(DIALOG_SINGLE, PERFORM_RESPONSE_ERROR, serverErrorMsg);
				} else if (mServerCode == 1103) {
					showWarn(DIALOG_TO_LINK, PERFORM_RESPONSE_ERROR, serverErrorMsg);
				} else {
					showWarn(getDialogStyleForRetryCount(), PERFORM_RESPONSE_ERROR, serverErrorMsg);
				}
			}
		}
	}

	private void performDetectTryAgain() {
		faceCheck_Layout.setVisibility(View.VISIBLE);
		loading_cover_bg.setVisibility(View.INVISIBLE);
		img_btn_close.setVisibility(View.VISIBLE);
		// Example: a budget of 1 drops to 0, so the next failure offers no retry; the attempt
		// number goes from 1 to 2.
		retryCount_total_last -= 1;
		retryCount_point += 1;
		mTrackerHelper.trackTryAgain(VerityFaceDialogActivity.this, retryCount_point, policyConfigForServer);
		mTrackerHelper.trackerListClear();
		// Advances to the next action rule but stays on the last one. With 3 rules the positions
		// go 0, 1, 2, 2. Without rules (silent only) it stays at 0.
		if (policyConfigForServer.faceSdk.config.face_action_rules != null
				&& faceActionsRulesPosition < policyConfigForServer.faceSdk.config.face_action_rules.size() - 1) {
			faceActionsRulesPosition += 1;
		}
		if (resizeEnable) {
			resumePreviewSize();
		}
		if (faceExposureEnable) {
			resumeExposure();
		}
		// The frozen frame is hidden before detection restarts, so the live preview shows again.
		hideCover();
		performDetectInitAndStart();
		mIdentitySdkParams.buildLocalSessionId();
	}

	/**
	 * Restores the camera size only if the resize step got as far as START; the state is reset to
	 * INITIAL either way.
	 */
	private void resumePreviewSize() {
		if (changePreviewSizeState.get() >= CHANGE_PREVIEW_SIZE_STATE_START) {
			cameraChangeHelper.resumePreviewSize(mCameraProxy.getCamera(), this, mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight());
		}
		changePreviewSizeState.set(CHANGE_PREVIEW_SIZE_STATE_INITIAL);
	}

	/**
	 * Restores exposure if the step started. If it is still ON, the helper never reported
	 * completion, so CHANGE_EXPOSURE_OFF is sent to turn the engine's concat mode off.
	 */
	private void resumeExposure() {
		if (changeExposureState.get() >= CHANGE_EXPOSURE_STATE_ON) {
			exposureChangeHelper.resumeExposure(mCameraProxy);
		}
		if (changeExposureState.compareAndSet(CHANGE_EXPOSURE_STATE_ON, CHANGE_EXPOSURE_STATE_INITIAL)) {
			if (detectFaceHandler != null) {
				Message msg = detectFaceHandler.obtainMessage(CHANGE_EXPOSURE_OFF);
				detectFaceHandler.sendMessage(msg);
			}
		}
		exposureChangeHelper.cancel();
		changeExposureState.set(CHANGE_EXPOSURE_STATE_INITIAL);
	}

	/**
	 * Empty texts leave the current text in place, and a negative visibility leaves the step
	 * view's visibility unchanged.
	 */
	private void setTipsAndStepText(String tip_txt, String step_txt, int stepVisibility) {
		if (!TextUtils.isEmpty(tip_txt)) {
			detect_tips_txtId.setText(tip_txt);
		}
		if (!TextUtils.isEmpty(step_txt)) {
			detect_step_txtId.setText(step_txt);
		}
		if (stepVisibility >= 0) {
			detect_step_txtId.setVisibility(stepVisibility);
		}
	}

	/**
	 * Each call replaces the running timer. When it finishes, it stops the attempt with the
	 * timeout reason; action_rules is the action type, used only to pick the tracking event.
	 */
	public void countDownTimerDetectStart(int timeOut, final int action_rules) {
		countDownTimerDetectCancel();
		if (mDetectFrameTimer == null) {
			// Example: 10 seconds gives 10000 ms with a tick every second; the ticks do nothing.
			mDetectFrameTimer = new CountDownTimer(timeOut * 1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					// A timer firing after finish() has been called is ignored.
					if (!isFinishing()) {
						performOnStopDetected(STOP_DETECT_FOR_TIMEOUT);
						mTrackerHelper.trackDetectTimeout(VerityFaceDialogActivity.this, retryCount_point, policyConfigForServer);
						// ACTION_TYPE_NONE marks the silent phase for tracking.
						if (FsEngine.ACTION_TYPE_NONE == action_rules) {
							mTrackerHelper.silenceDetectTimeout(VerityFaceDialogActivity.this, retryCount_point, policyConfigForServer);
						} else {
							mTrackerHelper.trackActionFail(VerityFaceDialogActivity.this, mCurrentActionType, policyConfigForServer);
						}
					}
				}
			};
			mDetectFrameTimer.start();
		}
	}

	public void countDownTimerDetectCancel() {
		if (mDetectFrameTimer != null) {
			mDetectFrameTimer.cancel();
			mDetectFrameTimer = null;
		}
	}

	/**
	 * restartLoader drops any earlier loader with this id, so each call sends a fresh request.
	 */
	private void requestIdentityVerify() {
		getSupportLoaderManager().restartLoader(LOADER_ID_CODE, null, requestIdentityVerifyCallbacks);
	}

	private void destroyIdentityVerify() {
		getSupportLoaderManager().destroyLoader(LOADER_ID_CODE);
	}


	/**
	 * Code 8 with an empty bundle tells the caller the model failed to load.
	 */
	private void veritySoInitFail() {
		VerityFaceEngine.getInstance().callbackFinishSDK(8, "model load failed", mIdentitySdkParams.getVerifyToken(), new Bundle());
		finish();
	}

	/**
	 * Reports code 0 and passes the server code as a string under the serverCode key.
	 */
	private void veritySuccessFinish() {
		Bundle bundle = new Bundle();
		bundle.putString(serverCode_Key, mServerCode + "");
		VerityFaceEngine.getInstance().callbackFinishSDK(0, "verity Success", mIdentitySdkParams.getVerifyToken(), bundle);
		finish();
	}

	/**
	 * Tracked as a rejection with reason 3, then reported as code 3 with an empty bundle.
	 */
	private void verityUserCancel() {
		Bundle bundle = new Bundle();
		mTrackerHelper.allRejectFaceFinish(VerityFaceDialogActivity.this, retryCount_point, 3, policyConfigForServer);
		VerityFaceEngine.getInstance().callbackFinishSDK(3, "user cancel", mIdentitySdkParams.getVerifyToken(), bundle);
		finish();
	}

	/**
	 * Reports code 1 with the last server message and code, after tracking the same rejection as a
	 * cancel.
	 */
	private void verityFail() {
		Bundle bundle = new Bundle();
		bundle.putString(serverCode_Key, mServerCode + "");
		mTrackerHelper.allRejectFaceFinish(VerityFaceDialogActivity.this, retryCount_point, 3, policyConfigForServer);
		VerityFaceEngine.getInstance().callbackFinishSDK(1, serverErrorMsg, mIdentitySdkParams.getVerifyToken(), bundle);
		finish();
	}

	/**
	 * Returns without a dialog while the activity is in the background. Response steps act only if
	 * a request is in flight, and swapping that flag off makes each response handled at most once.
	 */
	private void showWarn(int dialog_type, int step_type, String msg) {
		if (!isActForeground.get()) {
			return;
		}
		switch (step_type) {
			case PERFORM_RESUME:
				showDialogForType(dialog_type, msg);
				break;
			case PERFORM_TIMEOUT:
				showDialogForType(dialog_type, msg);
				break;
			case PERFORM_DISCONTINUE:
				showDialogForType(dialog_type, msg);
				break;
			case PERFORM_RESPONSE_ERROR:
				if (isReqNetVerifyProcess.compareAndSet(true, false)) {
					showDialogForType(dialog_type, msg);
				}
				break;
			case PERFORM_RESPONSE_SUCCESS:
				// The UI handler receives VERIFY_FINISH after the delay that the success animation
				// returns.
				if (isReqNetVerifyProcess.compareAndSet(true, false)) {
					// VERIFY_FINISH waits for the success animation.
					setTipsAndStepText("\u5237\u8138\u8ba4\u8bc1\u6210\u529f", "", View.INVISIBLE);
					int delayShowOK = loadingAnimUtils.animationReqVeritySuccess(imgId_anim_check);
					performTaskUIHandler(UIHANDLER_VERIFY_FINISH, delayShowOK, null);
				}
				break;
		}
	}

	/**
	 * Example: a config of 2 gives try-again dialogs at 2 and 1 retries left and a single dialog
	 * once it reaches 0.
	 */
	private int getDialogStyleForRetryCount() {
		if (retryCount_total_last > 0) {
			return DIALOG_TRY_AGAIN;
		} else {
			JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "no retry times!");
			return DIALOG_SINGLE;
		}
	}

	/**
	 * Does nothing while a dialog is showing, so a second warning never replaces the first. A
	 * hidden dialog is reused, but its listeners are set again each time so they use this call's
	 * type.
	 */
	private void showDialogForType(final int dialog_type, final String msg) {
		if (!isFinishing()) {
			if (warnDialog == null || !warnDialog.isShowing()) {
				if (warnDialog == null) {
					warnDialog = new VerityFaceDialog(VerityFaceDialogActivity.this);
				}
				warnDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Back on the dialog counts as a user cancel, not just a dismiss.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							closeWarnDialog();
							verityUserCancel();
							return true;
						}
						return false;
					}
				});
				boolean sureKnow = false;
				String positiveText = "\u518d\u8bd5\u4e00\u6b21";
				switch (dialog_type) {
					case DIALOG_SINGLE:
						sureKnow = true;
						break;
					case DIALOG_TRY_AGAIN:
						sureKnow = false;
						break;
					case DIALOG_TO_LINK:
						sureKnow = false;
						positiveText = "\u66f4\u591a\u4fe1\u606f";
						break;
				}

				warnDialog.setMessage(msg).
						setNegtive("\u53d6\u6d88").
						setSingle(sureKnow).
						setPositive(positiveText).
						setSureKnow("\u6211\u77e5\u9053\u4e86").
						setOnClickBottomListener(new VerityFaceDialog.OnClickBottomListener() {
							@Override
							public void onPositiveClick() {
								// The link dialog stays open while the guide page is shown; every
								// other type retries and then closes the dialog.
								if (dialog_type == DIALOG_TO_LINK) {
									VerifyFAQWebActivity.intentTo(VerityFaceDialogActivity.this, policyConfigForServer.verificationSdk.config.new_guide_link);
									mTrackerHelper.trackClickMore(VerityFaceDialogActivity.this, retryCount_point, policyConfigForServer);
								} else {
									performDetectTryAgain();
									closeWarnDialog();
								}
							}

							@Override
							public void onNegtiveClick() {
								closeWarnDialog();
								verityUserCancel();
								mTrackerHelper.trackClickExitDialogue(VerityFaceDialogActivity.this, retryCount_point, policyConfigForServer);
							}

							@Override
							public void onSureKnowClick() {
								closeWarnDialog();
								verityFail();
							}
						});
				// Showing the dialog hides the face area and the close button;
				// performDetectTryAgain makes them visible again.
				if (!VerityFaceDialogActivity.this.isFinishing() && !warnDialog.isShowing()) {
					warnDialog.show();
					faceCheck_Layout.setVisibility(View.INVISIBLE);
					img_btn_close.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * The field is cleared so the next warning builds a new dialog.
	 */
	private void closeWarnDialog() {
		if (warnDialog != null) {
			warnDialog.dismiss();
			warnDialog = null;
		}
	}

	/**
	 * Main-thread handler, created lazily. It is discarded with its queue in onPause and
	 * onDestroy, and the next posted task creates it again.
	 */
	private Handler uiHandler = null;

	private synchronized void createUIHandler() {
		if (uiHandler == null) {
			uiHandler = new Handler(getMainLooper(), new UIHandlerCallback());
		}
	}

	private synchronized void destroyUIHandler() {
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler = null;
		}
	}

	/**
	 * Used from the engine callback, the checker thread and timers; synchronized with create and
	 * destroy so a post never reaches a handler that is being cleared.
	 */
	private synchronized void performTaskUIHandler(int what, long delayTimes, Object obj) {
		createUIHandler();
		Message msg = uiHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		uiHandler.sendMessageDelayed(msg, delayTimes);
	}

	/**
	 * Index into face_action_rules for the current attempt; performDetectTryAgain moves it
	 * forward.
	 */
	private int faceActionsRulesPosition = 0;

	/**
	 * Message codes handled by UIHandlerCallback on the main thread.
	 */
	private static final int UIHANDLER_DETECT_SUCCESS = 16;
	private static final int UIHANDLER_DETECT_DISCONTINUE = 17;
	private static final int UIHANDLER_REQ_VERIFY = 18;
	private static final int UIHANDLER_VERIFY_FINISH = 19;
	private static final int UIHANDLER_DETECT_ACTION_CHANGE = 20;
	private static final int UIHANDLER_DETECT_TIPS_TEXT = 21;
	private static final int UIHANDLER_CHANGEPREVIEW_COMPLETE = 22;
	private static final int UIHANDLER_CHANGEPREVIEW_RESUME = 23;
	private static final int UIHANDLER_CHANGEEXPOSURE_COMPLETE = 48;

	/**
	 * Main-thread state machine after detection: success leads to resize, exposure or verify;
	 * REQ_VERIFY sends the request; VERIFY_FINISH reports success.
	 */
	private class UIHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case UIHANDLER_DETECT_SUCCESS:
					performOnStopDetected(STOP_DETECT_FOR_SUCCESS);
					setTipsAndStepText("\u5237\u8138\u8ba4\u8bc1\u4e2d", "\u8bf7\u52ff\u9000\u51fa", View.INVISIBLE);
					break;
				case UIHANDLER_DETECT_DISCONTINUE:
					performOnStopDetected(STOP_DETECT_FOR_ACT_DISCONTINUE);
					break;
				case UIHANDLER_REQ_VERIFY:
					// Only one request can be in flight; a second REQ_VERIFY while one runs is
					// ignored.
					if (isReqNetVerifyProcess.compareAndSet(false, true)) {
						requestIdentityVerify();
						loadingAnimUtils.animationReqVerityProcess(imgId_anim_check);
					}
					break;
				case UIHANDLER_VERIFY_FINISH:
					isVerifySuccessCallback.set(true);
					veritySuccessFinish();
					break;
				case UIHANDLER_DETECT_ACTION_CHANGE:
					// Each action type has its own configured timeout
					try {
						// An action type outside these four keeps the previous timeout value; a
						// bad value falls back to 10 seconds.
						if (mCurrentActionType == FsEngine.ACTION_TYPE_MOUTH) {
							sdk_face_detection_timeout = Integer.parseInt(policyConfigForServer.faceSdk.config.face_action_timeout_1002);
						} else if (mCurrentActionType == FsEngine.ACTION_TYPE_BLINK) {
							sdk_face_detection_timeout = Integer.parseInt(policyConfigForServer.faceSdk.config.face_action_timeout_1003);
						} else if (mCurrentActionType == FsEngine.ACTION_TYPE_SHAKE) {
							sdk_face_detection_timeout = Integer.parseInt(policyConfigForServer.faceSdk.config.face_action_timeout_1004);
						} else if (mCurrentActionType == FsEngine.ACTION_TYPE_NODE) {
							sdk_face_detection_timeout = Integer.parseInt(policyConfigForServer.faceSdk.config.face_action_timeout_1005);
						}
					} catch (Exception e) {
						e.printStackTrace();
						sdk_face_detection_timeout = 10;
					}
					countDownTimerDetectStart(sdk_face_detection_timeout, mCurrentActionType);

					// Steps are the silent step plus each action of the current rule. Example: a
					// rule with 2 actions shows 2/3 on the first change and 3/3 on the second.
					int stepCount = policyConfigForServer.faceSdk.config.face_action_rules.get(faceActionsRulesPosition).face_actions.size() + 1;
					detectFaceCurrentStep += 1;
					setTipsAndStepText("", "\u5237\u8138\u8ba4\u8bc1\u4e2d(" + detectFaceCurrentStep + "/" + stepCount + ")", View.VISIBLE);
					break;
				case UIHANDLER_DETECT_TIPS_TEXT:
					if (msg.obj != null) {
						String tipText = msg.obj.toString();
						detect_tips_txtId.setText(tipText);
					}
					break;
				// Resize finished: if exposure is enabled it runs next and restores the size
				// later; otherwise the size is restored now and the request follows the finish
				// animation.
				case UIHANDLER_CHANGEPREVIEW_COMPLETE:
					if (faceExposureEnable) {
						performChangeExposure();
					} else {
						resumePreviewSize();
						int delayShowOK = loadingAnimUtils.animationDetectFinish(imgId_anim_check);
						performTaskUIHandler(UIHANDLER_REQ_VERIFY, delayShowOK, null);
					}
					break;
				case UIHANDLER_CHANGEPREVIEW_RESUME:
					hideCover();
					break;
				// Exposure finished: the size and exposure are restored before the request is sent
				// after the finish animation.
				case UIHANDLER_CHANGEEXPOSURE_COMPLETE:
					if (resizeEnable) {
						resumePreviewSize();
					}
					resumeExposure();
					int delayShowOK = loadingAnimUtils.animationDetectFinish(imgId_anim_check);
					performTaskUIHandler(UIHANDLER_REQ_VERIFY, delayShowOK, null);
					break;
			}
			return false;
		}
	}

	/**
	 * Converts the rule's action strings to engine action ints, e.g. ["1002","1004"] gives {1002,
	 * 1004}; returns null when the rules, the rule or its actions are missing or empty.
	 */
	private int[] changeFaceDetectActions(int current_rule_action_position) {
		int[] tempFaceActions = null;
		try {
			List<String> face_actions = policyConfigForServer.faceSdk.config.face_action_rules.get(current_rule_action_position).face_actions;
			if (face_actions != null && face_actions.size() > 0) {
				tempFaceActions = new int[face_actions.size()];
				for (int i = 0; i < face_actions.size(); i++) {
					tempFaceActions[i] = Integer.parseInt(face_actions.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempFaceActions;
	}

	/**
	 * The security code is stored only when imageCrcFlag parses as true. Previous images are
	 * cleared first so only this attempt's images are sent.
	 */
	private void buildDetectSuccessData(List<byte[]> byteHeadImgs, Bundle infoBundle) {
		try {
			if (Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.imageCrcFlag)) {
				IntentMemoryData.securityCode = infoBundle.getByteArray("security_code");
			}
		} catch (Exception e) {
		}

		try {
			IntentMemoryData.clearVerityFaceImgs();
			IntentMemoryData.clearFaceActivityImgs();
			// Example: images [a, b, c, d] give verify images [a, d] and activity images [b, c,
			// d]; a single image gives verify [a] and no activity images.
			if (byteHeadImgs != null && byteHeadImgs.size() > 0) {
				IntentMemoryData.addVerityFaceImgs(byteHeadImgs.get(0));
				if (byteHeadImgs.size() > 1) {
					IntentMemoryData.addVerityFaceImgs(byteHeadImgs.get(byteHeadImgs.size() - 1));
					for (int i = 1; i < byteHeadImgs.size(); i++) {
						IntentMemoryData.addFaceActivityImgs(byteHeadImgs.get(i));
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Keeps the concat result's security code and its first image for the verify request.
	 */
	private void buildConcatSuccessData(List<byte[]> byteHeadImgs, Bundle infoBundle) {
		try {
			IntentMemoryData.faceExposureSecurityCode = infoBundle.getByteArray("security_code");
		} catch (Exception e) {
		}

		try {
			if (byteHeadImgs != null && byteHeadImgs.size() > 0) {
                IntentMemoryData.faceExposureImgBytes = byteHeadImgs.get(0);
			}
		} catch (Exception e) {
		}
	}

    /**
     * Resets all per-attempt state: the next frame reconfigures the engine, frames are accepted
     * again, the silent phase restarts, and stale queued frames are removed.
     */
    private void performDetectInitAndStart() {
	    delayFrameCount = 0;
        isDetectOpenResume.set(true);
        isDetectOpenFrame.set(true);
        clearFaceMessages();
        isCallbackActChange.set(false);
        changePreviewSizeState.set(CHANGE_PREVIEW_SIZE_STATE_INITIAL);
        changeExposureState.set(CHANGE_EXPOSURE_STATE_INITIAL);
        if (detectFaceHandler != null) {
            detectFaceHandler.removeMessages(DETECT_FACE);
        }

        try {
            sdk_face_detection_timeout = Integer.parseInt(policyConfigForServer.verificationSdk.config.sdk_face_detection_timeout);
        } catch (Exception e) {
            sdk_face_detection_timeout = 10;
        }
        // The silent-phase timer; action changes replace it with per-action timers.
        countDownTimerDetectStart(sdk_face_detection_timeout, FsEngine.ACTION_TYPE_NONE);

        loadingAnimUtils.animationStartDetect(imgId_anim_check);
        try {
            // Thumbnail uploads restart for each attempt; a missing config is caught here and
            // leaves them off.
            openUpReport(policyConfigForServer.verificationSdk.config.sdk_verification_report_enable);
        } catch (Exception e) {
        }
        try {
            detectFaceCurrentStep = 1;
            int stepCount = 1;
            // Strategy "1" shows a single step; otherwise the steps are the silent step plus each
            // action of the current rule. A null strategy or rule lands in the catch, which hides
            // the step text.
            if (!policyConfigForServer.verificationSdk.config.sdk_face_identify_strategy.equals("1")) {
                stepCount = 1 + policyConfigForServer.faceSdk.config.face_action_rules.get(faceActionsRulesPosition).face_actions.size();
            }
            setTipsAndStepText("\u8bf7\u4fdd\u6301\u4e0d\u52a8", "\u5237\u8138\u8ba4\u8bc1\u4e2d(" + detectFaceCurrentStep + "/" + stepCount + ")", View.VISIBLE);
        } catch (Exception e) {
            setTipsAndStepText("\u8bf7\u4fdd\u6301\u4e0d\u52a8", "faceRulesError", View.INVISIBLE);
        }
    }

	/**
	 * Only the first stop reason of an attempt is handled; later stops from the timer, the engine
	 * or onPause are ignored until performDetectInitAndStart reopens detection.
	 */
	private void performOnStopDetected(int reason) {
		if (isDetectOpenFrame.compareAndSet(true, false)) {
			cancelUpReport();
			countDownTimerDetectCancel();
			switch (reason) {
				case STOP_DETECT_FOR_SUCCESS:
					// The last frame is frozen on screen. The post-detect steps then chain: resize
					// first if enabled, else exposure if enabled, else the request after the
					// finish animation.
					showCover();
					if (resizeEnable) {
						performChangePreviewSize();
					} else if (faceExposureEnable) {
						performChangeExposure();
					} else {
						int delayShowOK = loadingAnimUtils.animationDetectFinish(imgId_anim_check);
						performTaskUIHandler(UIHANDLER_REQ_VERIFY, delayShowOK, null);
					}
					break;
				case STOP_DETECT_FOR_TIMEOUT:
					// Images from a timed-out or broken attempt are discarded so they cannot be
					// sent later.
					IntentMemoryData.clearVerityFaceImgs();
					IntentMemoryData.clearFaceActivityImgs();
					showWarn(getDialogStyleForRetryCount(), PERFORM_TIMEOUT, "\u5237\u8138\u8d85\u65f6\uff0c\u8bf7\u518d\u8bd5\u4e00\u6b21");
					break;
				case STOP_DETECT_FOR_ACT_PAUSE:
					// The request flag is cleared so a response arriving after pause is not shown;
					// the dialog call returns at once because the activity is already in the
					// background.
					isReqNetVerifyProcess.set(false);
					showWarn(getDialogStyleForRetryCount(), PERFORM_RESUME, "\u5237\u8138\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
					IntentMemoryData.clearVerityFaceImgs();
					IntentMemoryData.clearFaceActivityImgs();
					break;
				case STOP_DETECT_FOR_ACT_DISCONTINUE:
					IntentMemoryData.clearVerityFaceImgs();
					IntentMemoryData.clearFaceActivityImgs();
					mTrackerHelper.trackActionBreak(VerityFaceDialogActivity.this, mCurrentActionType, policyConfigForServer);
					showWarn(getDialogStyleForRetryCount(), PERFORM_DISCONTINUE, "\u4eba\u8138\u51fa\u6846\uff0c\u8bf7\u91cd\u8bd5");
					break;
			}
		}
	}

	/**
	 * Frames go to the exposure path while the exposure step is running (ON or OFF) and to normal
	 * detection otherwise; the frame size travels in arg1 and arg2.
	 */
	private void detectFaceFrame(byte[] imgBytes, int width, int height) {
		if (detectFaceHandler != null) {
			int state = changeExposureState.get();
			int cmd = (faceExposureEnable && state >= CHANGE_EXPOSURE_STATE_ON && state < CHANGE_EXPOSURE_STATE_COMPLETED) ? CHANGE_EXPOSURE_PROCESSING : DETECT_FACE;
			Message message = detectFaceHandler.obtainMessage(cmd);
			message.arg1 = width;
			message.arg2 = height;
			message.obj = imgBytes;
			detectFaceHandler.sendMessage(message);
		}
	}

	/**
	 * Message codes for the detect thread; the exposure codes are kept apart from DETECT_FACE so
	 * clearFaceMessages removes only frames.
	 */
	private final int DETECT_FACE = 1;

	private final int CHANGE_EXPOSURE_ON = 101;
	private final int CHANGE_EXPOSURE_PROCESSING = 102;
	private final int CHANGE_EXPOSURE_OFF = 103;

	private HandlerThread detectFaceThread = null;
	private Handler detectFaceHandler = null;

	/**
	 * Called once from onCreate; start() must not run twice on the same HandlerThread.
	 */
	private void startDetectFaceThread() {
		if (detectFaceThread == null) {
			detectFaceThread = new HandlerThread("detect");
		}
		detectFaceThread.start();
		if (detectFaceHandler == null) {
			detectFaceHandler = new Handler(detectFaceThread.getLooper(), new DetectFaceHandlerCallback());
		}
	}

	/**
	 * Quits the looper and drops queued frames; messages sent after this are skipped because the
	 * handler is null.
	 */
	private void stopDetectFaceThread() {
		if (detectFaceThread != null) {
			detectFaceThread.quit();
			detectFaceThread = null;
		}
		if (detectFaceHandler != null) {
			detectFaceHandler.removeCallbacksAndMessages(null);
			detectFaceHandler = null;
		}
	}

	/**
	 * Removes queued frames only; exposure control messages stay queued.
	 */
	private void clearFaceMessages() {
		if (detectFaceHandler != null) {
			detectFaceHandler.removeMessages(DETECT_FACE);
		}
	}

	/**
	 * Runs on the detect thread, so every engine frame and concat-control call happens there in
	 * arrival order.
	 */
	class DetectFaceHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message message) {
			if (message.what == DETECT_FACE) {
				// Frames queued before the attempt stopped are dropped here.
				if (message.obj != null && isDetectOpenFrame.get()) {
					Bundle frameConfig = new Bundle();
					// The engine gets the proxy's preview size here, while the exposure path uses
					// the size read from the frame itself.
					frameConfig.putInt("face_img_width", mCameraProxy.getmPreviewWidth());
					frameConfig.putInt("face_img_height", mCameraProxy.getmPreviewHeight());
					frameConfig.putBoolean("cameraFaceIsFront", true);
					byte[] data = (byte[]) message.obj;
					if (data != null && data.length != 0) {
						Bundle frameBundle = FsEngine.getInstance().detectFaceSDKFrame(data, frameConfig);
						mTrackerHelper.buildTrackerFaceFrameDataFaceInfoList(frameBundle);
					}
				}
			} else if (message.what == CHANGE_EXPOSURE_ON) {
                Log.d("EXPOSURE", "set face sdk concat control ON");
                // Concat mode is turned on before exposure changes, so frames taken during the
                // change can be combined.
                FsEngine.getInstance().setFaceSDKConcatControl(FsEngine.FLAG_EXPOSURE_CONCAT_ON);
                mTrackerHelper.onChangeExposureBegin(VerityFaceDialogActivity.this, policyConfigForServer);
                exposureChangeHelper.changeExposure(mCameraProxy, new ExposureChangeHelper.ExposureChangeCallback() {
                    @Override
                    public void onCompleted() {
                        // Completion counts only while the state is still ON and the activity is
                        // not finishing; resumeExposure moving the state away suppresses it.
                        if (!isFinishing() && changeExposureState.compareAndSet(CHANGE_EXPOSURE_STATE_ON, CHANGE_EXPOSURE_STATE_OFF)) {
                            if (detectFaceHandler != null) {
                                Message msg = detectFaceHandler.obtainMessage(CHANGE_EXPOSURE_OFF);
                                detectFaceHandler.sendMessage(msg);
                            }
                        }
                    }
                });
			} else if (message.what == CHANGE_EXPOSURE_OFF) {
                Log.d("EXPOSURE", "set face sdk concat control OFF");
                FsEngine.getInstance().setFaceSDKConcatControl(FsEngine.FLAG_EXPOSURE_CONCAT_OFF);
			} else if (message.what == CHANGE_EXPOSURE_PROCESSING) {
                Log.d("EXPOSURE", "detect face sdk frame for exposure");
				int state = changeExposureState.get();
				// These frames are used only by the exposure step; isDetectOpenFrame is already
				// false after success, so they are not gated by it.
				if (message.obj != null && state >= CHANGE_EXPOSURE_STATE_ON) {
                    Log.d("EXPOSURE", String.format("face image width=%d, height=%d", message.arg1, message.arg2));
					Bundle frameConfig = new Bundle();
					frameConfig.putInt("face_img_width", message.arg1);
					frameConfig.putInt("face_img_height", message.arg2);
					frameConfig.putBoolean("cameraFaceIsFront", true);
					byte[] data = (byte[]) message.obj;
					if (data != null && data.length != 0) {
						FsEngine.getInstance().detectFaceSDKFrame(data, frameConfig);
					}
				}
			}
			return false;
		}
	}

	/**
	 * Builds the verify request loader from the session params; results are handled only while the
	 * activity is in the foreground.
	 */
	private LoaderManager.LoaderCallbacks<Bundle> requestIdentityVerifyCallbacks = new LoaderManager.LoaderCallbacks<Bundle>() {
		@Override
		public Loader onCreateLoader(int id, Bundle args) {
			return new RequestVerifyLoader(VerityFaceDialogActivity.this, mIdentitySdkParams);
		}

		@Override
		public void onLoadFinished(Loader loader, Bundle data) {
			// A result arriving in the background is dropped; onResume then offers a retry.
			if (isActForeground != null && !isActForeground.get()) {
				return;
			}
			checkVerifyResponse(data);
		}

		@Override
		public void onLoaderReset(Loader loader) {
		}
	};


	private int detectFaceCurrentStep = 0;


	private static final int PERFORM_RESUME = 1;
	private static final int PERFORM_TIMEOUT = 2;
	private static final int PERFORM_DISCONTINUE = 3;
	private static final int PERFORM_RESPONSE_ERROR = 4;
	private static final int PERFORM_RESPONSE_SUCCESS = 5;


	/**
	 * Single-thread scheduler for thumbnail uploads, replaced on every open; imageCountRequest
	 * numbers the uploads from 1 within an attempt.
	 */
	private ScheduledExecutorService upReportPool;
	private AtomicInteger imageCountRequest = new AtomicInteger(0);

	/**
	 * Schedules an upload of the latest frame immediately and then every interval seconds (default
	 * 3). An interval of zero or less makes scheduleAtFixedRate throw, and the caller's catch then
	 * leaves uploads off.
	 */
	private void openUpReport(boolean enable) {
		if (enable) {
			int delayTime = 3;
			try {
				delayTime = Integer.parseInt(policyConfigForServer.verificationSdk.config.sdk_verification_report_thumbnail_interval);
			} catch (Exception e) {
			}
			cancelUpReport();
			if (upReportPool == null) {
				upReportPool = Executors.newScheduledThreadPool(1);
			}
			upReportPool.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					// Nothing is sent until the first preview frame has arrived.
					if (mPreviewData != null) {
						ThumbnailUpReportProtocol.uploadVerifyRecord(VerityFaceDialogActivity.this, mPreviewData,
								mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight(),
								imageCountRequest.incrementAndGet(),
								mCameraProxy.getDegrees_for_pre(), false, "", mIdentitySdkParams);
					}
				}
			}, 0, delayTime, TimeUnit.SECONDS);
		}
	}

	/**
	 * Resets the counter and stops the scheduler; called at each stop and before each new schedule
	 * so only one upload task runs.
	 */
	private void cancelUpReport() {
		if (imageCountRequest != null) {
			imageCountRequest.set(0);
		}
		if (upReportPool != null) {
			upReportPool.shutdownNow();
			upReportPool = null;
		}
	}

    private HandlerThread checkPreviewThread = null;
    private Handler checkPreviewHandler = null;

    /**
     * Frames are dropped while the checker thread is not running, as when resizing is disabled.
     */
    private void sendCheckPreviewFrame(byte[] bytes) {
		Log.e("changeSizeTag", "--------- checkPreviewHandler " + (checkPreviewHandler == null));
        if (checkPreviewHandler != null) {
            Message message = checkPreviewHandler.obtainMessage();
            message.obj = bytes;
            checkPreviewHandler.sendMessage(message);
        }
    }

    private void startCheckPreviewThread() {
        if (checkPreviewThread == null) {
            checkPreviewThread = new HandlerThread("checkPreviewSize");
        }
        checkPreviewThread.start();
        if (checkPreviewHandler == null) {
            checkPreviewHandler = new Handler(checkPreviewThread.getLooper(), new CheckPreviewSizeHandlerCallback());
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

    /**
     * Runs on the checker thread. A frame that checkSizeChange accepts, after the optional delay
     * count, moves END to COMPLETED, stores the resized image and tells the UI handler.
     */
    class CheckPreviewSizeHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            if (message.obj != null) {
                byte[] bytes = (byte[]) message.obj;
                if (bytes.length > 0) {
                    boolean success = cameraChangeHelper.checkSizeChange(bytes);
                    if (success) {
                        // Example: with delay size 5 the fifth accepted frame completes the step.
                        // A size of zero or less never matches, so the hook timer completes it
                        // instead.
                        if (!delayFrameEnable || (++delayFrameCount == delayFrameSize)) {
                            // Only an END state completes here, so a frame seen before the size
                            // change was issued, or after the timer already completed the step,
                            // does nothing.
                            boolean result = changePreviewSizeState.compareAndSet(CHANGE_PREVIEW_SIZE_STATE_END, CHANGE_PREVIEW_SIZE_STATE_COMPLETED);
                            if (result) {
                                IntentMemoryData.resizeImg = null;
                                cameraChangeHelper.saveReSizeImg(bytes, mCameraProxy.getDegrees_for_pre());
                                performTaskUIHandler(UIHANDLER_CHANGEPREVIEW_COMPLETE, 0, null);
                            }
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Fallback timer for the resize step; each start replaces the previous timer.
     */
    private void resetPreviewSizeTimerStart(int timeout) {
        resetPreviewSizeTimerCancel();
        if (resetPreviewSizeTimer == null) {
            resetPreviewSizeTimer = new CountDownTimer(timeout * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (!isFinishing()) {
                        // Either swap may win, but only one succeeds because both target
                        // COMPLETED, so the UI hears about completion once whether the timer or
                        // the checker finishes first.
                        boolean startToCompleted = changePreviewSizeState.compareAndSet(CHANGE_PREVIEW_SIZE_STATE_START, CHANGE_PREVIEW_SIZE_STATE_COMPLETED);
                        boolean endToCompleted = changePreviewSizeState.compareAndSet(CHANGE_PREVIEW_SIZE_STATE_END, CHANGE_PREVIEW_SIZE_STATE_COMPLETED);
                        if (startToCompleted || endToCompleted) {
                            performTaskUIHandler(UIHANDLER_CHANGEPREVIEW_COMPLETE, 0, null);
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

    /**
     * Shows the last preview frame as a still image and the loading background; the bitmap is
     * built only when the cover is not already shown.
     */
    private void showCover() {
        if (mPreviewCoverIv.getVisibility() != View.VISIBLE) {
            Bitmap bitmap = ImageUtils.nv21ToBitmap(VerityFaceDialogActivity.this, mPreviewData,
                    mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight());
            // The frame is rotated by the negative preview degrees to undo the camera rotation; a
            // null bitmap leaves the cover hidden.
            bitmap = ImageUtils.rotateBitmap(bitmap, -mCameraProxy.getDegrees_for_pre());
            if (bitmap != null) {
                mPreviewCoverIv.setImageBitmap(bitmap);
                mPreviewCoverIv.setVisibility(View.VISIBLE);
            }
        }
        if (loading_cover_bg.getVisibility() != View.VISIBLE) {
            loading_cover_bg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both covers so the live preview shows again.
     */
    private void hideCover() {
        if (loading_cover_bg.getVisibility() == View.VISIBLE) {
            loading_cover_bg.setVisibility(View.INVISIBLE);
        }
        if (mPreviewCoverIv.getVisibility() == View.VISIBLE) {
            mPreviewCoverIv.setVisibility(View.INVISIBLE);
        }
    }

}
