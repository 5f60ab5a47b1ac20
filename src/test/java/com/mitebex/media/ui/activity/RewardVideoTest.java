/*
 * Drives the reward-video flow under Robolectric. A tap in NeadRewardDialog records a start of
 * VideoRewardActivity, and the tests build that screen themselves from the intent and idle the
 * main looper until it settles. SpHelper.isRawAd() is then read to see whether the failed load
 * granted the reward. Each test first resets shared state and starts the SDKs again. Connectivity
 * is removed through the ConnectivityManager shadow to cover the no-network branch.
 */
package com.mitebex.media.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.mitebex.media.R;
import com.mitebex.media.helper.SpHelper;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.ui.App;
import com.mitebex.media.ui.dialog.NeadRewardDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reward video: NeadRewardDialog starts VideoRewardActivity with inType 101; the ad
 * stand-in never loads a video, so the screen follows its failed-load branch. The README's start
 * of this screen is `mvn -B test -Dtest=RewardVideoTest#dialogStartsRewardVideoAndFailedLoadGrants`.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {

    @Before
    public void setUp() {
        // Clears state left by an earlier test before the SDKs are started again on the
        // application, so one test's granted flag is not read by the next.
        TestState.reset();
        ((App) RuntimeEnvironment.getApplication()).initSdks();
    }

    @Test
    public void dialogStartsRewardVideoAndFailedLoadGrants() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NeadRewardDialog dialog = new NeadRewardDialog(host);
        dialog.show();
        dialog.findViewById(R.id.tvToSeeVideo).performClick();
        // With a network the dialog closes when it hands off to the reward screen; the second test
        // shows it stays open without one.
        assertFalse(dialog.isShowing());
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoRewardActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(101, intent.getIntExtra("inType", 0));

        // Robolectric only records startActivity, so the captured intent is replayed here to
        // actually create the screen.
        VideoRewardActivity reward = startReward(intent);
        assertTrue(SpHelper.isRawAd());
        // After the failed load the screen both grants the reward and finishes, and no dialog of
        // its own is left showing.
        assertTrue(reward.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedLoadGrantsOnlyWithNetworkAndNotForInType100() {
        // inType 100 also ends in a failed load, yet the flag stays false, so the grant depends on
        // the caller's type and not only on the failure.
        startReward(new Intent().putExtra("inType", 100));
        assertFalse(SpHelper.isRawAd());

        // Once there is no active network, the dialog's button neither closes the dialog nor
        // starts anything.
        noNetwork();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NeadRewardDialog dialog = new NeadRewardDialog(host);
        dialog.show();
        dialog.findViewById(R.id.tvToSeeVideo).performClick();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(host).getNextStartedActivity());

        // Even with inType 101, having no network makes the screen finish without granting.
        VideoRewardActivity reward = startReward(new Intent().putExtra("inType", 101));
        assertTrue(reward.isFinishing());
        assertFalse(SpHelper.isRawAd());
    }

    private static VideoRewardActivity startReward(Intent intent) {
        // setClass fills in the component, so a bare Intent carrying only the extra can start the
        // activity.
        intent.setClass(RuntimeEnvironment.getApplication(), VideoRewardActivity.class);
        VideoRewardActivity reward = Robolectric.buildActivity(VideoRewardActivity.class, intent).setup().get();
        // Runs the callbacks the screen posted, such as its failed-load handling, before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
        return reward;
    }

    private static void noNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active NetworkInfo is how the shadow reports that there is no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
