/*
 * Adapts SaveProgressDialog to the LibLoadingDialogView contract. One of the two attach methods
 * creates the dialog and wires its cancel to the inherited dialogCallback; after that,
 * showProgress, setProgress and dismissProgress drive it. createArgs builds a bundle that carries
 * the message under the progress_msg key, which showProgress reads.
 */
package com.mitebex.media.helper;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.mitebex.media.ui.dialog.SaveProgressDialog;
import com.syrifen.liblibrary.ui.loading.LibLoadingDialogView;
import com.syrifen.liblibrary.utils.LogUtils;

public class DialogSaveProcessHelper extends LibLoadingDialogView {

    private SaveProgressDialog progressDialog;

    public static Bundle createArgs(String progressMsg) {
        Bundle args = new Bundle();
        args.putString("progress_msg", progressMsg);
        return args;
    }

    @Override
    public void attachToFragment(Bundle bundle, Fragment fragment) {
        super.attachToFragment(bundle, fragment);

        // Both attach paths build the same dialog. progressDialog stays null until one of them
        // runs, so showProgress, setProgress and dismissProgress all need an attach call first.
        progressDialog = new SaveProgressDialog(fragment.getContext());
        progressDialog.cancelable(false);
        progressDialog.setCallback(new SaveProgressDialog.ProgressDialogCallback() {
            @Override
            public void cancel() {
                if (dialogCallback != null) {
                    // A cancel is relayed to the owner as code 0 with no data.
                    dialogCallback.callback(0, null);
                }
            }
        });
    }

    @Override
    public void attachToContext(Bundle bundle, Context context) {
        super.attachToContext(bundle, context);

        progressDialog = new SaveProgressDialog(context);
        progressDialog.cancelable(false);
        progressDialog.setCallback(new SaveProgressDialog.ProgressDialogCallback() {
            @Override
            public void cancel() {
                if (dialogCallback != null) {
                    dialogCallback.callback(0, null);
                }
            }
        });
    }

    @Override
    public void showProgress(Bundle bundle) {
        // A bundle without the key yields "", and that is replaced by a fixed loading text, just
        // as an explicitly empty message is.
        String progressMsg = bundle.getString("progress_msg", "");
        if (TextUtils.isEmpty(progressMsg)) {
            progressMsg = "加载中";
        }

        // Progress is zeroed before the dialog is shown, so a second showProgress does not start
        // from the previous run's value.
        progressDialog.setProgress(0);
        progressDialog.show(progressMsg);
    }

    @Override
    public void setProgress(Bundle bundle, int progress) {
        LogUtils.debug("setProcessToDialog ==> " + progress);
        // Progress is capped at 99, so 100 or 120 both display 99 and the dialog closes only
        // through dismissProgress. Values below 0 pass through unchanged.
        if (progress > 99) {
            progress = 99;
        }
        progressDialog.setProgress(progress);
    }

    @Override
    public void dismissProgress(Bundle bundle) {
        progressDialog.dismiss();
    }
}
