package com.selroza.risk.identity.face.biz;

/**
 * Tip texts for the engine's callback codes: during an action the action's own tip, during the
 * silent phase a hint for each problem the engine reports. Codes without a tip give "".
 */
public class TipTextHelper {

    public String getTipTextByActionType(int actionType) {
        switch (actionType) {
            case 1002:
                return "请张张嘴";
            case 1003:
                return "请眨眨眼";
            case 1004:
                return "请左右摇摇头";
            case 1005:
                return "请上下点点头";
            default:
                return "";
        }
    }

    public String getSilentTipTextByCallbackType(int callbackType) {
        switch (callbackType) {
            case 1002:
                return "未检测到人脸";
            case 1005:
                return "请将人脸移入框内";
            case 1006:
            case 1011:
                return "请保持不动";
            case 1007:
                return "请睁开眼睛";
            case 1008:
                return "请正对屏幕";
            case 1009:
                return "请靠近一点";
            case 1010:
                return "请离远一点";
            case 1012:
                return "请勿遮挡嘴巴";
            case 1013:
                return "请勿遮挡眼睛";
            case 1014:
                return "光线太暗，请到明亮处";
            default:
                return "";
        }
    }
}
