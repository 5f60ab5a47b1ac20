/*
 * Voice-over panel that wraps a RecordAudio helper drawn on the SqLayout strip. The fragment turns
 * button clicks into RecordAudio calls: start after the microphone permission, stop, delete and
 * save. RecordAudio answers through dubbingListener, which moves or plays the timeline and keeps
 * the record button, delete button and time counter in step. The recording flag is set only from
 * onTouchEnabledChanged and decides whether OK, cancel, back and the record button stop the
 * recorder first. Engine play events are passed to RecordAudio as state codes, but only while the
 * panel is visible.
 */
package com.mitebex.media.ui.fragment.cut;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.ui.activity.cut.base.VideoTimeInfo;
import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;
import com.mitebex.media.ui.funs.audio.BaseAudio;
import com.mitebex.media.ui.funs.audio.RecordAudio;
import com.mitebex.media.ui.widget.cut.sqview.SqLayout;
import com.mitebex.media.utils.TimeUtils;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.permission.PermissionCallback;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.media.MusicInfo;
import com.meicam.sdk.NvsAudioTrack;
import com.nv.sdk.dataInfo.RecordAudioInfo;

/**
 * 录音 (voice-over): records the microphone from the playhead while the timeline plays, through
 * RecordAudio on the panel's strip. 完成 keeps the recordings in TimelineData; cancel and back
 * drop the ones made since the panel opened (the main view rebuilds the timeline from
 * TimelineData when the panel closes).
 */
@BindLayout(R.layout.fragment_new_audio_record)
public class VideoNewAudioRecordFragment extends BaseVideoFragment {

    private SqLayout sqRecord;
    private TextView tvRecord;
    private TextView tvRecordTime;
    private View tvRecordDelete;
    private RecordAudio recordAudio;
    /**
     * Mirrors RecordAudio's touch-enabled state. It is true exactly while the microphone records,
     * and every exit path checks it before stopping the recorder.
     */
    private boolean recording;

    private final RecordAudio.OnDubbingListener dubbingListener = new RecordAudio.OnDubbingListener() {
        @Override
        public void onPlayRangeChanged(long position, long duration, boolean seek) {
            // seek: move the playhead; otherwise a recording has started there and the timeline
            // plays on to its end under it.
            if (seek) {
                seekTimeline(position, 0);
            } else {
                startPlay(position, duration, false);
            }
        }

        @Override
        public void onMusicSelected(boolean b, MusicInfo musicInfo) {
        }

        @Override
        public void onTrackSelected(boolean b, int volume, NvsAudioTrack audioTrack) {
            // The delete button shows only while a recording area on the strip is selected, so
            // tvRecordDelete always has a target.
            tvRecordDelete.setVisibility(b ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onProgress(long time, long duration) {
        }

        @Override
        public void onSeekChanged(long seekTime, boolean seekFanish) {
            // Every drag step on the strip moves the playhead, both during and at the end of the
            // drag; seekFanish is not looked at.
            seekTimeline(seekTime, 0);
        }

        @Override
        public void onReset() {
            tvRecordTime.setText(TimeUtils.formatTime(0L));
        }

        @Override
        public void onDubbingProgress(long currentTime) {
            // The counter shows each value reported during dubbing, formatted by TimeUtils.
            tvRecordTime.setText(TimeUtils.formatTime(currentTime));
        }

        @Override
        public void onTouchEnabledChanged(boolean enabled) {
            // Enabled while the microphone records.
            recording = enabled;
            tvRecord.setSelected(enabled);
            tvRecord.setText(enabled ? R.string.audio_record_stop : R.string.clip_voice_record);
        }

        @Override
        public void onDubbingFinished(RecordAudioInfo recordInfo) {
            // The recorded range gives way to an area of the new recording, which can then be
            // selected, moved and deleted like the others.
            sqRecord.clearTrackRange();
            recordAudio.refresh();
        }
    };

    @Override
    public boolean canOnBackPressed() {
        // A recording still running is ended (which also gives the music stream its volume back)
        // and dropped with every recording of this visit.
        if (recording) {
            recordAudio.stopRecorder();
        }
        recordAudio.clearAudioList();
        // The base class decides on closing. The cancel button reuses this whole method.
        return super.canOnBackPressed();
    }

    @Override
    protected void initView() {
        sqRecord = findViewById(R.id.sqRecord);
        tvRecord = findViewById(R.id.tvRecord);
        tvRecordTime = findViewById(R.id.tvRecordTime);
        tvRecordDelete = findViewById(R.id.tvRecordDelete);
        // RecordAudio draws on sqRecord and reports through dubbingListener. Its timeline is set
        // later, in initData, on each showing.
        recordAudio = new RecordAudio(mActivity, sqRecord);
        // The strip shows the recordings only.
        recordAudio.setMode(BaseAudio.MODE_RECORD);
        recordAudio.setCallback(dubbingListener);
    }

    @Override
    protected void initClick() {
        setOnClickListener(R.id.ivFilterTableOk);
        setOnClickListener(R.id.tvRecordCancel);
        setOnClickListener(tvRecord);
        setOnClickListener(tvRecordDelete);
    }

    @Override
    protected void initData() {
        // Runs again each time the panel is shown: reloads the recordings of TimelineData.
        tvRecordDelete.setVisibility(View.GONE);
        tvRecordTime.setText(TimeUtils.formatTime(0L));
        // setTimeline comes before refresh, so the strip is rebuilt against the current mTimeline.
        recordAudio.setTimeline(mTimeline);
        recordAudio.refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivFilterTableOk:
                // Stopping first makes the running recording part of what gets saved.
                if (recording) {
                    recordAudio.stopRecorder();
                }
                // Saving to TimelineData comes before the close, because the main view rebuilds
                // the timeline from it then.
                recordAudio.saveRecordAudioData();
                hidFunsFragment(getClass());
                break;
            case R.id.tvRecordCancel:
                // Cancel takes the back path and drops this visit's recordings; its boolean result
                // is ignored.
                canOnBackPressed();
                break;
            case R.id.tvRecord:
                if (recording) {
                    // Keeps what was recorded up to the playhead.
                    recordAudio.stopRecorder();
                    // Halts the timeline that was playing under the recording.
                    stopEngine();
                } else {
                    // Any running playback is halted before the permission request and the start
                    // of dubbing.
                    stopEngine();
                    startRecord();
                }
                break;
            case R.id.tvRecordDelete:
                // Deletes the recording whose area is selected; the button is visible only then.
                recordAudio.cancelRecording();
                break;
        }
    }

    /**
     * Asks for the microphone first; RecordAudio then records from the playhead.
     */
    private void startRecord() {
        // The answer may come after a permission dialog. A refusal shows a toast and leaves
        // recording false.
        mActivity.getPermision().request(new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    recordAudio.startDubbing();
                } else {
                    ToastUtils.show(R.string.clip_record_no_permission);
                }
            }
        });
    }

    /**
     * The playback events below drive RecordAudio only while the panel is showing.
     */
    @Override
    public void videoTimeInfoChange(VideoTimeInfo videoTimeInfo) {
        // A hidden panel is kept and shown again later, so without this check a closed panel would
        // keep tracking the playhead.
        if (!isHidden()) {
            recordAudio.seekToTimeInfo(videoTimeInfo);
        }
    }

    @Override
    public void onPlayStart() {
        if (!isHidden()) {
            recordAudio.onEngineStateChanged(1);
        }
    }

    @Override
    public void onPlayStop() {
        // Playback stopped while recording ends the recording there.
        if (!isHidden()) {
            recordAudio.onEngineStateChanged(1);
        }
    }

    @Override
    public void onPlayEnd() {
        // The end of the timeline ends a recording and moves back to the start.
        if (!isHidden()) {
            recordAudio.onEngineStateChanged(5);
        }
    }
}
