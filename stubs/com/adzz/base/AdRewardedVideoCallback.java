// Stand-in for the ad library's rewarded-video callback (com.adzz.base), which can't be had.
package com.adzz.base;

public interface AdRewardedVideoCallback {

    void onRewardedVideoOk(AdType platform);

    void onRewardedVideoInstall(AdType platform);

    void onRewardedVideoAdClosed(AdType platform);

    void onRewardedVideoCompleted(AdType platform);

    void onRewardedVideoAdFailedToLoad(AdType platform);

    void onRewardedVideoStartPrepare(AdType platform);

    void onRewardedVideoADLoad(AdType platform);
}
