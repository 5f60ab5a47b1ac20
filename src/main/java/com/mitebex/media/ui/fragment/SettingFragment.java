/*
 * Settings page fragment whose layout comes from the BindLayout annotation. initClick registers
 * the two rows with the base fragment's click handling, and onClick sends each row id to the
 * activity it opens.
 */
package com.mitebex.media.ui.fragment;

import android.view.View;

import com.mitebex.media.R;
import com.mitebex.media.ui.activity.AboutActivity;
import com.mitebex.media.ui.activity.SettingPermissionActivity;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.fmt.BaseFragment;

/**
 * 设置: the second page of the main screen, with a row for the permission settings and one for
 * the about page.
 */
@BindLayout(R.layout.fragment_setting)
public class SettingFragment extends BaseFragment {

    @Override
    protected void initClick() {
        setOnClickListener(R.id.tvSettingPermission);
        setOnClickListener(R.id.tvSettingAbout);
    }

    @Override
    public void onClick(View v) {
        // Any id other than the two rows matches no case and does nothing.
        switch (v.getId()) {
            case R.id.tvSettingPermission:
                UiHelper.with(this).startActivity(SettingPermissionActivity.class);
                break;
            case R.id.tvSettingAbout:
                UiHelper.with(this).startActivity(AboutActivity.class);
                break;
        }
    }
}
