// Stand-in for the pay library's analytics wrapper (com.lib.pay.um), which can't be had. Nothing
// is sent anywhere: every call only logs.
package com.lib.pay.um;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickHelper {

    private static final String TAG = "MobclickHelper";

    /**
     * The first set-up step, before the ad library starts.
     */
    public static void preInit(Application application) {
        Log.i(TAG, "preInit");
    }

    /**
     * The second set-up step, after the ad library has started.
     */
    public static void init(Application application) {
        Log.i(TAG, "init");
    }

    public static void onEvent(Context context, String event) {
        Log.i(TAG, "event " + event);
    }

    public static void onEvent(Context context, String event, Map<String, String> values) {
        Log.i(TAG, "event " + event + " " + values);
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "pause " + activity.getClass().getSimpleName());
    }
}
