/*
 * Records voice-over clips onto the editing timeline. startDubbing checks that enough timeline is
 * left and that notification policy access and microphone permission are granted, then asks the
 * shared RecordManager to start. Its onRecordStart callback mutes the music stream, appends a
 * marked audio track and opens a RecordAudioInfo at the playhead. While recording, seekToTimeInfo
 * stretches the track range and reports elapsed time, and onRecordEnd restores the volume and
 * turns the info into a clip. recordManager is only assigned in refresh, which also loads
 * recordAudioList, so refresh has to run before any start or stop call.
 */
package com.mitebex.media.ui.funs.audio;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.mitebex.media.R;
import com.mitebex.media.ui.activity.cut.base.VideoTimeInfo;
import com.mitebex.media.ui.dialog.EnsureDialog;
import com.mitebex.media.ui.widget.cut.sqview.SqLayout;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsStreamingContext;
import com.nv.sdk.dataInfo.BackupData;
import com.nv.sdk.dataInfo.RecordAudioInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.utils.PathUtils;

import java.util.ArrayList;

public class RecordAudio extends BaseAudio implements RecordManager.OnRecordStartListener {
    /**
     * Minimum timeline left after the playhead, checked in startDubbing: with duration 10,000,000
     * and position 9,500,000 only 500,000 remains, so a toast is shown and nothing is recorded.
     */
    public static final long MIN_RECORD_US = 1000_000;

    /**
     * Playhead position when the current recording began; the start of the drawn range and the
     * zero point for progress.
     */
    private long startPosition;
    /**
     * Music stream volume read in onRecordStart before muting, written back in onRecordEnd.
     */
    private int savedVolume;
    /**
     * Track appended for the recording in progress; null again after onRecordEnd adds the clip, or
     * when onScrollChanged drops it.
     */
    private NvsAudioTrack recordTrack;
    /**
     * Info filled in during the current recording; onRecordEnd stores a clone of it and then
     * clears this field.
     */
    private RecordAudioInfo recordInfo;
    private boolean recording;
    private NotificationManager notificationManager;
    private OnDubbingListener dubbingListener;
    /**
     * Working list of saved record infos; null until refresh loads it, and set back to null by
     * clearAudioList and saveRecordAudioData so the next refresh reloads it.
     */
    private ArrayList<RecordAudioInfo> recordAudioList;
    private EnsureDialog ensureDialog;
    private RecordManager recordManager;


    public RecordAudio(Activity activity, SqLayout sqLayout) {
        super(activity, sqLayout);
    }

    public ArrayList<RecordAudioInfo> getRecordAudioList() {
        return recordAudioList;
    }

    public interface OnDubbingListener extends AudioCallback {
        void onDubbingProgress(long currentTime);

        void onTouchEnabledChanged(boolean enabled);

        void onDubbingFinished(RecordAudioInfo recordInfo);
    }

    /**
     * Touch is locked while recording and unlocked when it ends, and the listener gets the same
     * flag.
     */
    private void notifyTouchEnabled(boolean enabled) {
        layout.setTouchEnabled(enabled);
        if (dubbingListener != null) {
            dubbingListener.onTouchEnabledChanged(enabled);
        }
    }

    @Override
    public void onEngineStateChanged(int state) {
        // State 5 stops an ongoing recording before the base class handles it; state 1 lets the
        // base class handle it first, then stops the recording only if playState is idle and the
        // engine reports stopped.
        switch (state) {
            case 5:
                if (recording) {
                    stopRecorder();
                }
                super.onEngineStateChanged(state);
                break;
            case 1:
                super.onEngineStateChanged(state);
                if (playState == STATE_IDLE && recording && streamingContext.getStreamingEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_STOPPED) {
                    stopRecorder();
                }
                break;
        }
    }

    @Override
    public void seekToTimeInfo(VideoTimeInfo data) {
        super.seekToTimeInfo(data);
        if (recording) {
            // The range grows from startPosition to the new time and progress is elapsed time:
            // starting at 2,000,000 and seeking to 3,500,000 reports 1,500,000.
            layout.updateTrackRange(recordTrack.hashCode(), startPosition, data.currentTime);
            if (dubbingListener != null) {
                dubbingListener.onDubbingProgress(data.currentTime - startPosition);
            }
        }
    }

    public void clearAudioList() {
        recordAudioList.clear();
        recordAudioList = null;
    }

    public void cancelRecording() {
        // After the track is removed, the listener is told nothing is selected, with volume 0 and
        // no track.
        removeCurrentTrack();
        if (dubbingListener != null) {
            dubbingListener.onTrackSelected(false, 0, null);
        }
    }

    public void stopRecord() {
        recording = false;
        // Passing true runs onRecordEnd, which gives the music stream its volume back and adds
        // the clip to recordTrack.
        recordManager.stopRecording(true);
        notifyTouchEnabled(false);

    }

    public void saveRecordAudioData() {
        // The entries are copied into a new list for TimelineData because recordAudioList is
        // cleared and nulled right after.
        ArrayList<RecordAudioInfo> data = new ArrayList<>();
        data.addAll(recordAudioList);
        TimelineData.instance().setRecordAudioData(data);
        recordAudioList.clear();
        recordAudioList = null;
    }

    public void startDubbing() {
        LogUtils.debug("startDub  ==> 1");
        // Guards run in order: busy layout, active state, too little timeline left, missing
        // notification policy access, then microphone permission; each failure returns without
        // recording.
        if (layout.isBusy()) {
            return;
        }
        LogUtils.debug("startDub  ==> 2");
        if (active) {
            return;
        }
        LogUtils.debug("startDub  ==> 3");
        notifyDataChanged();
        long position = streamingContext.getTimelineCurrentPosition(timeline);
        long duration = timeline.getDuration();
        if (duration - position < MIN_RECORD_US) {
            ToastUtils.show(R.string.record_min_time);
            return;
        }
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android N and later, without notification policy access a confirm dialog, built once
        // and reused, offers the system settings screen and recording does not start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
            if (ensureDialog == null) {
                ensureDialog = new EnsureDialog(activity).setContent(ResourceUtils.getString(R.string.open_disturb_permission))
                        .setSelectedListener(new EnsureDialog.OnEnsureListener() {

                            @Override
                            public void onSelected(boolean confirm) {
                                if (confirm) {
                                    // 跳转设置界面
                                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                    activity.startActivity(intent);
                                }

                            }
                        });
            }
            ensureDialog.show();
            return;
        }
        // Stops any recorder still running; with isEnd true that recording is finished through
        // onRecordEnd before a new one can start.
        recordManager.stopRecording(true);
        boolean hasPermission = true;
        // 开始录音
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检索录音权限
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                //检查权限
                if (activity.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    // Either the permission request (request code 100) or the app settings screen
                    // is shown and the method returns; recording starts only on a later
                    // startDubbing once permission is granted.
                    activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 100);

                } else {
                    //设置界面
                    ToastUtils.showLong(R.string.record_permission_hint);
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + activity.getPackageName());
                    intent.setData(uri);
                    activity.startActivity(intent);
                }
                return;
            }
        }
        else {
            // Before Android M there is no runtime permission, so a short microphone probe decides
            // instead.
            hasPermission = RecordManager.isMicAvailable();
            if (!hasPermission) {
                ToastUtils.show(R.string.clip_record_no_permission);
            }
        }
        if (hasPermission) {
            // The recording state is set up only when RecordManager calls onRecordStart after the
            // recorder has started.
            recordManager.startRecording(PathUtils.getRecordDir());
        }
    }

    @Override
    public void onScrollChanged(long position, boolean fromUser, long trackHash) {
        // playState only moves to STATE_USER_SCROLL here and is never reset in this method. A
        // trackHash of -1 while not recording drops the held record track and its range.
        if (fromUser) {
            playState = STATE_USER_SCROLL;
        }
        if ((playState == STATE_USER_SCROLL || playState == STATE_PLAYING) && !recording && recordTrack != null && trackHash == -1) {
            layout.clearTrackRange();
            dubbingListener.onTrackSelected(false, 0, null);
            recordTrack = null;
        }
        if (playState == STATE_USER_SCROLL) {
            // The position is passed on only during a user scroll, while the callback gets
            // progress on every scroll.
            notifyPosition(position, timeline.getDuration(), true);
        }
        if (callback != null) {
            callback.onProgress(position, timeline.getDuration());
        }
    }

    @Override
    void removeTrackData(NvsAudioTrack track) {
        // Only tracks marked as record tracks touch recordAudioList; the entry removed is the info
        // stored on that track.
        if (TimelineUtil2.isRecordAudioTrack(track)) {
            RecordAudioInfo info = TimelineUtil2.getRecordAudioInfo(track);
            recordAudioList.remove(info);
        }
    }

    @Override
    public void onRecordEnd() {
        // Volume, data, recording flag and touch are reset before the null checks, so they are
        // reset even when no track or info is held.
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        }
        notifyDataChanged();
        recording = false;
        notifyTouchEnabled(false);
        if (recordTrack == null) {
            return;
        }
        if (recordInfo == null) {
            return;
        }
        // The out point is the playhead at stop: in point 2,000,000 and position 5,000,000 give
        // trimOut and duration 3,000,000.
        long position = streamingContext.getTimelineCurrentPosition(timeline);
        recordInfo.setOutPoint(position);
        recordInfo.setTrimOut(position - recordInfo.getInPoint());
        recordInfo.setDuration(position - recordInfo.getInPoint());

        recordTrack.addClip(recordInfo.getPath(), recordInfo.getInPoint(), recordInfo.getTrimIn(), recordInfo.getTrimOut());
        // The clone, not recordInfo, goes onto the track, into the list and to the listener, since
        // recordInfo is cleared below.
        RecordAudioInfo audioInfo = recordInfo.clone();
        TimelineUtil2.setRecordAudioInfo(recordTrack, audioInfo);
        recordAudioList.add(audioInfo);
        if (dubbingListener != null) {
            dubbingListener.onDubbingFinished(audioInfo);
        }
        // With both fields null, a repeated onRecordEnd returns early instead of adding another
        // clip.
        recordTrack = null;
        recordInfo = null;
    }

    public void setRecordVolume(float volume) {
        setTrackVolume(audioTrack, volume);
    }

    @Override
    public void onRecordStart(Long createTime, String absolutePath) {

        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // The music stream stays muted for the whole recording; savedVolume keeps the old
            // level for onRecordEnd.
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        }
        startPosition = streamingContext.getTimelineCurrentPosition(timeline);
        // A fresh audio track per recording, marked as a record track so the record checks in this
        // class treat it as one.
        recordTrack = timeline.appendAudioTrack();
        TimelineUtil2.markRecordAudioTrack(recordTrack);
        notifyPosition(startPosition, timeline.getDuration(), false);
        recording = true;
        notifyTouchEnabled(true);
        // The range starts with end 0 and is widened by seekToTimeInfo as playback moves.
        layout.setTrackRange(recordTrack.hashCode(), startPosition, 0);
        recordInfo = new RecordAudioInfo();
        recordInfo.clear();
        // Id is the creation time that RecordManager also used as the file name, the path is that
        // file, and the in point is the start position.
        recordInfo.setId(createTime);
        recordInfo.setPath(absolutePath);
        recordInfo.setInPoint(startPosition);

    }

    @Override
    public void refresh() {
        // Loaded only when null, so repeated refreshes keep unsaved edits; a backup copy is
        // registered at the same time.
        if (recordAudioList == null) {
            recordAudioList = TimelineData.instance().cloneRecordAudioData();
            BackupData.instance().setCloneRecordAudioInfo(recordAudioList);
        }
        TimelineUtil2.applyRecordAudioData(timeline, recordAudioList);
        super.refresh();
        // RecordManager is a singleton with one listener, so the instance refreshed last receives
        // the start and end callbacks.
        recordManager = RecordManager.getInstance();
        recordManager.setRecordListener(this);
    }

    @Override
    public void setCallback(AudioCallback callback) {
        // Only a callback that also implements OnDubbingListener replaces dubbingListener; the
        // base class receives every callback.
        if (callback instanceof OnDubbingListener) {
            dubbingListener = (OnDubbingListener) callback;
        }
        super.setCallback(callback);
    }

    public void stopRecorder() {
        // Unlike stopRecord, the recording flag and touch state are reset only through
        // onRecordEnd, which runs only if a recorder exists.
        recordManager.stopRecording(true);
    }
}
