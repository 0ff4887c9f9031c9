/*
 * Swaps frame-by-frame AnimationDrawable resources in an ImageView for the detect and verify
 * stages of the face dialog. Each start method first calls animationStopVerify to stop and clear
 * the current drawable, then loads, sets and starts its own resource. The two finishing stages
 * also return the length of one pass, so the caller can wait for it.
 */
package com.selroza.risk.identity.face.biz;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.selroza.risk.identity.face.R;

public class VerityFaceDialogAnim {
    private int ANIMATION_DETECT_A = R.drawable.vf_nonfull_a_anim;
    private int ANIMATION_DETECT_B = R.drawable.vf_nonfull_b_anim;
    private int ANIMATION_VERITY_C = R.drawable.vf_nonfull_c_anim;
    private int ANIMATION_VERITY_D = R.drawable.vf_nonfull_d_anim;

    /**
     * 停止当前动画
     */
    public void animationStopVerify(ImageView faceDetectImg) {
        // The cast expects the view to hold only AnimationDrawables set by this class. Clearing
        // the drawable afterwards makes a repeated stop do nothing.
        if (faceDetectImg != null && faceDetectImg.getDrawable() != null) {
            AnimationDrawable animation = (AnimationDrawable) faceDetectImg.getDrawable();
            animation.stop();
            faceDetectImg.setImageDrawable(null);
        }
    }

    /**
     * 开始检测动画
     */
    public void animationStartDetect(ImageView faceDetectImg) {
        // faceDetectImg must be non-null: the stop tolerates null, but getResources below would
        // throw.
        animationStopVerify(faceDetectImg);
        AnimationDrawable animation = (AnimationDrawable) faceDetectImg.getResources().getDrawable(ANIMATION_DETECT_A);
        faceDetectImg.setImageDrawable(animation);
        animation.start();

    }

    /**
     * 开始完成动画
     */
    public int animationDetectFinish(ImageView faceDetectImg) {
        animationStopVerify(faceDetectImg);
        AnimationDrawable animation = (AnimationDrawable) faceDetectImg.getResources().getDrawable(ANIMATION_DETECT_B);
        faceDetectImg.setImageDrawable(animation);
        animation.start();
        int count = animation.getNumberOfFrames();
        // This assumes every frame lasts as long as frame 0: 20 frames at 50 ms gives 1000 ms.
        return animation.getDuration(0) * count;
    }

    /**
     * 开始进入处理环节动画
     */
    public void animationReqVerityProcess(ImageView faceDetectImg) {
        animationStopVerify(faceDetectImg);
        AnimationDrawable animation = (AnimationDrawable) faceDetectImg.getResources().getDrawable(ANIMATION_VERITY_C);
        faceDetectImg.setImageDrawable(animation);
        animation.start();

    }

    /**
     * 开始验证成功动画
     */
    public int animationReqVeritySuccess(ImageView faceDetectImg) {
        animationStopVerify(faceDetectImg);
        AnimationDrawable animation = (AnimationDrawable) faceDetectImg.getResources().getDrawable(ANIMATION_VERITY_D);
        faceDetectImg.setImageDrawable(animation);
        animation.start();

        int count = animation.getNumberOfFrames();
        return animation.getDuration(0) * count;
    }
}
