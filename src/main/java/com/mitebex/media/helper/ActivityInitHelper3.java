/*
 * Binds to one activity through LifecycleHelper. On each resume it resets and re-applies a
 * transparent status bar with dark font and keyboardEnable(false, 34), and it destroys the bar in
 * onDestroy. Unlike ActivityInitHelper2 it reports nothing to MobclickHelper, so onPause does
 * nothing. initActivity must run first, since onResume uses immersionBar without a null check.
 */
package com.mitebex.media.helper;

import android.app.Activity;

import com.syrifen.liblibrary.helper.lifecycle.LifecycleCallback;
import com.syrifen.liblibrary.helper.lifecycle.LifecycleHelper;
import com.syrifen.liblibrary.ui.act.ActivityCommentInit;
import com.gyf.barlibrary.ImmersionBar;

import java.lang.ref.WeakReference;

public class ActivityInitHelper3 implements ActivityCommentInit, LifecycleCallback {
    private WeakReference<Activity> activityRef;
    private ImmersionBar immersionBar;

    @Override
    public void initActivity(Activity act) {
        activityRef = new WeakReference<>(act);
        immersionBar = ImmersionBar.with(act);
        // This registration is what routes onResume and onDestroy to this object.
        new LifecycleHelper(act).addCallback(this);

    }

    @Override
    public void onActivityEvent(Activity activity) {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        // 沉浸式状态栏
        immersionBar.reset().transparentStatusBar().statusBarDarkFont(true).keyboardEnable(false, 34);
        immersionBar.init();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
