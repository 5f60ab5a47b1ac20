/*
 * Holds a clip's filter for TimelineUtil2.applyFilter: an id, whether that id is a built-in name
 * or a package uuid, and an intensity that is passed to setFilterIntensity.
 */
package com.nv.sdk.dataInfo;

import java.io.Serializable;

/**
 * The filter of a clip. An empty id means no filter.
 */
public class VideoClipFxInfo implements Serializable, Cloneable {
    /** The id is the name of an effect built into the engine. */
    public static final int FXMODE_BUILTIN = 0;
    /** The id is the uuid of an installed filter package. */
    public static final int FXMODE_PACKAGE = 1;

    /**
     * Null by default; applyFilter treats null like an empty id, so a new clip has no filter.
     */
    private String fxId;
    private int fxMode = FXMODE_BUILTIN;
    /** Strength from 0 to 1. */
    private float fxIntensity = 1.0f;

    public VideoClipFxInfo() {
    }

    @Override
    public VideoClipFxInfo clone() {
        try {
            // A shallow copy is enough, because the fields are a String and primitives.
            return (VideoClipFxInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String getFxId() {
        return fxId;
    }

    public void setFxId(String fxId) {
        this.fxId = fxId;
    }

    public int getFxMode() {
        return fxMode;
    }

    public void setFxMode(int fxMode) {
        this.fxMode = fxMode;
    }

    public float getFxIntensity() {
        return fxIntensity;
    }

    public void setFxIntensity(float fxIntensity) {
        this.fxIntensity = fxIntensity;
    }
}
