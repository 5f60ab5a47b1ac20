/*
 * Every method reads the resources of the context kept by LibUtils, so LibUtils.init must run
 * first. Results follow the current configuration, such as the screen density.
 */
package com.syrifen.liblibrary.utils;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;

/**
 * Resources and screen metrics of the application context.
 */
public class ResourceUtils {

    private static Resources res() {
        return LibUtils.getContext().getResources();
    }

    public static String getString(int resId) {
        return res().getString(resId);
    }

    /** Density-independent pixels to pixels, rounded. */
    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
        // 0.5 is 5.0, giving 5.
        return (int) (dp * res().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return res().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return res().getDisplayMetrics().heightPixels;
    }

    /** Height of the status bar in pixels, 0 if the system reports none. */
    public static int getStatusBarHeight() {
        // Looks the framework dimen up by name; an id of 0 means the system has none.
        int id = res().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res().getDimensionPixelSize(id) : 0;
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(LibUtils.getContext(), colorRes);
    }

    public static int getDimensionPixelSize(int dimenRes) {
        return res().getDimensionPixelSize(dimenRes);
    }

    /** Id of the app drawable with this name, 0 if there is none. */
    public static int getDrawableId(String name) {
        return res().getIdentifier(name, "drawable", LibUtils.getContext().getPackageName());
    }
}
