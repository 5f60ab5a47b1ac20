/*
 * Gives a short haptic cue through the system vibrator when an item is picked.
 */
package com.syrifen.liblibrary.adapter.effect;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

/**
 * Feedback for dragged or picked items.
 */
public class RvItemHelperCallback {

    private static final long PICK_VIBRATION_MS = 50;

    /** A short vibration telling that an item was picked up. Needs the VIBRATE permission. */
    public static void onSelected(Activity activity) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // With no vibrator service there is simply no feedback; otherwise vibrate(long) runs for
        // 50 ms.
        if (vibrator != null) {
            vibrator.vibrate(PICK_VIBRATION_MS);
        }
    }
}
