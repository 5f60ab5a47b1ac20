/*
 * Edits a mosaic or Gaussian blur effect on one clip through the activity's shared remove-filter
 * object. The fragment wires that object to the timeline and clip, then drives it with button taps
 * and the seek bar. initData picks the clip from the "selectPosition" argument and snapshots it
 * with clone. A back press copies the snapshot back into the clip, while the OK button releases
 * the remove filter and keeps the edits. The remove filter reports selections through
 * onFilterSelect, which updates the tabs and the level bar.
 */
package com.mitebex.media.ui.fragment.cut;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;
import com.mitebex.media.ui.funs.built.BuiltRemoveFilter;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.click.LibOnSeekBarChangeListener;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;

@BindLayout(R.layout.fragment_funs_special_mosic)
public class VideoNewVideoSpecialMosicFragment extends BaseVideoFragment implements BuiltRemoveFilter.OnFilterSelectCallback {
    private TextView tvMosic, tvGaussian;
    private SeekBar filterSeek;
    /**
     * mCurClipInfo is the live clip held in TimelineData. mCopyClipInfo is its clone, taken in
     * initData and used only to undo changes on back.
     */
    private ClipInfo mCurClipInfo, mCopyClipInfo;
    private long[] startEndTime;


    @Override
    public boolean canOnBackPressed() {
        // Playback is stopped and the remove filter is told that playback ended before the clip is
        // restored from the snapshot.
        stopEngine();
        mActivity.getRemoveFilter().onPlayEnded();
        //恢复原来的效果
        mCurClipInfo.cloneFrom(mCopyClipInfo);
        return super.canOnBackPressed();
    }

    @Override
    protected void initClick() {
        setOnClickListener(R.id.iv_click_remove);
        setOnClickListener(tvMosic);
        setOnClickListener(tvGaussian);
        setOnClickListener(R.id.ivFilterTableOk);
        filterSeek.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The progress value is passed unchanged as the level: 0–100 for mosaic and up to
                // 500 for blur, matching the max set in onFilterSelect.
                if (fromUser) {
                    //进度条对应的等级
                    mActivity.getRemoveFilter().setFilterLevel(progress);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Without arguments, the first clip and mosaic are used. With arguments, a missing key
        // reads as 0 from Bundle.getInt, and a specialType other than 1 or 2 sets no filter name.
        int pos = 0;
        int specialType = 1;//1为马赛克，2为高斯模糊
        if (getArguments() != null) {
            pos = getArguments().getInt("selectPosition");
            specialType = getArguments().getInt("specialType");
        }
        // The level bar stays hidden until the remove filter reports a selection.
        filterSeek.setVisibility(View.GONE);
        mCurClipInfo = TimelineData.instance().getClipInfoData().get(pos);
        // The snapshot is taken before the remove filter receives the clip, so it holds the state
        // on entry.
        mCopyClipInfo = mCurClipInfo.clone();
        startEndTime = TimelineUtil2.getClipStartEndTime(mTimeline, mCurClipInfo);
        // The remove filter is wired in this order: callback, timeline, mode 0, clip, and finally
        // the filter name.
        mActivity.getRemoveFilter().setFilterSelectCallback(this);
        mActivity.getRemoveFilter().setTimeline(mTimeline);
        mActivity.getRemoveFilter().onModeChanged(0);
        mActivity.getRemoveFilter().setClipInfo(mCurClipInfo);
        if (specialType == 1)
            mActivity.getRemoveFilter().setFilterName("Mosaic");
        else if (specialType == 2)
            mActivity.getRemoveFilter().setFilterName("Gaussian Blur");
    }

    @Override
    protected void initView() {
        filterSeek = findViewById(R.id.filterSeek);
        tvMosic = findViewById(R.id.tvMosic);
        tvGaussian = findViewById(R.id.tvGaussian);
        tvMosic.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivFilterTableOk:
                // OK stops playback and releases the remove filter without restoring the snapshot,
                // so the edits stay on the clip.
                stopEngine();
                //释放remove
                mActivity.getRemoveFilter().onRelease();
                hidFunsFragment(getClass());
                break;
            case R.id.iv_click_remove:
                // Adds a new effect to the clip through the remove filter.
                mActivity.getRemoveFilter().addFilter();
                break;
            case R.id.tvGaussian:
                mActivity.getRemoveFilter().setFilterName("Gaussian Blur");
                break;
            case R.id.tvMosic:
                mActivity.getRemoveFilter().setFilterName("Mosaic");
                break;
        }
    }

    @Override
    public void onFilterSelect(boolean selected, String filterName, int level) {
        // The max is set before the progress: for a blur level of 300, setting the progress while
        // the max was still 100 would clamp it to 100. A name matching neither case, such as the
        // empty name from onPlayStart, leaves the tabs and the max unchanged.
        switch (filterName) {
            case "Mosaic":
                filterSeek.setMax(100);
                tvMosic.setSelected(true);
                tvGaussian.setSelected(false);
                break;
            case "Gaussian Blur":
                tvMosic.setSelected(false);
                tvGaussian.setSelected(true);
                filterSeek.setMax(500);
                break;
        }
        if (selected) {
            filterSeek.setVisibility(View.VISIBLE);
            filterSeek.setProgress(level);
        } else {
            filterSeek.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayStart() {
        mActivity.getRemoveFilter().setPanelVisible(false);
        mActivity.getRemoveFilter().clearSelection();
        onFilterSelect(false, "", 0);
    }

    @Override
    public boolean toPlay() {
        // Resumes from the current position only when it lies in [start, end − 40000); otherwise
        // playback restarts from the clip start, and it stops at the clip end either way. The
        // press is always reported as handled.
        if (isPlay()) {
            stopEngine();
        } else {
            long currentPosition = TimelineUtil2.getCurrentPosition(mTimeline);
            if (currentPosition < startEndTime[1] - 40000 && currentPosition >= startEndTime[0]) {
                startPlay(currentPosition, startEndTime[1]);
            } else {
                startPlay(startEndTime[0], startEndTime[1]);
            }
        }
        return true;
    }

}
