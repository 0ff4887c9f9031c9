/*
 * Provides the face engine's static entry points; the methods that touch shared state are
 * synchronized on the class, so one caller at a time updates the counters. initSoFileForReLinker
 * loads the native library by FACE_SDK_NAME. initLoadModel always reports failure, so
 * detectFaceFrame only validates a frame, counts it and returns an empty list. detectResume zeroes
 * the counters, and getFrameInfo copies them into an FsSDKFrameInfo.
 */
package com.fenrelin.fcsdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.fenrelin.fcsdk.bean.FsSDKFrameInfo;

import java.util.ArrayList;

/**
 * The engine's entry points. The native library (FACE_SDK_NAME) and its model are not shipped with
 * this build: this plain stand-in of the native part finds neither, so init fails at this step
 * (after the licence check), and a frame, if one ever came, yields no face.
 */
final class FsSDKServlet implements FsEngineConstantsImpl {

    private static final String TAG = "FsSDKServlet";
    /**
     * Only initLoadModel writes this, and always to false.
     */
    private static boolean modelLoaded = false;
    /** frame_num, find_face, blink, blur, far, near, out, pose */
    private static final int[] counters = new int[8];

    private FsSDKServlet() {
    }

    static synchronized boolean initSoFileForReLinker(Context context) {
        try {
            // loadLibrary maps the name to lib<name>.so for the device's ABI and throws
            // UnsatisfiedLinkError, an Error rather than an Exception, when it is absent; hence
            // the Throwable catch.
            System.loadLibrary(FACE_SDK_NAME);
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "engine library " + FACE_SDK_NAME + " not found: " + e);
            return false;
        }
    }

    static synchronized boolean initLoadModel(Context context) {
        // no model and no native engine to hand one to
        Log.e(TAG, "no engine model " + FACE_SDK_NAME + " " + FACE_SDK_VERSION);
        // Clearing the flag makes isLoadedModelSuccess report false even after an earlier call.
        modelLoaded = false;
        return false;
    }

    static synchronized boolean isLoadedModelSuccess() {
        return modelLoaded;
    }

    /** no native engine to hand the config to */
    static void setFaceConfig(Bundle config) {
    }

    /** no native engine to switch exposure concatenation on */
    static void concatControl(int flag) {
    }

    /** starts a new detection round: the frame counters restart */
    static synchronized void detectResume() {
        // Zeroes all eight counters, so getFrameInfo reports only frames seen since this call.
        java.util.Arrays.fill(counters, 0);
    }

    /** one Bundle per face found in the NV21 frame; none without a loaded model */
    static synchronized ArrayList<Bundle> detectFaceFrame(byte[] nv21, int width, int height) {
        ArrayList<Bundle> faces = new ArrayList<>();
        // An NV21 frame needs width*height luma bytes plus half that again for chroma, so 640x480
        // needs 460800 bytes. Shorter or missing frames are rejected without being counted.
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height * 3 / 2) {
            Log.e(TAG, "bad frame " + width + "x" + height);
            return faces;
        }
        // Only valid frames are counted; this method raises frame_num alone.
        counters[0]++;
        if (!modelLoaded) {
            Log.e(TAG, "detectFaceFrame: no model loaded");
        }
        return faces;
    }

    static synchronized FsSDKFrameInfo getFrameInfo() {
        // Copies the array into a new object, so later frames don't change what a caller holds.
        return new FsSDKFrameInfo(counters[0], counters[1], counters[2], counters[3], counters[4],
                counters[5], counters[6], counters[7]);
    }
}
