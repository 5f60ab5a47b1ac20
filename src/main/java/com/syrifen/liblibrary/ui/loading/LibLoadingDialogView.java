/*
 * Keeps the context from an attach call, builds one lib_dialog-themed Dialog lazily and reuses it
 * for every later show. The option bundles are ignored.
 */
package com.syrifen.liblibrary.ui.loading;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mitebex.media.R;

/**
 * The library's plain loading view: a small dialog with a spinner and "加载中", which the user
 * cannot cancel. The dialog is created on the first show.
 */
public class LibLoadingDialogView extends LoadingDialogView {

    private Context context;
    private Dialog dialog;

    @Override
    public void attachToFragment(Bundle bundle, Fragment fragment) {
        // The fragment must be attached at this point, or getContext gives no context for the
        // dialog built later.
        context = fragment.getContext();
    }

    @Override
    public void attachToContext(Bundle bundle, Context context) {
        this.context = context;
    }

    @Override
    public void showProgress(Bundle bundle) {
        // Built only once, so the layout is inflated once and repeated shows reuse the same
        // dialog.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.lib_dialog);
            dialog.setContentView(R.layout.lib_loading_dialog);
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    @Override
    public void dismissProgress(Bundle bundle) {
        // Does nothing if the dialog was never built or is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
