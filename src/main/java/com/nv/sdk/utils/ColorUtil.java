/*
 * Parses a colour string with Android's Color and scales each 0–255 channel to the engine's 0–1
 * range; an unparsable string makes parseColor throw IllegalArgumentException.
 */
package com.nv.sdk.utils;

import android.graphics.Color;

import com.meicam.sdk.NvsColor;

public class ColorUtil {

    /**
     * Converts "#rrggbb" or "#aarrggbb" to an engine colour with channels from 0 to 1.
     */
    public static NvsColor toNvsColor(String colorString) {
        int color = Color.parseColor(colorString);
        // Example: "#80ff0000" gives red 1, green 0, blue 0 and alpha 128/255, about 0.502.
        return new NvsColor(Color.red(color) / 255f, Color.green(color) / 255f,
                Color.blue(color) / 255f, Color.alpha(color) / 255f);
    }
}
