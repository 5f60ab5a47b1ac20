/*
 * Sticker component that ignores taps until it is enabled and, on close, rebuilds the span list
 * from the timeline's animated stickers. onClose clears the spans, walks the animated stickers
 * from the first through each next one, and adds a span covering each sticker's in and out points.
 * It then either unselects all spans or re-syncs the selected one.
 */
package com.mitebex.media.ui.funs.built;

import android.graphics.PointF;

import com.mitebex.media.ui.funs.built.info.AnimateStickerTimeSpanInfo;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.nv.sdk.widget.NvsTimelineTimeSpan;

public class BuiltNewSticker extends BuiltSticker {
    /**
     * Starts false, so taps are ignored until setEnabled(true) is called.
     */
    private boolean enabled;

    /**
     * 未启用时不响应点击
     */
    @Override
    public void onTap(PointF point) {
        if (!enabled) {
            return;
        }

        super.onTap(point);
    }


    @Override
    public void onClose() {

        clearSpans();

        NvsTimelineAnimatedSticker sticker = timeline.getFirstAnimatedSticker();

        while (sticker != null) {
            NvsTimelineTimeSpan span = addTimeSpan(sticker.getInPoint(), sticker.getOutPoint());
            // A sticker for which no span could be made is left out of spanInfoList.
            if (span != null) {
                AnimateStickerTimeSpanInfo spanInfo = new AnimateStickerTimeSpanInfo(sticker, span);

                spanInfoList.add(spanInfo);
            }

            sticker = timeline.getNextAnimatedSticker(sticker);
        }

        if (selectedObject == null) {
            timelineEditor.unselectAllTimeSpans();
        } else {
            syncSelectedSpan();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
