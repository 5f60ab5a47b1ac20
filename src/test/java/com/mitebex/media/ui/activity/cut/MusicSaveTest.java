package com.mitebex.media.ui.activity.cut;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.bean.EditBean;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.helper.RxBusHelper;
import com.mitebex.media.testing.FakeMediaStore;
import com.mitebex.media.testing.TestMedia;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.ui.activity.LaunchTest;
import com.mitebex.media.ui.activity.MainActivity;
import com.mitebex.media.ui.dialog.RenameDialog;
import com.mitebex.media.ui.widget.cut.cu.CutFineView;
import com.mitebex.media.ui.widget.cut.thum.VideoThumbnailView;
import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.mitebex.media.utils.FileNameUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static com.mitebex.media.ui.activity.cut.MusicSelectTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's music tools that save a new audio file: cut, extract from a video; the beat
 * entry, and the result page.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicSaveTest {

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

    private String homeText(int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** A user's drag of the bar to this value: the listener hears fromUser, then the release. */
    static void drag(SeekBar bar, int progress) {
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal",
                ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** Types the name in the open rename dialog and saves. */
    static void saveAs(String name) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText(name);
        dialog.findViewById(R.id.dlg_right_btn).performClick();
    }

    /** The cut screen, opened from the home page's music tool on a 4 s song. */
    private MusicEditorCutActivity openCut() {
        store.add(TestMedia.audio("song.m4a", 4000, "Song", "Lin"));
        MusicEditSelectActivity select = Robolectric.buildActivity(MusicEditSelectActivity.class,
                fromHome(main, R.id.flMusicCut)).setup().get();
        Wait.until(() -> row(select, R.id.rv_music, "Song") != null);
        row(select, R.id.rv_music, "Song").performClick();
        idle(500);
        row(select, R.id.rv_music, "Song").findViewById(R.id.tv_cut).performClick();
        ShadowActivity.IntentForResult cut = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(MusicEditorCutActivity.class.getName(), cut.intent.getComponent().getClassName());
        assertEquals(100, cut.requestCode);
        return Robolectric.buildActivity(MusicEditorCutActivity.class, cut.intent).setup().get();
    }

    /** Stops playback and drags the strip so the playhead stands at timeUs. */
    private static void seek(MusicEditorCutActivity cut, long timeUs) {
        if (cut.findViewById(R.id.tv_start).isSelected()) cut.findViewById(R.id.tv_start).performClick();
        idle(100);
        ViewGroup strip = cut.findViewById(R.id.musicCutFine);
        View thumbs = strip.getChildAt(0);
        assertTrue(thumbs instanceof NvsMultiThumbnailSequenceView);
        thumbs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        int pxPerSecond = cut.getResources().getDisplayMetrics().widthPixels / 5;
        thumbs.scrollTo((int) (timeUs * pxPerSecond / 1000000), 0);
        idle(100);
        assertEquals(timeUs, cut.getTimelineCurrentPosition());
    }

    private static String text(MusicEditorCutActivity cut, int id) {
        return ((TextView) cut.findViewById(id)).getText().toString();
    }

    @Test
    public void cutTrimsSetsVolumeAndSpeedPlaysAndSaves() {
        MusicEditorCutActivity cut = openCut();
        assertEquals("保存", text(cut, R.id.batch_action_right));
        assertEquals("Song", text(cut, R.id.tv_music_name));
        seek(cut, 1000000);
        cut.findViewById(R.id.tv_setleft).performClick();
        seek(cut, 2500000);
        cut.findViewById(R.id.tv_setright).performClick();
        drag(cut.findViewById(R.id.seek_voice), 75);
        assertEquals("150%", text(cut, R.id.tv_voice));
        drag(cut.findViewById(R.id.seek_speed), 25);
        assertEquals("X0.5", text(cut, R.id.tv_speed));
        // Play goes on from the playhead; the button stops it.
        cut.findViewById(R.id.tv_start).performClick();
        idle(1000);
        assertTrue(cut.findViewById(R.id.tv_start).isSelected());
        assertTrue(cut.getTimelineCurrentPosition() > 0);
        cut.findViewById(R.id.batch_action_right).performClick();
        idle(100);
        assertFalse(cut.findViewById(R.id.tv_start).isSelected());
        saveAs("cut");
        idle(1000);
        // At half speed the kept second and a half (1 s..2.5 s of the song) lasts 3 s.
        File out = new File(FileNameUtils.MUSIC_DIR, "cut.m4a");
        String written = FileUtils.readString(out);
        assertTrue(written, written.contains("audio only") && written.contains("range=2000000-5000000"));
        assertTrue(written, written.contains("speed=0.5 volume=1.5/1.5"));
        EditBean row = DbHelper.getMusicDbHelper().queryAll().get(0);
        assertEquals(3, row.type);
        assertEquals(out.getPath(), row.path);
        assertEquals("cut", row.title);
        assertEquals(3000000, row.duration);
        // Bus code 5: the home page's music count.
        assertEquals("1", homeText(R.id.tvMusicCount));
        Intent over = shadowOf(cut).getNextStartedActivity();
        assertEquals(MusicEditorOverActivity.class.getName(), over.getComponent().getClassName());
        assertEquals(out.getPath(), over.getStringExtra("path"));
    }

    @Test
    public void trimKeepsInBeforeOutAndSpeedChangesKeepTheRange() {
        MusicEditorCutActivity cut = openCut();
        seek(cut, 3000000);
        cut.findViewById(R.id.tv_setright).performClick();
        seek(cut, 3500000);
        cut.findViewById(R.id.tv_setleft).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("裁剪起始位置不能大于结束位置", ShadowToast.getTextOfLatestToast());
        seek(cut, 1000000);
        cut.findViewById(R.id.tv_setleft).performClick();
        seek(cut, 500000);
        cut.findViewById(R.id.tv_setright).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("裁剪结束位置不能小于起始位置", ShadowToast.getTextOfLatestToast());
        CutFineView strip = cut.findViewById(R.id.musicCutFine);
        assertArrayEquals(new long[]{1000000, 3000000}, strip.getInpointOutpoint());
        // Out closer than 40 ms to in: kept 40 ms after it.
        seek(cut, 1015625);
        cut.findViewById(R.id.tv_setright).performClick();
        assertArrayEquals(new long[]{1000000, 1040000}, strip.getInpointOutpoint());
        // The range follows the speed, whatever the speed was before.
        drag(cut.findViewById(R.id.seek_speed), 25);
        assertArrayEquals(new long[]{2000000, 2080000}, strip.getInpointOutpoint());
        drag(cut.findViewById(R.id.seek_speed), 100);
        assertEquals("X2.0", text(cut, R.id.tv_speed));
        assertArrayEquals(new long[]{500000, 520000}, strip.getInpointOutpoint());
        // The lowest speed is 0.1, not 0.
        drag(cut.findViewById(R.id.seek_speed), 0);
        assertEquals("X0.1", text(cut, R.id.tv_speed));
        assertArrayEquals(new long[]{10000000, 10400000}, strip.getInpointOutpoint());
        cut.findViewById(R.id.batch_action_right).performClick();
        saveAs("slow");
        idle(1000);
        String written = FileUtils.readString(new File(FileNameUtils.MUSIC_DIR, "slow.m4a"));
        assertTrue(written, written.contains("range=10000000-10400000") && written.contains("speed=0.1"));
        assertEquals(400000, DbHelper.getMusicDbHelper().queryAll().get(0).duration);
    }

    /** Drags a pointer of the trim strip by dx pixels, as a finger on the screen does. */
    private static void dragPointer(Activity screen, View pointer, float dx) {
        Rect r = new Rect();
        pointer.getGlobalVisibleRect(r);
        View window = screen.getWindow().getDecorView();
        float x = r.exactCenterX(), y = r.exactCenterY();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle(1000);
    }

    @Test
    public void extractTrimsTheVideosSoundSetsItsVolumeAndSaves() {
        store.add(TestMedia.video("clip.mp4", 10000, 64, 48, true));
        Intent pick = fromHome(main, R.id.flMusicTu);
        assertEquals(MusicVideoSelectActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(1601, pick.getIntExtra("type", 0));
        MusicVideoSelectActivity videos = Robolectric.buildActivity(MusicVideoSelectActivity.class, pick).setup().get();
        RecyclerView grid = videos.findViewById(R.id.rvAllVideo);
        Wait.until(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        Intent recognize = shadowOf(videos).getNextStartedActivity();
        assertEquals(MusicRecognitionActivity.class.getName(), recognize.getComponent().getClassName());
        assertEquals(1601, recognize.getIntExtra("type", 0));
        MusicRecognitionActivity screen = Robolectric.buildActivity(MusicRecognitionActivity.class, recognize).setup().get();
        idle(500);
        assertEquals("clip.mp4", ((TextView) screen.findViewById(R.id.batch_action_title)).getText().toString());
        VideoThumbnailView strip = screen.findViewById(R.id.video_thumb);
        assertArrayEquals(new long[]{0, 10000}, strip.getCutInterval());
        dragPointer(screen, ReflectionHelpers.getField(strip, "leftPointer"), 60);
        dragPointer(screen, ReflectionHelpers.getField(strip, "rightPointer"), -60);
        long[] kept = strip.getCutInterval();
        assertTrue(0 < kept[0] && kept[0] < kept[1] && kept[1] < 10000);
        SeekBar volume = screen.findViewById(R.id.sb_ys_volem);
        assertEquals(100, volume.getProgress());
        drag(volume, 50);
        assertEquals("50%", ((TextView) screen.findViewById(R.id.tv_sp_ys)).getText().toString());
        screen.findViewById(R.id.batch_action_right).performClick();
        saveAs("voice");
        idle(1000);
        File out = new File(FileNameUtils.MUSIC_DIR, "voice.m4a");
        String written = FileUtils.readString(out);
        assertTrue(written, written.contains("audio only") && written.contains("range=" + kept[0] * 1000 + "-" + kept[1] * 1000));
        assertTrue(written, written.contains("video track 0 volume=0.5/0.5") && written.contains("clip.mp4"));
        EditBean row = DbHelper.getMusicDbHelper().queryAll().get(0);
        assertEquals(3, row.type);
        assertEquals(out.getPath(), row.path);
        assertEquals((kept[1] - kept[0]) * 1000, row.duration);
        assertEquals("1", homeText(R.id.tvMusicCount));
        Intent over = shadowOf(screen).getNextStartedActivity();
        assertEquals(MusicEditorOverActivity.class.getName(), over.getComponent().getClassName());
        assertEquals(out.getPath(), over.getStringExtra("path"));
    }

    @Test
    public void beatPickOpensTheCutScreenWithoutSaving() {
        store.add(TestMedia.audio("drum.m4a", 3000, "Drum", null));
        Intent intent = fromHome(main, R.id.rlMusicCd);
        MusicStuckSelectActivity beats = Robolectric.buildActivity(MusicStuckSelectActivity.class, intent).setup().get();
        Wait.until(() -> row(beats, R.id.rvMusicSelect, "Drum") != null);
        row(beats, R.id.rvMusicSelect, "Drum").findViewById(R.id.tvSelect).performClick();
        Intent cutIntent = shadowOf(beats).getNextStartedActivity();
        assertEquals(MusicEditorCutActivity.class.getName(), cutIntent.getComponent().getClassName());
        assertEquals(1, cutIntent.getIntExtra("fromType", 0));
        MusicEditorCutActivity cut = Robolectric.buildActivity(MusicEditorCutActivity.class, cutIntent).setup().get();
        assertEquals("下一步", text(cut, R.id.batch_action_right));
        assertEquals("Drum", text(cut, R.id.tv_music_name));
        cut.findViewById(R.id.batch_action_right).performClick();
        idle(100);
        assertFalse(cut.findViewById(R.id.tv_start).isSelected());
        assertFalse(ShadowDialog.getLatestDialog() instanceof RenameDialog);
    }

    @Test
    public void resultPagePlaysSeeksSharesSetsTheRingtoneAndGoesHome() {
        TestMedia song = TestMedia.audio("done.m4a", 4000);
        long id = store.add(song);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.path), new ShadowMediaPlayer.MediaInfo(4000, 0));
        EditBean saved = new EditBean();
        saved.type = 5;
        saved.title = "done";
        saved.path = song.path;
        DbHelper.getMusicDbHelper().insert(saved);
        RxBusHelper.post(5);
        main.get().findViewById(R.id.rlMusic).performClick();
        RecyclerView list = main.get().findViewById(R.id.rlWorkDraft);
        ShadowLooper.idleMainLooper();
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        MusicEditorOverActivity page = Robolectric.buildActivity(MusicEditorOverActivity.class, intent).setup().get();
        View play = page.findViewById(R.id.iv_play);
        play.performClick();
        idle(1000);
        assertTrue(play.isSelected());
        SeekBar bar = page.findViewById(R.id.sb_music_time);
        assertTrue(bar.getProgress() > 150 && bar.getProgress() <= 250);
        drag(bar, 500);
        assertEquals("00:02", ((TextView) page.findViewById(R.id.tv_cur_time)).getText().toString());
        idle(1000);
        assertTrue(bar.getProgress() > 650);
        play.performClick();
        assertFalse(play.isSelected());
        page.findViewById(R.id.tbv_share).performClick();
        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(song.file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        page.findViewById(R.id.tv_set_ls).performClick();
        ShadowLooper.idleMainLooper();
        String ringtone = Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE);
        assertEquals(String.valueOf(id), Uri.parse(ringtone).getLastPathSegment());
        page.findViewById(R.id.batch_action_right).performClick();
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("editSave", home.getStringExtra("from"));
        assertTrue(page.isFinishing());
    }
}
