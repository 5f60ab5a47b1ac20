/*
 * Span pairing for a plain caption. The base class holds both references; this only fixes the
 * type.
 */
package com.mitebex.media.ui.funs.built.info;

import com.meicam.sdk.NvsTimelineCaption;
import com.nv.sdk.widget.NvsTimelineTimeSpan;

/**
 * A caption and its span.
 */
public class CaptionTimeSpanInfo extends BaseSpanInfo<NvsTimelineCaption> {

    public CaptionTimeSpanInfo(NvsTimelineCaption caption, NvsTimelineTimeSpan timeSpan) {
        super(caption, timeSpan);
    }
}
