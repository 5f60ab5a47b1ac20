/*
 * Span pairing typed to a video effect. It adds nothing beyond fixing the object type in
 * BaseSpanInfo.
 */
package com.mitebex.media.ui.funs.built.info;

import com.meicam.sdk.NvsVideoFx;
import com.nv.sdk.widget.NvsTimelineTimeSpan;

/**
 * A region effect (mosaic, blur) and its span.
 */
public class VideoFxTimeSpanInfo extends BaseSpanInfo<NvsVideoFx> {

    public VideoFxTimeSpanInfo(NvsVideoFx videoFx, NvsTimelineTimeSpan timeSpan) {
        super(videoFx, timeSpan);
    }
}
