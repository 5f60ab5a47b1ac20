// Stand-in for the native video engine's NvsVideoTransition (com.meicam.sdk): the transition after
// a clip on a video track. It lasts one second times its duration scale factor and doesn't change
// the timeline's length.
package com.meicam.sdk;

public class NvsVideoTransition extends NvsFx {
    public static final int VIDEO_TRANSITION_TYPE_BUILTIN = 0;
    public static final int VIDEO_TRANSITION_TYPE_PACKAGE = 1;
    private static final long DEFAULT_DURATION = 1000000;

    private final int type;
    private final String name;
    private float durationScaleFactor = 1;

    NvsVideoTransition(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getBuiltinVideoTransitionName() {
        return type == VIDEO_TRANSITION_TYPE_BUILTIN ? name : "";
    }

    public String getVideoTransitionPackageId() {
        return type == VIDEO_TRANSITION_TYPE_PACKAGE ? name : "";
    }

    public void setVideoTransitionDurationScaleFactor(float factor) {
        durationScaleFactor = factor;
    }

    public float getVideoTransitionDurationScaleFactor() {
        return durationScaleFactor;
    }

    @Override
    String describe() {
        return (type == VIDEO_TRANSITION_TYPE_BUILTIN ? "builtin \"" + name + "\"" : "package " + name)
                + " duration=" + (long) (DEFAULT_DURATION * durationScaleFactor) + describeParams();
    }
}
