/*
 * Runs a timed sequence of exposure compensation values on the main thread through a Handler, one
 * step every STEP_MS, and calls back when the sequence ends. The first change records the camera's
 * original value. resumeExposure cancels pending steps, restores that value and forgets it.
 */
package com.selroza.risk.identity.face.biz;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.fenrelin.fcsdk.camera.FsCameraProxy;
import com.selroza.risk.identity.face.bean.PolicyConfigForServer;
import com.selroza.risk.identity.face.constants.VerifyFaceContants;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps the camera's exposure compensation through the policy's rule (face_exposure_rule, e.g.
 * "-2,2", clamped to the camera's range; "-2,2" when missing), holding each step STEP_MS, then
 * reports completion. resumeExposure puts the original compensation back.
 */
public class ExposureChangeHelper {
    private static final String DEFAULT_RULE = "-2,2";
    private static final long STEP_MS = 300;
    private final String rule;
    /**
     * Values actually set in the last run, after clamping; getExposureCompensationValues reports
     * them as text such as "[-2, 2]".
     */
    private final List<Integer> appliedValues = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until the first changeExposure of a cycle, and kept across repeated calls, so resume
     * restores the value from before any step.
     */
    private Integer originalValue;

    public interface ExposureChangeCallback {
        void onCompleted();
    }

    public ExposureChangeHelper(PolicyConfigForServer policy) {
        String r = null;
        try {
            // A null anywhere along this chain is caught, leaving r null and the default rule in
            // use.
            r = policy.verificationSdk.config.face_exposure_rule;
        } catch (Exception ignored) {
        }
        rule = r == null || r.trim().isEmpty() ? DEFAULT_RULE : r;
    }

    public String getExposureRule() {
        return rule;
    }

    public String getExposureCompensationValues() {
        return appliedValues.toString();
    }

    public void changeExposure(final FsCameraProxy proxy, final ExposureChangeCallback callback) {
        // Pending steps of an earlier run are dropped first, so two sequences never interleave.
        cancel();
        appliedValues.clear();
        final Camera camera = proxy.getCamera();
        if (camera == null) {
            // Without a camera, the callback runs at once on the calling thread.
            callback.onCompleted();
            return;
        }
        try {
            Camera.Parameters p = camera.getParameters();
            if (originalValue == null) {
                originalValue = p.getExposureCompensation();
            }
            for (String s : rule.split(",")) {
                int v = Integer.parseInt(s.trim());
                // Each value is clamped into the camera's range. With a range of -3..3, "-2,2"
                // stays [-2, 2]; with -1..1 it becomes [-1, 1].
                appliedValues.add(Math.max(p.getMinExposureCompensation(), Math.min(p.getMaxExposureCompensation(), v)));
            }
        } catch (Exception e) {
            // A bad entry stops parsing, and values parsed before it are kept. With none kept, the
            // loop below only posts the completion.
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "changeExposure", e);
        }
        // Posts size+1 tasks, the last being the completion. For [-2, 2] it sets -2 at 0 ms and 2
        // at 300 ms, then calls onCompleted at 600 ms.
        for (int i = 0; i <= appliedValues.size(); i++) {
            final int step = i;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (step == appliedValues.size()) {
                        callback.onCompleted();
                    } else {
                        setCompensation(camera, appliedValues.get(step));
                    }
                }
            }, STEP_MS * i);
        }
    }

    public void resumeExposure(FsCameraProxy proxy) {
        cancel();
        // Cancelling first keeps a pending step from overriding the restored value.
        if (originalValue != null && proxy.getCamera() != null) {
            setCompensation(proxy.getCamera(), originalValue);
        }
        originalValue = null;
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    private static void setCompensation(Camera camera, int value) {
        try {
            Camera.Parameters p = camera.getParameters();
            p.setExposureCompensation(value);
            camera.setParameters(p);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "setExposureCompensation", e);
        }
    }
}
