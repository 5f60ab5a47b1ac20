/*
 * Robolectric tests of how clips sit in the frame, each starting from a reset state and the
 * two-clip editor (3 s + 4 s). A test acts through EditorStart's tab, panel and gesture helpers,
 * then checks three places: the ClipInfo list from TimelineData, the engine clip or effect on
 * track(), and the saved draft through draft(predicate). The clips list is fetched once in setUp
 * and read after every action, so the tests rely on edits updating the objects in that list.
 * Panels are confirmed with ivFilterTableOk; a back press instead must put the last confirmed
 * state back.
 */
package com.mitebex.media.ui.fragment.cut;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoResolution;
import com.mitebex.media.R;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.helper.MainVideoTimelineHelper;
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

import java.io.File;
import java.util.List;

import static com.mitebex.media.testing.EditorStart.*;
import static com.mitebex.media.testing.Ui.*;
import static org.junit.Assert.*;

/**
 * How clips sit in the frame, in the editor opened from the home screen with clip1 (3 s) and
 * clip2 (4 s): move and scale in the player (cut row open), flip and rotate (107), transitions
 * (the button between clips), the canvas ratio (main tab 5) and the cover (the tile before the
 * first clip).
 */
@RunWith(RobolectricTestRunner.class)
public class ClipFrameTest {

    private EditorStart e;
    /**
     * ClipInfo records in timeline order; index 0 is the 3-s clip and index 1 the 4-s clip.
     */
    private List<ClipInfo> clips;

    @Before
    public void setUp() {
        TestState.reset();
        e = EditorStart.open(2);
        clips = TimelineData.instance().getClipInfoData();
    }

    /** A parameter of the clip's transform effect in the engine (1 without one). */
    private static double fx(int clip, String param) {
        NvsVideoFx fx = EditorStart.fx(track().getClipByIndex(clip), "Transform 2D");
        return fx == null ? 1 : fx.getFloatVal(param);
    }

    @Test
    public void dragAndPinchInThePlayerMoveAndScaleTheClip() {
        // Tab 1 opens the cut row, which puts move and scale gestures on the player window.
        e.tab(1);
        View player = e.fragment(VideoPlayerFragment.class).getView();
        View window = player.findViewById(R.id.lvWindow);
        // A one-finger drag of 32 px to the right.
        touch(window, MotionEvent.ACTION_DOWN, 100, 100);
        touch(window, MotionEvent.ACTION_MOVE, 132, 100);
        touch(window, MotionEvent.ACTION_UP, 132, 100);
        // The 32 px are converted from player pixels to engine pixels through the ratio of the
        // timeline's image width to the player box width.
        double x = 32.0 / player.findViewById(R.id.player_layout).getLayoutParams().width
                * MainVideoTimelineHelper.getTimeline().getVideoRes().imageWidth;
        assertEquals(x, clips.get(0).getTransx(), 0.01);
        assertEquals(x, fx(0, "Trans X"), 0.01);
        touch(window, MotionEvent.ACTION_DOWN, 60, 100);
        // The second finger goes down at 260 while the first is at 60, so they start 200 px apart;
        // the pointer index shift marks the new pointer as index 1.
        touch(window, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 100, 260, 100);
        // Each of the ten moves spreads both fingers by 5 px, so the gap grows from 200 to 300 px,
        // a ratio of 1.5, which is the upper bound checked below.
        for (int i = 1; i <= 10; i++) touch(window, MotionEvent.ACTION_MOVE, 60 - 5 * i, 100, 260 + 5 * i, 100);
        double scale = clips.get(0).getScaleX();
        assertTrue(scale > 1.2 && scale <= 1.5);
        // Scaling is uniform, so Y must equal X exactly.
        assertEquals(scale, clips.get(0).getScaleY(), 0);
        assertEquals(scale, fx(0, "Scale X"), 0.001);
        // Leaving the cut row saves the draft, which must then hold the same scale and
        // translation.
        tap(e.editor().findViewById(R.id.batch_action_back));
        draft(d -> d.getClipInfos().get(0).getScaleX() == scale && d.getClipInfos().get(0).getTransx() == clips.get(0).getTransx());
    }

    @Test
    public void flipRotateResetAndBackUndoes() {
        // 4 s is past the 3-s first clip, so the tools below act on clip index 1.
        e.seek(4000000);
        e.tab(1);
        e.tab(107);
        // Tapping rows 0 to 2 together must give both mirror flips and one rotation step, as
        // checked below.
        for (int item = 0; item < 3; item++) row(e.panel(VideoNewTurnFragment.class).findViewById(R.id.rvTurn), item);
        assertEquals(-1, fx(1, "Scale X"), 0);
        assertEquals(-1, fx(1, "Scale Y"), 0);
        assertEquals(1, track().getClipByIndex(1).getExtraVideoRotation());
        tap(e.panel(VideoNewTurnFragment.class), R.id.ivFilterTableOk);
        // Once confirmed, the draft keeps the rotation and the flip.
        draft(d -> d.getClipInfos().get(1).getRotateAngle() == 1 && d.getClipInfos().get(1).getScaleX() == -1);
        e.tab(107);
        // Row 3 resets the flips and the rotation.
        row(e.panel(VideoNewTurnFragment.class).findViewById(R.id.rvTurn), 3);
        assertEquals(1, fx(1, "Scale X"), 0);
        assertEquals(1, fx(1, "Scale Y"), 0);
        assertEquals(0, track().getClipByIndex(1).getExtraVideoRotation());
        // The reset was not confirmed, so backing out must bring back rotation 1 and the flip.
        e.editor().onBackPressed();
        idle();
        assertEquals(1, clips.get(1).getRotateAngle());
        assertEquals(-1, fx(1, "Scale X"), 0);
        assertEquals(1, track().getClipByIndex(1).getExtraVideoRotation());
    }

    @Test
    public void transitionAfterAClipPackageBuiltinDurationAndNone() {
        // The view tagged with the first clip's record is the button after that clip, which opens
        // the transition panel for the 0-to-1 transition.
        tap(e.strip().findViewWithTag(clips.get(0)));
        View panel = e.panel(VideoNewTransitionFragment.class);
        // Row 1 of the first tab is a package transition, so the engine reports its package id.
        row(panel.findViewById(R.id.rvTrans), 1);
        assertEquals("FCC6384D-1459-4C44-B05F-496AFC472A83", track().getTransitionBySourceClipIndex(0).getVideoTransitionPackageId());
        // The third tab of the tab strip holds builtin transitions, whose row 6 is checked by
        // name.
        tap(((ViewGroup) ((ViewGroup) panel.findViewById(R.id.tabTrans)).getChildAt(0)).getChildAt(2));
        row(panel.findViewById(R.id.rvTrans), 6);
        assertEquals("Page Curl", track().getTransitionBySourceClipIndex(0).getBuiltinVideoTransitionName());
        slide(panel.findViewById(R.id.sb_video_trans), 1);
        // Sliding to the end gives 1.5 s, seen as 1500000 µs in the record and as a duration scale
        // factor of 1.5 in the engine.
        assertEquals(1500000, clips.get(0).getTransitionInfo().getTransTime());
        assertEquals(1.5f, track().getTransitionBySourceClipIndex(0).getVideoTransitionDurationScaleFactor(), 0);
        tap(panel, R.id.ivFilterTableOk);
        // For a builtin transition, the draft stores the builtin name as the transition id.
        draft(d -> "Page Curl".equals(d.getClipInfos().get(0).getTransitionInfo().getTransitionId()));
        tap(e.strip().findViewWithTag(clips.get(0)));
        // Row 0 takes the transition off: the id becomes empty and the engine has no transition
        // after clip 0.
        row(e.panel(VideoNewTransitionFragment.class).findViewById(R.id.rvTrans), 0);
        assertTrue(TextUtils.isEmpty(clips.get(0).getTransitionInfo().getTransitionId()));
        assertNull(track().getTransitionBySourceClipIndex(0));
    }

    /** The engine's frame has this aspect, and the player box is square or not as it is. */
    private static void assertFrame(View player, int w, int h) {
        NvsVideoResolution res = MainVideoTimelineHelper.getTimeline().getVideoRes();
        assertEquals((long) w * res.imageHeight, (long) h * res.imageWidth);
        assertEquals(w == h, player.getLayoutParams().width == player.getLayoutParams().height);
    }

    @Test
    public void ratioButtonsSetTheirCodeAndFrameAndBackRestores() {
        e.tab(5);
        View panel = e.panel(VideoNewVideoScaleFragment.class);
        View player = e.fragment(VideoPlayerFragment.class).getView().findViewById(R.id.player_layout);
        // Each row holds the button, the ratio code stored in TimelineData, and the aspect
        // expected afterwards; the default button expects the 640:360 shape.
        int[][] buttons = {{R.id.tv_4_3, 16, 4, 3}, {R.id.tv_3_4, 8, 3, 4}, {R.id.tv_9_16, 4, 9, 16}, {R.id.tv_16_9, 1, 16, 9},
                {R.id.tv_2_3, 32, 2, 3}, {R.id.tv_defult, 100, 640, 360}, {R.id.tv_1_1, 2, 1, 1}};
        for (int[] b : buttons) {
            tap(panel, b[0]);
            assertTrue(panel.findViewById(b[0]).isSelected());
            assertEquals(b[1], TimelineData.instance().getMakeRatio());
            assertFrame(player, b[2], b[3]);
        }
        // The last button tapped was 1:1 with code 2, so that is what the draft must keep.
        tap(panel, R.id.ivFilterTableOk);
        draft(d -> d.getMakeRatio() == 2);
        e.tab(5);
        tap(e.panel(VideoNewVideoScaleFragment.class), R.id.tv_9_16);
        // 9:16 was tapped but not confirmed, so back must restore code 2 and the square frame.
        e.editor().onBackPressed();
        idle();
        assertEquals(2, TimelineData.instance().getMakeRatio());
        assertFrame(player, 1, 1);
    }

    private void tapCoverTile() {
        View thumbs = e.strip().getTimelineEditor().getMultiThumbnailSequenceView();
        // Touches 30 dp left of the screen's centre, the point these tests use for the cover tile
        // before the first clip.
        float x = ResourceUtils.getScreenWidth() / 2f - ResourceUtils.dp2px(30);
        touch(thumbs, MotionEvent.ACTION_DOWN, x, 10);
        touch(thumbs, MotionEvent.ACTION_UP, x, 10);
        // The looper is idled so that the panel opened by the tap is showing before the next step.
        idle();
    }

    @Test
    public void coverFromTheFrameDeletedAfterAskingThenFromAPhoto() {
        tapCoverTile();
        tap(e.panel(VideoNewCoverFragment.class), R.id.saveCover);
        // Saving the cover finishes asynchronously, so the test waits for the cover record.
        Wait.until(() -> TimelineData.instance().getCoverInfo() != null);
        String path = TimelineData.instance().getCoverInfo().getFilePath();
        // The frame is written as a non-empty file under the temp directory.
        assertTrue(path.startsWith(FileNameUtils.tempDir) && new File(path).length() > 0);
        assertEquals(View.VISIBLE, e.strip().findViewById(R.id.ivCover).getVisibility());
        // The draft database row takes the cover path later, so this also waits.
        Wait.until(() -> path.equals(DbHelper.getDraftDbHelper().queryAll().get(0).pathCover));
        tapCoverTile();
        tap(e.panel(VideoNewCoverFragment.class), R.id.iv_reset);
        // Reset asks first; only a yes clears the cover record, hides the strip's cover image and
        // saves a draft with no cover.
        answer(true);
        assertNull(TimelineData.instance().getCoverInfo());
        assertEquals(View.GONE, e.strip().findViewById(R.id.ivCover).getVisibility());
        draft(d -> d.getCoverInfo() == null);
        tapCoverTile();
        tap(e.panel(VideoNewCoverFragment.class), R.id.tvToPhoto);
        // A picked 64 by 48 photo becomes the cover by its own path, in the record and in the
        // draft.
        TestMedia photo = e.pick(TestMedia.photo("cover.jpg", 64, 48));
        assertEquals(photo.path, TimelineData.instance().getCoverInfo().getFilePath());
        draft(d -> d.getCoverInfo() != null && photo.path.equals(d.getCoverInfo().getFilePath()));
    }
}
