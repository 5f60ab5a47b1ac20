/*
 * Starts SplashActivity on a reset app state and checks what each launch path leaves behind:
 * dialogs, started screens, the first-launch flag and whether App.initSdks made its folders.
 * launchToMain() is shared with other tests; it walks splash, splash-ad page and main screen by
 * building each screen from the intent the previous one recorded.
 */
package com.mitebex.media.ui.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.mitebex.media.helper.SpHelper;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * SplashActivity's other branches: refusing the privacy terms, and every launch after the first
 * (StartTest follows the first launch through agree).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        TestState.reset();
    }

    /** App.initSdks has run: FileNameUtils.init made the app's folders. */
    static boolean sdksStarted() {
        Application app = RuntimeEnvironment.getApplication();
        // The "draft" folder under the app's external files folder is the one checked.
        return new File(app.getExternalFilesDir(null), "draft").isDirectory();
    }

    /** A launch after the first, followed through the splash-ad page to the main screen. */
    public static ActivityController<MainActivity> launchToMain() {
        // Marking a later launch means the privacy dialog is not shown, so the splash moves
        // straight on.
        SpHelper.markNotFirstLaunch();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        SplashAdActivity adPage = Ui.next(splash, SplashAdActivity.class);
        ShadowLooper.idleMainLooper();
        Intent main = shadowOf(adPage).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Built from the recorded intent so extras set by the ad page reach MainActivity; the
        // controller is returned so callers can drive its lifecycle.
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class, main).setup();
        ShadowLooper.idleMainLooper();
        return mc;
    }

    @Test
    public void disagreeClosesTheAppWithNothingStarted() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The button is looked up by its label in the dialog's view tree.
        StartTest.findButton(dialog.getWindow().getDecorView(), "不同意").performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(sdksStarted());
        // Refusing leaves both unchanged: no folders were made and the first-launch flag is still
        // set.
        assertTrue(SpHelper.isFirstLaunch());
    }

    @Test
    public void secondLaunchShowsNoDialogAndStartsTheSdks() {
        launchToMain();
        // Null means no dialog was shown during this test.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(sdksStarted());
    }
}
