/*
 * Lets the user set how long a photo clip lasts, in whole seconds from 1 to 50, using a seek bar.
 * initData takes the clip from the shared timeline data at the "selectPosition" argument and shows
 * its current length. When a drag ends, the new trim-out is written to the clip and pushed to the
 * timeline, and the preview seeks back to the start. The views found in initView are used by
 * initData and by the listener.
 */
package com.mitebex.media.ui.fragment.cut;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.click.LibOnSeekBarChangeListener;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;

@BindLayout(R.layout.fragemnt_new_funs_photo)
public class VideoNewPhotoTimeChangeFragment extends BaseVideoFragment {
    private SeekBar sb_photo_time;
    private TextView tvQd;
    private ClipInfo mClipInfo;

    @Override
    protected void initData() {
        int selectPosition = 0;
        if (getArguments() != null) {
            selectPosition = getArguments().getInt("selectPosition", 0);
        }
        mClipInfo = TimelineData.instance().getClipInfoData().get(selectPosition);
        // Trim-out is held at 1,000,000 units per second, and integer division drops the fraction,
        // so 3,700,000 shows as 3.
        sb_photo_time.setProgress((int) (mClipInfo.getTrimOut() / 1000000));
        TimelineUtil2.updateClipTrim(mTimeline, mClipInfo);
        seekTimeline(0,0);
    }

    @Override
    protected void initView() {
        tvQd = findViewById(R.id.tvQd);
        sb_photo_time = findViewById(R.id.sb_photo_time);
        sb_photo_time.setMax(50);
        sb_photo_time.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The trim is written only when the drag ends, not on every tick. A drag to 0
                // snaps back to 1, so a photo lasts at least one second.
                if (seekBar.getProgress() < 1) seekBar.setProgress(1);
                mClipInfo.changeTrimOut(seekBar.getProgress() * 1000000L);
                TimelineUtil2.updateClipTrim(mTimeline, mClipInfo);
                seekTimeline(0, 0);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for programmatic changes too, so the progress set in initData also fills
                // the label.
                tvQd.setText(progress + "s");
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivFilterTableOk) {
            hidFunsFragment(getClass());
        }
    }


    @Override
    protected void initClick() {
        setOnClickListener(R.id.ivFilterTableOk);
    }
}
