/*
 * Walks the first launch end to end: SplashActivity shows the privacy dialog, and agreeing clears
 * the first-launch flag and starts the SDKs. The splash-ad screen then forwards to MainActivity,
 * and a late dismissal from the ad library must not start the main screen again. allText and
 * findButton search a view tree by its visible text, so the dialog is found without relying on its
 * view ids.
 */
package com.mitebex.media.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mitebex.media.helper.SpHelper;
import com.mitebex.media.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: App, then SplashActivity, the privacy dialog on first launch, the splash-ad
 * page and the main screen. `mvn -B test -Dtest=StartTest` is the start command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchAgreeGoesThroughSplashAdToMain() {
        // This is checked first because the privacy dialog belongs to the first launch.
        assertTrue(SpHelper.isFirstLaunch());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(allText(dialog.getWindow().getDecorView()).contains("录音权限"));
        findButton(dialog.getWindow().getDecorView(), "同意").performClick();
        // Agreeing posts work to the main looper; idling runs it before the flag and the SDK start
        // are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(SpHelper.isFirstLaunch());
        assertTrue(LaunchTest.sdksStarted());
        // Ui.next creates the activity the splash screen asked to start.
        SplashAdActivity ad = Ui.next(splash, SplashAdActivity.class);
        ShadowLooper.idleMainLooper();
        Intent main = shadowOf(ad).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A late dismissal from the ad library does not start the main screen a second time.
        ad.onADDismissed();
        // Null means no second start was recorded after the extra dismissal.
        assertNull(shadowOf(ad).getNextStartedActivity());
        // The main screen is built from the intent the ad screen sent, so any extras it carries
        // reach MainActivity.
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class, main).setup();
        ShadowLooper.idleMainLooper();
        assertNotNull(mc.get().findViewById(com.mitebex.media.R.id.rlMainMain));
    }

    /**
     * Builds the text of every TextView under v, Buttons included because they are TextViews, in
     * depth-first order; other leaves add nothing. The result only supports a contains check.
     */
    static String allText(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(allText(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    static View findButton(View v, String text) {
        // contentEquals compares the label without converting it to a String. The search returns
        // the first match in depth-first order, or null when no Button carries that label.
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = findButton(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
