/*
 * Span pairing typed to a video clip. Its storage and both public fields are inherited from
 * BaseSpanInfo.
 */
package com.mitebex.media.ui.funs.built.info;

import com.meicam.sdk.NvsVideoClip;
import com.nv.sdk.widget.NvsTimelineTimeSpan;

/**
 * A picture-in-picture clip and its span.
 */
public class PictureToPictureTimeSpanInfo extends BaseSpanInfo<NvsVideoClip> {

    public PictureToPictureTimeSpanInfo(NvsVideoClip clip, NvsTimelineTimeSpan timeSpan) {
        super(clip, timeSpan);
    }
}
