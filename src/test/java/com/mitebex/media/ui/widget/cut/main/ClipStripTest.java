/*
 * Drives the editor through its tool bar and clip strip and, after each action, checks three views
 * of the same edit: the TimelineData clip list, the clips on the track that track() returns, and
 * the draft that draft() tests with a predicate. setUp calls TestState.reset, opens the editor
 * with two clips and keeps TimelineData's clip list. The assertions read that list after each
 * action, so they see the editor's changes only while it edits that list in place. Times are in
 * microseconds: clip1 covers 0 to 3000000 on the track and clip2 covers 3000000 to 7000000.
 */
package com.mitebex.media.ui.widget.cut.main;

import android.provider.MediaStore;

import com.mitebex.media.R;
import com.mitebex.media.testing.EditorStart;
import com.mitebex.media.testing.TestMedia;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.utils.FileNameUtils;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.syrifen.liblibrary.utils.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static com.mitebex.media.testing.EditorStart.*;
import static com.mitebex.media.testing.Ui.*;
import static org.junit.Assert.*;

/**
 * What MainVideoShowView does for the tool bar's cut row (split 102, delete 105, duplicate 106,
 * freeze 109), main tab 8 (save the frame) and the strip's "+" (insert), in the editor opened from
 * the home screen with clip1 (3 s) and clip2 (4 s).
 */
@RunWith(RobolectricTestRunner.class)
public class ClipStripTest {

    private EditorStart e;
    private List<ClipInfo> clips;

    @Before
    public void setUp() {
        TestState.reset();
        e = EditorStart.open(2);
        clips = TimelineData.instance().getClipInfoData();
    }

    @Test
    public void splitAtThePlayheadRefusesAPartUnderOneSecond() {
        e.tab(1);
        // Both seeks fall inside clip2, which runs from 3 s to 7 s. At 3.5 s the first part would
        // be 0.5 s long, and at 6.5 s the second part would be 0.5 s long. Each is under one
        // second, so each tap of 102 must give the break_not_support toast.
        for (long at : new long[]{3500000, 6500000}) {
            // Cleared each round so that the second round can't pass on the toast left by the
            // first.
            ShadowToast.reset();
            e.seek(at);
            e.tab(102);
            assertEquals(ResourceUtils.getString(R.string.break_not_support), ShadowToast.getTextOfLatestToast());
        }
        // Refused splits must change neither the list nor the track.
        assertEquals(2, clips.size());
        assertEquals(2, track().getClipCount());
        // 4.5 s is 1.5 s into clip2, so both parts (1.5 s and 2.5 s) reach one second. The first
        // part's trim out and the new part's trim in both become 1500000. The new track clip at
        // index 2 still ends at 7000000, the unchanged total.
        e.seek(4500000);
        e.tab(102);
        assertEquals(1500000, clips.get(1).getTrimOut());
        assertEquals(1500000, clips.get(2).getTrimIn());
        assertEquals(1500000, track().getClipByIndex(2).getTrimIn());
        assertEquals(7000000, track().getClipByIndex(2).getOutPoint());
        draft(d -> d.getClipInfos().size() == 3);
    }

    @Test
    public void deleteAfterAskingAndTheLastClipStays() {
        e.tab(1);
        e.tab(105);
        // A declined confirmation deletes nothing.
        answer(false);
        assertEquals(2, clips.size());
        // Once confirmed, the first clip is removed, so the only entry left holds the second
        // picked file's path.
        e.tab(105);
        answer(true);
        assertEquals(e.clips.get(1).path, clips.get(0).getFilePath());
        assertEquals(1, track().getClipCount());
        draft(d -> d.getClipInfos().size() == 1);
        // Cleared so the earlier confirmation dialog can't affect the assertNull below. With one
        // clip left, 105 must give the one_video_hint toast, open no dialog and keep the track's
        // single clip.
        ShadowDialog.reset();
        e.tab(105);
        assertEquals(ResourceUtils.getString(R.string.one_video_hint), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, track().getClipCount());
    }

    @Test
    public void duplicateGoesBeforeTheClip() {
        e.tab(1);
        // 4 s lies inside clip2. The copy has clip2's path but is a separate ClipInfo. The track
        // grows by clip2's 4 s, so the clip at index 2 ends at 3 + 4 + 4 = 11 s.
        e.seek(4000000);
        e.tab(106);
        assertEquals(clips.get(1).getFilePath(), clips.get(2).getFilePath());
        assertNotSame(clips.get(1), clips.get(2));
        assertEquals(11000000, track().getClipByIndex(2).getOutPoint());
        draft(d -> d.getClipInfos().size() == 3);
    }

    @Test
    public void freezeFramePutsAThreeSecondStillBetweenTheParts() {
        e.tab(1);
        // 1 s into clip2.
        e.seek(4000000);
        e.tab(109);
        // The list doesn't reach its final size within the tap, so the test polls. The expected
        // order is: clip1, clip2 up to 1 s, the still, and the rest of clip2.
        Wait.until(() -> clips.size() == 4);
        ClipInfo still = clips.get(2);
        assertTrue(still.isPhoto() && still.getFilePath().startsWith(FileNameUtils.IMAGE_DIR) && still.getFilePath().endsWith(".png"));
        assertTrue(new File(still.getFilePath()).length() > 0);
        // clip2 is cut at 1 s: the part before it ends at trim 1000000 and the part after it
        // starts there.
        assertEquals(1000000, clips.get(1).getTrimOut());
        assertEquals(1000000, clips.get(3).getTrimIn());
        // On the track, 3 s of clip1, then 1 s of clip2, then the 3 s still end at 7 s; the
        // remaining 3 s of clip2 end at 10 s.
        assertEquals(7000000, track().getClipByIndex(2).getOutPoint());
        assertEquals(10000000, track().getClipByIndex(3).getOutPoint());
        draft(d -> d.getClipInfos().size() == 4 && d.getClipInfos().get(2).isPhoto());
    }

    @Test
    public void saveFrameAsAPicture() {
        e.tab(8);
        // Tab 8 asks first. After a yes, the test polls for the success toast instead of asserting
        // at once.
        answer(true);
        Wait.until(() -> "图片保存成功，已为您添加到相册!".equals(ShadowToast.getTextOfLatestToast()));
        // Only .bmp files count, so exactly one saved frame must be there, and it must also appear
        // as the one image row in the media store.
        File[] saved = new File(FileNameUtils.IMAGE_DIR).listFiles((dir, name) -> name.endsWith(".bmp"));
        assertTrue(saved.length == 1 && saved[0].length() > 0);
        assertEquals(1, e.editor().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void plusAtAClipEdgeInsertsThePickedClip() {
        // 3 s is the edge between clip1 and clip2.
        e.seek(3000000);
        // findViewWithTag compares with equals, so the int 1, boxed to an Integer, matches a view
        // tagged with Integer 1.
        tap(e.strip().findViewWithTag(1));
        // The picked 2 s clip is inserted at index 1, between the two clips, so clip2 on the track
        // now ends at 3 + 2 + 4 = 9 s.
        TestMedia added = e.pick(TestMedia.video("clip9.mp4", 2000, 640, 360, true));
        assertEquals(added.path, clips.get(1).getFilePath());
        assertEquals(added.path, track().getClipByIndex(1).getFilePath());
        assertEquals(9000000, track().getClipByIndex(2).getOutPoint());
        // The draft is checked only after the back button of the batch screen has been tapped.
        tap(e.editor().findViewById(R.id.batch_action_back));
        draft(d -> d.getClipInfos().size() == 3 && added.path.equals(d.getClipInfos().get(1).getFilePath()));
    }
}
