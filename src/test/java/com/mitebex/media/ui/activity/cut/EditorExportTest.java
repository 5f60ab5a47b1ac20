/*
 * Exercises saving from VideoEditActivity opened with two clips. The save button shows
 * SaveFblDialog, a resolution button sets the timeline's height and leads to RenameDialog, and
 * saving shows SaveProgressDialog while export steps run on the main looper. saveAt, nameAndSave
 * and exported chain these stages in that order. The tests then check the file written under
 * FileNameUtils.VIDEO_DIR, the single EditBean row, the home screen's works count and
 * VideoSaveSuccessShowActivity. Another test covers a taken name, a blank name, and a cancelled
 * export followed by saving again.
 */
package com.mitebex.media.ui.activity.cut;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.bean.EditBean;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.testing.EditorStart;
import com.mitebex.media.testing.FakeMediaStore;
import com.mitebex.media.testing.TestMedia;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Ui;
import com.mitebex.media.ui.activity.MainActivity;
import com.mitebex.media.ui.dialog.EnsureDialog;
import com.mitebex.media.ui.dialog.RenameDialog;
import com.mitebex.media.ui.dialog.SaveFblDialog;
import com.mitebex.media.ui.dialog.SaveProgressDialog;
import com.mitebex.media.utils.FileNameUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Exporting from the full editor: resolution, name, progress (and its cancel), the saved work and
 * the result page.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorExportTest {

    /**
     * Re-created in setUp, so each test edits a freshly opened editor.
     */
    private EditorStart e;

    @Before
    public void setUp() {
        TestState.reset();
        // Two picked clips; their 7 s total is the exported range and the duration checked below.
        e = EditorStart.open(2);
    }

    /** The editor's save button, a resolution; returns the rename dialog that follows. */
    private Dialog saveAt(int resolutionButton) {
        e.editor().findViewById(R.id.batch_action_right).performClick();
        // Each click replaces the latest dialog, so every step reads it right after the click that
        // opened it.
        Dialog fbl = ShadowDialog.getLatestDialog();
        assertTrue(fbl instanceof SaveFblDialog);
        fbl.findViewById(resolutionButton).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        assertTrue(rename instanceof RenameDialog && rename.isShowing());
        return rename;
    }

    /** Types the name and taps save. */
    private static void nameAndSave(Dialog rename, String name) {
        ((EditText) rename.findViewById(R.id.etName)).setText(name);
        rename.findViewById(R.id.dlg_right_btn).performClick();
        // Flushes posted work so that the toast or the next dialog exists before the caller looks.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the engine's export steps (main looper, 40 ms each) until the file is written. */
    private static void exported(File out) {
        // The loop is bounded at 50 rounds of 40 ms, about 2 s of looper time, so an export that
        // never finishes fails the assert instead of hanging.
        for (int i = 0; i < 50 && !out.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
        assertTrue(out.exists());
        // One more idle lets the work that follows the write run before the assertions, such as
        // closing the progress dialog and starting the result page.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void exportWritesTheWorkAndOpensTheResultPage() {
        Dialog rename = saveAt(R.id.tv720);
        assertEquals(720, e.editor().getTimeline().getVideoRes().imageHeight);
        String name = ((EditText) rename.findViewById(R.id.etName)).getText().toString();
        // The suggested name is 14 digits; the test keeps it to find the output file.
        assertTrue(name.matches("\\d{14}"));
        rename.findViewById(R.id.dlg_right_btn).performClick();
        assertFalse(rename.isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof SaveProgressDialog);
        // 200 ms is five 40 ms steps. The regex accepts only 10% to 99%, so the readout must show
        // a partial export, neither 0 nor done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(((TextView) progress.findViewById(R.id.tv_process)).getText().toString().matches("[1-9]\\d%"));
        File out = new File(FileNameUtils.VIDEO_DIR, name + ".mp4");
        exported(out);
        // The written file carries the exported range in microseconds, 0 to 7000000, which is the
        // two clips' whole length.
        assertTrue(FileUtils.readString(out).contains("range=0-7000000"));
        assertFalse(progress.isShowing());

        List<EditBean> works = DbHelper.getEditDbHelper().queryAll();
        // Exactly one work row, typed 1, pointing at the output file, with the 7 s duration in
        // microseconds.
        assertEquals(1, works.size());
        assertEquals(1, works.get(0).type);
        assertEquals(out.getPath(), works.get(0).path);
        assertEquals(7000000, works.get(0).duration);
        // Bus code 1: the home screen's works count follows.
        assertEquals("1", ((TextView) e.main.get().findViewById(R.id.tvWorkCount)).getText().toString());

        VideoSaveSuccessShowActivity page = Ui.next(e.editor(), VideoSaveSuccessShowActivity.class);
        // The size text must equal the library's own formatting of the real file length.
        assertEquals(FileUtils.formatFileSize(out.length()),
                ((TextView) page.findViewById(R.id.tvSize)).getText().toString());
        page.findViewById(R.id.tvShare).performClick();
        Intent share = Ui.sent(page);
        assertEquals("video/*", share.getType());
        // The stream extra is a file URI; removing its scheme leaves a plain path to compare with
        // the output.
        assertEquals(out.getPath(), share.getParcelableExtra(Intent.EXTRA_STREAM).toString().replace("file://", ""));
        page.findViewById(R.id.tvToMain).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.batch_action_back).performClick();
        // The back button finishes the result page rather than starting another screen.
        assertTrue(page.isFinishing());
    }

    @Test
    public void anMp3PlacedAsMusicIsExported() {
        // The 4.8 s song is shorter than the 7 s timeline, so its clip ends at 4_800_000 µs
        // instead of being cut at the timeline's end.
        TestMedia song = TestMedia.audio("night.mp3", 4800, "Night Drive", "Quiet Ones").playable();
        FakeMediaStore.install().add(song);
        EditorMusicTest.addMusic(e, "Night Drive");
        assertEquals(4_800_000, EditorMusicTest.audioClip(e.editor().getTimeline()).getOutPoint());
        nameAndSave(saveAt(R.id.tv720), "night");
        File out = new File(FileNameUtils.VIDEO_DIR, "night.mp4");
        exported(out);
        // The exported file names the song's path, so the placed music is part of the render.
        assertTrue(FileUtils.readString(out).contains(song.path));
    }

    @Test
    public void nameChecksAndCancelThenSaveAgain() throws Exception {
        // Creating taken.mp4 beforehand makes that name collide in the rename check.
        assertTrue(new File(FileNameUtils.VIDEO_DIR, "taken.mp4").createNewFile());
        Dialog rename = saveAt(R.id.tv480);
        assertEquals(480, e.editor().getTimeline().getVideoRes().imageHeight);
        nameAndSave(rename, "taken");
        // A taken name and a blank name each give a toast and leave the rename dialog open for
        // another try.
        assertEquals(e.editor().getString(R.string.file_exit_hint), ShadowToast.getTextOfLatestToast());
        nameAndSave(rename, " ");
        assertEquals(e.editor().getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());

        nameAndSave(rename, "trip");
        // The latest dialog is now the progress dialog; its tv_ensure leads to an EnsureDialog
        // carrying the cancel text.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure).performClick();
        ShadowLooper.idleMainLooper();
        Dialog ensure = ShadowDialog.getLatestDialog();
        assertTrue(ensure instanceof EnsureDialog);
        assertEquals(e.editor().getString(R.string.on_video_cancle),
                ((TextView) ensure.findViewById(R.id.tv_content)).getText().toString());
        File out = new File(FileNameUtils.VIDEO_DIR, "trip.mp4");
        // While the cancel waits for confirmation, nothing has been written or recorded.
        assertFalse(out.exists());
        assertTrue(DbHelper.getEditDbHelper().queryAll().isEmpty());

        // Confirming returns to RenameDialog. The same name trip is then accepted, because the
        // cancelled export left no file behind.
        ensure.findViewById(R.id.tv_ensure).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof RenameDialog && again.isShowing());
        nameAndSave(again, "trip");
        exported(out);
        // Only the second, completed export adds a row and opens the result page.
        assertEquals(1, DbHelper.getEditDbHelper().queryAll().size());
        assertEquals(VideoSaveSuccessShowActivity.class.getName(),
                shadowOf(e.editor()).getNextStartedActivity().getComponent().getClassName());
    }
}
