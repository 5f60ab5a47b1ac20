/*
 * Declares the calls that pass between a player and its play controller, in both directions.
 */
package com.mitebex.media.ui.widget.player.p;

import android.widget.MediaController;

/**
 * A play controller (PlayControllView, PlayControllView3) as the player sees it: the player
 * hands it its controls and its option listener and reports what playback does. Times are in
 * milliseconds.
 */
public interface IMediaOptionIml {

    void setMediaPlayerCallback(MediaController.MediaPlayerControl playerControl);

    void setPlayOptionListener(PlayOptionListener optionListener);

    void onPlaybackPaused();

    void onPlaybackStarted();

    /**
     * msec is the position and total is the length; IjkVideoView sends (0, duration) once a video
     * is prepared.
     */
    void onTimeUpdate(long msec, long total);

    void setShowPlayOption(boolean showPlayOption);

    void setDirectionSelected(boolean isLandscape);

    void onVideoComplete();
}
