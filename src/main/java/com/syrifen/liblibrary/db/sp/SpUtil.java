/*
 * Reads and writes booleans in private SharedPreferences files named by the caller, through the
 * context LibUtils provides.
 */
package com.syrifen.liblibrary.db.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrifen.liblibrary.utils.LibUtils;

/**
 * Values in named SharedPreferences files of the application.
 */
public class SpUtil {

    private static SharedPreferences sp(String spName) {
        return LibUtils.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String spName, String key, boolean defValue) {
        return sp(spName).getBoolean(key, defValue);
    }

    public static void putBoolean(String spName, String key, boolean value) {
        // apply writes to disk in the background, while the new value can be read from the same
        // SharedPreferences at once.
        sp(spName).edit().putBoolean(key, value).apply();
    }
}
