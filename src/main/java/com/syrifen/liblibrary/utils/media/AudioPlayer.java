/*
 * Plays one source through a single MediaPlayer that is replaced whenever the source changes:
 * setDataSource releases the old player, and open builds a new one and prepares it asynchronously.
 * A play or seek asked for before preparation finishes is stored in playWhenPrepared or
 * pendingSeekMs and applied by the prepared listener. While playing, positionTicker polls the
 * position on the main looper, reports it and pauses at the end of the play window. Pause,
 * completion, errors and release all stop that polling.
 */
package com.syrifen.liblibrary.utils.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.syrifen.liblibrary.utils.LogUtils;

import java.io.IOException;

/**
 * Plays one audio file or url with Android's MediaPlayer. Times are in milliseconds. Callbacks
 * come on the main thread; the position is reported every 100 ms while playing.
 */
public class AudioPlayer {

    private static final long POSITION_INTERVAL_MS = 100;

    /**
     * Main-looper handler, so positionTicker and the callbacks it fires always run on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private String source;
    /**
     * True only between onPrepared of the current player and the next release; methods that query
     * or drive the player check it, because MediaPlayer rejects those calls before preparation.
     */
    private boolean prepared;
    private boolean playWhenPrepared;
    private boolean looping;
    /**
     * A seek asked for before preparation; -1 means none, so a pending seek to 0 is still applied.
     * setDataSource does not reset it.
     */
    private long pendingSeekMs = -1;
    /** Play window; 0 means unset (start of file / end of file). */
    private long startTimeMs;
    private long endTimeMs;
    private OnPlayCallback playCallback;
    private OnErrorCallback errorCallback;

    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            // A post left over from a pause or completion ends here without rescheduling, so the
            // loop stops.
            if (player == null || !player.isPlaying()) {
                return;
            }
            int position = player.getCurrentPosition();
            // With endTimeMs 5000 and 100 ms ticks, playback stops at the first tick at or past
            // 5000, so up to about 100 ms may play beyond it; pause also reports onMusicStop.
            if (endTimeMs > 0 && position >= endTimeMs) {
                pause();
                return;
            }
            if (playCallback != null) {
                playCallback.positionCallback(position, player.getDuration());
            }
            handler.postDelayed(this, POSITION_INTERVAL_MS);
        }
    };

    public AudioPlayer(Context context) {
    }

    public void setOnPlayCallback(OnPlayCallback callback) {
        this.playCallback = callback;
    }

    public void setOnErrorCallback(OnErrorCallback callback) {
        this.errorCallback = callback;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    /** Sets the source and prepares it at once, so that the duration becomes known. */
    public void prepare(String path) {
        setDataSource(path);
        open();
    }

    /** Sets the source; it is prepared on the first play. Playback of the old source stops. */
    public void setDataSource(String pathOrUrl) {
        // Read before release, so onMusicStop fires only when playback that was audible is cut
        // off.
        boolean wasPlaying = player != null && prepared && player.isPlaying();
        release();
        playWhenPrepared = false;
        source = pathOrUrl;
        if (wasPlaying && playCallback != null) {
            playCallback.onMusicStop();
        }
    }

    public void play() {
        // With no player, open creates and prepares one; onPrepared then sees playWhenPrepared and
        // calls play again, which takes the prepared path below.
        if (player == null) {
            playWhenPrepared = true;
            open();
            return;
        }
        if (!prepared) {
            playWhenPrepared = true;
            return;
        }
        // Only a position before the window start is moved forward; resuming after a pause inside
        // the window continues where it stopped.
        if (startTimeMs > 0 && player.getCurrentPosition() < startTimeMs) {
            player.seekTo((int) startTimeMs);
        }
        player.start();
        if (playCallback != null) {
            playCallback.onMusicPlay();
        }
        // Removing first keeps exactly one ticker running when play is called while already
        // playing.
        handler.removeCallbacks(positionTicker);
        handler.post(positionTicker);
    }

    public void pause() {
        // Also cancels a play asked for during preparation, so a pause while loading keeps the
        // track silent.
        playWhenPrepared = false;
        handler.removeCallbacks(positionTicker);
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
        if (playCallback != null) {
            playCallback.onMusicStop();
        }
    }

    /** Duration of the prepared source; 0 before it is prepared. */
    public long getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    /** Before the source is prepared, the position is applied once it is. */
    public void seekTo(long ms) {
        if (player != null && prepared) {
            // MediaPlayer takes int milliseconds, so the long is narrowed here and in the other
            // seekTo calls.
            player.seekTo((int) ms);
        } else {
            pendingSeekMs = ms;
        }
    }

    public void setStartTime(long ms) {
        this.startTimeMs = ms;
    }

    public void setEndTime(long ms) {
        this.endTimeMs = ms;
    }

    private void open() {
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        prepared = false;
        mp.setLooping(looping);
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                // A listener from a player that has since been replaced must not mark the new one
                // prepared or start it.
                if (p != player) {
                    return;
                }
                prepared = true;
                // The pending seek is applied before play, so play's window check sees the
                // requested position.
                if (pendingSeekMs >= 0) {
                    p.seekTo((int) pendingSeekMs);
                    pendingSeekMs = -1;
                }
                if (playWhenPrepared) {
                    playWhenPrepared = false;
                    play();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                handler.removeCallbacks(positionTicker);
                if (playCallback != null) {
                    playCallback.onMusicStop();
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                LogUtils.e("AudioPlayer error " + what + "/" + extra + " for " + source);
                release();
                if (errorCallback != null) {
                    errorCallback.onError();
                }
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener. With the player released, the next play opens a fresh one.
                return true;
            }
        });
        try {
            mp.setDataSource(source);
            mp.prepareAsync();
        } catch (IOException | RuntimeException e) {
            LogUtils.e("AudioPlayer cannot open " + source + ": " + e);
            release();
            if (errorCallback != null) {
                errorCallback.onError();
            }
        }
    }

    /**
     * Leaves playWhenPrepared and pendingSeekMs as they are; callers clear what they need.
     */
    private void release() {
        handler.removeCallbacks(positionTicker);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    public interface OnPlayCallback {
        /** Position and duration in milliseconds, every 100 ms while playing. */
        void positionCallback(int currentMs, int durationMs);

        void onMusicPlay();

        void onMusicStop();
    }

    public interface OnErrorCallback {
        void onError();
    }
}
