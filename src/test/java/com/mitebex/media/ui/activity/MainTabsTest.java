/*
 * Checks that MainActivity's two bottom tabs switch the pager page and swap which of each tab's
 * label and indicator is visible. The screen is reached through LaunchTest.launchToMain, each tab
 * is clicked with performClick and the state is checked straight away, without running the looper.
 */
package com.mitebex.media.ui.activity;

import android.view.View;

import com.mitebex.media.R;
import com.mitebex.media.testing.TestState;
import com.syrifen.liblibrary.ui.widget.LibViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/**
 * MainActivity's two tabs, 首页 and 设置.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Before
    public void setUp() {
        TestState.reset();
    }

    @Test
    public void tabsSwitchThePageAndTheSelectedLook() {
        MainActivity main = LaunchTest.launchToMain().get();
        assertTab(main, 0);
        // The asserts follow the click with no idle, so the switch has to take effect
        // synchronously.
        main.findViewById(R.id.rlMainSetting).performClick();
        assertTab(main, 1);
        main.findViewById(R.id.rlMainMain).performClick();
        assertTab(main, 0);
    }

    /** The selected tab hides its label and shows its indicator; the other the reverse. */
    private static void assertTab(MainActivity main, int page) {
        // Page 0 belongs to rlMainMain, page 1 to rlMainSetting.
        assertEquals(page, ((LibViewPager) main.findViewById(R.id.libPager)).getCurrentItem());
        assertEquals(page == 0, main.findViewById(R.id.rlMainMain).isSelected());
        assertEquals(page == 1, main.findViewById(R.id.rlMainSetting).isSelected());
        assertEquals(page == 0 ? View.GONE : View.VISIBLE, main.findViewById(R.id.tvMainMain).getVisibility());
        assertEquals(page == 0 ? View.VISIBLE : View.GONE, main.findViewById(R.id.vMainMian).getVisibility());
        assertEquals(page == 1 ? View.GONE : View.VISIBLE, main.findViewById(R.id.tvMainSetting).getVisibility());
        assertEquals(page == 1 ? View.VISIBLE : View.GONE, main.findViewById(R.id.vMainSetting).getVisibility());
    }
}
