package com.mitebex.media.ui.fragment.cut;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoResolution;
import com.mitebex.media.R;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.helper.MainVideoTimelineHelper;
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

import static com.mitebex.media.ui.fragment.cut.ClipEditor.*;
import static org.junit.Assert.*;

/**
 * The editor's tools for how a clip sits in the frame, opened from the home screen with clip1
 * (3 s) and clip2 (4 s): move and scale in the player, flip and rotate, transitions, the canvas
 * ratio (main tab 5) and the cover (the tile left of the strip).
 */
@RunWith(RobolectricTestRunner.class)
public class ClipFrameTest {

    private ClipEditor e;
    private List<ClipInfo> clips;

    @Before
    public void setUp() {
        TestState.reset();
        e = new ClipEditor(2);
        clips = TimelineData.instance().getClipInfoData();
    }

    private static double fx(int clip, String param) {
        NvsVideoClip c = track().getClipByIndex(clip);
        for (int i = 0; i < c.getFxCount(); i++) {
            NvsVideoFx fx = c.getFxByIndex(i);
            if ("Transform 2D".equals(fx.getBuiltinVideoFxName())) return fx.getFloatVal(param);
        }
        return 1;
    }

    private static void touch(View v, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void inTheCutRowDragAndPinchMoveAndScaleTheClip() {
        e.tab(1);
        View player = e.start.fragment(VideoPlayerFragment.class).getView();
        View window = player.findViewById(R.id.lvWindow);
        touch(window, MotionEvent.ACTION_DOWN, 100, 100);
        touch(window, MotionEvent.ACTION_MOVE, 132, 100);
        touch(window, MotionEvent.ACTION_UP, 132, 100);
        double x = 32.0 / player.findViewById(R.id.player_layout).getLayoutParams().width
                * MainVideoTimelineHelper.getTimeline().getVideoRes().imageWidth;
        assertEquals(x, clips.get(0).getTransx(), 0.01);
        assertEquals(x, fx(0, "Trans X"), 0.01);
        touch(window, MotionEvent.ACTION_DOWN, 60, 100);
        touch(window, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 100, 260, 100);
        for (int i = 1; i <= 10; i++) touch(window, MotionEvent.ACTION_MOVE, 60 - 5 * i, 100, 260 + 5 * i, 100);
        double scale = clips.get(0).getScaleX();
        assertTrue(scale > 1.2 && scale <= 1.5);
        assertEquals(scale, clips.get(0).getScaleY(), 0);
        assertEquals(scale, fx(0, "Scale X"), 0.001);
        tap(e.editor.findViewById(R.id.batch_action_back));
        draft(d -> d.getClipInfos().get(0).getScaleX() == scale && d.getClipInfos().get(0).getTransx() == clips.get(0).getTransx());
    }

    @Test
    public void flipRotateResetAndBackUndoes() {
        e.seek(4000000);
        e.tab(1);
        e.tab(107);
        View turn = e.panel(VideoNewTurnFragment.class).findViewById(R.id.rvTurn);
        row(turn, 0);
        row(turn, 1);
        row(turn, 2);
        assertEquals(-1, fx(1, "Scale X"), 0);
        assertEquals(-1, fx(1, "Scale Y"), 0);
        assertEquals(1, track().getClipByIndex(1).getExtraVideoRotation());
        tap(e.panel(VideoNewTurnFragment.class), R.id.ivFilterTableOk);
        draft(d -> d.getClipInfos().get(1).getRotateAngle() == 1 && d.getClipInfos().get(1).getScaleX() == -1);
        e.tab(107);
        row(e.panel(VideoNewTurnFragment.class).findViewById(R.id.rvTurn), 3);
        assertEquals(1, fx(1, "Scale X"), 0);
        assertEquals(1, fx(1, "Scale Y"), 0);
        assertEquals(0, track().getClipByIndex(1).getExtraVideoRotation());
        e.editor.onBackPressed();
        idle();
        assertEquals(-1, clips.get(1).getScaleX(), 0);
        assertEquals(1, clips.get(1).getRotateAngle());
        assertEquals(-1, fx(1, "Scale X"), 0);
        assertEquals(1, track().getClipByIndex(1).getExtraVideoRotation());
    }

    @Test
    public void transitionAfterAClipNonePackageBuiltinAndDuration() {
        tap(e.strip.findViewWithTag(clips.get(0)));
        View panel = e.panel(VideoNewTransitionFragment.class);
        View list = panel.findViewById(R.id.rvTrans);
        row(list, 1);
        assertEquals("FCC6384D-1459-4C44-B05F-496AFC472A83", track().getTransitionBySourceClipIndex(0).getVideoTransitionPackageId());
        tap(((ViewGroup) ((ViewGroup) panel.findViewById(R.id.tabTrans)).getChildAt(0)).getChildAt(2));
        row(list, 6);
        assertEquals("Page Curl", clips.get(0).getTransitionInfo().getTransitionId());
        assertEquals("Page Curl", track().getTransitionBySourceClipIndex(0).getBuiltinVideoTransitionName());
        slide(panel.findViewById(R.id.sb_video_trans), 1);
        assertEquals(1500000, clips.get(0).getTransitionInfo().getTransTime());
        assertEquals(1.5f, track().getTransitionBySourceClipIndex(0).getVideoTransitionDurationScaleFactor(), 0);
        tap(panel, R.id.ivFilterTableOk);
        draft(d -> "Page Curl".equals(d.getClipInfos().get(0).getTransitionInfo().getTransitionId()));
        tap(e.strip.findViewWithTag(clips.get(0)));
        row(e.panel(VideoNewTransitionFragment.class).findViewById(R.id.rvTrans), 0);
        assertTrue(TextUtils.isEmpty(clips.get(0).getTransitionInfo().getTransitionId()));
        assertNull(track().getTransitionBySourceClipIndex(0));
    }

    private static void assertAspect(int w, int h) {
        NvsVideoResolution res = MainVideoTimelineHelper.getTimeline().getVideoRes();
        assertEquals((long) w * res.imageHeight, (long) h * res.imageWidth);
    }

    @Test
    public void ratioPanelRelayoutsThePlayerAndBackRestores() {
        e.tab(5);
        View player = e.start.fragment(VideoPlayerFragment.class).getView().findViewById(R.id.player_layout);
        tap(e.panel(VideoNewVideoScaleFragment.class), R.id.tv_1_1);
        assertEquals(player.getLayoutParams().width, player.getLayoutParams().height);
        assertAspect(1, 1);
        tap(e.panel(VideoNewVideoScaleFragment.class), R.id.ivFilterTableOk);
        draft(d -> d.getMakeRatio() == 2);
        e.tab(5);
        tap(e.panel(VideoNewVideoScaleFragment.class), R.id.tv_9_16);
        assertAspect(9, 16);
        assertTrue(player.getLayoutParams().width < player.getLayoutParams().height);
        e.editor.onBackPressed();
        idle();
        assertEquals(2, TimelineData.instance().getMakeRatio());
        assertEquals(player.getLayoutParams().width, player.getLayoutParams().height);
        assertAspect(1, 1);
    }

    @Test
    public void eachRatioButtonSetsItsCodeAndFrame() {
        e.tab(5);
        View panel = e.panel(VideoNewVideoScaleFragment.class);
        int[][] buttons = {{R.id.tv_1_1, 2, 1, 1}, {R.id.tv_4_3, 16, 4, 3}, {R.id.tv_3_4, 8, 3, 4},
                {R.id.tv_9_16, 4, 9, 16}, {R.id.tv_16_9, 1, 16, 9}, {R.id.tv_2_3, 32, 2, 3}, {R.id.tv_defult, 100, 640, 360}};
        for (int[] b : buttons) {
            tap(panel, b[0]);
            assertTrue(panel.findViewById(b[0]).isSelected());
            assertEquals(b[1], TimelineData.instance().getMakeRatio());
            assertAspect(b[2], b[3]);
        }
    }

    private void tapCoverTile() {
        View thumbs = e.strip.getTimelineEditor().getMultiThumbnailSequenceView();
        float x = ResourceUtils.getScreenWidth() / 2f - ResourceUtils.dp2px(30);
        touch(thumbs, MotionEvent.ACTION_DOWN, x, 10);
        touch(thumbs, MotionEvent.ACTION_UP, x, 10);
        idle();
    }

    @Test
    public void coverFromTheFrameThenDeletedAfterAsking() {
        tapCoverTile();
        tap(e.panel(VideoNewCoverFragment.class), R.id.saveCover);
        Wait.until(() -> TimelineData.instance().getCoverInfo() != null);
        String path = TimelineData.instance().getCoverInfo().getFilePath();
        assertTrue(path.startsWith(FileNameUtils.tempDir) && new File(path).length() > 0);
        assertEquals(View.VISIBLE, e.strip.findViewById(R.id.ivCover).getVisibility());
        draft(d -> d.getCoverInfo() != null && path.equals(d.getCoverInfo().getFilePath()));
        Wait.until(() -> path.equals(DbHelper.getDraftDbHelper().queryAll().get(0).pathCover));
        tapCoverTile();
        tap(e.panel(VideoNewCoverFragment.class), R.id.iv_reset);
        answer(true);
        assertNull(TimelineData.instance().getCoverInfo());
        assertEquals(View.GONE, e.strip.findViewById(R.id.ivCover).getVisibility());
        draft(d -> d.getCoverInfo() == null);
    }

    @Test
    public void coverFromAPickedPhoto() {
        tapCoverTile();
        tap(e.panel(VideoNewCoverFragment.class), R.id.tvToPhoto);
        TestMedia photo = e.pick(TestMedia.photo("cover.jpg", 64, 48));
        assertEquals(photo.path, TimelineData.instance().getCoverInfo().getFilePath());
        draft(d -> d.getCoverInfo() != null && photo.path.equals(d.getCoverInfo().getFilePath()));
    }
}
