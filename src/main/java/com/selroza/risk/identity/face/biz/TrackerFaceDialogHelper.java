/*
 * Records dialog-flow events through the send method of TrackerHelper. The constructor passes null
 * as the parent's first argument, and every method hands the policy to send instead. Each method
 * sends one event name and a page tag, followed by optional extra data as alternating keys and
 * values.
 */
package com.selroza.risk.identity.face.biz;

import android.content.Context;
import android.hardware.Camera;

import com.selroza.risk.identity.face.bean.IdentitySdkParams;
import com.selroza.risk.identity.face.bean.PolicyConfigForServer;

import java.util.List;

/** Tracking events of the dialog flow, which hands the policy to each call. */
public class TrackerFaceDialogHelper extends TrackerHelper {

    public TrackerFaceDialogHelper(IdentitySdkParams params) {
        super(null, params);
        // Page tags for this flow: pass and reject events use pResult, and all others use pFace,
        // including allpass and allreject.
        pFace = "face_dialog";
        pResult = "face_dialog_result";
    }

    public void trackEnter(Context ctx, PolicyConfigForServer p) {
        send(ctx, p, "enter", pFace);
    }

    public void trackSilenceEnd(Context ctx, PolicyConfigForServer p) {
        send(ctx, p, "silence_end", pFace);
    }

    public void trackActionBegin(Context ctx, int action, PolicyConfigForServer p) {
        // The event name is built by actionEvent from the action code and a suffix, so the four
        // action events differ only in that suffix.
        send(ctx, p, actionEvent(action, "begin"), pFace);
    }

    public void trackActionEnd(Context ctx, int action, PolicyConfigForServer p) {
        send(ctx, p, actionEvent(action, "end"), pFace);
    }

    public void trackActionFail(Context ctx, int action, PolicyConfigForServer p) {
        // Failures attach frames() under "msg1" and frameInfo() under "msg3", the same keys
        // silenceDetectTimeout uses.
        send(ctx, p, actionEvent(action, "fail"), pFace, "msg1", frames(), "msg3", frameInfo());
    }

    public void trackActionBreak(Context ctx, int action, PolicyConfigForServer p) {
        send(ctx, p, actionEvent(action, "break_fail"), pFace);
    }

    public void trackDetectTimeout(Context ctx, int times, PolicyConfigForServer p) {
        send(ctx, p, "detect_timeout", pFace, "times", times);
    }

    public void silenceDetectTimeout(Context ctx, int times, PolicyConfigForServer p) {
        send(ctx, p, "silence_timeout", pFace, "times", times, "msg1", frames(), "msg3", frameInfo());
    }

    public void trackTryAgain(Context ctx, int times, PolicyConfigForServer p) {
        send(ctx, p, "try_again", pFace, "times", times);
    }

    public void trackClickExitButton(Context ctx, int times, PolicyConfigForServer p) {
        send(ctx, p, "click_exit_button", pFace, "times", times);
    }

    public void trackClickExitDialogue(Context ctx, int times, PolicyConfigForServer p) {
        send(ctx, p, "click_exit_dialogue", pFace, "times", times);
    }

    public void trackClickMore(Context ctx, int times, PolicyConfigForServer p) {
        send(ctx, p, "click_more", pFace, "times", times);
    }

    public void trackPass(Context ctx, int times, String verifyId, PolicyConfigForServer p) {
        send(ctx, p, "pass", pResult, "times", times, "serverVerifyid", verifyId);
    }

    public void trackReject(Context ctx, int times, int code, String verifyId, PolicyConfigForServer p) {
        // Keys are sent exactly as written here, including the capitalised "Code", so renaming one
        // changes the event data.
        send(ctx, p, "reject", pResult, "times", times, "Code", code, "serverVerifyid", verifyId);
    }

    public void trackAllPass(Context ctx, int times, PolicyConfigForServer p) {
        send(ctx, p, "allpass", pFace, "times", times);
    }

    public void allRejectFaceFinish(Context ctx, int times, int sdkCode, PolicyConfigForServer p) {
        send(ctx, p, "allreject", pFace, "times", times, "sdkCode", sdkCode);
    }

    public void trackPerformPreviewSizeChange(Context ctx, int w, int h, PolicyConfigForServer p) {
        // The size goes as one string of the form width x height, e.g. "1280x960".
        send(ctx, p, "preview_resize_begin", pFace, "size", w + "x" + h);
    }

    public void trackerSupportList(Context ctx, List<Camera.Size> sizes, String msg, PolicyConfigForServer p) {
        // Takes the same list and message types that CameraChangeHelper.previewChangeCallback
        // delivers; the list goes through sizes() before sending.
        send(ctx, p, "preview_support_list", pFace, "list", sizes(sizes), "msg", msg);
    }
}
