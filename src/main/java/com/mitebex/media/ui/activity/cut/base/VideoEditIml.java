/*
 * Calls the video editing screen offers its fragments: showing and hiding function panels,
 * seeking, starting and stopping playback, bar and scale display, and queries for position,
 * duration, engine state and whether it is playing.
 */
package com.mitebex.media.ui.activity.cut.base;

import android.os.Bundle;

import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;

public interface VideoEditIml {

    void videoTimeInfoChange(VideoTimeInfo timeInfo);

    void showFunsFragment(Class<? extends BaseVideoFragment> fragmentClazz, Bundle bundle);

    void hidFunsFragment(Class<? extends BaseVideoFragment> fragmentClazz);

    void seekTimeline(long seekValue, int seekMode);

    void stopEngine();

    void startPlay(long startTime, long endTime);

    void startPlay(long startTime, long endTime, boolean isPlayEndShow);

    void setBarAnim(boolean isVisibleBar);

    void showScale(boolean show);

    /**
     * A true result means the request was handled, so the caller skips its own play toggle.
     */
    boolean toPlay();

    void onPlayStart();

    void onPlayEnd();

    void onPlayStop();

    long getTimelineCurrentPosition();

    long getDuration();

    int getCurrentEngineState();

    boolean isPlay();
}
