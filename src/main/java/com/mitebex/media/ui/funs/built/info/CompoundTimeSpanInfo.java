/*
 * Span pairing typed to a compound caption, which is a separate object type from plain captions;
 * storage is in BaseSpanInfo.
 */
package com.mitebex.media.ui.funs.built.info;

import com.meicam.sdk.NvsTimelineCompoundCaption;
import com.nv.sdk.widget.NvsTimelineTimeSpan;

/**
 * A compound caption and its span.
 */
public class CompoundTimeSpanInfo extends BaseSpanInfo<NvsTimelineCompoundCaption> {

    public CompoundTimeSpanInfo(NvsTimelineCompoundCaption caption, NvsTimelineTimeSpan timeSpan) {
        super(caption, timeSpan);
    }
}
