/*
 * Applies the view mode before BuiltScaleTrans handles each mode change.
 */
package com.mitebex.media.ui.funs.built;

public class BuiltVideoScale extends BuiltScaleTrans {

    @Override
    public void onModeChanged(int mode) {
        applyViewMode();
        super.onModeChanged(mode);
    }
}
