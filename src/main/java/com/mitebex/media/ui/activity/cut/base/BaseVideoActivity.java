/*
 * Base activity for video editing, built on a timeline shared through MainVideoTimelineHelper. It
 * drives playback, seeking and export through the streaming context. Engine callbacks go through
 * post: the view model hears each code at once, then dispatchPlayState maps codes to onPlayStart,
 * onPlayStop or onPlayEnd on the main thread. Position ticks refresh one reused VideoTimeInfo and
 * push it to the view model and onTimeChange. Saving runs showSaveRenameDialog, then toSaveMedia
 * and then the compile callbacks. Cancelling from the loading dialog stops the engine and can
 * reopen the rename dialog with the last range. release runs once and drops the wake lock and the
 * shared timeline.
 */
package com.mitebex.media.ui.activity.cut.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

import com.mitebex.media.R;
import com.mitebex.media.helper.MainVideoTimelineHelper;
import com.mitebex.media.helper.NvsStreamingContextCallbackHelper;
import com.mitebex.media.ui.dialog.EnsureDialog;
import com.mitebex.media.ui.dialog.RenameDialog;
import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;
import com.mitebex.media.ui.funs.built.BuidNewTxtIml;
import com.mitebex.media.ui.funs.built.BuiltCompoundTxt;
import com.mitebex.media.ui.funs.built.BuiltNewSticker;
import com.mitebex.media.ui.funs.built.BuiltPictureToPicture;
import com.mitebex.media.ui.funs.built.BuiltRemoveFilter;
import com.mitebex.media.ui.funs.built.BuiltTheme;
import com.mitebex.media.ui.funs.built.BuiltVideoBack;
import com.mitebex.media.ui.funs.built.BuiltVideoScale;
import com.mitebex.media.ui.mvvm.VideoShareViewModel;
import com.mitebex.media.utils.FileNameUtils;
import com.syrifen.liblibrary.mvvm.BaseViewModel;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.ui.loading.DialogHelper;
import com.syrifen.liblibrary.ui.loading.LoadingDialogView;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.nv.sdk.NvSdk;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.utils.VideoCompileUtil;

import java.io.File;

public abstract class BaseVideoActivity extends BaseActivity implements NvsStreamingContextCallbackHelper.NvsStreamingContextCallback, VideoEditIml, LoadingDialogView.OnDialogCallback {

    protected NvsTimeline mTimeline;
    protected NvsStreamingContext mStreamingContext;
    /**
     * One instance is reused and changed on every position tick, so observers get the same object
     * each time.
     */
    private final VideoTimeInfo timeInfo = new VideoTimeInfo();
    /**
     * Set when EOF is dispatched. startPlay reads it to restart from 0, and seekTimeline clears
     * it.
     */
    protected boolean isPlayOver;
    protected BuidNewTxtIml buidTxt;
    protected BuiltCompoundTxt builtCompoundTxt;
    protected BuiltNewSticker builtSticker;
    protected BuiltRemoveFilter removeFilter;
    protected BuiltVideoBack builtVideoBack;
    protected BuiltVideoScale builtVideoScale;
    protected BuiltTheme builtTheme;
    protected BuiltPictureToPicture pictureToPicture;
    /**
     * The last requested save range is kept so that confirming the cancel dialog can reopen the
     * rename dialog with the same range.
     */
    private long saveStartTime;
    private long saveEndTime;
    protected VideoShareViewModel videoShareViewModel;

    /**
     * Set by a cancel from the loading dialog and cleared in toSaveMedia. While set, compile
     * progress shows 0 and onSaveFinish is skipped.
     */
    private boolean isCancle;
    /**
     * Guard that makes release run its body once.
     */
    protected boolean isRelease;

    /**
     * 界面初始化
     */
    @Override
    protected void beforInit() {
        NvsStreamingContextCallbackHelper.getInstance().addCallback(this);
        // The screen stays on from creation onward. In this class only release turns it off;
        // engine state changes only turn it on.
        keepScreenOn(true);
        mStreamingContext = NvsStreamingContext.getInstance();
        if (mStreamingContext == null) {
            mStreamingContext = NvSdk.initStreamingContext(this);
        }
        mTimeline = initTimeline();
        videoShareViewModel = BaseViewModel.bind(this, VideoShareViewModel.class);
    }

    /**
     * Obtains a timeline from the shared helper again when the field is null.
     */
    public NvsTimeline getTimeline() {
        if (mTimeline == null) {
            mTimeline = initTimeline();
        }
        return mTimeline;
    }

    /**
     * 屏幕常亮
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Both directions check isKeepScreen, so a repeated "on" or "off" returns early. Exceptions
     * from the PowerManager calls are ignored.
     */
    @SuppressLint("WakelockTimeout")
    protected void keepScreenOn(boolean on) {
        try {
            if (on) {
                if (isKeepScreen) return;
                isKeepScreen = true;
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    wakeLock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE |
                            PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "KeepScreenOn");
                    wakeLock.acquire();
                }
            } else {
                if (!isKeepScreen) return;
                isKeepScreen = false;
                if (wakeLock != null) {
                    wakeLock.release();
                    wakeLock = null;
                }
            }
        } catch (Exception ignored) {
        }
    }

    private boolean isKeepScreen;


    @Override
    public void onCompileFailed(NvsTimeline timeline) {
        // onCompileFinished reads this flag and skips onSaveFinish after a failure.
        isSaveErre = true;
        if (isSaveMusic())
            ToastUtils.show(R.string.recognition_fail);
        else
            ToastUtils.show(R.string.save_fail);
        getLoading().dismiss(null);
    }

    @Override
    public void onCompileFinished(NvsTimeline timeline) {
        // The compile configuration is cleared and the timeline restored before the failure and
        // cancel checks, so these steps run for every finished compile.
        mStreamingContext.setCompileConfigurations(null);
        TimelineUtil2.restoreAfterCompile(timeline);
        getLoading().dismiss(null);
        if (isSaveErre) return;
        if (isCancle) return;
        isSaveErre = false;
        onSaveFinish(new File(videoSavePath));
    }

    @Override
    public void onCompileProgress(NvsTimeline timeline, int progress) {
        // After a cancel the loading view shows 0 instead of the engine's progress.
        if (isCancle) progress = 0;
        getLoading().setProgress(null, progress);
    }

    private String videoSavePath;

    private boolean isSaveErre;

    @Override
    protected void onDestroy() {
        // The loading view is detached first, so it no longer calls callback on this activity
        // during teardown.
        getLoading().setCallback(null);
        NvsStreamingContextCallbackHelper.getInstance().removeCallback(this);
        // release is guarded by isRelease, so calling it here after an earlier release changes
        // nothing.
        release();
        super.onDestroy();
    }

    @Override
    public void onPlaybackTimelinePosition(NvsTimeline timeline, long currentTime) {
        // The shared info object is filled in before it is published, so the view model and
        // videoTimeInfoChange both see this tick's values.
        timeInfo.duration = timeline.getDuration();
        timeInfo.currentTime = currentTime;
        timeInfo.timeline = timeline;
        videoShareViewModel.playPositionMutable.setValue(timeInfo);
        videoTimeInfoChange(timeInfo);
    }

    private void post(int palyState) {
        // The view model is told synchronously on the calling thread. The subclass hooks in
        // dispatchPlayState always run on the main thread, inline if already there.
        videoShareViewModel.playTypeChange(palyState);
        if (HanderUtils.isMainThread()) {
            dispatchPlayState(palyState);
        } else {
            HanderUtils.post(new Runnable() {
                @Override
                public void run() {
                    dispatchPlayState(palyState);
                }
            });
        }
    }


    /**
     * Codes come from the engine callbacks: 1 state change, 2 first frame, 3 preload done (no
     * hook), 4 stopped, 5 EOF. Codes 1 and 2 pick the hook from the current engine state.
     */
    private void dispatchPlayState(int palyState) {
        switch (palyState) {
            case 1:
                if (isPlay()) {
                    onPlayStart();
                } else {
                    onPlayStop();
                }
                break;

            case 2:
                if (isPlay()) {
                    onPlayStart();
                } else {
                    onPlayStop();
                }
                break;

            case 5:
                // The flag is set before onPlayEnd, so the hook and a following startPlay both see
                // it.
                isPlayOver = true;
                onPlayEnd();
                break;
            case 4:
                onPlayStop();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again on every resume, after the base class has resumed.
        NvsStreamingContextCallbackHelper.getInstance().addCallback(this);
    }

    @Override
    public void onPlayStart() {
    }

    @Override
    public void onPlayEnd() {

    }

    @Override
    public void onPlayStop() {
    }

    @Override
    public boolean isPlay() {
        return mStreamingContext != null && NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK == getCurrentEngineState();
    }

    @Override
    public void onStreamingEngineStateChanged(int state) {
        if (state == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
            keepScreenOn(true);
        }
    }

    @Override
    public void onPlaybackEOF(NvsTimeline timeline) {//最后一帧
        post(5);
    }

    @Override
    public void showScale(boolean show) {

    }

    @Override
    public void onPlaybackStopped(NvsTimeline timeline) {//停止播放了
        post(4);
    }

    @Override
    public void onPlaybackPreloadingCompletion(NvsTimeline timeline) {
        post(3);
    }

    @Override
    public void onFirstVideoFramePresented(NvsTimeline timeline) {
        post(2);
    }

    protected void release() {
        if (isRelease) return;
        isRelease = true;
        keepScreenOn(false);
        MainVideoTimelineHelper.releaseTimeline();
        NvsStreamingContextCallbackHelper.getInstance().removeCallback(this);
    }

    @Override
    public void startPlay(long startTime, long endTime) {
        startPlay(startTime, endTime, true);
    }

    @Override
    public void startPlay(long startTime, long endTime, boolean isToEndStartToBehind) {
        // Example: duration 10,000,000 and startTime 9,950,000 leave 50,000, below 100,000, so
        // playback starts at 0. With the flag true and isPlayOver set, it starts at 0 anyway and
        // the flag is cleared. With the flag false, isPlayOver stays as it was.
        if (isToEndStartToBehind)
            if (isPlayOver) {
                startTime = 0;
                isPlayOver = false;
            } else {
                if (mTimeline.getDuration() - startTime < 100 * 1000) {
                    startTime = 0;
                }
            }
        else {
            if (mTimeline.getDuration() - startTime < 100 * 1000) {
                startTime = 0;
            }
        }
        // An end time of 0 becomes -1, which the engine treats as "play to the end of the
        // timeline".
        if (endTime == 0)
            endTime = -1;
        // The view model gets code 7 before playback is requested; dispatchPlayState never sees
        // this code.
        videoShareViewModel.playTypeChange(7);
        mStreamingContext.playbackTimeline(mTimeline, startTime, endTime, 1, true, 0);
    }


    @Override
    public void seekTimeline(long startTime, int seekFlag) {
        isPlayOver = false;
        long duration = getDuration();
        // Example: duration 5,000,000 turns a start of 6,000,000 into 4,999,999, and a negative
        // start becomes 0. A start equal to the duration is left unchanged.
        if (startTime < 0) startTime = 0;
        if (startTime > duration) startTime = duration - 1;
        mStreamingContext.seekTimeline(mTimeline, startTime, NvsStreamingContext.VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE,
                seekFlag);
        // Subclasses get the clamped time right away instead of waiting for a position callback.
        onTimeChange(startTime);
    }

    @Override
    public void stopEngine() {
        if (mStreamingContext == null) return;
        if (getCurrentEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
            mStreamingContext.stop();
        }
    }

    /**
     * 是否能播放
     */
    @Override
    public boolean toPlay() {
        // Returns false by default; subclasses decide whether playback may start.
        return false;
    }


    @Override
    public int getCurrentEngineState() {
        return mStreamingContext.getStreamingEngineState();
    }

    @Override
    public long getTimelineCurrentPosition() {
        return TimelineUtil2.getCurrentPosition(mTimeline);
    }

    @Override
    public long getDuration() {
        return mTimeline.getDuration();
    }


    @Override
    public void videoTimeInfoChange(VideoTimeInfo info) {
        onTimeChange(info.currentTime);
    }


    /**
     * 进度更新
     */
    protected void onTimeChange(long time) {

    }

    @Override
    public void hidFunsFragment(Class<? extends BaseVideoFragment> cls) {
    }


    @Override
    public void showFunsFragment(Class<? extends BaseVideoFragment> cls, Bundle bundle) {
    }

    @Override
    public void setBarAnim(boolean showBar) {
    }


    /**
     * 获取时间的开始
     */
    protected long getSaveStartTime() {
        return 0;
    }

    /**
     * By default the whole timeline is saved, from 0 to its duration.
     */
    protected long getSaveEndTime() {
        return mTimeline.getDuration();
    }

    protected void showSaveRenameDialog(NvsTimeline timeline) {
        if (timeline == null) return;
        showSaveRenameDialog(timeline, getSaveStartTime(), getSaveEndTime());
    }

    /**
     * Called by the loading dialog; every type is treated as a cancel. On confirm, the rename flow
     * restarts on the helper's current timeline with the range stored by toSaveMedia.
     */
    @Override
    public void callback(int type, Object o) {
        isCancle = true;
        mStreamingContext.stop();
        new EnsureDialog(this).setContent(ResourceUtils.getString(R.string.on_video_cancle))
                .setSelectedListener(new EnsureDialog.OnEnsureListener() {
                    @Override
                    public void onSelected(boolean isMakeSure) {
                        if (isMakeSure) {
                            NvsTimeline timeline = MainVideoTimelineHelper.getTimeline();
                            if (timeline == null) return;
                            showSaveRenameDialog(timeline, saveStartTime, saveEndTime);
                        }
                    }
                }).show();
    }

    protected void showSaveRenameDialog(NvsTimeline timeline, long saveStartTime, long saveEndTime) {
        if (timeline == null) return;
        // Registering here makes a cancel in the progress dialog reach callback.
        getLoading().setCallback(this);
        RenameDialog dialog = new RenameDialog(this);
        dialog.setTitle(R.string.save);
        if (isSaveMusic())
            dialog.setPathDir(FileNameUtils.MUSIC_DIR, RenameDialog.EXT_MUSIC);
        else
            dialog.setPathDir(FileNameUtils.VIDEO_DIR, RenameDialog.EXT_VIDEO);
        dialog.mLeftBtnOnclickListener(ResourceUtils.getString(R.string.cancel), new RenameDialog.mLeftBtnOnclickListener() {
            @Override
            public void onNo() {
                dialog.dismiss();
            }
        });
        dialog.mRightBtnOnclickListener(ResourceUtils.getString(R.string.save), new RenameDialog.mRightBtnOnclickListener() {
            @Override
            public void onYes(String fileName) {
                dialog.dismiss();
                // The range captured when the dialog was built is used, not any later values of
                // the fields.
                toSaveMedia(timeline, fileName, saveStartTime, saveEndTime);
            }
        });
        dialog.show();

    }


    protected boolean isSaveMusic() {
        return false;
    }


    protected void toSaveMedia(NvsTimeline timeline, String fileName, long saveStartTime, long saveEndTime) {
        // Stored so that a cancel can offer to save the same range again.
        this.saveStartTime = saveStartTime;
        this.saveEndTime = saveEndTime;
        getLoading().show(DialogHelper.progressStyle());
        // Both flags are reset before compiling, because the compile callbacks read them.
        isSaveErre = false;
        isCancle = false;
        // Keeps the screen on for the length of the export.
        keepScreenOn(true);
        if (isSaveMusic()) {
            videoSavePath = FileNameUtils.getMusicPath(fileName, true);
            VideoCompileUtil.compileAudio(mStreamingContext, timeline, videoSavePath, saveStartTime, saveEndTime, 8);
        } else {
            // Only the video branch prepares the timeline; onCompileFinished restores it after any
            // compile.
            TimelineUtil2.prepareForCompile(timeline);
            videoSavePath = FileNameUtils.getVideoPath(fileName, true);
            VideoCompileUtil.compileVideo(mStreamingContext, timeline, videoSavePath, saveStartTime, saveEndTime);
        }
    }

    protected void onSaveFinish(File videoPath) {
    }

    protected NvsTimeline initTimeline() {
        // Passes neadBack() to the shared helper, which owns the timeline that release later
        // frees.
        return MainVideoTimelineHelper.obtainTimeline(neadBack());
    }

    public boolean neadBack() {
        return true;
    }

    public BuidNewTxtIml getBuiltTxt() {
        return buidTxt;
    }

    public BuiltCompoundTxt getBuiltCompoundTxt() {
        return builtCompoundTxt;
    }

    public BuiltNewSticker getBuiltSticker() {
        return builtSticker;
    }

    public BuiltRemoveFilter getRemoveFilter() {
        return removeFilter;
    }

    public BuiltVideoBack getBuiltVideoBack() {
        return builtVideoBack;
    }

    public BuiltVideoScale getBuiltBack() {
        return builtVideoScale;
    }

    public BuiltTheme getBuiltTheme() {
        return builtTheme;
    }

    public BuiltPictureToPicture getPictureToPicture() {
        return pictureToPicture;
    }

    /**
     * Detaches this activity from engine callbacks without the rest of release.
     */
    public void removeNvCallback() {
        NvsStreamingContextCallbackHelper.getInstance().removeCallback(this);
    }
}
