package com.syrifen.liblibrary.helper.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Global check run by UiHelper before it starts an activity.
 */
public interface UiInterface {
    /**
     * @param target   activity about to be started
     * @param activity activity starting it
     * @param tag      tag given to UiHelper.startActivity(target, tag), or null
     * @param extras   extras for the target
     * @return false cancels the start
     */
    boolean beforeStartActivity(Class<? extends Activity> target, Activity activity, String tag, Bundle extras);
}
