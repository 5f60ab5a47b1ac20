/*
 * Launches to MainActivity, taps the settings tab, taps a row in SettingFragment and takes the
 * intent it started from Robolectric's activity shadow, then opens that page with Ui.open. The
 * permission test answers each request itself, calling onRequestPermissionsResult with the result
 * it chooses, and checks that the page's selected icons follow each answer. It then grants both
 * sets on the application shadow and builds a fresh page, to see that the page reads existing
 * grants when it starts.
 */
package com.mitebex.media.ui.fragment;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.mitebex.media.BuildConfig;
import com.mitebex.media.R;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.ui.activity.AboutActivity;
import com.mitebex.media.ui.activity.LaunchTest;
import com.mitebex.media.ui.activity.MainActivity;
import com.mitebex.media.ui.activity.SettingPermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.mitebex.media.testing.Ui.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings page (MainActivity's second tab) and the about and permission pages it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * These are the exact arrays, in this order, that the page must request; answer compares them
     * with assertArrayEquals.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] AUDIO = {Manifest.permission.RECORD_AUDIO};

    @Before
    public void setUp() {
        TestState.reset();
    }

    /** Taps the settings tab, then the row with this id, and returns the page it starts. */
    private static Intent openFromSettings(int rowId) {
        MainActivity main = LaunchTest.launchToMain().get();
        main.findViewById(R.id.rlMainSetting).performClick();
        // The settings page is found among the fragments of the support manager; its view exists
        // because the tab was just tapped.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) f.getView().findViewById(rowId).performClick();
        }
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aboutPageShowsTheBuildVersion() {
        AboutActivity page = open(AboutActivity.class, openFromSettings(R.id.tvSettingAbout));
        // The version label is "v" followed by BuildConfig.VERSION_NAME.
        assertEquals("v" + BuildConfig.VERSION_NAME, ((TextView) page.findViewById(R.id.tvVersion)).getText().toString());
    }

    @Test
    public void permissionPageShowsAndAsksForEach() {
        Intent intent = openFromSettings(R.id.tvSettingPermission);
        SettingPermissionActivity page = open(SettingPermissionActivity.class, intent);
        // No permission has been granted yet, so both status icons start unselected.
        assertFalse(page.findViewById(R.id.ivHasCunChu).isSelected());
        assertFalse(page.findViewById(R.id.ivHasRecordAudioPermission).isSelected());

        page.findViewById(R.id.rlCunChu).performClick();
        // One tap on the storage row requests both storage permissions together; granting them
        // selects its icon.
        answer(page, STORAGE, PackageManager.PERMISSION_GRANTED);
        assertTrue(page.findViewById(R.id.ivHasCunChu).isSelected());

        page.findViewById(R.id.rlHasRecordAudioPermission).performClick();
        // A denied answer leaves the record-audio icon unselected.
        answer(page, AUDIO, PackageManager.PERMISSION_DENIED);
        assertFalse(page.findViewById(R.id.ivHasRecordAudioPermission).isSelected());

        // Opened again with both granted: both show granted and a tap asks nothing.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).grantPermissions(AUDIO);
        // A new page is built from the same intent, so its starting state comes from the grants
        // just made.
        page = Robolectric.buildActivity(SettingPermissionActivity.class, intent).setup().get();
        assertTrue(page.findViewById(R.id.ivHasCunChu).isSelected());
        assertTrue(page.findViewById(R.id.ivHasRecordAudioPermission).isSelected());
        page.findViewById(R.id.rlHasRecordAudioPermission).performClick();
        // A null last request on the new page means the tap asked for nothing, because the
        // permission is already held.
        assertNull(shadowOf(page).getLastRequestedPermission());
    }

    /** Checks the page asked for exactly these permissions and gives the user's answer. */
    private static void answer(SettingPermissionActivity page, String[] asked, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertArrayEquals(asked, request.requestedPermissions);
        // Every permission gets the same result, in the order asked.
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, result);
        // The page's own request code is passed back, so the page can match the answer to its
        // request.
        page.onRequestPermissionsResult(request.requestCode, asked, results);
    }
}
