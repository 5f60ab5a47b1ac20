/*
 * Holds one compound caption's in point and duration, fixed at construction, and its text, set
 * afterwards; Serializable lets Java serialization write it out.
 */
package com.nv.sdk.dataInfo;

import java.io.Serializable;

/**
 * One compound caption: its time range and text.
 */
public class CompoundCaptionInfo implements Serializable {

    private long inPoint;
    private long duration;
    private String captionText;

    public CompoundCaptionInfo(long inPoint, long duration) {
        this.inPoint = inPoint;
        this.duration = duration;
    }

    public void setCaptionText(String captionText) {
        this.captionText = captionText;
    }
}
