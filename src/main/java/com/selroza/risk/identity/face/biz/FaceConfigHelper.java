/*
 * Builds the Bundle of engine settings from the policy, the camera rotation and the requested
 * actions. The policy's verificationSdk.config must be non-null, and in action mode so must
 * faceSdk.config.
 */
package com.selroza.risk.identity.face.biz;

import android.os.Bundle;

import com.fenrelin.fcsdk.FsEngine;

import com.selroza.risk.identity.face.bean.PolicyConfigForServer;

/**
 * Turns the server policy into the engine's detection config: silent only (liveMode 1000) or
 * silent then the given actions (1002), each action with its timeout in seconds (10 when the
 * policy has none or a bad one). Strategy "1" forces silent only.
 */
public class FaceConfigHelper {

    public Bundle buildServerFaceConfig(PolicyConfigForServer policy, int degrees, int[] actions) {
        PolicyConfigForServer.VerificationConfig vc = policy.verificationSdk.config;
        // A null or empty actions array also means silent only, and then no action keys are
        // written.
        boolean silentOnly = actions == null || actions.length == 0
                || "1".equals(vc.sdk_face_identify_strategy);
        Bundle config = new Bundle();
        config.putInt("rotate", degrees);
        config.putInt("liveMode", silentOnly ? 1000 : 1002);
        config.putInt("facePicModel", silentOnly ? FsEngine.FACE_PIC_MODEL_SILENCE : FsEngine.FACE_PIC_MODEL_SILENCE_AND_ACTION);
        config.putInt("detectTimeout", parse(vc.sdk_face_detection_timeout));
        // Boolean.parseBoolean is true only for "true" in any letter case; null or any other text
        // gives false.
        config.putBoolean("imageCrc", Boolean.parseBoolean(vc.imageCrcFlag));
        config.putBoolean("detectArea", Boolean.parseBoolean(vc.detect_area_flag));
        if (!silentOnly) {
            PolicyConfigForServer.FaceConfig fc = policy.faceSdk.config;
            int[] timeouts = new int[actions.length];
            for (int i = 0; i < actions.length; i++) {
                // Unknown action codes get no policy value and fall back to 10. Example: actions
                // {blink, shake} with 1003 = "5" and 1004 missing give timeouts {5, 10}.
                String t = actions[i] == FsEngine.ACTION_TYPE_MOUTH ? fc.face_action_timeout_1002
                        : actions[i] == FsEngine.ACTION_TYPE_BLINK ? fc.face_action_timeout_1003
                        : actions[i] == FsEngine.ACTION_TYPE_SHAKE ? fc.face_action_timeout_1004
                        : actions[i] == FsEngine.ACTION_TYPE_NODE ? fc.face_action_timeout_1005 : null;
                timeouts[i] = parse(t);
            }
            config.putIntArray("actions", actions);
            config.putIntArray("actionTimeouts", timeouts);
        }
        return config;
    }

    /**
     * Example: "8" gives 8, while "0", "-3", "abc" or null give 10.
     */
    private static int parse(String seconds) {
        try {
            int s = Integer.parseInt(seconds);
            return s > 0 ? s : 10;
        } catch (Exception e) {
            return 10;
        }
    }
}
