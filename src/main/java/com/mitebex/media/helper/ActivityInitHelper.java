/*
 * Binds to one activity, reports its resume and pause to MobclickHelper, and re-applies a fixed
 * ImmersionBar style for the status and navigation bars on every resume. initActivity must run
 * first. It stores the activity, creates the bar and registers this object with LifecycleHelper,
 * and that registration is what makes the on* callbacks arrive. onDestroy then destroys the bar.
 */
package com.mitebex.media.helper;

import android.app.Activity;

import com.mitebex.media.R;
import com.syrifen.liblibrary.helper.lifecycle.LifecycleCallback;
import com.syrifen.liblibrary.helper.lifecycle.LifecycleHelper;
import com.syrifen.liblibrary.ui.act.ActivityCommentInit;
import com.gyf.barlibrary.ImmersionBar;
import com.lib.pay.um.MobclickHelper;

import java.lang.ref.WeakReference;

public class ActivityInitHelper implements ActivityCommentInit, LifecycleCallback {
    /**
     * Held weakly so this helper does not keep the activity alive. get() may return null, which is
     * why the callbacks below check it.
     */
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
        // An activity that is already finishing is not reported as paused.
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

        // reset() drops the previous chain's settings, so each resume applies exactly this style.
        // The init() on the next line is what actually applies it.
        immersionBar.reset().transparentStatusBar().statusBarColor(R.color.color_main).statusBarDarkFont(true).fitsSystemWindows(true).navigationBarDarkIcon(true).navigationBarColor(R.color.color_white);
        immersionBar.init();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
