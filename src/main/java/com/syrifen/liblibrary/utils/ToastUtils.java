/*
 * Resolves the text on the caller's thread, then posts the toast to the main thread through
 * HanderUtils, using the application context.
 */
package com.syrifen.liblibrary.utils;

import android.widget.Toast;

/**
 * Toasts from any thread; they are shown on the main thread.
 */
public class ToastUtils {

    public static void show(int resId) {
        show(ResourceUtils.getString(resId));
    }

    public static void show(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(int resId) {
        showToast(ResourceUtils.getString(resId), Toast.LENGTH_LONG);
    }

    private static void showToast(final String text, final int duration) {
        // Posted even when already on the main thread, so the toast appears after the caller's
        // current work.
        HanderUtils.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LibUtils.getContext(), text, duration).show();
            }
        });
    }
}
