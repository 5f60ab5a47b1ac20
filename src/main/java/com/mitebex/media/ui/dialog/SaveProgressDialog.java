/*
 * Shows a titled progress bar with a percent label and one button that closes the dialog and
 * reports cancel to the caller. show(String) stores the title, and initDialogData applies it.
 */
package com.mitebex.media.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitebex.media.R;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;

@BindLayout(R.layout.dialog_save_process)
public class SaveProgressDialog extends BaseDialog {

    private ProgressBar progressHorizontalBar;
    private TextView tv_process;
    private TextView tv_title;
    private String txt;
    private ProgressDialogCallback callback;

    public SaveProgressDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init() {
        progressHorizontalBar = findViewById(R.id.progressHorizontalBar);
        tv_process = findViewById(R.id.tv_process);
        tv_title = findViewById(R.id.tv_title);
        setOnClickListener(R.id.tv_ensure);
        setCenter(0.8f);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The tv_ensure button acts as cancel: it dismisses the dialog first, then notifies
            // the callback.
            case R.id.tv_ensure:
                dismiss();
                if (callback != null) {
                    callback.cancel();
                }
                break;
        }
    }

    @Override
    protected void initDialogData() {
        // If plain show() was used, txt is null and the title shows empty.
        tv_title.setText(txt);
    }

    public void setProgress(int progress) {
        // Calls made while isCreate is false are dropped, not stored, so progress sent before the
        // views exist is lost; for example, 45 sets the bar to 45 and the label to 45%.
        if (isCreate) {
            progressHorizontalBar.setProgress(progress);
            tv_process.setText(progress + "%");
        }
    }


    public void show(String msg) {
        txt = msg;
        show();
    }

    public void setCallback(ProgressDialogCallback callback) {
        this.callback = callback;
    }

    public interface ProgressDialogCallback {
        void cancel();
    }
}
