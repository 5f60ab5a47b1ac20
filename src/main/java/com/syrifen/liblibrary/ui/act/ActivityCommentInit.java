/*
 * Hook run once per onCreate by BaseActivity, created anew from the class that @BindActivityInit
 * names.
 */
package com.syrifen.liblibrary.ui.act;

import android.app.Activity;

/**
 * Per-screen set-up named by @BindActivityInit; BaseActivity calls it in onCreate.
 */
public interface ActivityCommentInit {
    void initActivity(Activity activity);
}
