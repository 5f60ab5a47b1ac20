/*
 * Base holder for an object and its span. Both fields are public and mutable, so callers may
 * replace either after construction. Subclasses fix T to one object kind.
 */
package com.mitebex.media.ui.funs.built.info;

import com.meicam.sdk.NvsObject;
import com.nv.sdk.widget.NvsTimelineTimeSpan;

/**
 * Pairs an object on the timeline (caption, sticker, effect, clip) with the span that shows its
 * time range on the timeline editor, so a touched span finds its object and back.
 */
public abstract class BaseSpanInfo<T extends NvsObject> {

    public T nvsObject;
    public NvsTimelineTimeSpan timeSpan;

    protected BaseSpanInfo(T nvsObject, NvsTimelineTimeSpan timeSpan) {
        this.nvsObject = nvsObject;
        this.timeSpan = timeSpan;
    }
}
