/*
 * Looks up the tip string for an engine code with a plain switch. One method covers the four
 * action types, the other the problems reported in the silent phase. Both return an empty string,
 * never null, for any other code.
 */
package com.selroza.risk.identity.face.biz;

import com.fenrelin.fcsdk.FsEngine;

/**
 * Tip texts for the engine's callback codes: during an action the action's own tip, during the
 * silent phase a hint for each problem the engine reports. Codes without a tip give "".
 */
public class TipTextHelper {

    /**
     * Covers the same four action types that FaceConfigHelper maps to per-action timeouts.
     */
    public String getTipTextByActionType(int actionType) {
        switch (actionType) {
            case FsEngine.ACTION_TYPE_MOUTH:
                return "请张张嘴";
            case FsEngine.ACTION_TYPE_BLINK:
                return "请眨眨眼";
            case FsEngine.ACTION_TYPE_SHAKE:
                return "请左右摇摇头";
            case FsEngine.ACTION_TYPE_NODE:
                return "请上下点点头";
            default:
                // The empty string lets callers show or join the result without a null check.
                return "";
        }
    }

    public String getSilentTipTextByCallbackType(int callbackType) {
        switch (callbackType) {
            case FsEngine.CALLBACK_TYPE_FACE_LOST:
                return "未检测到人脸";
            case FsEngine.CALLBACK_TYPE_FRAME_OUT:
                return "请将人脸移入框内";
            case FsEngine.CALLBACK_TYPE_MOTION_BLUR:
            // These two callback codes share one tip.
            case FsEngine.CALLBACK_TYPE_FACE_POSE_RIGHT:
                return "请保持不动";
            case FsEngine.CALLBACK_TYPE_EYE_CLOSE:
                return "请睁开眼睛";
            case FsEngine.CALLBACK_TYPE_HEAD_POSE_WRONG:
                return "请正对屏幕";
            case FsEngine.CALLBACK_TYPE_FACE_TOO_FAR:
                return "请靠近一点";
            case FsEngine.CALLBACK_TYPE_FACE_TOO_NEAR:
                return "请离远一点";
            case FsEngine.CALLBACK_TYPE_FACE_OCCLUTION_MOUTH:
                return "请勿遮挡嘴巴";
            case FsEngine.CALLBACK_TYPE_FACE_OCCLUTION_EYE:
                return "请勿遮挡眼睛";
            case FsEngine.CALLBACK_TYPE_FACE_TOO_DARK:
                return "光线太暗，请到明亮处";
            default:
                return "";
        }
    }
}
