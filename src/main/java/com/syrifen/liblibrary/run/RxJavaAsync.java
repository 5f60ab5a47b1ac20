/*
 * Runs doInBackground on the shared pool and posts its result to the main thread through
 * HanderUtils, where onResult receives it.
 */
package com.syrifen.liblibrary.run;

import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.LogUtils;

/**
 * Runs a task on the background pool and hands its result to the main thread.
 */
public class RxJavaAsync {

    /**
     * doInBackground runs on a pool thread; onResult then runs on the main thread with its
     * result. If doInBackground throws, the error is logged and onResult is not called.
     */
    public static <T> void run(final OnRxAndroidAbsListener<T> listener) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The result is final so that the main-thread Runnable can capture it. A null
                    // result is passed on as is.
                    final T result = listener.doInBackground();
                    HanderUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(result);
                        }
                    });
                } catch (Throwable e) {
                    LogUtils.e("RxJavaAsync: " + e);
                }
            }
        });
    }

    public static abstract class OnRxAndroidAbsListener<T> {
        public abstract T doInBackground() throws Throwable;

        /**
         * Empty by default, so a task that needs only the background part can leave it out.
         */
        public void onResult(T result) {
        }
    }
}
