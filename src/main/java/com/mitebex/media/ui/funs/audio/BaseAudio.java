/*
 * Drives an audio-editing strip (SqLayout) over the timeline's audio tracks. It draws thumbnails
 * of the main video track and draws areas for record and music tracks. It keeps the scroll
 * position, and it rebuilds clips when an area is dragged or selected. The constructor registers
 * this object as the layout's scroll and move listener. setTimeline must be called before refresh
 * or the area handlers, which use timeline directly. Areas are keyed by the NvsAudioTrack
 * hashCode, and findTrackByHash maps an area back to its track. Track metadata is attached to
 * tracks through TimelineUtil2 and mirrored in TimelineData lists. Results go out through
 * AudioCallback.
 */
package com.mitebex.media.ui.funs.audio;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.mitebex.media.ui.activity.cut.base.VideoTimeInfo;
import com.mitebex.media.ui.widget.cut.sqview.BgView;
import com.mitebex.media.ui.widget.cut.sqview.SqAreaInfo;
import com.mitebex.media.ui.widget.cut.sqview.SqLayout;
import com.mitebex.media.ui.widget.cut.sqview.SqView;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.media.BaseInfo;
import com.syrifen.liblibrary.utils.media.MusicInfo;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoTrack;
import com.nv.sdk.dataInfo.RecordAudioInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;

import java.util.ArrayList;

/**
 * @Description: 音频编辑
 */
public abstract class BaseAudio implements SqLayout.HorizontalScrollListener, BgView.OnMoveListener {
    /**
     * refresh() draws areas by mode: record tracks only, music only, both, or none.
     */
    public final static int MODE_RECORD = 1;
    public final static int MODE_MUSIC = 2;
    public final static int MODE_RECORD_AND_MUSIC = 3;
    public final static int MODE_NO_AREAS = 4;

    /**
     * Not set by the constructor; it stays null until setTimeline.
     */
    protected NvsTimeline timeline;

    protected Activity activity;
    protected SqLayout layout;

    /**
     * True until the first refresh, which then schedules a single delayed re-scroll.
     */
    private boolean needsInit;

    protected AudioCallback callback;

    /**
     * Currently selected track: onSelectionChanged sets it, and removeCurrentTrack or a deselect
     * clears it.
     */
    NvsAudioTrack audioTrack;
    protected NvsStreamingContext streamingContext;
    protected SqView sqView;
    /**
     * Last scroll time in microseconds; addMusic uses it as the new music's in-point.
     */
    long position;

    /**
     * True between onScrollStarted and onScrollStopped.
     */
    protected boolean active;

    static final int STATE_IDLE = 0;
    static final int STATE_USER_SCROLL = 1;
    static final int STATE_PLAYING = 2;
    /**
     * Scroll positions are reported to the callback only in STATE_USER_SCROLL, which a scroll by
     * the user switches on.
     */
    int playState = STATE_PLAYING;

    /**
     * One second in microseconds, used as the fade length for added music.
     */
    static final long FADE_DURATION_US = 1000000;
    int mode = MODE_RECORD_AND_MUSIC;

    /**
     * Takes sqView from the layout here, so the layout must already contain it.
     */
    public BaseAudio(Activity activity, SqLayout layout) {
        this.activity = activity;
        this.layout = layout;
        sqView = layout.getSqView();
        streamingContext = NvsStreamingContext.getInstance();
        this.layout.setHorizontalScrollListener(this);
        this.layout.setOnBgViewMoveListener(this);
        needsInit = true;
    }

    /**
     * Builds one descriptor for each non-null clip of the main video track, copying its trim and
     * in/out points. It then passes the full timeline duration. It returns early without a
     * timeline or a main video track. Padding is half the screen width at each end; a 1080 px
     * screen gives 540 px per side.
     */
    private void refreshThumbnails() {
        if (timeline == null) {
            return;
        }

        ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> thumbnailSequenceDescList = new ArrayList<>();

        NvsVideoTrack videoTrack = TimelineUtil2.getMainVideoTrack(timeline);
        if (videoTrack == null) {
            return;
        }
        for (int i = 0; i < videoTrack.getClipCount(); i++) {
            NvsClip videoClip = videoTrack.getClipByIndex(i);
            if (videoClip == null) {
                continue;
            }
            NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc desc = new NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc();
            desc.mediaFilePath = videoClip.getFilePath();
            desc.trimIn = videoClip.getTrimIn();
            desc.trimOut = videoClip.getTrimOut();
            desc.inPoint = videoClip.getInPoint();
            desc.outPoint = videoClip.getOutPoint();
            desc.stillImageHint = false;

            thumbnailSequenceDescList.add(desc);
        }
        double allDuration = timeline.getDuration();
        sqView.setStartPadding(ResourceUtils.getScreenWidth() / 2);
        sqView.setEndPadding(ResourceUtils.getScreenWidth() / 2);
        layout.setThumbnailSequence(timeline, (long) allDuration, thumbnailSequenceDescList);
    }

    /**
     * position is stored even when layout is null, so a later addMusic still starts at this time.
     */
    private void setScrollPosition(long time) {

        if (layout != null) {
            sqView.scrollToTime(time);
        }
        position = time;
    }

    /**
     * For state 5 the strip scrolls fully left and the callback gets position 0 with the full
     * duration. For state 1, playState is set from the context's actual engine state: playing
     * gives STATE_PLAYING and anything else gives STATE_IDLE. Either result ends a
     * STATE_USER_SCROLL. Other states are ignored.
     */
    public void onEngineStateChanged(int streamingEngineState) {
        switch (streamingEngineState) {
            case 5:
                sqView.fullScroll(View.FOCUS_LEFT);
                notifyPosition(0, timeline.getDuration(), true);
                break;
            case 1:

                // 3: 引擎正在播放
                if (NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK == streamingContext.getStreamingEngineState()) {
                    playState = STATE_PLAYING;
                } else {
                    playState = STATE_IDLE;
                }
                break;
            default:

        }
    }

    /**
     * STATE_USER_SCROLL lasts until onEngineStateChanged(1) replaces it. For example, a user
     * scroll to 2,000,000 sends onPlayRangeChanged(2000000, duration, true), stores position, then
     * sends onProgress. A scroll that is not from the user while STATE_PLAYING only sends
     * onProgress.
     */
    @Override
    public void onScrollChanged(long timeStamp, boolean fromUser, long areaHash) {

        // A scroll by the user switches to STATE_USER_SCROLL. onProgress fires on every scroll
        // whatever the state.
        if (fromUser) {
            playState = STATE_USER_SCROLL;
        }
        if (playState == STATE_USER_SCROLL) {
            notifyPosition(timeStamp, timeline.getDuration(), true);
            position = timeStamp;
        }

        if (callback != null) {
            callback.onProgress(timeStamp, timeline.getDuration());
        }
    }

    /*****************************HorizontalScrollListener*********************************************/
    @Override
    public void onScrollStopped() {
        active = false;
    }

    @Override
    public void onScrollStarted() {
        active = true;
    }

    /**
     * Reports the engine's current timeline position, not the stored scroll position.
     */
    @Override
    public void onScrollReset() {
        if (timeline == null) {
            return;
        }
        notifyPosition(streamingContext.getTimelineCurrentPosition(timeline), timeline.getDuration(), true);
    }

    /*****************************OnMoveListener*********************************************/
    @Override
    public void onMoving(BgView view, int left, int right) {
        // Pixels become microseconds by dividing by pixels per microsecond: left 300 at 0.0001
        // gives 3,000,000. The seek is reported as not finished.
        final long time = (long) (left / sqView.getPixelPerMicrosecond());
        if (callback != null) {
            callback.onSeekChanged(time, false);
        }
    }

    @Override
    public void onMoveFinished(BgView view, int left, int right) {

        // The tag's index holds the track hashCode that was passed when the area was added.
        SqAreaInfo tag = (SqAreaInfo) view.getTag();

        tag.setStartTime((long) (left / sqView.getPixelPerMicrosecond()));
        tag.setEndTime((long) (right / sqView.getPixelPerMicrosecond()));

        NvsAudioTrack track = findTrackByHash(tag.getIndex());

        // A track without a first clip has nothing to rebuild, so the area's stored times change
        // but the track does not.
        if (track.getClipByIndex(0) == null) {
            return;
        }
        if (TimelineUtil2.isRecordAudioTrack(track)) {
            RecordAudioInfo recordInfo = TimelineUtil2.getRecordAudioInfo(track);
            if (recordInfo == null) {
                return;
            }
            // All clips are removed first, so the track ends up holding only the re-added clip at
            // the new in-point with the same trims.
            track.removeAllClips();
            recordInfo.setInPoint(tag.getStartTime());
            recordInfo.setOutPoint(tag.getEndTime());
            NvsAudioClip clip = track.addClip(
                    recordInfo.getPath(),
                    recordInfo.getInPoint(),
                    recordInfo.getTrimIn(),
                    recordInfo.getTrimOut()
            );
            clip.setVolumeGain(recordInfo.getVolume(), recordInfo.getVolume());
            // An effect id of "None" means no effect is added.
            if (!TextUtils.equals(recordInfo.getFxID(), "None")) {
                clip.appendFx(recordInfo.getFxID());
            }
            // The updated info is written back onto the track, so later reads see the moved
            // points.
            TimelineUtil2.setRecordAudioInfo(track, recordInfo);
        } else if (TimelineUtil2.isMusicTrack(track)) {
            MusicInfo musicInfo = TimelineUtil2.getMusicInfo(track);
            if (musicInfo == null) {
                return;
            }
            track.removeAllClips();
            musicInfo.setInPoint(tag.getStartTime());
            musicInfo.setOutPoint(tag.getEndTime());
            NvsAudioClip clip = track.addClip(
                    musicInfo.getFilePath(),
                    musicInfo.getInPoint(),
                    musicInfo.getTrimIn(),
                    musicInfo.getTrimOut()
            );
            clip.setVolumeGain(musicInfo.getVolume(), musicInfo.getVolume());
            TimelineUtil2.setMusicInfo(track, musicInfo);
        }
        // The area is redrawn from the converted times, and only then is the finished seek
        // reported at the start time.
        layout.updateArea(tag.getIndex(), tag.getStartTime(), tag.getEndTime());
        if (callback != null)
            callback.onSeekChanged(tag.getStartTime(), true);
    }


    @Override
    public void onSelectionChanged(View child, boolean isChecked) {
        // Record tracks report their volume as a percent: a left gain of 0.8 becomes 80. Music
        // tracks set or clear the selection, and call back only when the track carries a
        // MusicInfo.
        NvsAudioTrack track = findTrackByHash(((SqAreaInfo) child.getTag()).getIndex());
        if (TimelineUtil2.isRecordAudioTrack(track)) {
            if (isChecked) {
                audioTrack = track;
                if (callback != null) {
                    float volume = getTrackVolume(audioTrack);
                    callback.onTrackSelected(true, (int) (volume * 100), audioTrack);
                }
            } else {
                // In MODE_NO_AREAS a deselected record track stays current and only the callback
                // hears about it. In other modes it is cleared and the callback hears about it too.
                if (mode == MODE_NO_AREAS) {
                    if (callback != null) {
                        callback.onTrackSelected(false, 0, null);
                    }
                } else {
                    audioTrack = null;
                    if (callback != null) {
                        callback.onTrackSelected(false, 0, null);
                    }
                }
            }
        } else if (TimelineUtil2.isMusicTrack(track)) {
            audioTrack = isChecked ? track : null;
            if (callback != null) {
                MusicInfo musicInfo = TimelineUtil2.getMusicInfo(track);
                if (musicInfo != null) {
                    callback.onMusicSelected(isChecked, musicInfo);
                }
            }
        }
    }
    /*****************************************************************************/

    /*****************************音乐编辑接口*******************************/
    public void addMusic(MusicInfo musicInfo) {
        if (musicInfo == null || timeline == null) {
            return;
        }
        initMusicTiming(musicInfo);

        NvsAudioTrack musicTrack = appendMusicTrack(musicInfo);
        if (musicTrack != null) {
            if (TimelineData.instance().getMusicData() == null) {
                TimelineData.instance().setMusicList(new ArrayList<MusicInfo>());
            }
            TimelineData.instance().getMusicData().add(musicInfo);
            layout.addMusicArea(musicTrack.hashCode(), musicInfo.getInPoint(), musicInfo.getOutPoint());
        }
    }

    /**
     * 实例化一个音轨
     */
    private NvsAudioTrack appendMusicTrack(MusicInfo musicInfo) {
        // The new track is appended after the existing audio tracks. The volume gain is set on the
        // track, while the fades are set on the clip.
        NvsAudioTrack musicTrack = timeline.appendAudioTrack();
        if (musicTrack == null) {
            return null;
        }
        musicTrack.removeAllClips();

        TimelineUtil2.prepareAudioTrack(musicTrack);
        NvsAudioClip clip = musicTrack.addClip(
                musicInfo.getFilePath(),
                musicInfo.getInPoint(),
                musicInfo.getTrimIn(),
                musicInfo.getTrimOut()
        );
        if (clip != null) {
            TimelineUtil2.setMusicInfo(musicTrack, musicInfo);
            musicTrack.setVolumeGain(musicInfo.getVolume(), musicInfo.getVolume());
            clip.setFadeInDuration(musicInfo.getFadeDuration());
            // Fade-in always applies; fade-out applies only when both extra-music values are zero
            // or less.
            if (musicInfo.getExtraMusic() <= 0 && musicInfo.getExtraMusicLeft() <= 0) {
                clip.setFadeOutDuration(musicInfo.getFadeDuration());
            }
        } else {
            // A clip that can't be added leaves no empty track behind.
            timeline.removeAudioTrack(musicTrack.getIndex());
            return null;
        }
        return musicTrack;
    }

    /**
     * 设置淡出时间
     */
    private void initMusicTiming(MusicInfo musicInfo) {
        musicInfo.setFadeDuration(FADE_DURATION_US);
        musicInfo.setInPoint(position);
        long remainingTime = timeline.getDuration() - position;
        if (((musicInfo.getTrimOut()) - musicInfo.getTrimIn()) > remainingTime) {
            musicInfo.setTrimOut(musicInfo.getTrimIn() + remainingTime);
        }

        long outPoint;
        outPoint = position + (musicInfo.getTrimOut() - musicInfo.getTrimIn());
        outPoint = outPoint > timeline.getDuration() ? timeline.getDuration() : outPoint;

        musicInfo.setOutPoint(outPoint);

        musicInfo.setOriginalInPoint(musicInfo.getInPoint());
        musicInfo.setOriginalOutPoint(musicInfo.getOutPoint());
        musicInfo.setOriginalTrimIn(musicInfo.getTrimIn());
        musicInfo.setOriginalTrimOut(musicInfo.getTrimOut());
    }

    /**
     * Removes the track's info object from the matching TimelineData list; tracks that are neither
     * record nor music are left alone.
     */
    void removeTrackData(NvsAudioTrack track) {
        MusicInfo musicInfo;
        RecordAudioInfo recordInfo;
        if (TimelineUtil2.isRecordAudioTrack(track)) {
            recordInfo = TimelineUtil2.getRecordAudioInfo(track);
            TimelineData.instance().getRecordAudioData().remove(recordInfo);
        } else if (TimelineUtil2.isMusicTrack(track)) {
            musicInfo = TimelineUtil2.getMusicInfo(track);
            TimelineData.instance().getMusicData().remove(musicInfo);
        }
    }

    /**
     * The callback hears of deselection even when nothing is selected. Otherwise the area is
     * removed by hash, the timeline track is found by identity and removed with its data, and the
     * selection is cleared.
     */
    public void removeCurrentTrack() {
        if (callback != null) {
            callback.onTrackSelected(false, 0, null);
            callback.onMusicSelected(false, null);

        }
        if (audioTrack == null) {
            return;
        }
        layout.removeArea(audioTrack.hashCode());
        for (int i = 0; i < timeline.audioTrackCount(); i++) {
            NvsAudioTrack track = timeline.getAudioTrackByIndex(i);
            if (track == audioTrack) {
                removeTrackData(track);
                timeline.removeAudioTrack(i);
                break;
            }
        }
        audioTrack = null;
    }

    public MusicInfo getCurrentMusicInfo() {
        if (audioTrack == null) {
            return null;
        }
        return TimelineUtil2.getMusicInfo(audioTrack);
    }
    /*****************************音乐编辑接口*******************************/


    /**
     * 根据轨道hashcode查找轨道
     */
    NvsAudioTrack findTrackByHash(int hash) {
        for (int i = 0; i < timeline.audioTrackCount(); i++) {
            NvsAudioTrack track = timeline.getAudioTrackByIndex(i);
            if (track != null && track.hashCode() == hash) {
                return track;
            }
        }
        return null;
    }

    /**
     * Uses the left channel gain of the first clip, and 1 when the track or its clip is missing.
     */
    float getTrackVolume(NvsAudioTrack track) {
        if (track != null) {
            NvsClip clip = track.getClipByIndex(0);
            if (clip != null) {
                return clip.getVolumeGain().leftVolume;
            }
        }
        return 1f;
    }

    /*****************************录音编辑接口*********************************************/
    public RecordAudioInfo getCurrentRecordInfo() {
        if (audioTrack == null) {
            return null;
        }
        return TimelineUtil2.getRecordAudioInfo(audioTrack);
    }
    /*****************************录音编辑接口*********************************************/

    public void refresh() {
        layout.clearAreas();

        refreshThumbnails();

        setScrollPosition(TimelineUtil2.getCurrentPosition(timeline));

        switch (mode) {
            case MODE_RECORD:
                notifyPosition(position, timeline.getDuration(), true);
                break;
            case MODE_MUSIC:
                notifyPosition(position, timeline.getDuration(), true);
                break;
            case MODE_RECORD_AND_MUSIC:
                notifyPosition(position, timeline.getDuration(), true);
                break;
            case MODE_NO_AREAS:
                notifyPosition(position, timeline.getDuration(), true);
                break;
            default:
        }


        int num = timeline.audioTrackCount();
        for (int i = 0; i < num; i++) {
            NvsAudioTrack audioTrack = timeline.getAudioTrackByIndex(i);
            NvsClip clip = audioTrack.getClipByIndex(0);
            if (clip == null) {
                continue;
            }
            // Called for each track that has a clip, before its area is drawn; the hook is empty
            // here.
            onTrackChanged(audioTrack);

            switch (mode) {
                case MODE_RECORD:
                    if (TimelineUtil2.isRecordAudioTrack(audioTrack)) {
                        layout.addRecordArea(audioTrack.hashCode(), clip.getInPoint(), clip.getOutPoint());
                    }
                    break;
                case MODE_MUSIC:
                    if (TimelineUtil2.isMusicTrack(audioTrack)) {
                        layout.addMusicArea(audioTrack.hashCode(), clip.getInPoint(), clip.getOutPoint());
                    }
                    break;
                case MODE_RECORD_AND_MUSIC:
                    if (TimelineUtil2.isRecordAudioTrack(audioTrack)) {
                        layout.addRecordArea(audioTrack.hashCode(), clip.getInPoint(), clip.getOutPoint());
                    } else if (TimelineUtil2.isMusicTrack(audioTrack)) {
                        layout.addMusicArea(audioTrack.hashCode(), clip.getInPoint(), clip.getOutPoint());
                    }
                    break;
                default:
            }

        }
        // Runs once per instance; 500 ms later it scrolls again to the position stored at that
        // moment.
        if (needsInit) {
            needsInit = false;
            sqView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setScrollPosition(position);
                }
            }, 500);
        }
        if (callback != null) {
            callback.onProgress(position, timeline.getDuration());
        }
    }

    void onTrackChanged(NvsAudioTrack audioTrack) {

    }

    public boolean isScrollEnabled() {
        return layout.isScrollEnabled();
    }

    public void setCallback(AudioCallback callback) {
        this.callback = callback;
    }

    public void setTimeline(NvsTimeline timeline) {
        this.timeline = timeline;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The percent becomes a gain by dividing by 100, so 75 gives 0.75 on both channels. It does
     * nothing without a first clip or without a RecordAudioInfo on the track.
     */
    void setTrackVolume(NvsAudioTrack track, float newVolume) {
        if (track == null) {
            return;
        }
        NvsClip clip = track.getClipByIndex(0);
        if (clip == null) {
            return;
        }
        BaseInfo info = TimelineUtil2.getRecordAudioInfo(track);
        if (info == null) {
            return;
        }
        float gain = newVolume * 1f / 100;
        clip.setVolumeGain(gain, gain);
        info.setVolume(gain);
    }

    void notifyPosition(long position, long duration, boolean seek) {

        if (callback != null) {
            callback.onPlayRangeChanged(position, duration, seek);
        }
    }

    void notifyDataChanged() {
        if (callback != null) {
            callback.onReset();
        }
    }

    /**
     * Volumes go out as percents. onSeekChanged gets false during a drag and true when the drag is
     * dropped.
     */
    public interface AudioCallback {

        void onPlayRangeChanged(long position, long duration, boolean seek);

        void onMusicSelected(boolean selected, MusicInfo musicInfo);

        //调音量用的
        void onTrackSelected(boolean selected, int volume, NvsAudioTrack audioTrack);

        void onProgress(long time, long duration);

        void onSeekChanged(long seekTime, boolean seekFanish);

        void onReset();
    }

    /**
     * Scrolls the strip and stores the time as the new position.
     */
    public void seekToTimeInfo(VideoTimeInfo videoTimeInfo) {
        setScrollPosition(videoTimeInfo.currentTime);
    }
}
