package com.mitebex.media.ui.widget.cut.main;

import android.provider.MediaStore;

import com.mitebex.media.R;
import com.mitebex.media.testing.TestMedia;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.ui.fragment.cut.ClipEditor;
import com.mitebex.media.utils.FileNameUtils;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.syrifen.liblibrary.utils.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static com.mitebex.media.ui.fragment.cut.ClipEditor.*;
import static org.junit.Assert.*;

/**
 * The clip tools that MainVideoShowView carries out for the tool bar (cut row: split, delete,
 * duplicate, freeze frame; main row: save frame; the strip's "+": insert), in the editor opened
 * from the home screen with clip1 (3 s) and clip2 (4 s).
 */
@RunWith(RobolectricTestRunner.class)
public class ClipStripTest {

    private ClipEditor e;
    private List<ClipInfo> clips;

    @Before
    public void setUp() {
        TestState.reset();
        e = new ClipEditor(2);
        clips = TimelineData.instance().getClipInfoData();
    }

    @Test
    public void splitAtThePlayheadMakesTwoClips() {
        e.tab(1);
        e.seek(4500000);
        e.tab(102);
        assertEquals(3, clips.size());
        assertEquals(1500000, clips.get(1).getTrimOut());
        assertEquals(1500000, clips.get(2).getTrimIn());
        assertEquals(3, track().getClipCount());
        assertEquals(7000000, track().getClipByIndex(2).getOutPoint());
        assertEquals(1500000, draft(d -> d.getClipInfos().size() == 3).getClipInfos().get(2).getTrimIn());
    }

    @Test
    public void splitRefusesAPartUnderOneSecond() {
        e.tab(1);
        for (long at : new long[]{3500000, 6500000}) {
            e.seek(at);
            e.tab(102);
            assertEquals(ResourceUtils.getString(R.string.break_not_support), ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        assertEquals(2, clips.size());
        assertEquals(2, track().getClipCount());
    }

    @Test
    public void deleteAsksFirst() {
        e.tab(1);
        e.seek(1000000);
        e.tab(105);
        answer(false);
        assertEquals(2, clips.size());
        e.tab(105);
        answer(true);
        assertEquals(1, clips.size());
        assertEquals(e.start.clips.get(1).path, clips.get(0).getFilePath());
        assertEquals(4000000, track().getClipByIndex(0).getOutPoint());
        assertEquals(1, draft(d -> d.getClipInfos().size() == 1).getClipInfos().size());
    }

    @Test
    public void theLastClipCannotBeDeleted() {
        e.tab(1);
        e.tab(105);
        answer(true);
        ShadowDialog.reset();
        e.tab(105);
        assertEquals(ResourceUtils.getString(R.string.one_video_hint), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, clips.size());
    }

    @Test
    public void duplicatePutsACopyBeforeTheClip() {
        e.tab(1);
        e.seek(1000000);
        e.tab(106);
        assertEquals(3, clips.size());
        assertEquals(clips.get(0).getFilePath(), clips.get(1).getFilePath());
        assertNotSame(clips.get(0), clips.get(1));
        assertEquals(10000000, track().getClipByIndex(2).getOutPoint());
        draft(d -> d.getClipInfos().size() == 3);
    }

    @Test
    public void freezeFramePutsAThreeSecondPictureBetweenTheTwoParts() {
        e.tab(1);
        e.seek(4000000);
        e.tab(109);
        Wait.until(() -> clips.size() == 4);
        assertEquals(1000000, clips.get(1).getTrimOut());
        ClipInfo still = clips.get(2);
        assertTrue(still.isPhoto());
        assertEquals(3000000, still.getTrimOut());
        assertTrue(still.getFilePath().startsWith(FileNameUtils.IMAGE_DIR) && still.getFilePath().endsWith(".png"));
        assertTrue(new File(still.getFilePath()).length() > 0);
        assertEquals(1000000, clips.get(3).getTrimIn());
        assertEquals(4, track().getClipCount());
        assertEquals(7000000, track().getClipByIndex(2).getOutPoint());
        assertEquals(10000000, track().getClipByIndex(3).getOutPoint());
        draft(d -> d.getClipInfos().size() == 4 && d.getClipInfos().get(2).isPhoto());
    }

    @Test
    public void saveFrameWritesAPictureToTheGallery() {
        e.seek(1000000);
        e.tab(8);
        answer(true);
        Wait.until(() -> "图片保存成功，已为您添加到相册!".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = new File(FileNameUtils.IMAGE_DIR).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertEquals(1, RuntimeEnvironment.getApplication().getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void plusAtAClipEdgeInsertsPickedClipsThere() {
        e.seek(3000000);
        tap(e.strip.findViewWithTag(1));
        TestMedia added = e.pick(TestMedia.video("clip9.mp4", 2000, 640, 360, true));
        assertEquals(3, clips.size());
        assertEquals(added.path, clips.get(1).getFilePath());
        assertEquals(added.path, track().getClipByIndex(1).getFilePath());
        assertEquals(9000000, track().getClipByIndex(2).getOutPoint());
        tap(e.editor.findViewById(R.id.batch_action_back));
        assertEquals(added.path, draft(d -> d.getClipInfos().size() == 3).getClipInfos().get(1).getFilePath());
    }
}
