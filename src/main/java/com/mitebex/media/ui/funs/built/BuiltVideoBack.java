/*
 * Selects the clip that TimelineUtil2.getBackClipByTime finds at the playhead and applies the view
 * mode before the parent handles each mode change. The reversed flag is only stored and returned
 * here.
 */
package com.mitebex.media.ui.funs.built;

import com.meicam.sdk.NvsVideoClip;
import com.nv.sdk.timeline.TimelineUtil2;

public class BuiltVideoBack extends BuiltScaleTrans {

    private boolean reversed;

    @Override
    public void onModeChanged(int mode) {
        applyViewMode();
        super.onModeChanged(mode);
    }


    @Override
    public void seekClip(long newPlayhead, boolean fast) {
        NvsVideoClip clip = TimelineUtil2.getBackClipByTime(timeline, newPlayhead);
        // During a fast seek nothing is done if the clip found is already selected.
        if (selectedObject == clip && fast) {
            return;
        }
        setClip(clip);
    }

    public boolean isReversed() {
        return reversed;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }


}
