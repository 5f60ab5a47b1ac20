// Stand-in for the ad library's splash-ad callback (com.adzz.base), which can't be had.
package com.adzz.base;

import android.view.View;
import android.view.ViewGroup;

/**
 * Implemented by the page that hosts the splash ad.
 */
public interface AdSplashCallback {

    boolean neadAd();

    void onADPresent(AdType type);

    void onADClicked(AdType type);

    void onADTick(long millisUntilFinished);

    void onADDismissed();

    void onNoAD();

    /**
     * Leaves the ad page.
     */
    void next();

    /**
     * The container the ad is drawn in.
     */
    ViewGroup showView();

    /**
     * The skip button.
     */
    View showSkip();
}
