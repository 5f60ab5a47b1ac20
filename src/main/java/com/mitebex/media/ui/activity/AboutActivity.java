/*
 * About page that shows the app version under a title bar, which the class annotations configure.
 */
package com.mitebex.media.ui.activity;

import android.text.TextUtils;
import android.widget.TextView;

import com.mitebex.media.BuildConfig;
import com.mitebex.media.R;
import com.mitebex.media.helper.ActivityInitHelper2;
import com.syrifen.liblibrary.anotate.BindAction;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.act.BaseActivity;

/**
 * 关于我们页面
 */
@BindAction(actionTitle = R.string.setting_about_us, actionBackground = R.color.color_main, actionTitleColor = R.color.lib_white, actionNead = true, actionBackImage = R.mipmap.ic_clip_a_back)
@BindActivityInit(ActivityInitHelper2.class)
@BindLayout(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

    @Override
    protected void initView() {
        TextView tvVersion = findViewById(R.id.tvVersion);
        // TextUtils.concat joins the prefix and the build version name, e.g. VERSION_NAME "1.2.0"
        // shows as "v1.2.0".
        tvVersion.setText(TextUtils.concat("v", BuildConfig.VERSION_NAME));
    }

}
