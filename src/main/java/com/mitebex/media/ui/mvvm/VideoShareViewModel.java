/*
 * Shared editor state held as LiveData. The activity writes play positions, play state codes, the
 * canvas ratio and timeline replacement, and fragments observe them through their lifecycles.
 * playTypeChange picks setValue or postValue by thread. ChangeLiveData lets a late subscriber skip
 * the ratio already held, so it reacts only to new picks.
 */
package com.mitebex.media.ui.mvvm;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;

import com.mitebex.media.ui.activity.cut.base.VideoTimeInfo;
import com.syrifen.liblibrary.mvvm.BaseViewModel;
import com.syrifen.liblibrary.utils.HanderUtils;

/**
 * State the editor activity shares with its fragments; BaseViewModel.bind gives the activity's
 * one instance to all of them.
 */
public class VideoShareViewModel extends BaseViewModel {

    /** Each playback position, set by the activity on every engine tick. */
    public final MutableLiveData<VideoTimeInfo> playPositionMutable = new MutableLiveData<>();
    /**
     * Play state codes (see playTypeChange): 1/2 started or stopped, 4 stopped, 5 reached the
     * end, 7 playback requested.
     */
    public final MutableLiveData<Integer> playTypeMutable = new MutableLiveData<>();
    /** The canvas ratio code, set when the user picks a ratio; the player lays itself out again. */
    public final ChangeLiveData<Integer> videoSizeChange = new ChangeLiveData<>();
    /** Set when the timeline was replaced, so the player connects the new one to its window. */
    public final MutableLiveData<Integer> timelineConect = new MutableLiveData<>();

    /**
     * Publishes a play state code. The engine may report from another thread; the code then
     * reaches the observers on the main thread.
     */
    public void playTypeChange(int type) {
        // setValue must run on the main thread. postValue may run on any thread but delivers
        // later, and values posted before delivery overwrite each other, so only the last one
        // arrives.
        if (HanderUtils.isMainThread()) {
            playTypeMutable.setValue(type);
        } else {
            playTypeMutable.postValue(type);
        }
    }

    /**
     * LiveData whose observeChanges observers hear only the values set after they subscribed,
     * not the one it already held.
     */
    public static class ChangeLiveData<T> extends MutableLiveData<T> {

        /**
         * Counts every setValue, including those that postValue makes on the main thread;
         * observeChanges compares it with the count at subscription.
         */
        private int version;

        @Override
        public void setValue(T value) {
            version++;
            super.setValue(value);
        }

        public void observeChanges(LifecycleOwner owner, final Observer<T> observer) {
            final int subscribedAt = version;
            observe(owner, new Observer<T>() {
                @Override
                public void onChanged(T value) {
                    // Example: version is 3 at subscription, and LiveData at once redelivers the
                    // held value while version is still 3, so that value is dropped. The next
                    // setValue makes version 4 and passes. Once version has moved, every later
                    // delivery passes.
                    if (version != subscribedAt) {
                        observer.onChanged(value);
                    }
                }
            });
        }
    }
}
