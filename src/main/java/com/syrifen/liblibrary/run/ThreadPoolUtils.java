/*
 * Gives the library a single shared executor for background work, used by downloads and
 * RxJavaAsync.
 */
package com.syrifen.liblibrary.run;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared pool for background work.
 */
public class ThreadPoolUtils {

    /**
     * A cached pool starts a new thread when all are busy, reuses idle ones, and has no upper
     * limit on threads.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }
}
