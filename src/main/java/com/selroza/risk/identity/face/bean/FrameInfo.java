/*
 * Holds eight int frame counters of one attempt, set one by one; any counter never set stays 0.
 * The current instance is kept in TrackerFaceFrameData.frameInfo.
 */
package com.selroza.risk.identity.face.bean;

/** The engine's frame counters of one attempt. */
public class FrameInfo {
    private int find_face, frame_blink, frame_blur, frame_far, frame_near, frame_num, frame_out, frame_pose;

    public void setFind_face(int v) {
        find_face = v;
    }

    public void setFrame_blink(int v) {
        frame_blink = v;
    }

    public void setFrame_blur(int v) {
        frame_blur = v;
    }

    public void setFrame_far(int v) {
        frame_far = v;
    }

    public void setFrame_near(int v) {
        frame_near = v;
    }

    public void setFrame_num(int v) {
        frame_num = v;
    }

    public void setFrame_out(int v) {
        frame_out = v;
    }

    public void setFrame_pose(int v) {
        frame_pose = v;
    }
}
