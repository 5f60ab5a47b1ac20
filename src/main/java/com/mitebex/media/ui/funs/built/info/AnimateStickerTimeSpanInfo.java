/*
 * Pairs an animated sticker with its timeline span. All storage lives in BaseSpanInfo; this
 * subclass only fixes the object type.
 */
package com.mitebex.media.ui.funs.built.info;

import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.nv.sdk.widget.NvsTimelineTimeSpan;

/**
 * A sticker and its span.
 */
public class AnimateStickerTimeSpanInfo extends BaseSpanInfo<NvsTimelineAnimatedSticker> {

    public AnimateStickerTimeSpanInfo(NvsTimelineAnimatedSticker sticker,
                                      NvsTimelineTimeSpan timeSpan) {
        super(sticker, timeSpan);
    }
}
