/*
 * Wraps a click listener and drops taps that come too soon after the last one it passed.
 */
package com.syrifen.liblibrary.click;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes clicks on to the delegate, dropping a click that follows the last passed one within
 * 500 ms (double taps).
 */
public class LibDoubleClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL_MS = 500;

    private final View.OnClickListener delegate;
    private long lastClickTime;

    public LibDoubleClickListener(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        // elapsedRealtime is not moved by wall-clock changes. The time is stored only for passed
        // clicks, so taps at t, t+300 and t+600 ms pass the first and the third.
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        delegate.onClick(v);
    }
}
