/*
 * Turns microseconds, milliseconds or seconds into clock labels, reducing each to whole seconds
 * with integer division before splitting them into hours, minutes and seconds.
 */
package com.mitebex.media.utils;

import java.util.Locale;

/**
 * Time labels for players and lists: "mm:ss", or "h:mm:ss" from one hour on. Parts of a second
 * are dropped.
 */
public class TimeUtils {

    /**
     * A time in microseconds, the unit of timeline positions and durations. For example,
     * 65,400,000 gives "01:05".
     */
    public static String formatTime(long micros) {
        return secondsToText(micros / 1000000);
    }

    /**
     * A time in milliseconds, the unit of MediaPlayer positions. For example, 65400 gives "01:05".
     */
    public static String formatMillis(long millis) {
        return secondsToText(millis / 1000);
    }

    /**
     * Whole seconds. For example, 65 gives "01:05" and 3725 gives "1:02:05".
     */
    public static String secondsToText(long seconds) {
        long hours = seconds / 3600;
        // Taking the remainder by 3600 first keeps minutes below 60 once hours are shown: 3725 %
        // 3600 = 125, and 125 / 60 = 2.
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            // Hours are neither padded nor wrapped at 24, so 90000 seconds gives "25:00:00".
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
