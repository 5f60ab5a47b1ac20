/*
 * Shows the splash ad and then opens MainActivity. AdSplashShow draws into the container returned
 * by showView and uses the view from showSkip as its skip control. Dismissal, no ad and a click
 * all lead to next(), which the hasJump flag guards so that MainActivity is started once. Back and
 * Home key presses are consumed while this page is shown.
 */
package com.mitebex.media.ui.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adzz.base.AdSplashCallback;
import com.adzz.base.AdType;
import com.adzz.show.AdSplashShow;
import com.mitebex.media.R;
import com.mitebex.media.helper.ActivityInitHelper;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.Utils;

/**
 * 启动广告页面
 */
@BindActivityInit(ActivityInitHelper.class)
@BindLayout(R.layout.activity_splash_ad)
public class SplashAdActivity extends BaseActivity implements AdSplashCallback {

    /**
     * Set by the first next() call. Later calls from other ad callbacks then return at once.
     */
    private boolean hasJump = false;
    private AdSplashShow adSplashShow;
    private ViewGroup container;
    private TextView tvAdGo;

    @Override
    protected void initView() {
        tvAdGo = findViewById(R.id.tvAdGo);
        container = findViewById(R.id.splash_container);
        TextView tvSplashMsg = findViewById(R.id.tvSplashMsg);
        tvSplashMsg.setText(Utils.getAppName(this));
        adSplashShow = new AdSplashShow(this, this);
        postAdLoad();
    }

    @Override
    public boolean neadAd() {
        return true;
    }

    @Override
    public void onADPresent(AdType type) {
    }

    @Override
    public void onADClicked(AdType type) {
        // After a click, the page waits 1500 ms. If onPause has run by then, it stays put.
        // Otherwise it moves on to MainActivity.
        HanderUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!onPaseAd) {
                    next();
                }
            }
        }, 1500L);
    }

    @Override
    public void onADTick(long l) {
    }

    @Override
    public void onADDismissed() {
        next();
    }

    @Override
    public void onNoAD() {
        next();
    }

    @Override
    protected void initClick() {
    }

    /**
     * Set to true in onPause and read by the delayed check in onADClicked.
     */
    private boolean onPaseAd;

    @Override
    protected void onPause() {
        super.onPause();
        onPaseAd = true;
    }

    /**
     * 进入主界面
     */
    @Override
    public void next() {
        if (hasJump) {
            return;
        }
        hasJump = true;
        UiHelper.with(SplashAdActivity.this).andFinish().startActivity(MainActivity.class);
    }

    @Override
    public ViewGroup showView() {
        return container;
    }

    @Override
    public View showSkip() {
        return tvAdGo;
    }

    private void postAdLoad() {
        // View.post queues the load to run after initView returns, so the container and skip view
        // are set up before AdSplashShow loads.
        tvAdGo.post(new Runnable() {
            @Override
            public void run() {
                adSplashShow.load();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes these keys, so Back cannot leave the page while the ad is shown.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
