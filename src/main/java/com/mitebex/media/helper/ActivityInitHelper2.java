/*
 * Same lifecycle binding and MobclickHelper pause/resume reporting as ActivityInitHelper, but each
 * resume applies a lighter bar style: a transparent status bar with dark font and
 * keyboardEnable(false, 34). It sets no status bar colour, no fitsSystemWindows and no navigation
 * bar settings. initActivity must run before any callback, because onPause and onResume read
 * activityRef and immersionBar without checking that they were set.
 */
package com.mitebex.media.helper;

import android.app.Activity;

import com.syrifen.liblibrary.helper.lifecycle.LifecycleCallback;
import com.syrifen.liblibrary.helper.lifecycle.LifecycleHelper;
import com.syrifen.liblibrary.ui.act.ActivityCommentInit;
import com.gyf.barlibrary.ImmersionBar;
import com.lib.pay.um.MobclickHelper;

import java.lang.ref.WeakReference;

public class ActivityInitHelper2 implements ActivityCommentInit, LifecycleCallback {
    private WeakReference<Activity> activityRef;
    private ImmersionBar immersionBar;

    @Override
    public void initActivity(Activity act) {
        activityRef = new WeakReference<>(act);
        immersionBar = ImmersionBar.with(act);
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
        // The weak reference may already be cleared, and finishing activities are skipped, so
        // analytics only sees activities that are still alive.
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            MobclickHelper.onPause(activity);
        }
    }

    @Override
    public void onResume() {
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            MobclickHelper.onResume(activity);
        }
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
