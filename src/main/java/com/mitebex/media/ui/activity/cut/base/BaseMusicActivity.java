/*
 * Plays music on a timeline. Setup registers the activity for engine callbacks, builds a timeline,
 * gets or creates the streaming context and links the two through a LiveWindow. Each engine
 * callback calls post(type), which queues playTypeChange through HanderUtils.post instead of
 * running it inline. Only code 1 (engine state change) reaches the onPlayStart/onPlayStop hooks,
 * chosen by the engine state at the time the queued task runs. Engine state changes also take or
 * release a screen wake lock, so the screen stays on only during playback. Pausing stops playback;
 * destroy removes the timeline and unregisters the callback.
 */
package com.mitebex.media.ui.activity.cut.base;

import android.content.Context;
import android.os.PowerManager;

import com.mitebex.media.helper.ActivityInitHelper;
import com.mitebex.media.helper.NvsStreamingContextCallbackHelper;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.LogUtils;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.nv.sdk.LiveWindow;
import com.nv.sdk.NvSdk;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.timeline.music.TimelineMusicUtil;

@BindActivityInit(value = ActivityInitHelper.class)
public abstract class BaseMusicActivity extends BaseActivity implements NvsStreamingContextCallbackHelper.NvsStreamingContextCallback {

    protected NvsTimeline mTimeline;
    protected NvsStreamingContext mStreamingContext;
    /**
     * Sentinel value: passing it to playMusci or seekTimeline means "use the engine's current
     * timeline position" instead of a literal time.
     */
    public static final long SEEK_CURRENT_POSITION = -10086;
    /**
     * Set before the wake lock is acquired, so repeated "on" calls never create a second lock; if
     * PowerManager is null, further "on" calls do nothing until an "off" call clears it.
     */
    private boolean isKeepScreen;
    /**
     * True from an EOF callback until the next position tick clears it.
     */
    private boolean isPlayOver;

    /**
     * 界面初始化
     */
    @Override
    protected void beforInit() {
        // The helper sends streaming engine callbacks (state, position, EOF and others) to this
        // activity from here on.
        NvsStreamingContextCallbackHelper.getInstance().addCallback(this);
        LiveWindow liveWindow = new LiveWindow(this);
        mTimeline = TimelineMusicUtil.createTimeline();
        mStreamingContext = NvsStreamingContext.getInstance();
        if (mStreamingContext == null) {
            // Fallback when no shared streaming context exists yet.
            mStreamingContext = NvSdk.initStreamingContext(this);
        }
        // The LiveWindow is only a local variable; after this call the timeline is referenced
        // through the streaming context.
        mStreamingContext.connectTimelineWithLiveWindow(mTimeline, liveWindow);
    }

    /**
     * 屏幕常亮
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Any exception from acquiring or releasing the lock is swallowed, so a failure never reaches
     * the caller. The lock is acquired without a timeout and stays held until a later call with
     * on=false.
     */
    protected void keepScreenOn(Context context, boolean on) {
        try {
            if (on) {
                if (isKeepScreen) return;
                isKeepScreen = true;
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    wakeLock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE |
                            PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "KeepScreenOn");
                    wakeLock.acquire();
                }
            } else {
                isKeepScreen = false;
                if (wakeLock != null) {
                    wakeLock.release();
                    wakeLock = null;
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timeline is removed after super.onDestroy, and callbacks are unregistered after
        // that.
        TimelineUtil2.removeTimeline(mTimeline);
        NvsStreamingContextCallbackHelper.getInstance().removeCallback(this);
    }

    /**
     * 界面活动状态
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback when the activity leaves the foreground; stopEngine does nothing unless
        // the engine is in playback.
        stopEngine();
    }

    @Override
    public void onPlaybackEOF(NvsTimeline timeline) {
        post(5);
        isPlayOver = true;
    }

    @Override
    protected void onResume() {
        NvsStreamingContextCallbackHelper.getInstance().addCallback(this);
        super.onResume();
    }

    @Override
    public void onStreamingEngineStateChanged(int state) {
        // The hook choice is made later from the live engine state, not from the state passed in
        // here.
        post(1);

        // Any state other than playback releases the wake lock.
        if (state == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
            keepScreenOn(this, true);
        } else {
            keepScreenOn(this, false);
        }
    }

    /**
     * 播放音乐
     */
    protected void playMusci(long seekTime, long endTime) {
        LogUtils.debug("playVideo : startTime =>" + seekTime + "   endTime =>" + endTime);
        if (mTimeline == null) return;
        if (seekTime == SEEK_CURRENT_POSITION) {
            seekTime = getCurrentTime();
        }
        if (endTime > 0) {
            // Example: endTime 5,000,000 and seekTime 4,950,000 leave 50,000, which is below
            // 100,000, so playback restarts from getDefultStartTime() (0 by default) instead of
            // playing a tiny tail.
            if (endTime - seekTime < 100 * 1000) {
                seekTime = getDefultStartTime();
            }
        } else {
            // With no positive end, the remaining length is measured to the timeline's duration
            // instead.
            if (mTimeline.getDuration() - seekTime < 100 * 1000) {
                seekTime = getDefultStartTime();
            }
        }
        // An end time of 0 becomes -1, which the engine treats as "play to the end of the
        // timeline".
        if (endTime == 0)
            endTime = -1;
        mStreamingContext.playbackTimeline(mTimeline, seekTime, endTime, 1, true, 0);
    }

    /**
     * Hook that lets subclasses choose where playback restarts when too little time is left.
     */
    protected long getDefultStartTime() {
        return 0;
    }

    protected long getCurrentTime() {
        return mStreamingContext.getTimelineCurrentPosition(mTimeline);
    }

    /**
     * 获取时间线当前位置
     */
    public long getTimelineCurrentPosition() {
        return TimelineUtil2.getCurrentPosition(mTimeline);
    }


    /**
     * 状态改变通知 主线程
     */
    protected void playTypeChange(int type) {
        // Codes 2 to 5 from the other callbacks end here without effect unless a subclass
        // overrides this method.
        if (type == 1) {
            if (isPlay()) {
                onPlayStart();
            } else {
                onPlayStop();
            }
        }
    }

    public void onPlayStop() {
    }

    public void onPlayStart() {
    }

    @Override
    public void onCompileFinished(NvsTimeline timeline) {

    }

    @Override
    public void onPlaybackTimelinePosition(NvsTimeline timeline, long position) {
        isPlayOver = false;
    }

    @Override
    public void onPlaybackStopped(NvsTimeline timeline) {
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

    @Override
    public void onCompileFailed(NvsTimeline timeline) {

    }

    @Override
    public void onCompileProgress(NvsTimeline timeline, int progress) {

    }

    /**
     * seek 到 对应的 时间
     */
    public void seekTimeline(long time) {
        if (time == SEEK_CURRENT_POSITION) {
            time = getCurrentTime();
        }
        LogUtils.debug("seekTimeline=========>seekTimeline : " + time);
        mStreamingContext.seekTimeline(mTimeline, time
                , NvsStreamingContext.VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE,
                0);

    }

    /**
     * 停止播放
     */
    protected void stopEngine() {
        LogUtils.debug("stopEngine=========>stopEngine");
        if (mStreamingContext == null) return;
        // The engine is only stopped while it is playing; in any other state the call does
        // nothing.
        if (getCurrentEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
            if (mStreamingContext != null)
                streamStop();
        }
    }

    protected void streamStop() {
        mStreamingContext.stop();
    }

    protected int getCurrentEngineState() {
        return mStreamingContext.getStreamingEngineState();
    }


    /**
     * The type is captured by the Runnable, so each queued task handles the code it was posted
     * with.
     */
    protected void post(int type) {
        HanderUtils.post(new Runnable() {
            @Override
            public void run() {
                playTypeChange(type);
            }
        });
    }

    public boolean isPlay() {
        return mStreamingContext != null && NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK == getCurrentEngineState();
    }

    protected boolean isStartToPlay() {
        if (getCurrentEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
            return true;
        }
        return false;
    }
}
