/*
 * Stores the application context and the log flag in static fields that ResourceUtils,
 * PermissionsChecker, ToastUtils, FileUtils and LogUtils read. Until init runs, the context is
 * null and debug logging is off.
 */
package com.syrifen.liblibrary.utils;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context that the library's static helpers work with. init must run
 * first, in Application.onCreate.
 */
public class LibUtils {

    /**
     * The application context, not an activity, so holding it statically keeps no screen alive.
     */
    private static Context context;
    private static boolean logEnabled;

    /**
     * First-stage set-up, called before anything else of the library is used.
     *
     * @param logEnabled whether LogUtils.debug writes to the log
     * @param reserved   no use is known for this flag; it is accepted and ignored
     */
    public static void init(Application application, boolean logEnabled, boolean reserved) {
        context = application.getApplicationContext();
        LibUtils.logEnabled = logEnabled;
    }

    /**
     * Second-stage set-up, run once the user has agreed to the privacy policy. Nothing in the
     * library waits for consent, so this only makes sure the context is in place.
     */
    public static void initAfterPrivacyAgreed(Application application) {
        context = application.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Read by LogUtils.debug to decide whether debug lines are written.
     */
    static boolean isLogEnabled() {
        return logEnabled;
    }
}
