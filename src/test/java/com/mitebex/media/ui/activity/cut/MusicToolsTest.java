/*
 * Robolectric tests drive the home screen's music tools end to end: the local music list and its
 * row player, cutting a song, taking the sound of a video, the beat entry and the page shown after
 * a save. setUp resets shared state and installs a fresh FakeMediaStore before the home activity
 * is built. It keeps that activity, because saves must update its music count. The helpers form
 * chains: openList fills the store and opens the list, tap opens a row's player and presses one of
 * its buttons, openCut and seek place the cut screen's playhead, and saveAs with assertSaved
 * checks the exported file and its database row. Time moves only when the main looper is idled, so
 * playback, tap guards and exports advance through idle.
 */
package com.mitebex.media.ui.activity.cut;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.bean.EditBean;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.helper.MusicRingtoneHelper;
import com.mitebex.media.testing.EditorStart;
import com.mitebex.media.testing.FakeMediaStore;
import com.mitebex.media.testing.TestMedia;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Ui;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.ui.activity.MainActivity;
import com.mitebex.media.ui.dialog.RenameDialog;
import com.mitebex.media.ui.widget.cut.cu.CutFineView;
import com.mitebex.media.ui.widget.cut.thum.VideoThumbnailView;
import com.mitebex.media.utils.FileNameUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static com.mitebex.media.testing.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's music tools: the local music list (search, row player, ringtone, rename,
 * share), cut, extract from a video, the beat entry and the result page.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicToolsTest {

    private Application app;
    private FakeMediaStore store;
    /**
     * The home activity itself, used to open each tool and to read the music count after a save.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestState.reset();
        store = FakeMediaStore.install();
        app = RuntimeEnvironment.getApplication();
        main = EditorStart.home().get();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task due by then, which is how
        // playback progress and delayed work move forward in these tests.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The text of the view with this id in an activity or a view. */
    private static String text(Object in, int id) {
        // Works on an activity or a view; any other argument is cast to View and fails.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The list's laid-out rows. */
    private static RecyclerView list(Activity screen, int listId) {
        // Idling first lets posted adapter updates reach the list before its rows are read.
        ShadowLooper.idleMainLooper();
        return screen.findViewById(listId);
    }

    private static String titles(Activity screen) {
        // The titles come back as a list's toString, for example [Talk, Blue Sky], so a test
        // compares order and content in one string.
        return texts(list(screen, R.id.rv_music), R.id.tv_title).toString();
    }

    private static View row(Activity screen, int listId, String title) {
        return Ui.row(list(screen, listId), R.id.tv_title, title);
    }

    /** The music list opened from the home page, with these files in the store. */
    private MusicEditSelectActivity openList(TestMedia... files) {
        // Songs added here join any a test added earlier, so all of them are in the store before
        // the screen loads.
        for (TestMedia m : files) store.add(m);
        main.findViewById(R.id.flMusicCut).performClick();
        MusicEditSelectActivity list = next(main, MusicEditSelectActivity.class);
        // The list fills asynchronously; waiting for a first row keeps tests from reading an empty
        // list.
        Wait.until(() -> list(list, R.id.rv_music).getChildCount() > 0);
        return list;
    }

    /** Taps the row, then (past the double-tap guard) a button of the player it shows. */
    private static void tap(Activity list, String title, int button) {
        row(list, R.id.rv_music, title).performClick();
        idle(500);
        // The row is looked up again rather than reused, so the button comes from the view the
        // list shows after idling.
        row(list, R.id.rv_music, title).findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void ensure() {
        // Presses the confirm button of the latest dialog; tests call this only after an action
        // that shows one.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void assertSharing(Activity screen, File file) {
        // The share intent must carry the file's own Uri as its stream.
        assertEquals(Uri.fromFile(file), sent(screen).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private String ringtoneId() {
        String uri = Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE);
        // The setting holds a media Uri whose last segment is the store row id; the result is null
        // when no ringtone was set.
        return uri == null ? null : Uri.parse(uri).getLastPathSegment();
    }

    @Test
    public void listShowsLocalMusicAndItsRowPlaysAndSeeks() {
        TestMedia song = TestMedia.audio("song.m4a", 4000, "Blue Sky", "Lin").playable();
        store.add(song, 100);
        store.add(TestMedia.audio("talk.m4a", 3000, "Talk", null), 200);
        // Under a second: not listed.
        MusicEditSelectActivity list = openList(TestMedia.audio("beep.m4a", 500, "Beep", null));
        assertEquals("[Talk, Blue Sky]", titles(list));
        tap(list, "Blue Sky", R.id.iv_play);
        View player = row(list, R.id.rv_music, "Blue Sky");
        assertTrue(player.findViewById(R.id.iv_play).isSelected());
        SeekBar bar = player.findViewById(R.id.sb_volume_musci);
        slideTo(bar, 500);
        assertEquals("00:02", text(player, R.id.tv_play_time));
        idle(1000);
        assertTrue(bar.getProgress() > 650);
        list.findViewById(R.id.tv_video_music).performClick();
        // The video button opens the video picker with type 1601 in its intent.
        assertEquals(1601, next(list, MusicVideoSelectActivity.class).getIntent().getIntExtra("type", 0));
    }

    @Test
    public void searchMatchesTitleOrArtistInAnyCase() {
        store.add(TestMedia.audio("a.m4a", 2000, "Blue Sky", "Lin"), 100);
        store.add(TestMedia.audio("b.m4a", 2000, "Linen", null), 200);
        MusicEditSelectActivity list = openList(TestMedia.audio("c.m4a", 2000, "夜曲", "ZHOU"));
        EditText search = list.findViewById(R.id.et_search);
        search.setText("LIN");
        assertEquals("[Linen, Blue Sky]", titles(list));
        search.setText(" zhou ");
        assertEquals("[夜曲]", titles(list));
        // No match: a toast, and the list stays as it was.
        search.setText("rock");
        assertEquals("[夜曲]", titles(list));
        assertEquals("未搜索到相关音乐！", ShadowToast.getTextOfLatestToast());
        // Clearing the search brings back every song in the original order.
        search.setText("");
        assertEquals("[夜曲, Linen, Blue Sky]", titles(list));
    }

    @Test
    public void ringtoneAfterTheDialogOrTheWriteSettingsScreen() {
        TestMedia song = TestMedia.audio("song.m4a", 2000, "Song", null);
        long id = store.add(song);
        // The song was added before the list opened, so no files are passed here.
        MusicEditSelectActivity list = openList();
        // Without the right to change system settings: that screen for this app.
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // MODE_ERRORED for the write-settings op leaves the app without the right to change system
        // settings.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        tap(list, "Song", R.id.tv_ls);
        // After the confirm dialog the app sends the user to the write-settings screen for its own
        // package and sets nothing.
        ensure();
        Intent settings = shadowOf(list).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertNull(ringtoneId());
        // With it: the store row is a ringtone and the default ringtone points at it.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        tap(list, "Song", R.id.tv_ls);
        ensure();
        // With the right granted, the confirm sets the default ringtone to the song's store row id
        // and marks that row as a ringtone.
        assertEquals(String.valueOf(id), ringtoneId());
        try (Cursor row = store.query(Uri.parse("content://media/external/audio/media/" + id), new String[]{"is_ringtone"}, null, null, null)) {
            assertTrue(row.moveToFirst() && row.getInt(0) == 1);
        }
        assertEquals(app.getString(R.string.clip_ring_success), ShadowToast.getTextOfLatestToast());
        // All three kinds: the notification and alarm defaults point at it as well.
        MusicRingtoneHelper.setAsRingtone(app, song.path, MusicRingtoneHelper.TYPE_ALL);
        for (String kind : new String[]{Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT}) {
            assertEquals(String.valueOf(id), Uri.parse(Settings.System.getString(app.getContentResolver(), kind)).getLastPathSegment());
        }
    }

    @Test
    public void renameKeepsFolderAndExtensionRefusesEmptyOrTakenNamesThenShares() throws Exception {
        TestMedia song = TestMedia.audio("song.wav", 2000, "Song", null);
        File taken = new File(song.file.getParent(), "taken.wav");
        assertTrue(taken.createNewFile());
        MusicEditSelectActivity list = openList(song);
        tap(list, "Song", R.id.tv_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.etName);
        assertEquals("Song", name.getText().toString());
        // Both the empty name and the taken one are refused and the dialog stays open. The toast
        // for the clash shows after idling, and taken.wav stays empty, so nothing was written over
        // it.
        for (String refused : new String[]{"", "taken"}) {
            name.setText(refused);
            dialog.findViewById(R.id.dlg_right_btn).performClick();
            assertTrue(dialog.isShowing());
        }
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.file_exit_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(0, taken.length());
        name.setText("rain");
        // rain becomes rain.wav in the same folder: the extension is kept, the old file is gone
        // and the list shows the new title.
        dialog.findViewById(R.id.dlg_right_btn).performClick();
        File renamed = new File(song.file.getParent(), "rain.wav");
        assertFalse(song.file.exists());
        assertTrue(renamed.length() > 0);
        assertEquals("[rain]", titles(list));
        tap(list, "rain", R.id.tv_share);
        // Sharing after the rename sends the renamed file.
        assertSharing(list, renamed);
    }

    @Test
    public void renameOfAFileGoneSinceTheListShowedItSaysItFailedAndKeepsTheName() {
        TestMedia song = TestMedia.audio("song.wav", 2000, "Song", null);
        MusicEditSelectActivity list = openList(song);
        tap(list, "Song", R.id.tv_rename);
        // The file is deleted while the dialog is open, so the rename meets a missing file: a
        // failure toast, no rain.wav, and the old title kept.
        assertTrue(song.file.delete());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText("rain");
        dialog.findViewById(R.id.dlg_right_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("重命名失败", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(song.file.getParent(), "rain.wav").exists());
        assertEquals("[Song]", titles(list));
    }

    /** Types the name in the open rename dialog, saves, and waits for the export. */
    private static File saveAs(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText(name);
        dialog.findViewById(R.id.dlg_right_btn).performClick();
        idle(1000);
        // One second of idling gives the export time to finish; the file is always expected in the
        // music folder with an m4a extension, whatever the source's extension.
        return new File(FileNameUtils.MUSIC_DIR, name + ".m4a");
    }

    /** The saved file holds these, and the one music row (type 3) its duration; bus 5 reached home. */
    private void assertSaved(File file, long duration, String... written) {
        String content = FileUtils.readString(file);
        // The saved file is read as text and each expected part is looked for in it; a failure
        // message shows the whole content.
        for (String part : written) assertTrue(content, content.contains(part));
        // Only the first database row is checked, and its duration is in microseconds, like the
        // cut range.
        EditBean row = DbHelper.getMusicDbHelper().queryAll().get(0);
        assertEquals(3, row.type);
        assertEquals(file.getPath(), row.path);
        assertEquals(duration, row.duration);
        assertEquals("1", text(main, R.id.tvMusicCount));
    }

    /** The cut screen, opened from the music list's row on a 4 s song. */
    private MusicEditorCutActivity openCut() {
        return openCut(TestMedia.audio("song.m4a", 4000, "Song", "Lin"));
    }

    private MusicEditorCutActivity openCut(TestMedia song) {
        MusicEditSelectActivity list = openList(song);
        // The row is found by the song's title, so the title given to TestMedia must be the one
        // the list shows.
        tap(list, song.title, R.id.tv_cut);
        return next(list, MusicEditorCutActivity.class);
    }

    /** Stops playback and drags the strip so the playhead stands at timeUs. */
    private static void seek(MusicEditorCutActivity cut, long timeUs) {
        // Playback is stopped first so the playhead does not move while the strip is scrolled.
        if (cut.findViewById(R.id.tv_start).isSelected()) cut.findViewById(R.id.tv_start).performClick();
        View thumbs = ((ViewGroup) cut.findViewById(R.id.musicCutFine)).getChildAt(0);
        // One second of song spans a fifth of the screen width in pixels, using integer division.
        // At 64 pixels per second, 1 000 000 µs is 64 pixels and 1 015 625 µs is exactly 65.
        scroll(thumbs, (int) (timeUs * (cut.getResources().getDisplayMetrics().widthPixels / 5) / 1000000));
        // The timeline position must equal the requested time exactly, so only times that map to
        // whole pixels can be used.
        assertEquals(timeUs, cut.getTimelineCurrentPosition());
    }

    @Test
    public void cutTrimsSetsVolumeAndSpeedPlaysAndSaves() {
        MusicEditorCutActivity cut = openCut();
        assertEquals("保存", text(cut, R.id.batch_action_right));
        seek(cut, 1000000);
        cut.findViewById(R.id.tv_setleft).performClick();
        seek(cut, 2500000);
        cut.findViewById(R.id.tv_setright).performClick();
        slideTo(cut.findViewById(R.id.seek_voice), 75);
        slideTo(cut.findViewById(R.id.seek_speed), 25);
        cut.findViewById(R.id.tv_start).performClick();
        idle(1000);
        assertTrue(cut.findViewById(R.id.tv_start).isSelected());
        cut.findViewById(R.id.batch_action_right).performClick();
        File out = saveAs("cut");
        // At half speed the kept 1 s..2.5 s of the song lasts 3 s.
        assertSaved(out, 3000000, "audio only", "range=2000000-5000000", "speed=0.5 volume=1.5/1.5");
        // The result page opens with the saved file's path.
        assertEquals(out.getPath(), next(cut, MusicEditorOverActivity.class).getIntent().getStringExtra("path"));
    }

    @Test
    public void anMp3IsCutAndSaved() {
        // A 4.8 s mp3 is trimmed from 1 s to its end. The duration is 3 800 000 µs, the content
        // names the mp3 source, and the output is still night.m4a.
        MusicEditorCutActivity cut = openCut(TestMedia.audio("night.mp3", 4800, "Night Drive", "Quiet Ones"));
        seek(cut, 1000000);
        cut.findViewById(R.id.tv_setleft).performClick();
        cut.findViewById(R.id.batch_action_right).performClick();
        assertSaved(saveAs("night"), 3800000, "range=1000000-4800000", "night.mp3");
    }

    @Test
    public void homeFromTheResultPageClosesTheCutScreenSoTheNextSaveAddsOneRow() throws Exception {
        MusicEditSelectActivity list = openList(TestMedia.audio("song.m4a", 4000, "Song", "Lin"));
        tap(list, "Song", R.id.tv_cut);
        ActivityController<MusicEditorCutActivity> cut =
                Robolectric.buildActivity(MusicEditorCutActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        cut.get().findViewById(R.id.batch_action_right).performClick();
        saveAs("first");
        MusicEditorOverActivity page = next(cut.get(), MusicEditorOverActivity.class);
        page.findViewById(R.id.batch_action_right).performClick();
        // Android brings a single-task home screen that runs to the front and closes the screens above it.
        Intent home = shadowOf(page).getNextStartedActivity();
        // The cut screen is destroyed only when the manifest declares the home activity
        // singleTask; otherwise it stays alive.
        if (app.getPackageManager().getActivityInfo(home.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            cut.pause().stop().destroy();
        }
        MusicEditorCutActivity second = openCut(TestMedia.audio("walk.m4a", 3000, "Walk", null));
        second.findViewById(R.id.batch_action_right).performClick();
        saveAs("second");
        assertEquals(2, DbHelper.getMusicDbHelper().queryAll().size());
    }

    @Test
    public void cutRangeKeepsInBeforeOutAndFollowsEverySpeedChange() {
        MusicEditorCutActivity cut = openCut();
        CutFineView strip = cut.findViewById(R.id.musicCutFine);
        seek(cut, 3000000);
        cut.findViewById(R.id.tv_setright).performClick();
        seek(cut, 1000000);
        cut.findViewById(R.id.tv_setleft).performClick();
        seek(cut, 500000);
        cut.findViewById(R.id.tv_setright).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("裁剪结束位置不能小于起始位置", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new long[]{1000000, 3000000}, strip.getInpointOutpoint());
        // Out closer than 40 ms to in: kept 40 ms after it.
        seek(cut, 1015625);
        cut.findViewById(R.id.tv_setright).performClick();
        // 1 015 625 µs is 15.625 ms after in, under the 40 ms minimum, so out becomes 1 000 000 +
        // 40 000.
        assertArrayEquals(new long[]{1000000, 1040000}, strip.getInpointOutpoint());
        // The range stays on the same part of the song, whatever the speed was before.
        slideTo(cut.findViewById(R.id.seek_speed), 25);
        // Speed slider 25 halves the speed, so timeline values double: 1 000 000 becomes 2 000 000
        // and 1 040 000 becomes 2 080 000.
        assertArrayEquals(new long[]{2000000, 2080000}, strip.getInpointOutpoint());
        slideTo(cut.findViewById(R.id.seek_speed), 100);
        // Slider 100 gives 500 000 and 520 000, a quarter of the values at half speed, so the
        // speed is 2.
        assertArrayEquals(new long[]{500000, 520000}, strip.getInpointOutpoint());
        // The lowest speed is 0.1, not 0.
        slideTo(cut.findViewById(R.id.seek_speed), 0);
        assertEquals("X0.1", text(cut, R.id.tv_speed));
        cut.findViewById(R.id.batch_action_right).performClick();
        // At 0.1 the range is the song's 1 s to 1.04 s divided by 0.1, 10 000 000 to 10 400 000,
        // lasting 400 000 µs.
        assertSaved(saveAs("slow"), 400000, "range=10000000-10400000", "speed=0.1");
    }

    /** Drags a pointer of the trim strip by dx pixels, as a finger on the screen does. */
    private static void dragPointer(Activity screen, View pointer, float dx) {
        Rect r = new Rect();
        // The pointer's centre on screen is the touch point. The events go to the window's decor
        // view, so they are routed to the pointer the way a finger's would be.
        pointer.getGlobalVisibleRect(r);
        View window = screen.getWindow().getDecorView();
        float x = r.exactCenterX(), y = r.exactCenterY();
        // Down, a move halfway, then up at the full distance, at event times 0, 10 and 20 ms; the
        // idle afterwards runs whatever the drag posted.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle(1000);
    }

    @Test
    public void extractTrimsAVideosSoundSetsItsVolumeAndSaves() {
        store.add(TestMedia.video("clip.mp4", 10000, 64, 48, true));
        main.findViewById(R.id.flMusicTu).performClick();
        MusicVideoSelectActivity videos = next(main, MusicVideoSelectActivity.class);
        Wait.until(() -> list(videos, R.id.rvAllVideo).getChildCount() == 1);
        list(videos, R.id.rvAllVideo).getChildAt(0).performClick();
        MusicRecognitionActivity screen = next(videos, MusicRecognitionActivity.class);
        assertEquals(1601, screen.getIntent().getIntExtra("type", 0));
        VideoThumbnailView strip = screen.findViewById(R.id.video_thumb);
        // The pointers are private fields of the strip, read by reflection; the left one moves 60
        // pixels right and the right one 60 pixels left.
        dragPointer(screen, ReflectionHelpers.getField(strip, "leftPointer"), 60);
        dragPointer(screen, ReflectionHelpers.getField(strip, "rightPointer"), -60);
        // The kept interval is in milliseconds and must lie strictly inside the 10 s video. The
        // saved range and duration are the same values times 1000, in microseconds.
        long[] kept = strip.getCutInterval();
        assertTrue(0 < kept[0] && kept[0] < kept[1] && kept[1] < 10000);
        // Volume slider 50 is expected to write volume 0.5 for the video's track 0.
        slideTo(screen.findViewById(R.id.sb_ys_volem), 50);
        screen.findViewById(R.id.batch_action_right).performClick();
        File out = saveAs("voice");
        assertSaved(out, (kept[1] - kept[0]) * 1000, "audio only", "range=" + kept[0] * 1000 + "-" + kept[1] * 1000,
                "video track 0 volume=0.5/0.5", "clip.mp4");
        assertEquals(out.getPath(), next(screen, MusicEditorOverActivity.class).getIntent().getStringExtra("path"));
    }

    @Test
    public void beatPickOpensTheCutScreenThatDoesNotSave() {
        store.add(TestMedia.audio("drum.m4a", 3000, "Drum", null));
        main.findViewById(R.id.rlMusicCd).performClick();
        MusicStuckSelectActivity beats = next(main, MusicStuckSelectActivity.class);
        Wait.until(() -> row(beats, R.id.rvMusicSelect, "Drum") != null);
        row(beats, R.id.rvMusicSelect, "Drum").findViewById(R.id.tvSelect).performClick();
        MusicEditorCutActivity cut = next(beats, MusicEditorCutActivity.class);
        assertEquals(1, cut.getIntent().getIntExtra("fromType", 0));
        assertEquals("下一步", text(cut, R.id.batch_action_right));
        cut.findViewById(R.id.batch_action_right).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof RenameDialog);
    }

    @Test
    public void resultPagePlaysSeeksSharesSetsTheRingtoneAndGoesHome() {
        // A saved file that MediaStore doesn't list yet: setting it as the ringtone adds its row.
        TestMedia song = TestMedia.audio("done.m4a", 4000).playable();
        // A type 5 row pointing at a file the store does not list puts the song on the home
        // screen's works list, and the first row of that list opens the result page.
        EditBean exported = new EditBean();
        exported.type = 5;
        exported.title = "done";
        exported.path = song.path;
        DbHelper.getMusicDbHelper().insert(exported);
        main.findViewById(R.id.rlMusic).performClick();
        list(main, R.id.rlWorkDraft).getChildAt(0).performClick();
        MusicEditorOverActivity page = next(main, MusicEditorOverActivity.class);
        View play = page.findViewById(R.id.iv_play);
        // Play and seek behave as in the list: half the bar is 00:02 of 4 s, and a second of play
        // moves past 650.
        play.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(play.isSelected());
        SeekBar bar = page.findViewById(R.id.sb_music_time);
        slideTo(bar, 500);
        assertEquals("00:02", text(page, R.id.tv_cur_time));
        idle(1000);
        assertTrue(bar.getProgress() > 650);
        page.findViewById(R.id.tbv_share).performClick();
        assertSharing(page, song.file);
        // Setting the ringtone for a file the store lacks adds its row. The query by file path
        // finds that row, and its id must be the one in the ringtone setting.
        page.findViewById(R.id.tv_set_ls).performClick();
        try (Cursor row = store.query(MediaStore.Audio.Media.getContentUriForPath(song.path), new String[]{"_id"}, "_data=?", new String[]{song.path}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(row.getString(0), ringtoneId());
        }
        // Home starts MainActivity with from set to editSave, and the result page finishes.
        page.findViewById(R.id.batch_action_right).performClick();
        assertEquals("editSave", next(page, MainActivity.class).getIntent().getStringExtra("from"));
        assertTrue(page.isFinishing());
    }
}
