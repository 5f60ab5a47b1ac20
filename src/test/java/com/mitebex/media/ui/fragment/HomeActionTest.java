/*
 * Drives the actions on a row of the home screen in MainActivity. setUp resets the shared state,
 * calls FakeMediaStore.install and launches to the home page. Each test seeds rows with
 * HomeListTest.insert and taps a view of a row found by its title. Delete and share go through the
 * more-menu dialog, taken from ShadowDialog. Export passes a membership check, copies the file
 * into MediaStore and changes the row's type; the tests poll the table until that change appears.
 * tearDown resets the state again so that the VIP flag does not carry over.
 */
package com.mitebex.media.ui.fragment;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.login.UserManager;
import com.mitebex.media.R;
import com.mitebex.media.bean.EditBean;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.testing.EditorStart;
import com.mitebex.media.testing.FakeMediaStore;
import com.mitebex.media.testing.TestMedia;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Ui;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.ui.activity.MainActivity;
import com.syrifen.liblibrary.db.sql.Sql;
import com.syrifen.liblibrary.utils.file.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.mitebex.media.ui.fragment.HomeListTest.*;
import static org.junit.Assert.*;

/**
 * A home list row's actions: the more menu (WorkDrafMoreDialog: delete, share) and export to
 * album (导出: VipManager's trial check, then a copy into MediaStore).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActionTest {

    private Application app;
    private ActivityController<MainActivity> main;
    private MainFragment home;

    @Before
    public void setUp() {
        // Resetting first gives the tables a known start; the delete test counts on exactly one
        // row remaining after it inserts two.
        TestState.reset();
        FakeMediaStore.install();
        app = RuntimeEnvironment.getApplication();
        main = EditorStart.home();
        home = home(main);
    }

    /** The paid stand-in must not stay paid for later tests. */
    @After
    public void tearDown() {
        TestState.reset();
    }

    /** Taps the view of the row with this title on this tab. */
    private void tap(int tabId, String title, int viewId) {
        // Tapping the tab first makes the list show that tab's table, so row(home, title) can find
        // the row.
        home.findViewById(tabId).performClick();
        row(home, title).findViewById(viewId).performClick();
        // Idling lets the work posted by the click, such as a dialog or a toast, happen before the
        // caller looks.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deleteRemovesRowFileAndEntryFromEachList() {
        // Each case holds the tab, the type to insert (4 edit, 2 draft, 5 music, per insert's
        // mapping), the table that type lands in, and that tab's count label. Rows from earlier
        // cases stay in their own tables, which later cases never count.
        Object[][] cases = {
                {R.id.rlWork, 4, DbHelper.getEditDbHelper(), R.id.tvWorkCount},
                {R.id.rlDraft, 2, DbHelper.getDraftDbHelper(), R.id.tvDraftCount},
                {R.id.rlMusic, 5, DbHelper.getMusicDbHelper(), R.id.tvMusicCount}};
        for (Object[] c : cases) {
            // A distinct file per case means a file deleted in one case cannot be confused with
            // the next.
            File file = new File(app.getFilesDir(), "item" + c[1]);
            FileUtils.writeString("content", file);
            // The "keep" row points to a missing path and must survive, which proves that only the
            // tapped row is deleted; the count of 1 and the label "1" follow from it.
            insert((Integer) c[1], "keep", "/none/keep");
            insert((Integer) c[1], "item", file.getPath());
            tap((Integer) c[0], "item", R.id.ivMore);
            Dialog menu = ShadowDialog.getLatestDialog();
            menu.findViewById(R.id.tvDelete).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(menu.isShowing());
            // The case array holds the table untyped, so it is cast to call count.
            assertEquals(1, ((Sql<?>) c[2]).count());
            assertFalse(file.exists());
            assertNull(row(home, "item"));
            assertNotNull(row(home, "keep"));
            assertEquals("1", text(home, (Integer) c[3]));
        }
    }

    @Test
    public void shareSendsAWorkAsVideoAndAnAudioAsAudio() {
        // A draft row's menu hides tvShare; cancelling that menu closes it before the loop opens
        // the others.
        insert(2, "draft", "/none/draft");
        insert(4, "work", "/none/work.mp4");
        insert(5, "song", "/none/song.m4a");
        tap(R.id.rlDraft, "draft", R.id.ivMore);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, menu.findViewById(R.id.tvShare).getVisibility());
        menu.cancel();
        // Each case holds a title, the MIME type expected on the send intent, and the path
        // expected as a file Uri in EXTRA_STREAM: a type 4 work goes out as video, a type 5 row as
        // audio.
        String[][] cases = {{"work", "video/*", "/none/work.mp4"}, {"song", "audio/*", "/none/song.m4a"}};
        int[] tabs = {R.id.rlWork, R.id.rlMusic};
        for (int i = 0; i < cases.length; i++) {
            tap(tabs[i], cases[i][0], R.id.ivMore);
            View share = ShadowDialog.getLatestDialog().findViewById(R.id.tvShare);
            assertEquals(View.VISIBLE, share.getVisibility());
            share.performClick();
            Intent send = Ui.sent(main.get());
            assertEquals(cases[i][1], send.getType());
            assertEquals(Uri.fromFile(new File(cases[i][2])), send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void unpaidExportStopsAtTheTrialCheck() {
        // The row points to a real generated video, so only the membership check can stop the
        // export.
        insert(1, "work", TestMedia.video("work.mp4", 1000, 64, 48, true).path);
        tap(R.id.rlWork, "work", R.id.tvDaochu);
        assertEquals("该功能需要开通会员", ShadowToast.getTextOfLatestToast());
        // The video collection stays empty and the row keeps type 1: nothing was copied and the
        // row was not marked.
        try (Cursor store = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, store.getCount());
        }
        assertEquals(1, DbHelper.getEditDbHelper().queryAll().get(0).type);
    }

    @Test
    public void paidExportCopiesIntoTheStoreAndMarksTheRow() throws Exception {
        // Setting VIP before the tap lets export pass the check; tearDown's reset clears it again.
        UserManager.getInstance().setVip(true);
        // The extension is added when the name has none.
        TestMedia video = TestMedia.video("work", 1000, 64, 48, true);
        // After export, a type 1 row becomes 4 and a type 3 row becomes 5; insert maps each pair
        // to the same table, so the row stays in its list.
        insert(1, "work", video.path);
        tap(R.id.rlWork, "work", R.id.tvDaochu);
        assertExported(video, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "work.mp4", DbHelper.getEditDbHelper(), 4);
        TestMedia audio = TestMedia.audio("song.m4a", 1000);
        insert(3, "song", audio.path);
        tap(R.id.rlMusic, "song", R.id.tvDaochu);
        assertExported(audio, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "song.m4a", DbHelper.getMusicDbHelper(), 5);
    }

    /** The row turns to the exported type, the store holds a copy, the row shows no 导出. */
    private void assertExported(TestMedia media, Uri collection, String name, Sql<EditBean> table, int type) throws Exception {
        // The type change is not awaited by tap, so the table is polled until the row shows the
        // exported type.
        Wait.until(() -> table.queryAll().get(0).type == type);
        // Only the first entry is read; video and audio are separate collections, so each export
        // is checked on its own.
        try (Cursor store = app.getContentResolver().query(collection, new String[]{"_display_name", "_data"}, null, null, null)) {
            assertTrue(store.moveToFirst());
            assertEquals(name, store.getString(0));
            // Comparing the bytes of the source file with the file at the stored _data path proves
            // a full copy.
            assertArrayEquals(Files.readAllBytes(media.file.toPath()), Files.readAllBytes(new File(store.getString(1)).toPath()));
        }
        // The row is found by the title read back from the table, then its export button must be
        // gone.
        assertEquals(View.GONE, row(home, table.queryAll().get(0).title).findViewById(R.id.tvDaochu).getVisibility());
    }
}
