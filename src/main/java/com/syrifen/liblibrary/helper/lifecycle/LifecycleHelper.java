/*
 * Forwards an activity's Lifecycle events to a LifecycleCallback. An observer is attached to the
 * activity's Lifecycle, and each event is sent to the callback, with onActivityEvent called first.
 * At ON_DESTROY the observer removes itself, so nothing keeps the callback alive after the
 * activity ends.
 */
package com.syrifen.liblibrary.helper.lifecycle;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

/**
 * Forwards an activity's lifecycle to LifecycleCallbacks. The activity must be a LifecycleOwner
 * (every support-library activity is). The registration lives in the activity's Lifecycle, so
 * this helper need not be kept, and it ends with onDestroy.
 */
public class LifecycleHelper {

    private final Activity activity;

    public LifecycleHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The cast throws ClassCastException for an activity that is not a LifecycleOwner. A callback
     * added after onResume is first brought up to date: the Lifecycle replays ON_CREATE, ON_START
     * and ON_RESUME to it right away.
     */
    public void addCallback(final LifecycleCallback callback) {
        ((LifecycleOwner) activity).getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                callback.onActivityEvent(activity);
                switch (event) {
                    case ON_CREATE:
                        callback.onCreate();
                        break;
                    case ON_START:
                        callback.onStart();
                        break;
                    case ON_RESUME:
                        callback.onResume();
                        break;
                    case ON_PAUSE:
                        callback.onPause();
                        break;
                    case ON_STOP:
                        callback.onStop();
                        break;
                    case ON_DESTROY:
                        callback.onDestroy();
                        // Removing the observer drops the Lifecycle's reference to this callback.
                        source.getLifecycle().removeObserver(this);
                        break;
                    // ON_ANY reaches only onActivityEvent.
                    default:
                        break;
                }
            }
        });
    }
}
