// Stand-in for the ad library's splash ad (com.adzz.show), which can't be had. No ad is ever
// shown: loading reports that there is none.
package com.adzz.show;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adzz.base.AdSplashCallback;

public class AdSplashShow {

    private final AdSplashCallback callback;

    public AdSplashShow(Activity activity, AdSplashCallback callback) {
        this.callback = callback;
    }

    /**
     * Reports onNoAD on the main looper, as a network without an ad to serve would.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onNoAD();
            }
        });
    }
}
