/*
 * Base view for one tab in a CleanTab, holding an integer id for click handling and exposing its
 * label through getTxt.
 */
package com.syrifen.liblibrary.tab;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A tab of a CleanTab: an id the click handler dispatches on and a label.
 */
public abstract class CleanBaseTable extends LinearLayout {

    /**
     * Stays 0 until set, so unset tabs cannot be told apart by this id.
     */
    private int indexTag;

    public CleanBaseTable(Context context) {
        super(context);
    }

    public int getIndexTag() {
        return indexTag;
    }

    public void setIndexTag(int indexTag) {
        this.indexTag = indexTag;
    }

    public abstract String getTxt();
}
