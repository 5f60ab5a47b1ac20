/*
 * Hosts a cut-only editor in which initData shows VideoPlayerFragment in the player slot and
 * VideoNewCutFragment in the main slot. The range to save is read from that cut fragment while it
 * is the current main fragment, and from the base activity otherwise. Draft saving is switched
 * off, so back press only releases and finishes.
 */
package com.mitebex.media.ui.activity.cut;

import android.os.Bundle;

import com.mitebex.media.helper.DraftsHelper;
import com.mitebex.media.ui.activity.cut.base.BaseVideoEditActivity;
import com.mitebex.media.ui.fragment.cut.VideoNewCutFragment;
import com.mitebex.media.ui.fragment.cut.VideoPlayerFragment;
import com.syrifen.liblibrary.ui.fmt.BaseFragment;

/**
 * 视频剪辑
 */
public class VideoCutEditActivity extends BaseVideoEditActivity {

    @Override
    protected long getSaveStartTime() {
        // Takes the start of the save range from the current main fragment when it is the cut
        // fragment; any other fragment falls back to the base class value.
        BaseFragment fragment = mainFragmentHelper.getCurrentFragment();
        if (fragment instanceof VideoNewCutFragment) {
            return ((VideoNewCutFragment) fragment).getSaveStartTime();
        }

        return super.getSaveStartTime();
    }

    @Override
    protected long getSaveEndTime() {
        // Same lookup as getSaveStartTime, for the end of the range.
        BaseFragment fragment = mainFragmentHelper.getCurrentFragment();
        if (fragment instanceof VideoNewCutFragment) {
            return ((VideoNewCutFragment) fragment).getSaveEndTime();
        }

        return super.getSaveEndTime();
    }

    @Override
    protected boolean neadDraft() {
        // Returning false means onBackPressed never saves a draft here.
        return false;
    }

    @Override
    protected void initData() {
        super.initData();
        playFragmentHelper.setReplace(true);
        Bundle playBase = new Bundle();
        playBase.putInt("titleHeight", getOtherHeight());
        playFragmentHelper.showFragment(VideoPlayerFragment.class, playBase);

        mainFragmentHelper.setReplace(true);
        Bundle mainFun = new Bundle();
        mainFun.putBoolean("notNeadBack", true);
        mainFragmentHelper.showFragment(VideoNewCutFragment.class, mainFun);
    }

    @Override
    public void onBackPressed() {
        if (neadDraft()) {
            DraftsHelper.getInstance().saveDraft(getDuration());
        }
        // finish sits in finally, so the activity closes even when release throws, though that
        // exception still propagates.
        try {
            release();
        } finally {
            finish();
        }
    }
}
