/*
 * Static shortcuts for detaching a view and switching it between VISIBLE and GONE.
 */
package com.syrifen.liblibrary.helper;

import android.view.View;
import android.view.ViewGroup;

/**
 * View visibility and parent helpers.
 */
public class ViewHelper {

    /** Takes the view out of its parent, if it has one. */
    public static void removeFromParent(View view) {
        // A view with no parent, or whose parent is not a ViewGroup (such as a window's root), is
        // left alone.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void setVisible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void setGone(View view) {
        view.setVisibility(View.GONE);
    }
}
