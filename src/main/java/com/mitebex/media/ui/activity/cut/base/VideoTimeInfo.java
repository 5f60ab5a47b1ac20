/*
 * Bundles a timeline with its current time, duration and start time, as passed to
 * videoTimeInfoChange.
 */
package com.mitebex.media.ui.activity.cut.base;

import com.meicam.sdk.NvsTimeline;

import java.io.Serializable;

public class VideoTimeInfo implements Serializable {
    public NvsTimeline timeline;
    public long currentTime;
    public long duration;
    public long startTime;
}
