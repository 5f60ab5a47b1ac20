/*
 * Polls a condition while both the main looper and the app's own threads make progress. Each pass
 * drains the main looper, checks the condition, then sleeps 10 ms of real time so other threads
 * can finish and post back.
 */
package com.mitebex.media.testing;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Waiting for work the app does on its own threads (media loads, draft writes, copies) that ends
 * with a post to the main looper.
 */
public final class Wait {

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void until(BooleanSupplier condition) {
        // Wall-clock deadline, because the app's threads run in real time; the condition is
        // checked before the deadline, so it always gets at least one try.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
