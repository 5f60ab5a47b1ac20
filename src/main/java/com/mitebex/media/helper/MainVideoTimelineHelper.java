/*
 * Keeps one shared NvsTimeline, created lazily from the library context and removed by
 * releaseTimeline. After a release, the next request creates a new timeline.
 */
package com.mitebex.media.helper;

import com.syrifen.liblibrary.utils.LibUtils;
import com.meicam.sdk.NvsTimeline;
import com.nv.sdk.timeline.TimelineUtil2;

public class MainVideoTimelineHelper {

    private static NvsTimeline timeline;

    public static NvsTimeline getTimeline() {
        return obtainTimeline(true);
    }

    /**
     * is4k only counts when the timeline is created. Once it exists, every call returns it, so
     * obtainTimeline(false) after getTimeline() still gives the one built with true.
     */
    public static NvsTimeline obtainTimeline(boolean is4k) {
        if (timeline == null) {
            synchronized (MainVideoTimelineHelper.class) {
                if (timeline == null) {
                    timeline = TimelineUtil2.createTimeline(LibUtils.getContext(), is4k);
                }
            }
        }
        return timeline;
    }

    public static void releaseTimeline() {
        if (timeline != null) {
            synchronized (MainVideoTimelineHelper.class) {
                if (timeline != null) {
                    TimelineUtil2.removeTimeline(timeline);
                    timeline = null;
                }
            }
        }
    }
}
