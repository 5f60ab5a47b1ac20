/*
 * Playback controls with a seek bar, a remaining-time label and a play/stop view, for a player
 * reached through MediaController.MediaPlayerControl. The player's started, paused and complete
 * events start or stop a Timer whose task polls position and duration every 300 ms. That task
 * posts seek bar, label and listener updates to the UI thread. Only the stop view takes taps, each
 * asking the PlayOptionListener to toggle playback, and dragging the seek bar sends seeks. The
 * stop view's selected flag holds the playing state, and setDirectionSelected does nothing because
 * there is no orientation control.
 */
package com.mitebex.media.ui.widget.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.ui.widget.player.p.IMediaOptionIml;
import com.mitebex.media.ui.widget.player.p.PlayOptionListener;
import com.mitebex.media.utils.TimeUtils;
import com.syrifen.liblibrary.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PlayControllView3 extends FrameLayout implements IMediaOptionIml, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private SeekBar seekBar;
    private TextView timeText;
    private PlayOptionListener optionListener;
    private MediaController.MediaPlayerControl playerControl;
    private Timer timer;
    private View stopView;
    private ProgressTimerTask progressTask;

    public interface FullScreenCallback {
        void onFullScreenChanged(boolean isFullScreen);

        boolean canPlay();
    }

    /**
     * When true, completion leaves the playing state on.
     */
    private boolean canRepeat;
    private FullScreenCallback fullScreenCallback;

    public PlayControllView3(@NonNull Context context) {
        this(context, null);
    }

    public PlayControllView3(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayControllView3(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    /**
     * Cancels both the Timer and its task, and does nothing for fields that are still null before
     * the first start.
     */
    private void cancelTimers() {
        if (null != timer) {
            timer.cancel();
        }

        if (progressTask != null) {
            progressTask.cancel();
        }
    }

    private void clearPending() {

    }

    private void refreshState() {
        clearPending();
    }

    /**
     * True while the user drags the seek bar; it makes onProgressChanged ignore the timer's
     * setProgress calls and keeps a pause during a drag from clearing the playing state.
     */
    private boolean tracking = false;

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.play_view_controll3, this, true);
        setBackgroundResource(R.color.color_main);
        seekBar = findViewById(R.id.bottom_progress);
        timeText = findViewById(R.id.ijk_controls_size);
        stopView = findViewById(R.id.sv_iv_stop);

        seekBar.setOnSeekBarChangeListener(this);


        // Only taps on the play/stop view toggle playback, through onClick.
        stopView.setOnClickListener(this);
        // Marks the initial state as playing; the following call then returns early because the
        // flag already matches.
        stopView.setSelected(true);
        setStopViewVisible(true);
    }

    @Override
    public void setMediaPlayerCallback(MediaController.MediaPlayerControl playerControl) {
        this.playerControl = playerControl;
    }

    @Override
    public void setPlayOptionListener(PlayOptionListener optionListener) {
        this.optionListener = optionListener;
    }

    private void startTimer() {
        cancelTimers();

        // A new Timer is made on every start because a canceled java.util.Timer cannot schedule
        // again.
        timer = new Timer();
        progressTask = new ProgressTimerTask();
        // No delay and a 300 ms period, so the first update runs at once.
        timer.schedule(progressTask, 0, 300);
    }


    @Override
    public void onPlaybackPaused() {
        cancelTimers();
        clearPending();

        if (!tracking) {
            setStopViewVisible(false);
        }
    }

    @Override
    public void onPlaybackStarted() {
        startTimer();
        refreshState();

        setStopViewVisible(true);
    }

    @Override
    public void onTimeUpdate(long msec, long total) {
        updateTimeText(msec, total);
    }


    // Only toggles the selected (playing) state; visibility is left unchanged.
    public void setStopViewVisible(boolean stop) {
        if (stopView.isSelected() == stop) return;

        stopView.setSelected(stop);
    }

    public void resetPlayback() {
        cancelTimers();
        clearPending();

        // playerControl must be set before this call, as its duration is read without a null
        // check.
        updateTimeText(0, playerControl.getDuration());
        setStopViewVisible(false);
        seekBar.setProgress(0);
    }


    @Override
    public void setShowPlayOption(boolean showPlayOption) {

    }

    @Override
    public void setDirectionSelected(boolean isLandspace) {

    }

    @Override
    public void onClick(View v) {

        if (optionListener != null) {
            // isOpened is true while playing; only a tap that would start playback is gated by
            // canPlay.
            boolean isOpened = stopView.isSelected();

            if (fullScreenCallback != null && !isOpened) {
                if (!fullScreenCallback.canPlay()) return;
            }

            optionListener.onPlayToggle(!isOpened);

            // The selected flag flips at once, without waiting for the player's started or paused
            // event.
            setStopViewVisible(!isOpened);
        }
    }

    private class ProgressTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread; any exception from the player skips this tick.
            try {
                if (null == playerControl) return;
                if (!playerControl.isPlaying()) return;

            } catch (Exception e) {
                return;
            }

            // Player reads and view writes happen on the UI thread through post.
            PlayControllView3.this.post(new Runnable() {
                @Override
                public void run() {
                    long currentTime = playerControl.getCurrentPosition();
                    long duration = playerControl.getDuration();
                    // The division is done in long arithmetic before widening to float, so per is
                    // already a whole number. For example, 45000 ms of 180000 gives 25.0 and 1799
                    // ms gives 0.0; a duration of 0 is replaced by 1.
                    float per =  100 * currentTime / (duration == 0 ? 1 : duration);

                    int progress = (int)per;

                    LogUtils.debug("ProgressTimerTask ==> "+per);
                    playerControl.getBufferPercentage();

                    seekBar.setProgress(progress);
                    updateTimeText(currentTime, duration);

                    if (null != optionListener) {
                        optionListener.onProgressUpdate(currentTime, duration, progress);
                    }

                }
            });
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores changes that do not come from a drag, including setProgress calls from the timer
        // task.
        if (!tracking) return;
        if (null == optionListener) {
            return;
        }

        long total = null != playerControl ? playerControl.getDuration() : 0;
        // Converts the percent back to milliseconds; for example, progress 25 of 180000 ms gives
        // 45000. With no playerControl, total is 0 and the seek goes to 0.
        long time = Math.round(progress * total / 100.0f);
        updateTimeText(time, total);

        optionListener.onSeekTo(time);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;

        if (null != optionListener) {
            optionListener.onSeekStart();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;

        if (null != optionListener) {
            optionListener.onSeekEnd();
        }
    }

    // Shows the remaining time.
    public void updateTimeText(long currentTime, long duration) {
        // The cast applies to the difference, which is then divided by 1000 and truncated; for
        // example, 180000 - 45000 = 135000 ms gives 135 seconds. A position past the duration
        // gives a negative value.
        int last = (int)(duration - currentTime) / 1000;
        timeText.setText(TimeUtils.secondsToText(last));
    }

    @Override
    public void onVideoComplete() {
        cancelTimers();
        clearPending();

        // With currentTime 0 the label shows the full duration.
        updateTimeText(0, playerControl.getDuration());
        if (!canRepeat) {
            setStopViewVisible(false);
        }
        seekBar.setProgress(0);
    }

    public void setCanRepeate(boolean canRepeat) {
        this.canRepeat = canRepeat;
    }

    public void setFullScreenCallback(FullScreenCallback fullScreenCallback) {
        this.fullScreenCallback = fullScreenCallback;
    }
}
