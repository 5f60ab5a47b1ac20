/*
 * Adds compound captions near the play head and keeps each one's span and info in the inherited
 * lists. addText asks getDefaultSpanRange for a start, end and duration, creates the caption,
 * gives it a timeline span and records its CompoundCaptionInfo with the entered text in infoList.
 * It then requests playback over that range. When negative is true, the range starts 80,000 units
 * before the play head; it lasts 4,000,000 units and is shortened or moved back to fit inside the
 * timeline.
 */
package com.mitebex.media.ui.funs.built;

import com.mitebex.media.ui.funs.built.info.CompoundTimeSpanInfo;
import com.meicam.sdk.NvsTimelineCompoundCaption;
import com.nv.sdk.dataInfo.CompoundCaptionInfo;
import com.nv.sdk.utils.Util;
import com.nv.sdk.widget.NvsTimelineTimeSpan;

import java.util.ArrayList;

public class BuiltCompoundTxt extends BaseBuilt<NvsTimelineCompoundCaption, CompoundTimeSpanInfo, CompoundCaptionInfo> {

    /**
     * infoList is created here, so it starts empty for each instance.
     */
    public BuiltCompoundTxt() {
        infoList = new ArrayList<>();
    }

    /**
     * 添加组合字幕
     */
    public void addText(String text) {
        long[] timeArr = getDefaultSpanRange(true);

        NvsTimelineCompoundCaption newCaption = timeline.addCompoundCaption(timeArr[0],
                timeArr[2], text);

        // If the caption cannot be created, nothing is selected or recorded.
        if (newCaption == null) {
            return;
        }
        selectedObject = newCaption;

        // Equals timeArr[1], since getDefaultSpanRange returns start + duration as outPoint.
        long outPoint = timeArr[0] + timeArr[2];
        NvsTimelineTimeSpan span = addTimeSpan(timeArr[0], outPoint);

        CompoundTimeSpanInfo spanInfo = new CompoundTimeSpanInfo(newCaption, span);
        spanInfoList.add(spanInfo);

        CompoundCaptionInfo captionInfo = Util.getCompoundCaptionInfo(newCaption);
        // infoList receives the info only when one could be read back from the caption.
        if (captionInfo != null) {
            captionInfo.setCaptionText(text);
            infoList.add(captionInfo);
        }


        // Passes the range's start and end, with getDefaultLineCount() as the last argument.
        notifyPlayCallback(timeArr[0], timeArr[1], true, getDefaultLineCount());
    }


    @Override
    long[] getDefaultSpanRange(boolean negative) {
        // Returns {start, outPoint, duration}; outPoint always equals start + duration.
        long start = 0;
        long duration = 4 * 1000000;
        long outPoint;

        if (negative) {
            start = streamingContext.getTimelineCurrentPosition(timeline) - 80 * 1000;
        } else {
            start = streamingContext.getTimelineCurrentPosition(timeline);
        }

        // Clamps a start that falls before 0 near the beginning; e.g. a play head at 50,000 minus
        // 80,000 gives -30,000, which becomes 0.
        if (start < 0) {
            start = 0;
        }


        outPoint = start + duration;
        long tlDuration = timeline.getDuration();


        // Worked cases on a 10,000,000 timeline: start 7,000,000 gives duration 3,000,000 ending
        // at 10,000,000; start 9,000,000 leaves only 1,000,000, so the range moves to start
        // 8,000,000 with duration 2,000,000. On a 1,500,000 timeline the range covers the whole
        // length from 0.
        if (outPoint > tlDuration) {
            duration = tlDuration - start;

            if (duration <= 2 * 1000000) {
                start = tlDuration - 2 * 1000000;
                if (tlDuration <= 2 * 1000000) {
                    start = 0;
                    duration = tlDuration;
                } else {
                    duration = 2 * 1000000;
                }
            }

            outPoint = tlDuration;
        }

        return new long[]{start, outPoint, duration};
    }

    @Override
    protected int getDefaultViewMode() {
        return 6;
    }

    @Override
    public int getDefaultLineCount() {
        return 2;
    }
}
