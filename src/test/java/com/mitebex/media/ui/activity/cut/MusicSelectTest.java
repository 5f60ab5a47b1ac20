package com.mitebex.media.ui.activity.cut;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AppOpsManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.testing.FakeMediaStore;
import com.mitebex.media.testing.TestMedia;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.ui.activity.LaunchTest;
import com.mitebex.media.ui.activity.MainActivity;
import com.mitebex.media.ui.dialog.RenameDialog;
import com.mitebex.media.ui.fragment.MainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's music tool (MusicEditSelectActivity): local audio, search, the row's player
 * and its file actions.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicSelectTest {

    private Application app;
    private FakeMediaStore store;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        TestState.reset();
        store = FakeMediaStore.install();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = LaunchTest.launchToMain();
    }

    /** Taps a view of the home page and returns the intent it started. */
    static Intent fromHome(ActivityController<MainActivity> main, int id) {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) f.getView().findViewById(id).performClick();
        }
        return shadowOf(main.get()).getNextStartedActivity();
    }

    static List<String> titles(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        ShadowLooper.idleMainLooper();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    static View row(Activity screen, int listId, String title) {
        RecyclerView list = screen.findViewById(listId);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.tv_title)).getText())) return row;
        }
        return null;
    }

    /** The select screen opened from the home page with these files listed. */
    private MusicEditSelectActivity open(TestMedia... files) {
        for (TestMedia m : files) store.add(m);
        Intent intent = fromHome(main, R.id.flMusicCut);
        assertEquals(MusicEditSelectActivity.class.getName(), intent.getComponent().getClassName());
        MusicEditSelectActivity screen = Robolectric.buildActivity(MusicEditSelectActivity.class, intent).setup().get();
        Wait.until(() -> !titles(screen, R.id.rv_music).isEmpty());
        return screen;
    }

    /** Taps the row, then (half a second after the last tap) the button of the player it shows. */
    private static void tap(Activity screen, String title, int button) {
        row(screen, R.id.rv_music, title).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        row(screen, R.id.rv_music, title).findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void ensure(boolean ok) {
        ShadowDialog.getLatestDialog().findViewById(ok ? R.id.tv_ensure : R.id.tv_cancel).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsLocalAudioAndPlaysARowAndSeeks() {
        TestMedia song = TestMedia.audio("song.m4a", 4000, "Blue Sky", "Lin");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.path), new ShadowMediaPlayer.MediaInfo(4000, 0));
        store.add(song, 100);
        store.add(TestMedia.audio("talk.m4a", 3000, "Talk", null), 200);
        // Under a second: not listed.
        MusicEditSelectActivity screen = open(TestMedia.audio("beep.m4a", 500, "Beep", null));
        assertEquals("[Talk, Blue Sky]", titles(screen, R.id.rv_music).toString());
        tap(screen, "Blue Sky", R.id.iv_play);
        View player = row(screen, R.id.rv_music, "Blue Sky");
        assertTrue(player.findViewById(R.id.iv_play).isSelected());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        SeekBar bar = player.findViewById(R.id.sb_volume_musci);
        assertTrue(bar.getProgress() > 150 && bar.getProgress() <= 250);
        // A drag to the middle seeks the player there.
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal",
                ClassParameter.from(int.class, 500), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
        assertEquals("00:02", ((TextView) player.findViewById(R.id.tv_play_time)).getText().toString());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(bar.getProgress() > 650);
        // Another row takes the player; the first stops.
        row(screen, R.id.rv_music, "Talk").performClick();
        assertFalse(player.findViewById(R.id.iv_play).isSelected());
        assertNotNull(row(screen, R.id.rv_music, "Talk").findViewById(R.id.iv_play));
        // The entry to extract audio from a video.
        screen.findViewById(R.id.tv_video_music).performClick();
        Intent extract = shadowOf(screen).getNextStartedActivity();
        assertEquals(MusicVideoSelectActivity.class.getName(), extract.getComponent().getClassName());
        assertEquals(1601, extract.getIntExtra("type", 0));
    }

    @Test
    public void searchMatchesTitleOrArtistInAnyCase() {
        store.add(TestMedia.audio("a.m4a", 2000, "Blue Sky", "Lin"), 100);
        store.add(TestMedia.audio("b.m4a", 2000, "Linen", null), 200);
        MusicEditSelectActivity screen = open(TestMedia.audio("c.m4a", 2000, "夜曲", "ZHOU"));
        EditText search = screen.findViewById(R.id.et_search);
        search.setText("LIN");
        assertEquals("[Linen, Blue Sky]", titles(screen, R.id.rv_music).toString());
        search.setText(" zhou ");
        assertEquals("[夜曲]", titles(screen, R.id.rv_music).toString());
        search.setText("sky");
        assertEquals("[Blue Sky]", titles(screen, R.id.rv_music).toString());
        // No match: a toast, and the list stays as it was.
        search.setText("rock");
        ShadowLooper.idleMainLooper();
        assertEquals("未搜索到相关音乐！", ShadowToast.getTextOfLatestToast());
        assertEquals("[Blue Sky]", titles(screen, R.id.rv_music).toString());
        search.setText("");
        assertEquals("[夜曲, Linen, Blue Sky]", titles(screen, R.id.rv_music).toString());
    }

    @Test
    public void ringtoneAfterTheDialogOrTheWriteSettingsScreen() {
        TestMedia song = TestMedia.audio("song.m4a", 2000, "Song", null);
        long id = store.add(song);
        MusicEditSelectActivity screen = open();
        tap(screen, "Song", R.id.tv_ls);
        ensure(false);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Without the right to change system settings: its screen for this app.
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        tap(screen, "Song", R.id.tv_ls);
        ensure(true);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        // With it: the store row is a ringtone and the default ringtone points at it.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        tap(screen, "Song", R.id.tv_ls);
        ensure(true);
        Uri row = Uri.parse(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        assertEquals(String.valueOf(id), row.getLastPathSegment());
        try (Cursor c = app.getContentResolver().query(row, new String[]{"is_ringtone", "is_music"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
            assertEquals(0, c.getInt(1));
        }
        assertEquals(app.getString(R.string.clip_ring_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameKeepsTheFolderAndExtensionRefusesEmptyOrTakenNamesThenShares() throws Exception {
        TestMedia song = TestMedia.audio("song.wav", 2000, "Song", null);
        File taken = new File(song.file.getParent(), "taken.wav");
        assertTrue(taken.createNewFile());
        MusicEditSelectActivity screen = open(song);
        tap(screen, "Song", R.id.tv_rename);
        RenameDialog dialog = (RenameDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.etName);
        assertEquals("Song", name.getText().toString());
        for (String refused : new String[]{"", "taken"}) {
            name.setText(refused);
            dialog.findViewById(R.id.dlg_right_btn).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(dialog.isShowing());
        }
        assertEquals(app.getString(R.string.file_exit_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(0, taken.length());
        name.setText("rain");
        dialog.findViewById(R.id.dlg_right_btn).performClick();
        ShadowLooper.idleMainLooper();
        File renamed = new File(song.file.getParent(), "rain.wav");
        assertFalse(song.file.exists());
        assertTrue(renamed.length() > 0);
        assertEquals("重命名成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[rain]", titles(screen, R.id.rv_music).toString());
        // Sharing sends the renamed file.
        tap(screen, "rain", R.id.tv_share);
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(renamed), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
