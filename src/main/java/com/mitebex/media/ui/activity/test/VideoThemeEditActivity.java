/*
 * Theme editing screen. It takes the downloaded theme's uuid from the intent, builds a BuiltTheme
 * on the shared timeline and resets the theme captions to a placeholder. It then shows the player
 * fragment plus VideoThemeMainFragment, which applies the theme. Leaving resets the captions and
 * the SDK, and the title bar's right button stops playback and opens the save dialog.
 */
package com.mitebex.media.ui.activity.test;

import android.os.Bundle;
import android.text.TextUtils;

import com.mitebex.media.helper.ActivityInitHelper;
import com.mitebex.media.helper.DialogSaveProcessHelper;
import com.mitebex.media.ui.activity.cut.base.BaseVideoEditActivity;
import com.mitebex.media.ui.fragment.cut.VideoPlayerFragment;
import com.mitebex.media.ui.funs.built.BuiltTheme;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLoading;
import com.nv.sdk.NvSdk;
import com.nv.sdk.dataInfo.TimelineData;

@BindActivityInit(ActivityInitHelper.class)
@BindLoading(DialogSaveProcessHelper.class)
public class VideoThemeEditActivity extends BaseVideoEditActivity {
    @Override
    protected boolean neadDraft() {
        return false;
    }
    @Override
    public boolean neadBack() {
        return false;
    }

    @Override
    protected void initData() {
        String uuid = getIntent().getStringExtra("uuid");
        // Without a uuid there is no theme to apply, so the screen closes before anything is set
        // up.
        if (TextUtils.isEmpty(uuid)) {
            finish();
            return;
        }
        // builtTheme is created before the main fragment is shown, because that fragment reads it
        // through getBuiltTheme() in its own initData.
        builtTheme = new BuiltTheme();
        builtTheme.setTimeline(mTimeline);
        builtTheme.showInputDialog(this);
        TimelineData.instance().setThemeCptionTitle("输入内容");
        TimelineData.instance().setThemeCptionTrailer("输入内容");

        playFragmentHelper.setReplace(true);
        Bundle args = new Bundle();
        args.putInt("titleHeight", getOtherHeight());
        playFragmentHelper.showFragment(VideoPlayerFragment.class, args);
        mainFragmentHelper.setReplace(true);
        Bundle mainArgs = new Bundle();
        mainArgs.putString("uuid", uuid);
        mainFragmentHelper.showFragment(VideoThemeMainFragment.class, mainArgs);
    }

    @Override
    protected void release() {
        // Caption text goes back to the same placeholder as in initData, so the next theme session
        // starts from it.
        TimelineData.instance().setThemeCptionTitle("输入内容");
        TimelineData.instance().setThemeCptionTrailer("输入内容");
        NvSdk.reset();
        super.release();
    }


    @Override
    protected void rightClick() {
        stopEngine();
        showSaveRenameDialog(mTimeline);
    }


}
