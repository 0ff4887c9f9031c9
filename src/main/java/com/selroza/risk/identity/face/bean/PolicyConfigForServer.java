/*
 * Holds the server policy as a Serializable tree passed to the face screens as an Intent extra.
 * The nested config objects are created with their fields. Code can walk verificationSdk.config
 * and faceSdk.config without null checks unless something assigns null to these public fields.
 */
package com.selroza.risk.identity.face.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The server's policy for one verification. Flags and numbers come as strings, as the server
 * sends them; faceDazzleSdk.config and extra may be null.
 */
public class PolicyConfigForServer implements Serializable {
    public VerificationSdk verificationSdk = new VerificationSdk();
    public FaceSdk faceSdk = new FaceSdk();
    public FaceDazzleSdk faceDazzleSdk = new FaceDazzleSdk();
    /**
     * Null unless assigned; readers must check it.
     */
    public Extra extra;

    public static class VerificationSdk implements Serializable {
        public VerificationConfig config = new VerificationConfig();
    }

    public static class VerificationConfig implements Serializable {
        public String faqFlag, faqUrl, faqText;
        public String jump_other_verification_flag, jump_text, jump_colour;
        public String sdk_verification_retry_count, openmp_flag, resolutionImageFlag;
        public String delay_frame_flag, delay_frame_size, face_exposure_flag;
        /** Exposure compensation steps the camera runs through, e.g. "-2,2" (see ExposureChangeHelper). */
        public String face_exposure_rule;
        public String scene_config, hook_time, detect_area_flag, detect_text, new_guide_link;
        /**
         * FaceConfigHelper passes imageCrcFlag and detect_area_flag through Boolean.parseBoolean,
         * so only "true" in any letter case turns them on. It uses 10 seconds for
         * sdk_face_detection_timeout when the value is missing, not a number or not above zero.
         */
        public String imageCrcFlag, sdk_face_detection_timeout, sdk_verification_report_thumbnail_interval;
        /**
         * A sdk_face_identify_strategy of "1" makes FaceConfigHelper use silent detection only,
         * whatever actions are asked for.
         */
        public String facedazzle_flag, nosense_timeout, sdk_face_identify_strategy;
        /**
         * The only non-string flag; false unless set.
         */
        public boolean sdk_verification_report_enable;
    }

    public static class FaceSdk implements Serializable {
        public FaceConfig config = new FaceConfig();
    }

    public static class FaceConfig implements Serializable {
        public List<FaceActionRule> face_action_rules = new ArrayList<>();
        /**
         * Timeout per action code in seconds, as a string; FaceConfigHelper uses 10 when the value
         * is missing, not a number or not above zero.
         */
        public String face_action_timeout_1002, face_action_timeout_1003;
        public String face_action_timeout_1004, face_action_timeout_1005;
    }

    public static class FaceActionRule implements Serializable {
        /** Action codes "1002" (mouth), "1003" (blink), "1004" (shake), "1005" (nod). */
        public List<String> face_actions = new ArrayList<>();
    }

    public static class FaceDazzleSdk implements Serializable {
        /**
         * Null by default, unlike the other config fields, so check it before reading
         * face_dazzle_rules.
         */
        public FaceDazzleConfig config;
    }

    public static class FaceDazzleConfig implements Serializable {
        public List<FaceDazzleRule> face_dazzle_rules = new ArrayList<>();
    }

    public static class FaceDazzleRule implements Serializable {
        public List<String> face_dazzle_colours = new ArrayList<>();
    }

    public static class Extra implements Serializable {
        public String userId;
    }
}
