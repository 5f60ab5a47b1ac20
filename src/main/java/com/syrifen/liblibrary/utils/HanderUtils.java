/*
 * Wraps a single Handler bound to the main looper, created when the class loads, so any thread can
 * post to it.
 */
package com.syrifen.liblibrary.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the main thread.
 */
public class HanderUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static boolean isMainThread() {
        // Compares looper identity. A thread without a looper gives null and so is not the main
        // thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Queues the runnable on the main thread, also when called from it. */
    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }
}
