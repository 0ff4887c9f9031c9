/*
 * Carries eight frame counters as an immutable snapshot. FsSDKServlet.getFrameInfo fills it from
 * counter indexes 0 to 7, in constructor order: frame_num, find_face, blink, blur, far, near, out,
 * pose.
 */
package com.fenrelin.fcsdk.bean;

/**
 * Frame counters of one detection round (since the last detectResume).
 */
public class FsSDKFrameInfo {

    /**
     * Set once in the constructor; its parameter order is the only mapping from the counter
     * indexes to these names, so both must change together.
     */
    private final int frame_num, find_face, frame_blink, frame_blur, frame_far, frame_near, frame_out, frame_pose;

    public FsSDKFrameInfo(int frame_num, int find_face, int frame_blink, int frame_blur, int frame_far,
                          int frame_near, int frame_out, int frame_pose) {
        this.frame_num = frame_num;
        this.find_face = find_face;
        this.frame_blink = frame_blink;
        this.frame_blur = frame_blur;
        this.frame_far = frame_far;
        this.frame_near = frame_near;
        this.frame_out = frame_out;
        this.frame_pose = frame_pose;
    }

    public int getFrame_num() {
        return frame_num;
    }

    public int getFind_face() {
        return find_face;
    }

    public int getFrame_blink() {
        return frame_blink;
    }

    public int getFrame_blur() {
        return frame_blur;
    }

    public int getFrame_far() {
        return frame_far;
    }

    public int getFrame_near() {
        return frame_near;
    }

    public int getFrame_out() {
        return frame_out;
    }

    public int getFrame_pose() {
        return frame_pose;
    }
}
