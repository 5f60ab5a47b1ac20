// Stand-in for the ad library's rewarded video (com.adzz.show), which can't be had. No ad is ever
// shown: preparing reports that the video failed to load.
package com.adzz.show;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adzz.base.AdRewardedVideoCallback;
import com.adzz.base.AdStart;
import com.adzz.base.AdType;

public class AdRewardedVideoShow {

    private final AdRewardedVideoCallback callback;

    public AdRewardedVideoShow(Activity activity, AdStart start, AdRewardedVideoCallback callback) {
        this.callback = callback;
    }

    /**
     * Reports onRewardedVideoAdFailedToLoad on the main looper.
     */
    public void prepare() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRewardedVideoAdFailedToLoad(AdType.CSJ);
            }
        });
    }

    /**
     * Shows the loaded video. No video ever loads, so there is nothing to show.
     */
    public void show() {
    }
}
