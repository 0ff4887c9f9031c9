/*
 * Drives a LottieAnimationView with a looping guide for each action type and a single colour pass
 * whose end the caller learns through a listener. Each change cancels the running animation before
 * loading another JSON asset, so the old one does not keep playing under the new one.
 */
package com.selroza.risk.identity.face.biz;

import android.animation.AnimatorListenerAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.selroza.risk.identity.face.constants.VerifyFaceContants;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

public class VerityFaceNormalAnim  {
    private String json_file_silence = "jdcnSilence.json";
    private String json_file_eyeBlink = "jdcnEyeBlink.json";
    private String json_file_shakeHead = "jdcnLeftRightRound.json";
    private String json_file_openMouth = "jdcnMouthOpen.json";
    private String json_file_nodeHead = "jdcnUpDownRound.json";
    private String json_file_colorfull = "jdcnColorfullLottie.json";

    /**
     * 开始完成动画
     */
    public void faceColorFulAnimation(LottieAnimationView animView, AnimatorListenerAdapter ada) {
        animView.cancelAnimation();
        animView.setAnimation(json_file_colorfull);
        // A repeat count of 0 plays the asset once, so the animation ends and the listener's end
        // callback can fire.
        animView.setRepeatCount(0);
        animView.playAnimation();
        // Only this call's listener stays, so an earlier call's end callback does not run again.
        animView.removeAllAnimatorListeners();
        animView.addAnimatorListener(ada);
    }


    /**
     * 根据actionType去改变动画
     */
    public void faceActionAnimationChange(LottieAnimationView animView, int actionType) {

        try {
            // The codes match the prefixes in TrackerInvisibleHelper: 1002 mouth, 1003 blink, 1004
            // shake and 1005 nod. 1000 is the silent check, which has no prefix there. Any other
            // code matches no case and leaves the current animation playing.
            switch (actionType) {
                case 1000:// 静默检测 .
                    animView.cancelAnimation();
                    animView.setAnimation(json_file_silence);
                    // INFINITE loops the guide until the next change or cancel.
                    animView.setRepeatCount(LottieDrawable.INFINITE);
                    animView.playAnimation();
                    break;
                case 1003:// 眨眼检测 .
                    animView.cancelAnimation();
                    animView.setAnimation(json_file_eyeBlink);
                    animView.setRepeatCount(LottieDrawable.INFINITE);
                    animView.playAnimation();
                    break;
                case 1004:// 摇头检测 .
                    animView.cancelAnimation();
                    animView.setAnimation(json_file_shakeHead);
                    animView.setRepeatCount(LottieDrawable.INFINITE);
                    animView.playAnimation();
                    break;
                case 1002:// 张嘴检测 .
                    animView.cancelAnimation();
                    animView.setAnimation(json_file_openMouth);
                    animView.setRepeatCount(LottieDrawable.INFINITE);
                    animView.playAnimation();
                    break;
                case 1005:// 点头检测 .
                    animView.cancelAnimation();
                    animView.setAnimation(json_file_nodeHead);
                    animView.setRepeatCount(LottieDrawable.INFINITE);
                    animView.playAnimation();
                    break;
            }
        } catch (Exception e) {
            // An exception from loading or playing is logged here and not rethrown.
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "faceActionAnimationChange", e);
        }
    }
}
