// Stand-in for the sign-in library's UserManager (com.login), which can't be had. Nobody is signed
// in and nobody has paid: the VIP state is false until a test's own call to setVip sets it.
package com.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.api.callback.NeadAdCallback;

/**
 * The signed-in user's state. Without an account server there is no user, so nothing is fetched
 * or refreshed.
 */
public class UserManager {

    private static UserManager instance;

    private boolean vip;

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * Decides whether the splash ad is shown: a user who has not paid gets the ad, a VIP user
     * does not. The answer is delivered on the main looper, as the server's answer would be.
     */
    public void checkSplashAd(Activity activity, final NeadAdCallback callback) {
        final boolean nead = !isVip();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.neadAd(nead);
            }
        });
    }

    /**
     * Told whether the trial period is still open (SpHelper.isTrialExpired pushes it). It opens
     * nothing here: the VIP and trial checks answer from the VIP state alone, so it is not kept.
     */
    public void setTrialPeriod(boolean trialPeriod) {
    }

    /**
     * Called after an export to refresh the user's counters. Nobody is signed in, so there is
     * nothing to refresh.
     */
    public void refreshUserInfo() {
    }

    public boolean isVip() {
        return vip;
    }

    /**
     * No app code calls this: only a test sets the user paid.
     */
    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
