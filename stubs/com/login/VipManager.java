// Stand-in for the sign-in library's VipManager (com.login), which can't be had. No purchase can
// be made here, so every check answers unpaid unless a test has called UserManager.setVip(true).
package com.login;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.login.dialog.ShiYongCallback;

public class VipManager {

    private static VipManager instance;

    public static synchronized VipManager getInstance() {
        if (instance == null) {
            instance = new VipManager();
        }
        return instance;
    }

    /**
     * Run by MainActivity at start to fetch the user's VIP state. Nobody is signed in, so there
     * is nothing to fetch.
     */
    public static void refreshVipState(Activity activity) {
    }

    /**
     * Run by MainActivity at start to offer VIP. No purchase can be made, so nothing is shown.
     */
    public static void showVipOffer(Activity activity) {
    }

    /**
     * Returns false when the user may go on at once (the caller then calls onContinue itself).
     * Otherwise returns true and keeps the callback: the library would offer VIP and call
     * onContinue once paid. No purchase can be made here, so an unpaid user is told and the
     * callback is never called.
     */
    public boolean checkTrial(Context context, ShiYongCallback callback) {
        if (UserManager.getInstance().isVip()) {
            return false;
        }
        Toast.makeText(context, "该功能需要开通会员", Toast.LENGTH_SHORT).show();
        return true;
    }
}
