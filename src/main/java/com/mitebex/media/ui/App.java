/*
 * Application entry point. onCreate sets up LibUtils and installs a UiHelper start interceptor.
 * initSdks, which starts the path, OSS, file-name, ad and analytics SDKs, is called separately by
 * SplashActivity, either at once or after privacy consent. attachBaseContext installs MultiDex
 * before anything else runs.
 */
package com.mitebex.media.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.adzz.show.AdShowInit;
import com.aliy.oss.OssManager;
import com.mitebex.media.helper.DraftsHelper;
import com.mitebex.media.ui.activity.cut.VideoEditActivity;
import com.mitebex.media.utils.FileNameUtils;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.helper.ui.UiInterface;
import com.syrifen.liblibrary.utils.LibUtils;
import com.lib.pay.um.MobclickHelper;
import com.nv.sdk.utils.PathUtils;

/**
 * 应用的入口。
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LibUtils.init(this, false, false);
        // Runs before every UiHelper start; "from" is the activity being started. Opening
        // VideoEditActivity with any tag other than "draft" calls DraftsHelper first. This
        // method always returns true.
        UiHelper.setStartInterceptor(new UiInterface() {
            @Override
            public boolean beforeStartActivity(Class<? extends Activity> from, Activity activity, String className, Bundle bundle) {
                if (TextUtils.equals(from.getName(), VideoEditActivity.class.getName()) // 编辑视频的界面
                        && !TextUtils.equals("draft", className)) {
                    DraftsHelper.getInstance().saveNewDraft();
                }
                return true;
            }
        });
    }

    /**
     * Called only from SplashActivity, so these SDKs stay off until consent. OssManager and
     * FileNameUtils, which TxtTtfHelper.downloadTtf uses, are initialised here.
     * MobclickHelper.preInit runs before MobclickHelper.init, with the ad SDK started in between.
     */
    public void initSdks() {
        PathUtils.init(this, "CutMedia");
        OssManager.getInstance().init(this);
        FileNameUtils.init(this);
        LibUtils.initAfterPrivacyAgreed(this);
        MobclickHelper.preInit(this);
        AdShowInit.initAd(this);
        MobclickHelper.init(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs inside attachBaseContext, which comes before onCreate, so classes
        // in secondary dex files are loadable by the time onCreate runs.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
