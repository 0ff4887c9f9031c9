/*
 * Shared integer and string constants for the face SDK: error codes in the 2000s, per-frame
 * callback types, action types, module and policy selectors, AKS auth result codes in the 3000s,
 * and fixed camera-area ratios. Because this is a package-private interface, its fields are
 * implicitly public static final, and only classes in this package that implement it, such as
 * FsEngine, can use them unqualified. Several groups reuse the same numbers, so a value only has
 * meaning together with the group it was reported in.
 */
package com.fenrelin.fcsdk;

interface FsEngineConstantsImpl {
    /**
     * FsEngine reports 2002 to 2004 through onFaceSdkInitResult; 2004 marks a call made before the
     * native library and model were ready.
     */
    public static final int ERRORCODE_NO_SUPPORT_CAMERA = 2001;// no support front camera
    public static final int ERRORCODE_AKS_ENCRYPT_FAIL = 2002;// encrypt faceData error
    public static final int ERRORCODE_SDK_NO_SUPPORT = 2003;// no support sdk
    public static final int ERRORCODE_SDK_SO_NOTOK = 2004;


    public static final int CALLBACK_TYPE_PREPARE_SUCCESS = 1000;
    public static final int CALLBACK_TYPE_SUCCESS = 1001;
    public static final int CALLBACK_TYPE_FACE_LOST = 1002;
    public static final int CALLBACK_TYPE_DID_FIND_FACE = 1003;
    public static final int CALLBACK_TYPE_ACTION_CHANGE = 1004;
    public static final int CALLBACK_TYPE_FRAME_OUT = 1005;
    public static final int CALLBACK_TYPE_MOTION_BLUR = 1006;
    public static final int CALLBACK_TYPE_EYE_CLOSE = 1007;
    public static final int CALLBACK_TYPE_HEAD_POSE_WRONG = 1008;
    public static final int CALLBACK_TYPE_FACE_TOO_FAR = 1009;
    public static final int CALLBACK_TYPE_FACE_TOO_NEAR = 1010;
    public static final int CALLBACK_TYPE_FACE_POSE_RIGHT = 1011;
    public static final int CALLBACK_TYPE_FACE_OCCLUTION_MOUTH = 1012;
    public static final int CALLBACK_TYPE_FACE_OCCLUTION_EYE = 1013;
    public static final int CALLBACK_TYPE_FACE_TOO_DARK = 1014;
    public static final int CALLBACK_TYPE_FACE_DISCONTINUE = 1015;
    public static final int CALLBACK_TYPE_CONCAT_DONE = 1099;


    /**
     * Action types also start at 1000, like the callback types, so an action value of 1002 and a
     * callback value of 1002 mean different things. SHAKE is 1004 and NODE is 1005, the reverse of
     * their declaration order.
     */
    public static final int ACTION_TYPE_NONE = 1000;
    public static final int ACTION_TYPE_PREPARE = 1001;
    public static final int ACTION_TYPE_MOUTH = 1002;
    public static final int ACTION_TYPE_BLINK = 1003;
    public static final int ACTION_TYPE_NODE = 1005;
    public static final int ACTION_TYPE_SHAKE = 1004;


    public static final int MODULE_SLI = 0;
    public static final int MODULE_ACT = 1;
    public static final int POLICY_NET = 0;
    public static final int POLICY_SLI = 101;
    public static final int POLICY_ACT = 102;


    public static final int VERIFY_PORT = 0;
    public static final int IDAUTH_PORT = 1;


    public static final int JDCN_SDK_returnDataType_facePic = 0;
    public static final int JDCN_SDK_returnDataType_server = 1;

    public static final int FACE_PIC_MODEL_SILENCE = 1000;//only return silence
    public static final int FACE_PIC_MODEL_ACTION = 1001;//only return action
    public static final int FACE_PIC_MODEL_SILENCE_AND_ACTION = 1002;// return silence & action

    public static final int CAMERA_SIZE_4_3 = 0;
    public static final int CAMERA_SIZE_16_9 = 1;


    public static final int FLAG_EXPOSURE_CONCAT_ON = 1;
    public static final int FLAG_EXPOSURE_CONCAT_OFF = 0;
    public static final int JDCNStopModeDefault = 1100;
    public static final int JDCNStopModeUserCancel = 1101;
    public static final int JDCNStopModeSuccessWithFace = 1102;
    String DETECT_POLICY_SILENCE = "S";
    String DETECT_POLICY_ACTIVE = "A";
    /**
     * Interface fields written without modifiers are still constants, so no implementer can
     * reassign these ratios or counters.
     */
    double cameraEffectiveAreaW = 0.99;
    double cameraEffectiveAreaH = 0.7;
    double cameraEffectiveAreaX = 0.5;
    double cameraEffectiveAreaY = 0.5;
    int detectMod = 1;
    int errorNum = 0;
    int flagRotate = 1;

    String FACE_SDK_NAME = "face_sdk";
    String FACE_SDK_VERSION = "3.1.2";


    int AUTH_CODE_AKS_SUCCESS = 3001;
    int AUTH_CODE_AKS_REGISTER_FAIL = 3002;
    int AUTH_CODE_AKS_TIMEOUT = 3003;
    int AUTH_CODE_AKS_FILE_ERROR = 3004;
    int AUTH_CODE_AKS_CHECK_ERROR = 3005;
    /**
     * Only the array references are final. Their contents (4*32 = 128, 128 and 10*32 = 320 ints)
     * are single shared buffers, so every reader and writer in the process sees the same values.
     */
    int[] boxes = new int[4 * 32];
    int[] minBoxes = new int[4 * 32];
    int[] scores = new int[10 * 32];
}
