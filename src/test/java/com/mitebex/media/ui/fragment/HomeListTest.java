/*
 * Checks how MainFragment fills one list from three tables and refreshes it on bus codes. It also
 * supplies static helpers that HomeActionTest imports: insert writes rows straight through
 * DbHelper, home finds the fragment inside MainActivity, and titles, row, text and emptyHintShown
 * read what the list and labels show. Rows inserted after launch appear only after a bus post or a
 * resume, as listsRefreshOnTheBusCodes shows.
 */
package com.mitebex.media.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.bean.EditBean;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.helper.RxBusHelper;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Ui;
import com.mitebex.media.ui.activity.LaunchTest;
import com.mitebex.media.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The home screen's lists (MainFragment): works, drafts and music, each from its own table.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {

    @Before
    public void setUp() {
        TestState.reset();
    }

    /** A row in the type's table (1, 4 edit; 2 draft; 3, 5 music), inserted through DbHelper. */
    static void insert(int type, String title, String path) {
        EditBean b = new EditBean();
        b.type = type;
        b.title = title;
        b.path = path;
        // In tabsLoadTheirOwnTable, work4, inserted after work1, is listed first.
        b.updateTime = System.currentTimeMillis();
        (type == 2 ? DbHelper.getDraftDbHelper() : type == 3 || type == 5 ? DbHelper.getMusicDbHelper()
                : DbHelper.getEditDbHelper()).insert(b);
    }

    /** The home page of MainActivity. */
    static MainFragment home(ActivityController<MainActivity> main) {
        // The fragment manager is searched instead of holding a reference; a missing page throws
        // AssertionError, so the test fails at once rather than on a later null.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) return (MainFragment) f;
        }
        throw new AssertionError("no home page");
    }

    static String text(MainFragment home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Titles of the rows the list shows. */
    static List<String> titles(MainFragment home) {
        // Reads the tvName text of each row shown in rlWorkDraft, in the order shown.
        return Ui.texts(home.findViewById(R.id.rlWorkDraft), R.id.tvName);
    }

    /** The shown row with this title, or null. */
    static View row(MainFragment home, String title) {
        // Returning null lets callers assert that a row is gone.
        return Ui.row(home.findViewById(R.id.rlWorkDraft), R.id.tvName, title);
    }

    static boolean emptyHintShown(MainFragment home) {
        // tvEmtyDes is visible only while the shown list has no row.
        return home.findViewById(R.id.tvEmtyDes).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tabsLoadTheirOwnTable() {
        insert(1, "work1", "/none/w1.mp4");
        insert(4, "work4", "/none/w4.mp4");
        insert(2, "draft", "/none/d");
        MainFragment home = home(LaunchTest.launchToMain());
        // The works tab is shown at launch and lists types 1 and 4 together.
        assertEquals(Arrays.asList("work4", "work1"), titles(home));
        // All three counts are filled at launch, including those for tabs not shown.
        assertEquals("2", text(home, R.id.tvWorkCount));
        assertEquals("1", text(home, R.id.tvDraftCount));
        assertEquals("0", text(home, R.id.tvMusicCount));
        assertFalse(emptyHintShown(home));
        // Switching tabs reloads the list from that tab's table; music is empty here, so the hint
        // appears.
        home.findViewById(R.id.rlMusic).performClick();
        assertEquals(new ArrayList<String>(), titles(home));
        assertTrue(emptyHintShown(home));
        home.findViewById(R.id.rlDraft).performClick();
        assertEquals(Arrays.asList("draft"), titles(home));
        assertFalse(emptyHintShown(home));
    }

    @Test
    public void listsRefreshOnTheBusCodes() {
        ActivityController<MainActivity> main = LaunchTest.launchToMain();
        MainFragment home = home(main);
        assertTrue(emptyHintShown(home));
        // 1: the editor saved a work; 5: a music tool saved an audio.
        insert(1, "saved", "/none/s.mp4");
        insert(3, "cut", "/none/c.m4a");
        // Posting 1 refreshes the works list and posting 5 the music count; the assertions hold
        // without idling the looper.
        RxBusHelper.post(1);
        RxBusHelper.post(5);
        assertEquals(Arrays.asList("saved"), titles(home));
        assertFalse(emptyHintShown(home));
        assertEquals("1", text(home, R.id.tvWorkCount));
        assertEquals("1", text(home, R.id.tvMusicCount));
        // 2: a draft was saved; the count follows when the home screen is shown again.
        insert(2, "draft", "/none/d");
        RxBusHelper.post(2);
        ShadowLooper.idleMainLooper();
        // Even after idling, the draft count is still 0: code 2 alone does not refresh it.
        assertEquals("0", text(home, R.id.tvDraftCount));
        // Pausing and resuming the activity reloads the count.
        main.pause().resume();
        assertEquals("1", text(home, R.id.tvDraftCount));
    }
}
