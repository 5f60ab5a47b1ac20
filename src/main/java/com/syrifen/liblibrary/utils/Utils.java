/*
 * Three independent static helpers with no shared state.
 */
package com.syrifen.liblibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Small general helpers.
 */
public class Utils {

    /** True for null and "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** The application's label. */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // String.valueOf turns the label's CharSequence into a String.
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    /** A new instance made with the class's public no-argument constructor. */
    public static <T> T newInstance(Class<T> cls) {
        try {
            // Class.newInstance also passes on, unchecked, any exception the constructor throws;
            // only the two reflective failures are wrapped here.
            return cls.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot create " + cls.getName(), e);
        }
    }
}
