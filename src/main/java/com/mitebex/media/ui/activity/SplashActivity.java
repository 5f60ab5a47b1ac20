/*
 * Launch page that gates SDK start-up on the privacy agreement. A first launch shows
 * PrivacyDialog, and a later launch starts the SDKs at once. Once the SDKs are running,
 * UserManager.checkSplashAd decides between SplashAdActivity and MainActivity, and either page is
 * started through UiHelper with andFinish.
 */
package com.mitebex.media.ui.activity;

import android.annotation.SuppressLint;
import android.text.SpannableStringBuilder;

import com.api.callback.NeadAdCallback;
import com.mitebex.media.R;
import com.mitebex.media.helper.ActivityInitHelper3;
import com.mitebex.media.helper.SpHelper;
import com.mitebex.media.ui.App;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.lib.pay.um.MobclickHelper;
import com.login.UserManager;
import com.login.dialog.PrivacyDialog;

/**
 * 启动页面
 */
@BindActivityInit(ActivityInitHelper3.class)
@BindLayout(R.layout.activity_splash)
@SuppressLint("NonConstantResourceId")
public class SplashActivity extends BaseActivity {

    /**
     * 显示隐私协议
     */
    private void showProtrol() {
        // In onAgree the dialog calls SpHelper.markNotFirstLaunch() before starting the SDKs and
        // analytics. In onDisagree it dismisses and finishes this page without starting any SDK.
        PrivacyDialog privacyDialog = new PrivacyDialog(this);
        privacyDialog.setPrivacyCallback(new PrivacyDialog.OnPrivacyCallback() {
            @Override
            public void onAgree(final PrivacyDialog dialog) {
                // Marking the flag here means the next launch takes the direct branch in initView
                // without showing the dialog.
                SpHelper.markNotFirstLaunch();
                ((App) getApplication()).initSdks();
                MobclickHelper.onEvent(SplashActivity.this, "SplashActivity");
                dialog.dismiss();
                // The dialog is dismissed before the ad check, so it is gone whichever page the
                // neadAd answer leads to.
                UserManager.getInstance().checkSplashAd(SplashActivity.this, new NeadAdCallback() {
                    @Override
                    public void neadAd(boolean nead) {
                        if (nead) {
                            toAd();
                        } else {
                            UiHelper.with(SplashActivity.this).andFinish().startActivity(MainActivity.class);
                        }
                    }
                });
            }

            @Override
            public void onDisagree(PrivacyDialog dialog) {
                dialog.dismiss();
                SplashActivity.this.finish();
            }

            @Override
            public void appendPrivacyText(SpannableStringBuilder spannableStringBuilder) {
                // The added text names the two permissions the app asks for, storage and record
                // audio, the same two that SettingPermissionActivity shows.
                spannableStringBuilder.append("读写存储权限(用于获取本地图片、视频、音乐进行剪辑和保存剪辑好的视频、音乐)，" +
                        "录音权限(为需要剪辑的视频配音)，");
            }
        });
        privacyDialog.show();
    }

    @Override
    protected void initView() {
        // When SpHelper.isFirstLaunch() is true, the SDKs wait for the dialog. Otherwise they start
        // at once. Both paths then choose the ad page or MainActivity from the same neadAd result.
        if (!SpHelper.isFirstLaunch()) {
            ((App) getApplication()).initSdks();
            // The analytics event is sent only after initSdks has started MobclickHelper, on this
            // path as in onAgree.
            MobclickHelper.onEvent(this, "SplashActivity");
            UserManager.getInstance().checkSplashAd(this, new NeadAdCallback() {
                @Override
                public void neadAd(boolean nead) {
                    if (nead) {
                        toAd();
                    } else {
                        UiHelper.with(SplashActivity.this).andFinish().startActivity(MainActivity.class);
                    }
                }
            });
        } else {
            showProtrol();
        }
    }

    /**
     * 显示广告
     */
    private void toAd() {
        // Hands off to SplashAdActivity, which moves on to MainActivity itself when the ad ends.
        UiHelper.with(this).andFinish().startActivity(SplashAdActivity.class);
    }
}
