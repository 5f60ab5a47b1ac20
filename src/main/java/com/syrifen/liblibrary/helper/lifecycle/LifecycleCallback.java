/*
 * Receives each lifecycle event of an activity as two calls: first onActivityEvent with the
 * activity, then the method for that event.
 */
package com.syrifen.liblibrary.helper.lifecycle;

import android.app.Activity;

/**
 * Lifecycle events of one activity, registered through LifecycleHelper.
 */
public interface LifecycleCallback {
    /** Called for every event, before the event's own method. */
    void onActivityEvent(Activity activity);

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    /**
     * This is the last call; after it the registration is removed.
     */
    void onDestroy();
}
