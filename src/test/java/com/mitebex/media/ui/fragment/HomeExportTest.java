package com.mitebex.media.ui.fragment;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.login.UserManager;
import com.mitebex.media.R;
import com.mitebex.media.bean.EditBean;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.testing.FakeMediaStore;
import com.mitebex.media.testing.TestMedia;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.ui.activity.LaunchTest;
import com.syrifen.liblibrary.db.sql.Sql;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.mitebex.media.ui.fragment.HomeListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Export to album (a row's 导出): VipManager's trial check first, then a copy into MediaStore.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeExportTest {

    private Application app;
    private MainFragment home;

    @Before
    public void setUp() {
        TestState.reset();
        FakeMediaStore.install();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home = home(LaunchTest.launchToMain());
    }

    private void export(int tabId, String title) {
        home.findViewById(tabId).performClick();
        row(home, title).findViewById(R.id.tvDaochu).performClick();
    }

    @Test
    public void unpaidExportStopsAtTheTrialCheck() {
        insert(1, "work", TestMedia.video("work.mp4", 1000, 64, 48, true).path);
        export(R.id.rlWork, "work");
        ShadowLooper.idleMainLooper();
        assertEquals("该功能需要开通会员", ShadowToast.getTextOfLatestToast());
        try (Cursor store = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, store.getCount());
        }
        assertEquals(1, DbHelper.getEditDbHelper().queryAll().get(0).type);
    }

    @Test
    public void paidExportCopiesIntoTheStoreAndMarksTheRow() throws Exception {
        UserManager.getInstance().setVip(true);
        // The extension is added when the name has none.
        TestMedia video = TestMedia.video("work", 1000, 64, 48, true);
        insert(1, "work", video.path);
        export(R.id.rlWork, "work");
        assertExported(video, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "work.mp4", DbHelper.getEditDbHelper(), 4);

        TestMedia audio = TestMedia.audio("song.m4a", 1000);
        insert(3, "song", audio.path);
        export(R.id.rlMusic, "song");
        assertExported(audio, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "song.m4a", DbHelper.getMusicDbHelper(), 5);
    }

    /** The row turns to the exported type, the store holds a copy, the row shows no 导出. */
    private void assertExported(TestMedia media, Uri collection, String name, Sql<EditBean> table, int type) throws Exception {
        Wait.until(() -> table.queryAll().get(0).type == type);
        try (Cursor store = app.getContentResolver().query(collection, new String[]{"_display_name", "_data"}, null, null, null)) {
            assertTrue(store.moveToFirst());
            assertEquals(name, store.getString(0));
            assertArrayEquals(Files.readAllBytes(media.file.toPath()), Files.readAllBytes(new File(store.getString(1)).toPath()));
        }
        assertEquals(View.GONE, row(home, table.queryAll().get(0).title).findViewById(R.id.tvDaochu).getVisibility());
    }
}
