/*
 * Shows an error dialog that init makes non-cancelable, with a single button that forwards to an
 * optional callback.
 */
package com.mitebex.media.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.mitebex.media.R;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;

@BindLayout(R.layout.dialog_reward_err)
public class RewardErreDialog extends BaseDialog {

    private RewardErreCallback rewardErreCallback;

    public RewardErreDialog(@NonNull Context context) {
        super(context);
    }

    public RewardErreDialog setRewardErreCallback(RewardErreCallback rewardErreCallback) {
        this.rewardErreCallback = rewardErreCallback;
        return this;
    }

    @Override
    protected void init() {
        setOnClickListener(R.id.tvToCutVideo);
        cancelable(false);
    }

    @Override
    public void onClick(View v) {
        // The click does not dismiss the dialog, so closing it is up to the callback; with no
        // callback set, the button does nothing.
        switch (v.getId()) {
            case R.id.tvToCutVideo:
                if (rewardErreCallback != null) {
                    rewardErreCallback.onCutVideoClick();
                }
                break;
        }
    }

    public interface RewardErreCallback {
        void onCutVideoClick();

    }

}
