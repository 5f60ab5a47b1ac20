/*
 * Lets the user set the volume of one music or recorded-audio item on the timeline with a seek
 * bar. initData picks the item from TimelineData using the "selectPosition" and "audioType"
 * arguments, works out the item's play window on the timeline and keeps its starting volume.
 * Ending a drag writes the new volume to the item and pushes it to the timeline. A back press
 * writes the kept volume back onto the item, while the OK button only closes the fragment. toPlay
 * limits playback to the item's window.
 */
package com.mitebex.media.ui.fragment.cut;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.click.LibOnSeekBarChangeListener;
import com.syrifen.liblibrary.utils.media.BaseInfo;
import com.syrifen.liblibrary.utils.media.MusicInfo;
import com.nv.sdk.dataInfo.RecordAudioInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;

/**
 * 选择音乐音量调节Fragment
 */
@BindLayout(R.layout.fragment_new_audio_volume)
public class VideoNewAudioVolumeFragment extends BaseVideoFragment {
    private SeekBar sb_record_volem;
    private TextView tvQd;
    private BaseInfo mSelectAudioInfo;
    private long playStart;
    private long playEnd;
    /**
     * Volume read in initData and written back to the item by canOnBackPressed.
     */
    private float mVolume;

    @Override
    public boolean canOnBackPressed() {
        mSelectAudioInfo.setVolume(mVolume);
        return super.canOnBackPressed();
    }

    @Override
    protected void initClick() {
        setOnClickListener(R.id.ivFilterTableOk);
        sb_record_volem.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Progress is divided by 100, so progress 75 gives volume 0.75.
                float volume = progress * 1.0f / 100;
                mSelectAudioInfo.setVolume(volume);
                // Only RecordAudioInfo and MusicInfo items are pushed to the timeline; any other
                // BaseInfo only gets the value on the object.
                if (mSelectAudioInfo instanceof RecordAudioInfo) {
                    TimelineUtil2.updateRecordAudioVolume(mTimeline, (RecordAudioInfo) mSelectAudioInfo);
                } else if (mSelectAudioInfo instanceof MusicInfo) {
                    TimelineUtil2.updateMusicVolume(mTimeline, (MusicInfo) mSelectAudioInfo);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows user drags only; the progress set in initData writes its own
                // label text.
                if (fromUser) {
                    tvQd.setText(String.format("%d%%", progress));
                }
            }
        });
    }

    @Override
    protected void initData() {
        int selectPosition = 0;
        int audioType = 0;
        // With no arguments audioType stays 0, so no list is read, the item stays null and the
        // fragment hides itself below.
        if (getArguments() != null) {
            selectPosition = getArguments().getInt("selectPosition", 0);
            audioType = getArguments().getInt("audioType", 2);
        }

        // Type 2 reads the music list and type 1 reads the recordings; any other value leaves the
        // item null.
        if (audioType == 2) {
            mSelectAudioInfo = TimelineData.instance().getMusicData().get(selectPosition);
        } else if (audioType == 1) {
            mSelectAudioInfo = TimelineData.instance().getRecordAudioData().get(selectPosition);
        }
        if (mSelectAudioInfo == null) {
            hidFunsFragment(getClass());
            return;
        }

        playStart = mSelectAudioInfo.getInPoint();
        // The window starts at the item's in point and lasts its trimmed length, capped at the
        // timeline end; in point 2,000,000 with trims 500,000..3,500,000 gives
        // 2,000,000..5,000,000.
        playEnd = mSelectAudioInfo.getInPoint() + (mSelectAudioInfo.getTrimOut() - mSelectAudioInfo.getTrimIn());
        if (playEnd >= mTimeline.getDuration()) {
            //修正播放时间
            playEnd = mTimeline.getDuration();
        }
        mVolume = mSelectAudioInfo.getVolume();
        // Posted to the view's queue, so progress and label are set on a later main-thread pass;
        // volume 0.5 gives progress 50 and label "50%".
        sb_record_volem.post(new Runnable() {
            @Override
            public void run() {
                sb_record_volem.setProgress((int) (mVolume * 100));
                tvQd.setText(String.format("%d%%", sb_record_volem.getProgress()));
            }
        });
    }

    @Override
    protected void initView() {
        sb_record_volem = findViewById(R.id.sb_record_volem);
        tvQd = findViewById(R.id.tvQd);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivFilterTableOk) {
            hidFunsFragment(getClass());
        }
    }

    @Override
    public boolean toPlay() {
        // A second press while playing stops the engine instead of restarting.
        if (isPlay()) {
            stopEngine();
        } else {
            long currentPosition = TimelineUtil2.getCurrentPosition(mTimeline);
            // Playback resumes from the playhead only if it lies in the window and at least 40,000
            // before its end; with window 1,000,000..3,000,000, a playhead at 2,980,000 restarts
            // from 1,000,000.
            if (currentPosition < playEnd - 40 * 1000
                    && currentPosition >= playStart) {
                startPlay(currentPosition, playEnd);
            } else {
                startPlay(playStart, playEnd);
            }
        }
        return true;
    }
}
