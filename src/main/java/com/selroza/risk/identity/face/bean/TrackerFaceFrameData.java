/*
 * Static state shared across threads: a copy-on-write list of face readings, plus volatile frame
 * counters and a volatile successful-frame reading.
 */
package com.selroza.risk.identity.face.bean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Face data of the current attempt, collected for the tracking events. */
public class TrackerFaceFrameData {
    public static final List<FaceInfo> faceInfoList = new CopyOnWriteArrayList<>();
    public static volatile FrameInfo frameInfo;
    public static volatile FaceInfo faceInfoFrameSuccess;
}
