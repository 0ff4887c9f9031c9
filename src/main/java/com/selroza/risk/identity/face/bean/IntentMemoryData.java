/*
 * Keeps the images and codes of one verification in process-wide static fields, filled during
 * capture and read when the result is handed out. The lists are copy-on-write, so threads can add
 * and read without locks, and readers iterate a stable snapshot. The single arrays are volatile,
 * so a write on one thread is seen by the others.
 */
package com.selroza.risk.identity.face.bean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Images and codes of the current verification, kept in memory instead of crossing an Intent.
 * The lists are never null; clearing empties them.
 */
public class IntentMemoryData {
    public static final List<byte[]> verityFaceImgs = new CopyOnWriteArrayList<>();
    public static final List<byte[]> faceActivityImgs = new CopyOnWriteArrayList<>();
    public static final List<byte[]> colorfulBytes = new CopyOnWriteArrayList<>();
    public static final List<String> colorfulStrList = new CopyOnWriteArrayList<>();
    public static volatile byte[] securityCode;
    public static volatile byte[] faceExposureSecurityCode;
    public static volatile byte[] faceExposureImgBytes;
    public static volatile byte[] resizeImg;

    /**
     * Same as clearMemory; calling it before an attempt keeps the images of the previous one out
     * of the new result.
     */
    public static void initMemory() {
        clearMemory();
    }

    public static void clearMemory() {
        clearVerityFaceImgs();
        clearFaceActivityImgs();
        colorfulBytes.clear();
        colorfulStrList.clear();
        securityCode = null;
        faceExposureSecurityCode = null;
        faceExposureImgBytes = null;
        resizeImg = null;
    }

    public static void clearVerityFaceImgs() {
        verityFaceImgs.clear();
    }

    public static void clearFaceActivityImgs() {
        faceActivityImgs.clear();
    }

    /**
     * Null images are ignored, so the lists never hold null entries.
     */
    public static void addVerityFaceImgs(byte[] img) {
        if (img != null) {
            verityFaceImgs.add(img);
        }
    }

    public static void addFaceActivityImgs(byte[] img) {
        if (img != null) {
            faceActivityImgs.add(img);
        }
    }
}
