/*
 * Couples a VideoView to one play controller in both directions. The constructor installs its own
 * prepared and completion listeners on VideoView. The public setters only store the caller's
 * listener, which is called after the controller has been told. setIMediaOptionIml hands the
 * controller this view plus a listener that maps toggles and seeks onto start, pause and seekTo.
 * start and pause are overridden so every change of play state, whoever asks for it, reaches the
 * controller.
 */
package com.mitebex.media.ui.widget.player.p;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.syrifen.liblibrary.downFiles.OkDownLoad;

/**
 * Video player view on Android's MediaPlayer (through VideoView) that drives a play controller:
 * the controller gets this view as its MediaPlayerControl, its play, pause and seek requests
 * reach the player, and the view reports starts, pauses, the prepared duration and the end of
 * the video back to it.
 */
public class IjkVideoView extends VideoView {

    private IMediaOptionIml mediaOption;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private boolean playingBeforeSeek;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses super's setter because the override below only stores the caller's listener;
        // without it the controller would never hear of preparation or completion.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mediaOption != null) {
                    // Sending position 0 with the length lets the controller show the total as
                    // soon as the video is ready.
                    mediaOption.onTimeUpdate(0, getDuration());
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mediaOption != null) {
                    mediaOption.onVideoComplete();
                }
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
    }

    /**
     * mediaOption must not be null, because it is used straight away below.
     */
    public void setIMediaOptionIml(IMediaOptionIml mediaOption) {
        this.mediaOption = mediaOption;
        mediaOption.setMediaPlayerCallback(this);
        mediaOption.setPlayOptionListener(new PlayOptionListener() {
            @Override
            public void onPlayToggle(boolean play) {
                if (play) {
                    start();
                } else {
                    pause();
                }
            }

            // Progress reports need no action from the player.
            @Override
            public void onProgressUpdate(long current, long duration, int percent) {
            }

            @Override
            public void onSeekTo(long msec) {
                seekTo((int) msec);
            }

            @Override
            public void onSeekStart() {
                // Remembers the play state before pausing, so onSeekEnd resumes only a video that
                // was playing.
                playingBeforeSeek = isPlaying();
                pause();
            }

            @Override
            public void onSeekEnd() {
                if (playingBeforeSeek) {
                    start();
                }
            }
        });
    }

    /**
     * Plays a file or a stream. An address on the app's placeholder host is fetched from where the
     * cdn.base setting points, as downloads are (OkDownLoad.localAddress).
     */
    @Override
    public void setVideoPath(String path) {
        super.setVideoPath(OkDownLoad.localAddress(path));
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        // Called by the constructor's listener after the controller; it is never registered with
        // VideoView itself.
        completionListener = listener;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void start() {
        super.start();
        // Runs after super, so the controller hears of every start, including those from its own
        // toggle.
        if (mediaOption != null) {
            mediaOption.onPlaybackStarted();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mediaOption != null) {
            mediaOption.onPlaybackPaused();
        }
    }

    /**
     * Stops playback and frees the player. With clearTargetState false the view keeps whether it
     * should play, so a later resume picks up (VideoView's suspend); with true it forgets it.
     */
    public void release(boolean clearTargetState) {
        if (clearTargetState) {
            stopPlayback();
        } else {
            suspend();
        }
    }
}
