/*
 * Blank page that plays a rewarded video ad. It shows a loading indicator, prepares the ad through
 * AdRewardedVideoShow and shows it once it loads, finishing when the ad closes or fails.
 * Completing the video logs an event and sets SpHelper.setRawAd(true).
 */
package com.mitebex.media.ui.activity;

import com.adzz.base.AdRewardedVideoCallback;
import com.adzz.base.AdStart;
import com.adzz.base.AdType;
import com.adzz.show.AdRewardedVideoShow;
import com.mitebex.media.R;
import com.mitebex.media.helper.SpHelper;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.internet.NetWorkUtils;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.lib.pay.um.MobclickHelper;

/**
 * 激励视频的界面
 */
@BindLayout(R.layout.activity_reward_ad)
public class VideoRewardActivity extends BaseActivity {

    private AdRewardedVideoShow videoShow;
    private int inType;

    @Override
    protected void initView() {
        MobclickHelper.onEvent(this, "VideoRewardActivity");
        // Defaults to 0 when the caller passes no extra, and any value other than 100 sets the
        // flag on load failure.
        inType = getIntent().getIntExtra("inType", 0);
        getLoading().show(null);
        videoShow = new AdRewardedVideoShow(this, AdStart.ONEY_CSJ, new AdRewardedVideoCallback() {
            @Override
            public void onRewardedVideoOk(AdType platform) {
            }

            @Override
            public void onRewardedVideoInstall(AdType platform) {
            }

            @Override
            public void onRewardedVideoAdClosed(AdType platform) {
                finish();
            }

            @Override
            public void onRewardedVideoCompleted(AdType platform) {
                MobclickHelper.onEvent(VideoRewardActivity.this, "VideoReward_succcess");
                SpHelper.setRawAd(true);
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(AdType platform) {
                getLoading().dismiss(null);
                // 没网就退出。。。
                if (!NetWorkUtils.isNetworkAvailable()) {
                    finish();
                    return;
                }
                // With the network up and no ad, the flag is still set unless inType is 100. For
                // example, a caller that omits inType gets 0 here, so setRawAd(true) is called.
                if (inType != 100) {
                    SpHelper.setRawAd(true);
                }
                // No ad to show, so the blank page closes.
                finish();
            }

            @Override
            public void onRewardedVideoStartPrepare(AdType platform) {
            }

            @Override
            public void onRewardedVideoADLoad(AdType platform) {
                getLoading().dismiss(null);
                videoShow.show();
            }
        });
        // prepare() is called only after the assignment above, so videoShow is set when
        // onRewardedVideoADLoad calls videoShow.show().
        videoShow.prepare();
    }
}
