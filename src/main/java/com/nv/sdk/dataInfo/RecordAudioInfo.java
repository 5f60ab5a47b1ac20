/*
 * Adds a creation-time id and a length to the BaseInfo fields of one recording (path, timing,
 * trims, volume and voice effect). TimelineUtil2 attaches an instance to the audio track that
 * plays it and reads those fields back from it.
 */
package com.nv.sdk.dataInfo;

import com.syrifen.liblibrary.utils.media.BaseInfo;

/**
 * One voice recording placed on the timeline. Its audio type is 1 (recording).
 */
public class RecordAudioInfo extends BaseInfo implements Cloneable {

    /** Creation time of the recording file in milliseconds. */
    private Long id;
    /** Length of the recording in microseconds. */
    private long duration;

    /**
     * Every recording is of the record type from the start; clear() sets the type again.
     */
    public RecordAudioInfo() {
        audioType = AUDIO_TYPE_RECORD;
    }

    @Override
    public RecordAudioInfo clone() {
        try {
            return (RecordAudioInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Resets every field to the value of a new recording.
     */
    public void clear() {
        id = null;
        audioType = AUDIO_TYPE_RECORD;
        path = null;
        inPoint = 0;
        outPoint = 0;
        trimIn = 0;
        trimOut = 0;
        duration = 0;
        volume = 1f;
        // "None" is the value TimelineUtil2 treats as no voice effect, so a cleared recording
        // plays without one.
        fxID = "None";
        baseTime = 0;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
