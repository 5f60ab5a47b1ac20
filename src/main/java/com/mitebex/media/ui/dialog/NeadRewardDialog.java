/*
 * Offers a single action: if the network is available, it closes the dialog and starts
 * VideoRewardActivity with the extra inType set to 101.
 */
package com.mitebex.media.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.ui.activity.VideoRewardActivity;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.internet.NetWorkUtils;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;

@BindLayout(R.layout.dialog_nead_reward)
public class NeadRewardDialog extends BaseDialog {

    private TextView tvMsg1;

    @Override
    protected void initDialogData() {
    }

    @Override
    protected void init() {
        tvMsg1 = findViewById(R.id.tvMsg1);
        setOnClickListener(R.id.tvToSeeVideo);
        setCenter(0.75f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvToSeeVideo:
                // With no network, the click is ignored silently and the dialog stays open.
                if (!NetWorkUtils.isNetworkAvailable()) return;
                dismiss();
                // mContext must be an Activity, or this cast throws.
                UiHelper.with((Activity) mContext)
                        .putExtra("inType",101)
                        .startActivity(VideoRewardActivity.class);
                break;
        }
    }

    public NeadRewardDialog(@NonNull Context context) {
        super(context);
    }
}
