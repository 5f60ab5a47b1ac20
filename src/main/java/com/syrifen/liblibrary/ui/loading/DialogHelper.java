/*
 * Returns a new, empty Bundle on each call, so callers can add keys without affecting each other.
 */
package com.syrifen.liblibrary.ui.loading;

import android.os.Bundle;

/**
 * Display options for LoadingDialogView.show.
 */
public class DialogHelper {

    /** Options of a progress view with its default message. */
    public static Bundle progressStyle() {
        return new Bundle();
    }
}
