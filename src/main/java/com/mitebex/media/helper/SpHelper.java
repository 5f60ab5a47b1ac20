/*
 * Reads and writes a few app flags in the "media_sp" preference store through SpUtil. It also
 * decides whether the trial has ended by comparing the clock with a fixed cutoff time.
 * isTrialExpired records its answer in UserManager's trial flag whenever the cutoff parses.
 */
package com.mitebex.media.helper;

import com.syrifen.liblibrary.db.sp.SpUtil;
import com.login.UserManager;

import java.text.SimpleDateFormat;

public class SpHelper {

    private static final String SP_NAME = "media_sp";

    private static final String KEY_RAW_AD = "raw_ad";
    private static final String KEY_IS_FIRST = "isfirst";

    /**
     * 当前时间超过固定日期时返回true，并同步UserManager的状态
     */
    public static boolean isTrialExpired() {
        // A failed parse counts as expired and skips the UserManager update.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        try {
            long expireDate = sdf.parse("2021-06-22 18:00:00").getTime();
            if (System.currentTimeMillis() > expireDate) {
                UserManager.getInstance().setTrialPeriod(false);
                return true;
            }
        } catch (Exception e) {
            return true;
        }

        UserManager.getInstance().setTrialPeriod(true);
        return false;
    }

    /**
     * Defaults to false until setRawAd stores a value.
     */
    public static boolean isRawAd() {
        return SpUtil.getBoolean(SP_NAME, KEY_RAW_AD, false);
    }

    /**
     * Defaults to true, so it reports a first launch until markNotFirstLaunch writes false.
     */
    public static boolean isFirstLaunch() {
        return SpUtil.getBoolean(SP_NAME, KEY_IS_FIRST, true);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 设置值
    ///////////////////////////////////////////////////////////////////////////
    public static void setRawAd(boolean b) {
        SpUtil.putBoolean(SP_NAME, KEY_RAW_AD, b);
    }

    public static void markNotFirstLaunch() {
        SpUtil.putBoolean(SP_NAME, KEY_IS_FIRST, false);
    }
}
