/*
 * Lays out tabs horizontally with equal widths. setTabs rebuilds the row and wires each tab's
 * click to the callback with that tab's position.
 */
package com.syrifen.liblibrary.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A row of tabs sharing the width equally; a click is reported to the callback.
 */
public class CleanTab extends LinearLayout {

    private CleanTabCallback callback;

    public CleanTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setCallback(CleanTabCallback callback) {
        this.callback = callback;
    }

    /** Replaces the row's tabs; an empty list clears it. */
    public void setTabs(List<CleanBaseTable> tabs) {
        // Old tabs are removed first, so calling setTabs again replaces rather than appends.
        removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            final CleanBaseTable tab = tabs.get(i);
            // Each listener keeps its own copy of the index, so position is the tab's index in the
            // given list.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is read at click time, so setCallback may come before or after
                    // setTabs.
                    if (callback != null) {
                        callback.onTabClick(tab, position);
                    }
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row, whatever its
            // content.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }
}
