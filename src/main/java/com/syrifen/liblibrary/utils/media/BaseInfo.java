/*
 * Holds the fields shared by recordings and music tracks on a timeline, with a helper that orders
 * a list by when items were added. There is no setter for audioType, so subclasses set it
 * themselves.
 */
package com.syrifen.liblibrary.utils.media;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Common part of an audio item placed on the timeline (music or a recording). All times are in
 * microseconds: inPoint/outPoint on the timeline, trimIn/trimOut inside the source file.
 */
public class BaseInfo implements Serializable {

    /** getAudioType value of a recording. */
    public static final int AUDIO_TYPE_RECORD = 1;
    /** getAudioType value of a music track. */
    public static final int AUDIO_TYPE_MUSIC = 2;

    protected String path;
    protected int audioType;
    /**
     * Timeline start and end of the item, in microseconds.
     */
    protected long inPoint;
    protected long outPoint;
    /**
     * Section of the source file in use, start and end in microseconds.
     */
    protected long trimIn;
    protected long trimOut;
    /**
     * Defaults to 1, the original level, for items that never set a gain.
     */
    protected float volume = 1f;
    /** Voice effect id; "None" means no effect. */
    protected String fxID = "None";
    /** Wall-clock time (ms) the item was added; the sort key of sortByTimeRepoListDescend. */
    protected long baseTime;

    public BaseInfo() {
    }

    /**
     * Sorts in place, the most recently added item (largest baseTime) first.
     */
    public static void sortByTimeRepoListDescend(List<BaseInfo> list) {
        Collections.sort(list, new Comparator<BaseInfo>() {
            @Override
            public int compare(BaseInfo a, BaseInfo b) {
                // Arguments are reversed for descending order, and Long.compare avoids the
                // overflow a subtraction cast to int could give. Collections.sort is stable, so
                // items with equal baseTime keep their relative order.
                return Long.compare(b.baseTime, a.baseTime);
            }
        });
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** 1 = recording, 2 = music. */
    public int getAudioType() {
        return audioType;
    }

    public long getInPoint() {
        return inPoint;
    }

    public void setInPoint(long inPoint) {
        this.inPoint = inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    public void setOutPoint(long outPoint) {
        this.outPoint = outPoint;
    }

    public long getTrimIn() {
        return trimIn;
    }

    public void setTrimIn(long trimIn) {
        this.trimIn = trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }

    public void setTrimOut(long trimOut) {
        this.trimOut = trimOut;
    }

    /** Gain from 0 to 1 and above; 1 is the original level. */
    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public String getFxID() {
        return fxID;
    }

    public void setFxID(String fxID) {
        this.fxID = fxID;
    }

    public void setBaseTime(long baseTime) {
        this.baseTime = baseTime;
    }
}
