/*
 * Plain holder for one face reading: pose angles, brightness and blur, occlusion scores for the
 * mouth and each eye, and three probability values kept as strings. Floats never set stay 0 and
 * strings stay null. Instances are collected in TrackerFaceFrameData.faceInfoList and its
 * faceInfoFrameSuccess field.
 */
package com.selroza.risk.identity.face.bean;

/** Pose, quality and occlusion of one detected face. */
public class FaceInfo {
    private float faceYaw, facePitch, faceRoll, faceBrightness, faceBlur, occMouth, occEyeL, occEyeR;
    private String strEyeProb, strMouthProb, strHeadActionProb;

    public void setFaceYaw(float v) {
        faceYaw = v;
    }

    public void setFacePitch(float v) {
        facePitch = v;
    }

    public void setFaceRoll(float v) {
        faceRoll = v;
    }

    public void setFaceBrightness(float v) {
        faceBrightness = v;
    }

    public void setFaceBlur(float v) {
        faceBlur = v;
    }

    public void setOccMouth(float v) {
        occMouth = v;
    }

    public void setOccEyeL(float v) {
        occEyeL = v;
    }

    public void setOccEyeR(float v) {
        occEyeR = v;
    }

    public void setStrEyeProb(String v) {
        strEyeProb = v;
    }

    public void setStrMouthProb(String v) {
        strMouthProb = v;
    }

    public void setStrHeadActionProb(String v) {
        strHeadActionProb = v;
    }
}
