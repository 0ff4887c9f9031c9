/*
 * Builds and sends the tracking events of the face_nofeel face check, and gathers per-frame face
 * data for them. Each track method fills a JSONObject, adds the user id as pin when the policy
 * config carries one, and passes it with an event name to IdentityTracker.tracker. Exceptions
 * thrown inside a track method are caught there and logged or printed, so a failed report does not
 * reach the caller. Frame data lives in static fields of TrackerFaceFrameData, which all instances
 * share. The build methods and trackerGetFaceSDKFrameInfo fill those fields,
 * trackInvisibleDetectTimeout and trackInvisibleDetectEnd read them, and trackerListClear resets
 * them, so each attempt should report before the next clear.
 */
package com.selroza.risk.identity.face.biz;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.fenrelin.fcsdk.FsEngine;
import com.fenrelin.fcsdk.bean.FsSDKFrameInfo;
import com.selroza.risk.identity.face.IdentityTracker;
import com.selroza.risk.identity.face.bean.FaceInfo;
import com.selroza.risk.identity.face.bean.FrameInfo;
import com.selroza.risk.identity.face.bean.IdentitySdkParams;
import com.selroza.risk.identity.face.bean.PolicyConfigForServer;
import com.selroza.risk.identity.face.bean.TrackerFaceFrameData;
import com.selroza.risk.identity.face.constants.VerifyFaceContants;
import com.selroza.risk.jdcn.common.utils.FsGsonUtil;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class TrackerInvisibleHelper {

    private PolicyConfigForServer policyConfigForServer;
    private IdentitySdkParams identitySdkParams;
    private Executor mExecutor;

    public static final String checkFaceSDKResume = "checkFaceSDKResume";
    public static final String checkSecurityCode = "checkSecurityCode";
    public static final String checkDetectEnd = "checkDetectEnd";
    public static final String checkListSize = "checkListSize";
    public static final String checkNativeSetConfig = "checkNativeSetConfig";
    public static final String checkFaceDetector = "checkFaceDetector";
    public static final String checkNativeResume = "checkNativeResume";
    public static final String checkActionType = "checkActionType";
    // 当前无感动作类型
    public static final String mCurrentActionType = "mCurrentActionType";
    public static final String checkSetFaceSDKConfig = "checkSetFaceSDKConfig";


    /**
     * Maps action type codes to event-name prefixes. Codes 1002 to 1005 are the only ones with a
     * prefix, and the same codes choose the Lottie guides in VerityFaceNormalAnim.
     */
    private SparseArray<String> mActionTypePrefixList = new SparseArray<>();
    /**
     * Maps the EVENT_* values to the suffix that ends an action event name.
     */
    private SparseArray<String> mActionTypeSuffixList = new SparseArray<>();

    private final int EVENT_BEGIN = 1;
    private final int EVENT_END = 2;
    private final int EVENT_FAIL = 3;//上报单个动作结束失败
    private final int EVENT_BREAK = 4; //上报动作被打断

    public TrackerInvisibleHelper(PolicyConfigForServer policyConfigForServer, IdentitySdkParams identitySdkParams) {
        mActionTypePrefixList.put(1002, "face_mouth_");// 张嘴
        mActionTypePrefixList.put(1003, "face_blink_");// 眨眼
        mActionTypePrefixList.put(1004, "face_shake_");// 摇头
        mActionTypePrefixList.put(1005, "face_nod_");// 点头

        mActionTypeSuffixList.put(EVENT_BEGIN, "begin");
        mActionTypeSuffixList.put(EVENT_END, "end");
        mActionTypeSuffixList.put(EVENT_FAIL, "fail");
        mActionTypeSuffixList.put(EVENT_BREAK, "break_fail");

        this.policyConfigForServer = policyConfigForServer;
        this.identitySdkParams = identitySdkParams;
        initWorkThreadPool();
    }

    private void initWorkThreadPool() {
        // At most two threads run. The LinkedBlockingQueue has no set capacity, so extra tasks
        // wait in the queue rather than being refused while the pool runs. allowCoreThreadTimeOut
        // lets both threads exit after 5 s idle, so an idle helper holds no threads.
        mExecutor = new ThreadPoolExecutor(
                2,//corePoolSize
                2,//maximumPoolSize,
                5,//keepAliveTime
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.DiscardPolicy());
        ((ThreadPoolExecutor) mExecutor).allowCoreThreadTimeOut(true);
    }


    /**
     * Joins the action prefix and the event suffix: action 1003 with EVENT_BEGIN gives
     * face_blink_begin, and 1004 with EVENT_BREAK gives face_shake_break_fail. An action with no
     * prefix falls back to its number with no underscore, so 1000 with EVENT_END gives 1000end.
     */
    private String getActionEventStr(int action, int event) {
        JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "getActionEventStr actionType = " + action);
        String eventName = mActionTypePrefixList.get(action);
        if (TextUtils.isEmpty(eventName)) {
            eventName = String.valueOf(action);
        }
        // An event outside 1 to 4 has no suffix entry, so SparseArray.get returns null and the
        // concatenation appends the text null.
        eventName = eventName + mActionTypeSuffixList.get(event);
        return eventName;
    }

    /**
     * Reports the start of a check as event enter with p_Code face_nofeel. pin is added only when
     * both extra and its userId are non-null.
     */
    public void trackInvisibleEnter(Context ctx) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("p_Code", "face_nofeel");
            if (policyConfigForServer.extra != null)
                if (policyConfigForServer.extra.userId != null)
                    jsonObject.put("pin", policyConfigForServer.extra.userId);
            IdentityTracker.tracker(ctx, "enter", jsonObject, identitySdkParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reports a detection timeout as event reject with p_Code face_nofeel, which sets it apart
     * from trackInvisibleReject's reject with face_nofeel_result. It sends the face list as msg1
     * and the frame counters as msg3 without the null checks of trackInvisibleDetectEnd, and it
     * sends no msg2.
     */
    public void trackInvisibleDetectTimeout(Context ctx, int usetime) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msg1", FsGsonUtil.toJsonString(TrackerFaceFrameData.faceInfoList));
            jsonObject.put("msg3", FsGsonUtil.toJsonString(TrackerFaceFrameData.frameInfo));
            jsonObject.put("times", usetime);
            jsonObject.put("p_Code", "face_nofeel");
            if (policyConfigForServer.extra != null)
                if (policyConfigForServer.extra.userId != null)
                    jsonObject.put("pin", policyConfigForServer.extra.userId);
            IdentityTracker.tracker(ctx, "reject", jsonObject, identitySdkParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each msg key is left out when its static source is null, and usetime goes in as a number.
     * Call this before trackerListClear, which empties msg1's list and swaps msg3 for a blank
     * FrameInfo.
     */
    public void trackInvisibleDetectEnd(Context ctx, int usetime) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (TrackerFaceFrameData.faceInfoList != null)
                jsonObject.put("msg1", FsGsonUtil.toJsonString(TrackerFaceFrameData.faceInfoList));
            if (TrackerFaceFrameData.faceInfoFrameSuccess != null)
                jsonObject.put("msg2", FsGsonUtil.toJsonString(TrackerFaceFrameData.faceInfoFrameSuccess));
            if (TrackerFaceFrameData.frameInfo != null)
                jsonObject.put("msg3", FsGsonUtil.toJsonString(TrackerFaceFrameData.frameInfo));
            jsonObject.put("times", usetime);
            if (policyConfigForServer.extra != null && policyConfigForServer.extra.userId != null)
                jsonObject.put("pin", policyConfigForServer.extra.userId);
            jsonObject.put("p_Code", "face_nofeel");
            IdentityTracker.tracker(ctx, "end", jsonObject, identitySdkParams);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "trackInvisibleDetectEnd", e);
        }

    }

    /**
     * Reports a server pass. times goes in as a string, and serverVerifyId goes under the key
     * serverVerifyid, as in trackInvisibleReject.
     */
    public void trackInvisiblePass(Context ctx, int times, String serverVerifyId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("times", String.valueOf(times));
            jsonObject.put("serverVerifyid", serverVerifyId);
            jsonObject.put("p_Code", "face_nofeel_result");
            if (policyConfigForServer.extra != null)
                if (policyConfigForServer.extra.userId != null)
                    jsonObject.put("pin", policyConfigForServer.extra.userId);
            IdentityTracker.tracker(ctx, "pass", jsonObject, identitySdkParams);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "trackInvisiblePass", e);
        }
    }

    /**
     * Server rejection, sent as event reject: the same fields as trackInvisiblePass plus the
     * numeric errorCode under the key Code.
     */
    public void trackInvisibleReject(Context ctx, int times, int errorCode, String serverVerifyId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("times", String.valueOf(times));
            jsonObject.put("Code", errorCode);
            jsonObject.put("serverVerifyid", serverVerifyId);
            jsonObject.put("p_Code", "face_nofeel_result");
            if (policyConfigForServer.extra != null)
                if (policyConfigForServer.extra.userId != null)
                    jsonObject.put("pin", policyConfigForServer.extra.userId);
            IdentityTracker.tracker(ctx, "reject", jsonObject, identitySdkParams);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "trackInvisibleReject", e);
        }
    }

    /**
     * Final success of the whole flow, sent as event allpass with times as a string.
     */
    public void trackInvisibleAllPass(Context ctx, int times) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("times", String.valueOf(times));
            jsonObject.put("p_Code", "face_nofeel");
            if (policyConfigForServer.extra != null)
                if (policyConfigForServer.extra.userId != null)
                    jsonObject.put("pin", policyConfigForServer.extra.userId);
            IdentityTracker.tracker(ctx, "allpass", jsonObject, identitySdkParams);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "trackInvisibleAllPass", e);
        }
    }

    /**
     * Final failure of the whole flow, sent as event allreject. times becomes a string by
     * concatenation, and the SDK error goes under sdkCode.
     */
    public void allInvisibleFaceFinish(Context ctx, int times, int errorCode) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("times", times + "");
            jsonObject.put("p_Code", "face_nofeel");
            if (policyConfigForServer.extra != null)
                if (policyConfigForServer.extra.userId != null)
                    jsonObject.put("pin", policyConfigForServer.extra.userId);
            jsonObject.put("sdkCode", errorCode);
            IdentityTracker.tracker(ctx, "allreject", jsonObject, identitySdkParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a retry as event try_again. Unlike the pass and reject reports, times goes in as a
     * JSON number, not a string.
     */
    public void trackInvisibleTryAgain(Context ctx, int times) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("times", times);
            if (policyConfigForServer.extra != null)
                if (policyConfigForServer.extra.userId != null)
                    jsonObject.put("pin", policyConfigForServer.extra.userId);
            jsonObject.put("p_Code", "face_nofeel");
            IdentityTracker.tracker(ctx, "try_again", jsonObject, identitySdkParams);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "trackAllReject", e);
        }
    }


    /**
     * Sends the androidSoInitFail event. Here p_Code is the caller's integer, not one of the fixed
     * face_nofeel codes.
     */
    public void trackAndroidSoInitFail(Context context, int p_code, String errorMsg) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (policyConfigForServer.extra != null)
                if (policyConfigForServer.extra.userId != null)
                    jsonObject.put("pin", policyConfigForServer.extra.userId);
            jsonObject.put("p_Code", p_code);
            jsonObject.put("errorMsg", errorMsg);
            IdentityTracker.tracker(context, "androidSoInitFail", jsonObject, identitySdkParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Appends one FaceInfo per non-null bundle to the shared static faceInfoList, which grows
     * until trackerListClear. Only the first entry of FsSDKFaceInfoList is read. When the list is
     * missing or empty, a blank FaceInfo is appended, so each call still adds exactly one entry. A
     * null bundle adds nothing.
     */
    public void buildTrackerFaceFrameDataFaceInfoList(Bundle bundle) {

        if (bundle != null) {
            // Unchecked cast: a value that is not a List throws ClassCastException here, and
            // nothing in this method catches it.
            List<Bundle> faceInfoList = (List<Bundle>) bundle.getSerializable("FsSDKFaceInfoList");

            int x0 = 0,
                    y0 = 0,
                    width = 0,
                    height = 0;
            long face_id = 0;
            int[] landmarks = {0};

            if (faceInfoList != null && !faceInfoList.isEmpty()) {
                face_id = faceInfoList.get(0).getLong("face_id");
                x0 = faceInfoList.get(0).getInt("x0");
                y0 = faceInfoList.get(0).getInt("y0");
                width = faceInfoList.get(0).getInt("width");
                height = faceInfoList.get(0).getInt("height");
                landmarks = faceInfoList.get(0).getIntArray("landmarks");
            }
            if (faceInfoList != null && !faceInfoList.isEmpty()) {
                FaceInfo faceInfo = new FaceInfo();
                // Bundle.getFloat returns 0 for a missing key, so an absent angle or score is
                // recorded as 0 rather than failing. The three prob values are strings and are
                // null when absent.
                faceInfo.setFaceYaw(faceInfoList.get(0).getFloat("faceYaw"));
                faceInfo.setFacePitch(faceInfoList.get(0).getFloat("facePitch"));//上下点头
                faceInfo.setFaceRoll(faceInfoList.get(0).getFloat("faceRoll"));
                faceInfo.setFaceBrightness(faceInfoList.get(0).getFloat("faceBrightness"));
                faceInfo.setFaceBlur(faceInfoList.get(0).getFloat("faceBlur"));
                faceInfo.setOccMouth(faceInfoList.get(0).getFloat("occMouth"));
                faceInfo.setOccEyeL(faceInfoList.get(0).getFloat("occEyeL"));
                faceInfo.setOccEyeR(faceInfoList.get(0).getFloat("occEyeR"));
                faceInfo.setStrEyeProb(faceInfoList.get(0).getString("strEyeProb"));
                faceInfo.setStrMouthProb(faceInfoList.get(0).getString("strMouthProb"));
                faceInfo.setStrHeadActionProb(faceInfoList.get(0).getString("strHeadActionProb"));
                TrackerFaceFrameData.faceInfoList.add(faceInfo);
            } else {
                FaceInfo faceInfo = new FaceInfo();
                TrackerFaceFrameData.faceInfoList.add(faceInfo);
            }
        }


    }


    /**
     * Stores the face data of the frame that passed in faceInfoFrameSuccess, which
     * trackInvisibleDetectEnd sends as msg2. The outer bundle must be non-null. When it has no
     * FsSDKFaceInfo, the earlier value stays. Blur and the prob strings are not copied here,
     * unlike the list entries.
     */
    public void buildFaceInfoFrameSuccess(Bundle bundle) {
        Bundle fsSDKFaceInfo = bundle.getBundle("FsSDKFaceInfo");
        if (fsSDKFaceInfo != null) {
            FaceInfo faceInfo = new FaceInfo();
            faceInfo.setFaceYaw(fsSDKFaceInfo.getFloat("faceYaw"));
            faceInfo.setFacePitch(fsSDKFaceInfo.getFloat("facePitch"));
            faceInfo.setFaceRoll(fsSDKFaceInfo.getFloat("faceRoll"));
            faceInfo.setFaceBrightness(fsSDKFaceInfo.getFloat("faceBrightness"));
            faceInfo.setOccMouth(fsSDKFaceInfo.getFloat("occMouth"));
            faceInfo.setOccEyeL(fsSDKFaceInfo.getFloat("occEyeL"));
            faceInfo.setOccEyeR(fsSDKFaceInfo.getFloat("occEyeR"));
            TrackerFaceFrameData.faceInfoFrameSuccess = faceInfo;
        }
    }

    /**
     * Resets the shared frame data for a new attempt. frameInfo ends as a fresh FrameInfo, not
     * null, so a later trackInvisibleDetectEnd still sends msg3. faceInfoFrameSuccess is not reset
     * here.
     */
    public void trackerListClear() {
        if (!TrackerFaceFrameData.faceInfoList.isEmpty()) {
            TrackerFaceFrameData.faceInfoList.clear();
        }
        TrackerFaceFrameData.frameInfo = null;
        TrackerFaceFrameData.frameInfo = new FrameInfo();
    }

    /**
     * Copies the engine's current frame counters into a new FrameInfo and publishes it to the
     * shared static frameInfo. When the engine returns null, a blank FrameInfo still replaces the
     * previous one. synchronized locks this helper instance, so it orders calls made through the
     * same helper.
     */
    public synchronized void trackerGetFaceSDKFrameInfo() {
        FrameInfo frameInfo = new FrameInfo();
        FsSDKFrameInfo fsSDKFrameInfo = FsEngine.getInstance().getFaceSDKFrameInfo();
        if (fsSDKFrameInfo != null) {
            frameInfo.setFind_face(fsSDKFrameInfo.getFind_face());
            frameInfo.setFrame_blink(fsSDKFrameInfo.getFrame_blink());
            frameInfo.setFrame_blur(fsSDKFrameInfo.getFrame_blur());
            frameInfo.setFrame_far(fsSDKFrameInfo.getFrame_far());
            frameInfo.setFrame_near(fsSDKFrameInfo.getFrame_near());
            frameInfo.setFrame_num(fsSDKFrameInfo.getFrame_num());
            frameInfo.setFrame_out(fsSDKFrameInfo.getFrame_out());
            frameInfo.setFrame_pose(fsSDKFrameInfo.getFrame_pose());
        }

        TrackerFaceFrameData.frameInfo = frameInfo;
    }
}
