package com.mitebex.media.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mitebex.media.R;
import com.mitebex.media.bean.EditBean;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.testing.TestMedia;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.ui.activity.LaunchTest;
import com.mitebex.media.ui.activity.MainActivity;
import com.syrifen.liblibrary.db.sql.Sql;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static com.mitebex.media.ui.fragment.HomeListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The more menu (WorkDrafMoreDialog) of a home list row: delete and share.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMoreTest {

    private ActivityController<MainActivity> main;
    private MainFragment home;

    @Before
    public void setUp() {
        TestState.reset();
        main = LaunchTest.launchToMain();
        home = home(main);
    }

    /** Opens the row's more menu on this tab and returns the menu. */
    private Dialog more(int tabId, String title) {
        home.findViewById(tabId).performClick();
        row(home, title).findViewById(R.id.ivMore).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void deleteRemovesRowFileAndEntryFromEachList() {
        Object[][] cases = {
                {R.id.rlWork, 4, DbHelper.getEditDbHelper(), R.id.tvWorkCount},
                {R.id.rlDraft, 2, DbHelper.getDraftDbHelper(), R.id.tvDraftCount},
                {R.id.rlMusic, 5, DbHelper.getMusicDbHelper(), R.id.tvMusicCount}};
        for (Object[] c : cases) {
            File file = TestMedia.audio("item" + c[1] + ".m4a", 1000).file;
            insert((Integer) c[1], "keep", "/none/keep");
            insert((Integer) c[1], "item", file.getPath());
            Dialog menu = more((Integer) c[0], "item");
            menu.findViewById(R.id.tvDelete).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(menu.isShowing());
            Sql<?> table = (Sql<?>) c[2];
            assertEquals(1, table.count());
            assertFalse(file.exists());
            assertNull(row(home, "item"));
            assertNotNull(row(home, "keep"));
            assertEquals("1", text(home, (Integer) c[3]));
        }
    }

    @Test
    public void shareSendsAWorkAsVideoAndAnAudioAsAudio() {
        insert(4, "work", "/none/work.mp4");
        insert(5, "song", "/none/song.m4a");
        insert(2, "draft", "/none/draft");
        Dialog menu = more(R.id.rlDraft, "draft");
        assertEquals(View.GONE, menu.findViewById(R.id.tvShare).getVisibility());
        menu.cancel();
        String[][] cases = {{"work", "video/*", "/none/work.mp4"}, {"song", "audio/*", "/none/song.m4a"}};
        int[] tabs = {R.id.rlWork, R.id.rlMusic};
        for (int i = 0; i < cases.length; i++) {
            View share = more(tabs[i], cases[i][0]).findViewById(R.id.tvShare);
            assertEquals(View.VISIBLE, share.getVisibility());
            share.performClick();
            Intent chooser = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(cases[i][1], send.getType());
            assertEquals(Uri.fromFile(new File(cases[i][2])), send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }
}
