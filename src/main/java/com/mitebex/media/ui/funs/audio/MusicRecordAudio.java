/*
 * Audio strip with a volume setter for the selected track: a percent of 50 becomes gain 0.5
 * through setTrackVolume.
 */
package com.mitebex.media.ui.funs.audio;

import android.app.Activity;

import com.mitebex.media.ui.widget.cut.sqview.SqLayout;

/**
 * @Description: 音频编辑
 */
public class MusicRecordAudio extends BaseAudio {
    public MusicRecordAudio(Activity activity, SqLayout layout) {
        super(activity, layout);
    }

    public void setVolumePercent(float percent) {
        setTrackVolume(audioTrack, percent);
    }

}
