/*
 * Edits the volume of one clip and restores it if the user backs out. initData picks the clip from
 * TimelineData by the "selectPosition" argument and saves its volume. It then shows that volume as
 * a percentage on the seek bar. Dragging updates only the label; releasing writes the new volume
 * to the clip and the timeline. The confirm button closes the panel and keeps the change. initView
 * has to run before initData and initClick, since both use the views it finds.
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

@BindLayout(R.layout.fragment_new_video_volume)
public class VideoNewVideoVolumeFragment extends BaseVideoFragment {

    private ClipInfo clipInfo;
    /**
     * Volume read from the clip in initData; canOnBackPressed writes it back.
     */
    private float mVolume;
    /**
     * Clip bounds on the timeline from getClipStartEndTime: index 0 is the start, index 1 the end,
     * in the same units as the timeline position.
     */
    private long[] startEndTime;

    private TextView tvQd;
    private SeekBar sb_video_volem;


    @Override
    public boolean canOnBackPressed() {
        // restore the volume the clip had when the panel was opened
        clipInfo.setVolume(mVolume);
        return super.canOnBackPressed();
    }

    @Override
    protected void initClick() {
        setOnClickListener(R.id.ivFilterTableOk);
        sb_video_volem.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    tvQd.setText(String.format("%d%%", progress));
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Progress is divided by 100, so progress 75 sets volume 0.75.
                clipInfo.setVolume(progress * 1f / 100);
                TimelineUtil2.applyClipVolume(mTimeline, clipInfo);
                // Seeking to the current position again makes the preview use the volume just
                // applied.
                seekTimeline(getTimelineCurrentPosition(), 0);
            }
        });
    }

    @Override
    protected void initData() {
        int selectPosition = 0;
        if (getArguments() != null) {
            // Without arguments the first clip (index 0) is edited.
            selectPosition = getArguments().getInt("selectPosition", 0);
        }
        clipInfo = TimelineData.instance().getClipInfoData().get(selectPosition);
        startEndTime = TimelineUtil2.getClipStartEndTime(mTimeline, clipInfo);
        mVolume = clipInfo.getVolume();
        // Posted to the view's queue, so progress and label are set after this init pass instead
        // of during it.
        sb_video_volem.post(new Runnable() {
            @Override
            public void run() {
                // Volume 0.75 gives progress 75; the int cast truncates, so 0.755 also gives 75.
                sb_video_volem.setProgress((int) (100 * mVolume));
                // The label reads the progress back from the bar rather than reusing mVolume.
                tvQd.setText(String.format("%d%%", sb_video_volem.getProgress()));
            }
        });

    }

    @Override
    protected void initView() {
        tvQd = findViewById(R.id.tvQd);
        sb_video_volem = findViewById(R.id.sb_video_volem);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivFilterTableOk:
                // Unlike back, confirm leaves the new volume on the clip.
                hidFunsFragment(getClass());
                break;
        }
    }


    @Override
    public boolean toPlay() {
        if (isPlay()) {
            stopEngine();
        } else {
            long timelineCurrentPosition = TimelineUtil2.getCurrentPosition(mTimeline);
            // Playback resumes at the playhead only if it lies inside the clip and more than
            // 40*1000 before its end; e.g. with bounds 0 and 5,000,000, position 4,980,000 fails
            // the first test and plays from 0.
            if (timelineCurrentPosition < startEndTime[1] - 40*1000
                    && timelineCurrentPosition >= startEndTime[0]) {
                startPlay(timelineCurrentPosition, startEndTime[1]);
            } else {
                startPlay(startEndTime[0], startEndTime[1]);
            }
        }
        // Returns true on both the stop and the play path.
        return true;
    }
}
