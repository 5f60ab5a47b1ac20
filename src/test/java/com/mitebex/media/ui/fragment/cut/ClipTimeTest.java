/*
 * Robolectric tests of the cut row's time tools on the two-clip editor (3 s + 4 s). Each test
 * seeks the playhead into a clip, opens a tool panel through EditorStart, acts with scrolls, taps
 * and slider moves, and checks the ClipInfo list, the engine clip on track() and the draft. Trim
 * values are in source time, while engine in and out points are timeline time after speed, so a
 * test often checks both to pin down the conversion. A back press instead of confirming must
 * restore the previous values.
 */
package com.mitebex.media.ui.fragment.cut;

import android.view.View;
import android.view.ViewGroup;

import com.mitebex.media.R;
import com.mitebex.media.testing.EditorStart;
import com.mitebex.media.testing.TestMedia;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;
import com.mitebex.media.ui.widget.cut.cu.CutFineView;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.syrifen.liblibrary.utils.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.mitebex.media.testing.EditorStart.*;
import static com.mitebex.media.testing.Ui.*;
import static org.junit.Assert.*;

/**
 * The cut row's time tools (cut 101, speed 103, volume 104) in the editor opened from the home
 * screen with clip1 (3 s) and clip2 (4 s).
 */
@RunWith(RobolectricTestRunner.class)
public class ClipTimeTest {

    private EditorStart e;
    private List<ClipInfo> clips;

    @Before
    public void setUp() {
        TestState.reset();
        e = EditorStart.open(2);
        clips = TimelineData.instance().getClipInfoData();
    }

    /** Scrolls the cut panel's strip (64 px a second) to this time of the clip and taps the button. */
    private static CutFineView cutAt(View panel, long us, int button) {
        CutFineView cut = panel.findViewById(R.id.cut_fine);
        scroll(((ViewGroup) cut).getChildAt(0), (int) (us / 15625));
        tap(panel, button);
        return cut;
    }

    private View open(long at, int sub, Class<? extends BaseVideoFragment> panel) {
        // The seek comes first so the tool opens on the clip under the playhead.
        e.seek(at);
        return e.tool(1, sub, panel);
    }

    @Test
    public void cutPanelKeepsThePartBetweenItsPoints() {
        // 4 s lies inside the second clip, so the cut applies to index 1.
        View panel = open(4000000, 101, VideoNewCutFragment.class);
        cutAt(panel, 1000000, R.id.tv_setleft);
        cutAt(panel, 3000000, R.id.tv_setright);
        tap(panel, R.id.ivFilterTableOk);
        assertEquals(1000000, clips.get(1).getTrimIn());
        assertEquals(3000000, clips.get(1).getTrimOut());
        assertEquals(1000000, track().getClipByIndex(1).getTrimIn());
        // The trimmed clip starts on the timeline at 3 s, after the first clip, and keeps 2 s of
        // source, so it ends at 5 s.
        assertEquals(5000000, track().getClipByIndex(1).getOutPoint());
        draft(d -> d.getClipInfos().get(1).getTrimOut() == 3000000);
    }

    @Test
    public void cutPointsKeepFortyMillisecondsAndTheirOrder() {
        View panel = open(0, 101, VideoNewCutFragment.class);
        // A left point at 191 px, just short of the 3-s end, is pulled back to leave 40 ms: in
        // 2960000, out 3000000.
        CutFineView cut = cutAt(panel, 2984375, R.id.tv_setleft);
        assertArrayEquals(new long[]{2960000, 3000000}, cut.getInpointOutpoint());
        cutAt(panel, 0, R.id.tv_setleft);
        // With the left point at 0, a right point 1 px (15625 µs) in is pushed out to the 40-ms
        // minimum.
        cutAt(panel, 15625, R.id.tv_setright);
        assertArrayEquals(new long[]{0, 40000}, cut.getInpointOutpoint());
        // A left point past the out point is refused with a toast, and both points stay as they
        // were.
        cutAt(panel, 1000000, R.id.tv_setleft);
        assertEquals(ResourceUtils.getString(R.string.clip_cut_end_msg), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new long[]{0, 40000}, cut.getInpointOutpoint());
    }

    @Test
    public void photoDurationFollowsItsBar() {
        e.seek(3000000);
        // The strip view tagged 1 opens the picker, and the picked photo takes the place of clip
        // index 1, as the file path check below shows.
        tap(e.strip().findViewWithTag(1));
        TestMedia photo = e.pick(TestMedia.photo("pic.png", 64, 48));
        View panel = open(3500000, 101, VideoNewPhotoTimeChangeFragment.class);
        // Dragged to the start: the photo keeps one second.
        assertEquals(1, slide(panel.findViewById(R.id.sb_photo_time), -1f));
        assertEquals(1000000, clips.get(1).getTrimOut());
        slide(panel.findViewById(R.id.sb_photo_time), 0.1f);
        assertEquals(5000000, clips.get(1).getTrimOut());
        assertEquals(photo.path, track().getClipByIndex(1).getFilePath());
        // 3 s for the first clip plus the photo's 5 s puts its end at 8 s.
        assertEquals(8000000, track().getClipByIndex(1).getOutPoint());
        tap(panel, R.id.ivFilterTableOk);
        draft(d -> d.getClipInfos().get(1).getTrimOut() == 5000000);
    }

    @Test
    public void speedPresetAndBackRestores() {
        View panel = open(1000000, 103, VideoNewSpeedFragment.class);
        // Preset fl_5 is double speed, so the 3-s clip now ends at 1.5 s.
        tap(panel, R.id.fl_5);
        assertEquals(2f, clips.get(0).getSpeed(), 0);
        assertEquals(1500000, track().getClipByIndex(0).getOutPoint());
        tap(panel, R.id.ivFilterTableOk);
        draft(d -> d.getClipInfos().get(0).getSpeed() == 2f);
        e.tab(103);
        tap(e.panel(VideoNewSpeedFragment.class), R.id.fl_1);
        // Preset fl_1 makes the 3-s clip span 12 s, a quarter of normal speed.
        assertEquals(12000000, track().getClipByIndex(0).getOutPoint());
        // Not confirmed, so back must bring back double speed and the 1.5-s end.
        e.editor().onBackPressed();
        idle();
        assertEquals(2f, clips.get(0).getSpeed(), 0);
        assertEquals(1500000, track().getClipByIndex(0).getOutPoint());
    }

    @Test
    public void cutAndFreezeOnAFasterClipWorkInSourceTime() {
        tap(open(1000000, 103, VideoNewSpeedFragment.class), R.id.fl_5);
        tap(e.panel(VideoNewSpeedFragment.class), R.id.ivFilterTableOk);
        e.tab(101);
        View panel = e.panel(VideoNewCutFragment.class);
        // On the doubled clip the panel works in timeline time: 0.5 s there is 1 s of source, so
        // the trim runs from 1 s to 3 s and the engine clip ends at (3 - 1) / 2 = 1 s.
        cutAt(panel, 500000, R.id.tv_setleft);
        tap(panel, R.id.ivFilterTableOk);
        assertEquals(1000000, clips.get(0).getTrimIn());
        assertEquals(3000000, clips.get(0).getTrimOut());
        assertEquals(1000000, track().getClipByIndex(0).getOutPoint());
        e.tab(101);
        CutFineView cut = e.panel(VideoNewCutFragment.class).findViewById(R.id.cut_fine);
        // Reopened, the panel shows the source trim divided by the speed: 1 s to 3 s becomes 0.5 s
        // to 1.5 s.
        assertArrayEquals(new long[]{500000, 1500000}, cut.getInpointOutpoint());
        tap(e.panel(VideoNewCutFragment.class), R.id.ivFilterTableOk);
        assertEquals(1000000, clips.get(0).getTrimIn());
        // 0.5 s on the timeline is 1 s into the trimmed part, which is 2 s of source once the 1-s
        // trim in is added.
        e.seek(500000);
        e.tab(109);
        // Tool 109 splits the first clip at the playhead asynchronously, taking the list from 2 to
        // 4 records, and the parts on each side of index 1 meet at 2 s of source.
        Wait.until(() -> clips.size() == 4);
        assertEquals(2000000, clips.get(0).getTrimOut());
        assertEquals(2000000, clips.get(2).getTrimIn());
    }

    @Test
    public void clipVolumeFollowsItsBarAndBackRestores() {
        View panel = open(1000000, 104, VideoNewVideoVolumeFragment.class);
        // Half the bar gives a gain of 0.5 in the record and on the engine clip's left channel.
        slide(panel.findViewById(R.id.sb_video_volem), 0.5f);
        assertEquals(0.5f, clips.get(0).getVolume(), 0);
        assertEquals(0.5f, track().getClipByIndex(0).getVolumeGain().leftVolume, 0);
        tap(panel, R.id.ivFilterTableOk);
        draft(d -> d.getClipInfos().get(0).getVolume() == 0.5f);
        e.tab(104);
        slide(e.panel(VideoNewVideoVolumeFragment.class).findViewById(R.id.sb_video_volem), 0);
        assertEquals(0f, track().getClipByIndex(0).getVolumeGain().leftVolume, 0);
        // The drop to 0 was not confirmed, so back must restore 0.5 in both places.
        e.editor().onBackPressed();
        idle();
        assertEquals(0.5f, clips.get(0).getVolume(), 0);
        assertEquals(0.5f, track().getClipByIndex(0).getVolumeGain().leftVolume, 0);
    }
}
