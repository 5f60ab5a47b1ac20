/*
 * Subclasses supply the attach, show and dismiss behaviour. Callers use the public show and
 * dismiss, which forward to showProgress and dismissProgress. Callers may also register an
 * OnDialogCallback, which subclasses report through the protected dialogCallback field.
 */
package com.syrifen.liblibrary.ui.loading;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A loading view a screen shows while it works. One of the attach methods runs first (BaseActivity
 * calls attachToContext in onCreate); the bundles are display options and may be null.
 */
public abstract class LoadingDialogView {

    /** Told by the view, e.g. with (0, null) when the user cancels it. */
    public interface OnDialogCallback {
        void callback(int type, Object o);
    }

    /**
     * Null until setCallback is called.
     */
    protected OnDialogCallback dialogCallback;

    public abstract void attachToFragment(Bundle bundle, Fragment fragment);

    public abstract void attachToContext(Bundle bundle, Context context);

    public abstract void showProgress(Bundle bundle);

    public abstract void dismissProgress(Bundle bundle);

    public void show(Bundle bundle) {
        // Passes the bundle through unchanged, so subclasses see the caller's options or null.
        showProgress(bundle);
    }

    public void dismiss(Bundle bundle) {
        dismissProgress(bundle);
    }

    /** Progress in percent; the plain view has none to show. */
    public void setProgress(Bundle bundle, int progress) {
    }

    public void setCallback(OnDialogCallback callback) {
        this.dialogCallback = callback;
    }
}
