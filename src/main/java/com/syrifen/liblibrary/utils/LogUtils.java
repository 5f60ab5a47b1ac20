/*
 * Writes through android.util.Log under one fixed tag.
 */
package com.syrifen.liblibrary.utils;

import android.util.Log;

/**
 * Log output under one tag. Debug lines are written only when LibUtils.init enabled them.
 */
public class LogUtils {

    private static final String TAG = "LibLibrary";

    public static void debug(String msg) {
        if (LibUtils.isLogEnabled()) {
            // String.valueOf turns a null message into "null" before it reaches Log.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
