/*
 * Runs the full editor. initView creates the built helpers for stickers, text, filter removal,
 * scale and back, and registers asset folders with NvAssetManager. initData shows the player and
 * VideoNewMainFragment, then saves a first draft. Function panels open over the main fragment
 * through showFunsFragment and close through hidFunsFragment, which saves a draft, hides the panel
 * and puts the main fragment back into main mode. leftClick saves a draft, releases and finishes.
 */
package com.mitebex.media.ui.activity.cut;

import android.os.Bundle;
import android.text.TextUtils;

import com.mitebex.media.R;
import com.mitebex.media.helper.DraftsHelper;
import com.mitebex.media.ui.activity.cut.base.BaseVideoEditActivity;
import com.mitebex.media.ui.fragment.cut.VideoEmptyFragment;
import com.mitebex.media.ui.fragment.cut.VideoNewCoverFragment;
import com.mitebex.media.ui.fragment.cut.VideoNewMainFragment;
import com.mitebex.media.ui.fragment.cut.VideoNewTransitionFragment;
import com.mitebex.media.ui.fragment.cut.VideoNewVideoScaleFragment;
import com.mitebex.media.ui.fragment.cut.VideoPlayerFragment;
import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;
import com.mitebex.media.ui.funs.built.BuidNewTxtIml;
import com.mitebex.media.ui.funs.built.BuiltNewSticker;
import com.mitebex.media.ui.funs.built.BuiltRemoveFilter;
import com.mitebex.media.ui.funs.built.BuiltVideoBack;
import com.mitebex.media.ui.funs.built.BuiltVideoScale;
import com.syrifen.liblibrary.helper.ViewHelper;
import com.syrifen.liblibrary.helper.view_anim.AnimationHelper;
import com.syrifen.liblibrary.ui.fmt.BaseFragment;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.nv.sdk.NvSdk;
import com.nv.sdk.utils.assets.NvAssetManager;

public class VideoEditActivity extends BaseVideoEditActivity {


    @Override
    protected void initView() {
        super.initView();
        builtSticker = new BuiltNewSticker();
        buidTxt = new BuidNewTxtIml();
        buidTxt.showInputDialog(this);
        removeFilter = new BuiltRemoveFilter();

        builtVideoScale = new BuiltVideoScale();
        builtVideoBack = new BuiltVideoBack();

        // Each literal int is the asset type under which NvAssetManager looks up the named folder.
        NvAssetManager assetManager = NvAssetManager.getInstance();
        assetManager.setAssetPath(2, "filter");
        assetManager.setAssetPath(5, "trans");
        assetManager.setAssetPath(3, "txt/type");
        NvAssetManager.getInstance().setAssetPath(12, "sticker/cur");
    }

    @Override
    protected void initData() {
        super.initData();
        playFragmentHelper.setReplace(true);
        Bundle playBase = new Bundle();
        playBase.putInt("titleHeight", getOtherHeight());
        playFragmentHelper.showFragment(VideoPlayerFragment.class, playBase);

        mainFragmentHelper.setReplace(true);
        mainFragmentHelper.showFragment(VideoNewMainFragment.class, new Bundle());
        // The draft is saved right after both fragments are shown, so one exists as soon as
        // editing starts.
        DraftsHelper.getInstance().saveDraft(getDuration());
    }

    @Override
    public void hidFunsFragment(Class<? extends BaseVideoFragment> fragment) {
        // Every panel close saves a draft and stops playback before anything is hidden.
        DraftsHelper.getInstance().saveDraft(getDuration());
        stopEngine();
        // Only the scale, cover and transition panels turn the bar animation back on when closed;
        // the classes are compared by name.
        if (TextUtils.equals(fragment.getName(), VideoNewVideoScaleFragment.class.getName()) || TextUtils.equals(fragment
                .getName(), VideoNewCoverFragment.class.getName()) || TextUtils.equals(fragment.getName(),
                VideoNewTransitionFragment.class.getName())) {
            setBarAnim(true);
        }
        ViewHelper.setGone(flFunction);
        // The function slot switches to VideoEmptyFragment instead of keeping the closed panel.
        functionFragmentHelper.switchFragment(VideoEmptyFragment.class);
        BaseFragment fmt = mainFragmentHelper.getCurrentFragment();
        if (fmt instanceof VideoNewMainFragment) {
            VideoNewMainFragment main = (VideoNewMainFragment) fmt;
            main.changeIsInMain(true);
            main.hidFunsFragment(fragment);
        }
    }

    @Override
    public void showFunsFragment(Class<? extends BaseVideoFragment> fragment, Bundle bundle) {
        // Mirrors hidFunsFragment in reverse: playback stops, the main fragment leaves main mode
        // and the bar animation is turned off before the panel animates in.
        stopEngine();
        BaseFragment fmt = mainFragmentHelper.getCurrentFragment();
        if (fmt instanceof VideoNewMainFragment) {
            VideoNewMainFragment main = (VideoNewMainFragment) fmt;
            main.changeIsInMain(false);
        }
        setBarAnim(false);
        AnimationHelper.showWithAnim(flFunction);
        functionFragmentHelper.showFragment(fragment, bundle);
    }

    @Override
    protected void release() {
        // Returns early once isRelease is set, so a repeated call shows no toast and does not
        // release NvSdk again.
        if (isRelease) {
            return;
        }
        ToastUtils.show(R.string.clip_release_video_toast);
        NvSdk.release();
        super.release();
    }

    @Override
    protected void leftClick() {
        DraftsHelper.getInstance().saveDraft(getDuration());
        ToastUtils.show(R.string.clip_release_video_toast);
        // Any exception from release is swallowed, and finish still runs.
        try {
            release();
        } catch (Exception ignored) {
        } finally {
            finish();
        }
    }
}
