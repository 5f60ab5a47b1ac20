/*
 * Playback control overlay for a player reached through MediaController.MediaPlayerControl, with a
 * seek bar, a "current/total" time label, a play/stop view and an orientation toggle. The player's
 * started, paused and complete events start or stop a Timer whose task reads position and duration
 * every 300 ms. That task posts seek bar, label and listener updates to the UI thread. User
 * actions go out through PlayOptionListener: a tap on the whole view toggles play, dragging the
 * seek bar sends seeks, and the orientation view reports through FullScreenCallback. The stop
 * view's selected flag holds the playing state.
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

import java.util.Timer;
import java.util.TimerTask;

public class PlayControllView extends FrameLayout implements IMediaOptionIml, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private SeekBar seekBar;
    private TextView timeText;
    private PlayOptionListener optionListener;
    private MediaController.MediaPlayerControl playerControl;
    private Timer timer;
    private View stopView;
    private ProgressTimerTask progressTask;
    private View directionView;

    /**
     * canPlay is asked only when a tap would start playback; onFullScreenChanged receives the new
     * orientation toggle state.
     */
    public interface FullScreenCallback {
        void onFullScreenChanged(boolean isFullScreen);

        boolean canPlay();
    }

    /**
     * When true, completion leaves the playing state on instead of showing the stop view.
     */
    private boolean canRepeat;
    private FullScreenCallback fullScreenCallback;

    public PlayControllView(@NonNull Context context) {
        this(context, null);
    }

    public PlayControllView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayControllView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
     * True while the user drags the seek bar. It makes onProgressChanged ignore setProgress calls
     * from the timer task, and it keeps a pause during a drag from changing the play/stop state.
     */
    private boolean tracking = false;

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.play_view_controll, this, true);
        seekBar = findViewById(R.id.bottom_progress);
        timeText = findViewById(R.id.ijk_controls_size);
        stopView = findViewById(R.id.sv_iv_stop);

        seekBar.setOnSeekBarChangeListener(this);

        directionView = findViewById(R.id.iv_direction);
        directionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle does nothing until a PlayOptionListener is set, although that
                // listener is not called here.
                if (null == optionListener) {
                    return;
                }

                // The new state is the inverse of the current selected flag and is reported before
                // the view flips.
                boolean select = !v.isSelected();
                if (fullScreenCallback != null) {
                    fullScreenCallback.onFullScreenChanged(select);
                }

                v.setSelected(select);
            }
        });

        // A tap anywhere on the overlay toggles playback (see onClick).
        setOnClickListener(this);
        // Marks the initial state as playing; the following call then returns early because the
        // flag already matches, so visibility stays as the layout defines it.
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

        // While the user is dragging, a pause leaves the play/stop state unchanged.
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


    /**
     * stop true means playing: the stop view is hidden and selected, while false shows it and
     * clears the selection. It returns early when the flag already matches, so visibility changes
     * only on a state change.
     */
    public void setStopViewVisible(boolean stop) {
        if (stopView.isSelected() == stop) return;

        if (stop) {
            stopView.setVisibility(GONE);
        } else {
            stopView.setVisibility(VISIBLE);
        }

        stopView.setSelected(stop);
    }

    /**
     * playerControl must be set before this call, as its duration is read without a null check.
     */
    public void resetPlayback() {
        cancelTimers();
        clearPending();

        updateTimeText(0, playerControl.getDuration());
        setStopViewVisible(false);
        seekBar.setProgress(0);
    }


    @Override
    public void setShowPlayOption(boolean showPlayOption) {

    }

    @Override
    public void setDirectionSelected(boolean isLandspace) {
        directionView.setSelected(isLandspace);
    }

    @Override
    public void onClick(View v) {

        if (optionListener != null) {
            // isOpened is true while playing, and the tap requests the opposite state.
            boolean isOpened = stopView.isSelected();

            // Only starting playback is gated by canPlay; pausing is never blocked.
            if (fullScreenCallback != null && !isOpened) {
                if (!fullScreenCallback.canPlay()) return;
            }

            optionListener.onPlayToggle(!isOpened);

            // The UI flips at once, without waiting for onPlaybackStarted or onPlaybackPaused.
            setStopViewVisible(!isOpened);
        }
    }

    private class ProgressTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread. These checks only decide whether to post, and any
            // exception from the player skips this tick.
            try {
                if (null == playerControl) return;
                if (!playerControl.isPlaying()) return;

            } catch (Exception e) {
                return;
            }

            // Player reads and view writes happen on the UI thread through post, since views must
            // not be touched from the Timer thread.
            PlayControllView.this.post(new Runnable() {
                @Override
                public void run() {
                    long currentTime = playerControl.getCurrentPosition();
                    long duration = playerControl.getDuration();
                    // Percent of time played, with a duration of 0 replaced by 1 to avoid dividing
                    // by zero. For example, 45000 ms of 180000 gives 25. Integer math truncates,
                    // so 1799 ms of 180000 gives 0.
                    int progress = (int) (100 * currentTime / (duration == 0 ? 1 : duration));

                    // The buffer percentage is shown as the seek bar's secondary progress.
                    int bufferPercentage = playerControl.getBufferPercentage();

                    seekBar.setProgress(progress);
                    seekBar.setSecondaryProgress(bufferPercentage);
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
        // task, resetPlayback and onVideoComplete.
        if (!tracking) return;
        if (null == optionListener) {
            return;
        }

        long total = null != playerControl ? playerControl.getDuration() : 0;
        // Converts the percent back to milliseconds; for example, progress 25 of 180000 ms gives
        // 45000. With no playerControl, total is 0 and the seek goes to 0. A seek is sent for
        // every change during the drag.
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

    public void updateTimeText(long currentTime, long duration) {
        // Each part is converted from milliseconds to whole seconds by truncating, so 45999 ms
        // shows as 45 seconds.
        timeText.setText(TimeUtils.secondsToText(currentTime / 1000) + "/" + TimeUtils.secondsToText(duration / 1000));
    }

    /**
     * Stops updates, shows 0/total and rewinds the bar; with canRepeat the play state stays on.
     */
    @Override
    public void onVideoComplete() {
        cancelTimers();
        clearPending();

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
