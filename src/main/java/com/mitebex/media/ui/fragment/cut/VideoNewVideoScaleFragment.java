/*
 * Lets the user pick an output aspect ratio, stored as TimelineData's make ratio and announced
 * through videoShareViewModel.videoSizeChange. initData remembers the ratio in effect when the
 * panel opens and highlights its button. Each ratio button goes through setProportionSelect, which
 * updates the highlight, stores the ratio and notifies. The OK button keeps the choice, while a
 * back press restores the remembered ratio.
 */
package com.mitebex.media.ui.fragment.cut;

import android.view.View;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.utils.assets.NvAsset;

/**
 * 视频尺寸
 */
@BindLayout(R.layout.fragment_new_video_scale)
public class VideoNewVideoScaleFragment extends BaseVideoFragment {
    /**
     * Ratio in effect when the panel opened, read in initData. canOnBackPressed restores it.
     */
    private int defultMakeRatio;
    private TextView tv_defult, tv_1_1, tv_4_3, tv_3_4, tv_9_16, tv_16_9, tv_2_3;

    @Override
    public boolean canOnBackPressed() {
        //恢复视频尺寸
        if (defultMakeRatio != TimelineData.instance().getMakeRatio()) {
            TimelineData.instance().setMakeRatio(defultMakeRatio);
            videoShareViewModel.videoSizeChange.setValue(defultMakeRatio);
        }
        return super.canOnBackPressed();
    }

    /**
     * Ignores a tap on the ratio already in use, except during init, when the buttons still need
     * their first highlight. All seven buttons are cleared and the one matching the ratio is
     * selected; a value matching no case leaves none highlighted but is still stored. Only user
     * choices post videoSizeChange, because init stores the ratio that is already in effect.
     */
    private void setProportionSelect(int ratio, boolean isInit) {
        if (!isInit && ratio == TimelineData.instance().getMakeRatio()) {
            return;
        }
        tv_defult.setSelected(false);
        tv_1_1.setSelected(false);
        tv_4_3.setSelected(false);
        tv_3_4.setSelected(false);
        tv_9_16.setSelected(false);
        tv_16_9.setSelected(false);
        tv_2_3.setSelected(false);
        switch (ratio) {
            case 100://原视频
                tv_defult.setSelected(true);
                break;
            case NvAsset.AspectRatio_1v1:
                tv_1_1.setSelected(true);
                break;
            case NvAsset.AspectRatio_4v3:
                tv_4_3.setSelected(true);
                break;
            case NvAsset.AspectRatio_3v4:
                tv_3_4.setSelected(true);
                break;
            case NvAsset.AspectRatio_9v16:
                tv_9_16.setSelected(true);
                break;
            case NvAsset.AspectRatio_16v9:
                tv_16_9.setSelected(true);
                break;
            case NvAsset.AspectRatio_2v3:
                tv_2_3.setSelected(true);
                break;
        }
        TimelineData.instance().setMakeRatio(ratio);
        if (!isInit)
            videoShareViewModel.videoSizeChange.setValue(ratio);
    }

    @Override
    protected void initClick() {
        setOnClickListener(tv_defult);
        setOnClickListener(tv_1_1);
        setOnClickListener(tv_4_3);
        setOnClickListener(tv_3_4);
        setOnClickListener(tv_9_16);
        setOnClickListener(tv_16_9);
        setOnClickListener(tv_2_3);
        setOnClickListener(R.id.ivFilterTableOk);
    }

    @Override
    protected void initData() {
        // Needs initView to have run first, because setProportionSelect touches the buttons.
        defultMakeRatio = TimelineData.instance().getMakeRatio();
        setProportionSelect(defultMakeRatio, true);
    }

    @Override
    protected void initView() {
        tv_defult = findViewById(R.id.tv_defult);
        tv_1_1 = findViewById(R.id.tv_1_1);
        tv_4_3 = findViewById(R.id.tv_4_3);
        tv_3_4 = findViewById(R.id.tv_3_4);
        tv_9_16 = findViewById(R.id.tv_9_16);
        tv_16_9 = findViewById(R.id.tv_16_9);
        tv_2_3 = findViewById(R.id.tv_2_3);
    }

    @Override
    public void onClick(View v) {
        // Each ratio button passes its own value. The original-size button passes 100, the value
        // the switch in setProportionSelect treats as original.
        switch (v.getId()) {
            case R.id.ivFilterTableOk:
                hidFunsFragment(getClass());
                break;
            case R.id.tv_defult:
                setProportionSelect(100, false);
                break;
            case R.id.tv_1_1:
                setProportionSelect(NvAsset.AspectRatio_1v1, false);
                break;
            case R.id.tv_4_3:
                setProportionSelect(NvAsset.AspectRatio_4v3, false);
                break;
            case R.id.tv_3_4:
                setProportionSelect(NvAsset.AspectRatio_3v4, false);
                break;
            case R.id.tv_9_16:
                setProportionSelect(NvAsset.AspectRatio_9v16, false);
                break;
            case R.id.tv_16_9:
                setProportionSelect(NvAsset.AspectRatio_16v9, false);
                break;
            case R.id.tv_2_3:
                setProportionSelect(NvAsset.AspectRatio_2v3, false);
                break;

        }
    }


}
