/*
 * Callbacks a play controller sends to its player: play or pause, progress polled during playback,
 * and the start, target and end of a seek-bar drag.
 */
package com.mitebex.media.ui.widget.player.p;

/**
 * What a play controller asks of the player. Times are in milliseconds.
 */
public interface PlayOptionListener {

    void onPlayToggle(boolean play);

    /** Polled position while playing; percent is current / duration x 100. */
    void onProgressUpdate(long current, long duration, int percent);

    void onSeekTo(long msec);

    /** The user started dragging the seek bar. */
    void onSeekStart();

    /** The user let go of the seek bar. */
    void onSeekEnd();
}
