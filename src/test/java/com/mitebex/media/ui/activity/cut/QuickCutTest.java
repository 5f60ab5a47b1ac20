/*
 * Drives one quick-cut session end to end under Robolectric. It opens the cut editor and plays the
 * engine to two playhead positions to set the in and out marks. It then exports at 720, checks the
 * saved work row, the rendered file's range line and the success screen, and finally backs out and
 * checks that no draft is left. `playTo` and the test share the engine's timeline position, so the
 * marks are whatever playhead the helper leaves.
 */
package com.mitebex.media.ui.activity.cut;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.mitebex.media.R;
import com.mitebex.media.bean.EditBean;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.helper.MainVideoTimelineHelper;
import com.mitebex.media.testing.EditorStart;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.ui.fragment.cut.VideoNewCutFragment;
import com.mitebex.media.utils.FileNameUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Quick cut from the home screen: one video, trimmed with the cut panel, saved as the chosen
 * range only, and never a draft.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickCutTest {

    @Test
    public void trimmedRangeIsExportedAndNoDraftIsKept() {
        // Reset shared test state first so the edit and draft tables and folders start empty; the
        // later size and emptiness asserts depend on it.
        TestState.reset();
        EditorStart q = EditorStart.openQuickCut();
        assertEquals(VideoCutEditActivity.class.getName(), q.intent.getComponent().getClassName());
        assertEquals(1600, q.intent.getIntExtra("visitMethod", 0));
        VideoCutEditActivity cut = (VideoCutEditActivity) q.controller.get();
        View panel = q.fragment(VideoNewCutFragment.class).getView();
        assertEquals(View.GONE, panel.findViewById(R.id.ivFilterTableOk).getVisibility());
        NvsTimeline timeline = MainVideoTimelineHelper.getTimeline();
        // The timeline is 3,000,000 µs long, so the marks at 1 s and 2.4 s both fall inside it.
        assertEquals(3000000, timeline.getDuration());

        // The left mark is set at playhead 1,000,000 and the right at 2,400,000, so `out - in` is
        // 1,400,000.
        long in = playTo(cut, timeline, 1000000);
        panel.findViewById(R.id.tv_setleft).performClick();
        long out = playTo(cut, timeline, 2400000);
        panel.findViewById(R.id.tv_setright).performClick();

        // Save opens the resolution dialog; `tv720` picks 720, which opens a rename dialog whose
        // right button confirms.
        cut.findViewById(R.id.batch_action_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv720).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        rename.findViewById(R.id.dlg_right_btn).performClick();
        List<EditBean> works;
        // Export finishes asynchronously, so this loop advances fake main-looper time in 40 ms
        // steps, at most 50 times (2 s), until a work row appears.
        for (int i = 0; i < 50 && (works = DbHelper.getEditDbHelper().queryAll()).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
        // The query is repeated because the loop's assignment sits behind `i < 50`, so Java cannot
        // treat `works` as assigned after the loop.
        works = DbHelper.getEditDbHelper().queryAll();
        assertEquals(1, works.size());
        assertEquals(out - in, works.get(0).duration);
        assertTrue(works.get(0).path.startsWith(FileNameUtils.VIDEO_DIR));
        // The rendered file reads as text here; a line such as "range=1000000-2400000" shows that
        // only the marked range was exported.
        assertTrue(FileUtils.readString(new File(works.get(0).path)).contains("range=" + in + "-" + out + "\n"));
        assertEquals(VideoSaveSuccessShowActivity.class.getName(),
                shadowOf(cut).getNextStartedActivity().getComponent().getClassName());

        // Backing out after an export must finish the activity and leave both the draft table and
        // the draft folder empty.
        cut.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(cut.isFinishing());
        assertTrue(DbHelper.getDraftDbHelper().queryAll().isEmpty());
        assertEquals(0, new File(FileNameUtils.DRAFT_DIR).list().length);
    }

    /** Plays from the playhead with the play button and pauses at `at`; returns the playhead. */
    private static long playTo(VideoCutEditActivity cut, NvsTimeline timeline, long at) {
        // Toggles play, advances fake time in 40 ms steps until the engine position reaches `at`,
        // then toggles pause and requires the playhead to sit exactly at `at`.
        NvsStreamingContext engine = NvsStreamingContext.getInstance();
        cut.findViewById(R.id.ivControll).performClick();
        while (engine.getTimelineCurrentPosition(timeline) < at) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
        cut.findViewById(R.id.ivControll).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(at, engine.getTimelineCurrentPosition(timeline));
        return at;
    }
}
