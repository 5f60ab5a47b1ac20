/*
 * Lets the user pick one of three resolutions and reports the matching R_ constant through an
 * optional SaveFblCallback.
 */
package com.mitebex.media.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.mitebex.media.R;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;

@BindLayout(R.layout.dialog_save_fbl)
public class SaveFblDialog extends BaseDialog {
    public static final int R_1080 = 1080;
    public static final int R_720 = 720;
    public static final int R_480 = 480;
    public static final int R_4k = 2160;

    private SaveFblCallback saveFblCallback;

    public SaveFblDialog(@NonNull Context context) {
        super(context);

    }

    @Override
    protected void init() {
        setOnClickListener(R.id.tv480);
        setOnClickListener(R.id.tv720);
        setOnClickListener(R.id.tv1080);
        setCenter(0.75f);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes on each registered click before the callback runs, so it closes even
        // when no callback is set.
        dismiss();
        switch (v.getId()) {
            // Each button maps to its own constant; for example, tv720 passes R_720, which is 720.
            case R.id.tv480:
                if (saveFblCallback != null)
                    saveFblCallback.onResolutionSelected(R_480);
                break;
            case R.id.tv720:
                if (saveFblCallback != null)
                    saveFblCallback.onResolutionSelected(R_720);
                break;
            case R.id.tv1080:
                if (saveFblCallback != null)
                    saveFblCallback.onResolutionSelected(R_1080);
                break;
        }
    }

    /**
     * Can be set before or after showing, since onClick reads the field at click time.
     */
    public void setSaveFblCallback(SaveFblCallback saveFblCallback) {
        this.saveFblCallback = saveFblCallback;
    }


    public interface SaveFblCallback {
        void onResolutionSelected(int resolution);
    }
}
