package com.selroza.risk.identity.face.constants;

public class VerifyFaceContants {
    public static final String LOG_TAG = "VerifyFace";
    /** Identity server paths, below IdentitySdkParams' server address. */
    public static final String PATH_VERIFY = "/verify";
    public static final String PATH_THUMBNAIL = "/thumbnail";
    public static final String PATH_IMAGES = "/images";
    public static final String PATH_TRACK = "/track";
}
