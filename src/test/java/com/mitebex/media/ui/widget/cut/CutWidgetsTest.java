/*
 * Puts each cut widget alone on a bare Activity and drives it with real touch events and looper
 * idling. It reads the results through listeners, public getters, or private fields fetched by
 * reflection. show makes the widget the whole content at 200 px tall and lets layout run. timeline
 * builds a project timeline from the clips added to the shared TimelineData. drag moves a named
 * pointer view of the trim strip in timed steps.
 */
package com.mitebex.media.ui.widget.cut;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.meicam.sdk.NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc;
import com.meicam.sdk.NvsTimeline;
import com.mitebex.media.R;
import com.mitebex.media.testing.TestMedia;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.ui.widget.cut.main.MainCoverView;
import com.mitebex.media.ui.widget.cut.main.MainVoiceShowView;
import com.mitebex.media.ui.widget.cut.music.MusicEditSelectSeekView;
import com.mitebex.media.ui.widget.cut.thum.VideoThumbnailView;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.media.MusicInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.mitebex.media.testing.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/**
 * Cut widgets on a screen of their own, used as their owners may use them: the cover box, the
 * trim strip (VideoThumbnailView) over a timeline, the voice track's rows, the music row's player.
 */
@RunWith(RobolectricTestRunner.class)
public class CutWidgetsTest {

    private Activity screen;

    @Before
    public void setUp() {
        TestState.reset();
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private <T extends View> T show(T view) {
        // The widget fills the width at a fixed 200 px height, and the looper is idled so it is
        // measured and laid out before any touch.
        screen.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        idle();
        return view;
    }

    /** A project timeline of these videos, one clip each. */
    private NvsTimeline timeline(TestMedia... videos) {
        // Adds one ClipInfo per video to the shared TimelineData clip list, which createTimeline
        // then builds from.
        for (TestMedia m : videos) {
            ClipInfo clip = new ClipInfo();
            clip.setFilePath(m.path);
            TimelineData.instance().getClipInfoData().add(clip);
        }
        return TimelineUtil2.createTimeline(screen, false);
    }

    /** The finger on the strip's pointer, moved dx in 20 steps a frame apart, lifted; then the settling runs. */
    private void drag(VideoThumbnailView strip, String pointer, float dx) {
        Rect r = new Rect();
        ((View) getField(strip, pointer)).getGlobalVisibleRect(r);
        View window = screen.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // Events go to the decor view so that the window's normal dispatch reaches the strip. All
        // of them share t as both down time and event time.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
        for (int i = 1; i <= 20; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, r.exactCenterX() + dx * i / 20, r.exactCenterY(), 0));
            // The looper clock advances 20 ms between move steps, so the drag is spread over time.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, r.exactCenterX() + dx, r.exactCenterY(), 0));
        // A second of looper time lets the settling after the lift finish before any check.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    @Test
    public void coverTapReachesTheListener() {
        MainCoverView cover = show(new MainCoverView(screen));
        // A one-element array lets the lambda count taps.
        int[] taps = {0};
        cover.setOnCoverClick(() -> taps[0]++);
        tap(cover);
        assertEquals(1, taps[0]);
    }

    @Test
    public void stripShowsEachClipOfTheTrackInItsPlace() {
        NvsTimeline timeline = timeline(TestMedia.video("a.mp4", 3000, 64, 48, false), TestMedia.video("b.mp4", 4000, 64, 48, false));
        VideoThumbnailView strip = new VideoThumbnailView(screen, null);
        strip.loadThumbnails(timeline, 0, 7000);
        // Clips sit back to back on the strip in microseconds, each untrimmed: the 3 s clip from 0
        // to 3000000 and the 4 s clip after it.
        String shown = "[a.mp4 0-3000000 trim 0-3000000, b.mp4 3000000-7000000 trim 0-4000000]";
        assertEquals(shown, sequences(strip).toString());
        // Loading the same whole range as a trim gives the same sequences.
        strip.loadTrimmedThumbnails(timeline, 0, 7000, 0, 7000000, -1);
        assertEquals(shown, sequences(strip).toString());
    }

    private static List<String> sequences(VideoThumbnailView strip) {
        List<String> out = new ArrayList<>();
        // Reads the descriptor list from the strip's inner thumbnail view by reflection. Each
        // descriptor is rendered as file name, timeline in-out and trim in-out.
        for (ThumbnailSequenceDesc d : (List<ThumbnailSequenceDesc>) getField(getField(strip, "thumbnailView"), "descArray")) {
            out.add(new File(d.mediaFilePath).getName() + " " + d.inPoint + "-" + d.outPoint + " trim " + d.trimIn + "-" + d.trimOut);
        }
        return out;
    }

    @Test
    public void rangeFromZeroSetBeforeTheFirstLayoutIsApplied() {
        VideoThumbnailView strip = new VideoThumbnailView(screen, null);
        strip.loadThumbnails(timeline(TestMedia.video("a.mp4", 10000, 64, 48, false)), 0, 10000);
        // The range is set before the strip has any width, and the test checks that it is applied
        // once layout runs.
        strip.setCutRange(0, 5000);
        show(strip);
        assertArrayEquals(new long[]{0, 5000}, strip.getCutInterval());
        // Half of a 10 s clip puts the right pointer's right edge at half the strip's width,
        // within a pixel.
        assertEquals(strip.getWidth() / 2f, ((View) getField(strip, "rightPointer")).getRight(), 1);
    }

    @Test
    public void leftPointerPulledPastTheRightOneWithSnappingGoesBackToTheWholeClip() {
        // snapToEdge is set through an attribute set, as a layout file would set it.
        AttributeSet snap = Robolectric.buildAttributeSet().addAttribute(R.attr.snapToEdge, "true").build();
        VideoThumbnailView strip = new VideoThumbnailView(screen, snap);
        strip.loadThumbnails(timeline(TestMedia.video("a.mp4", 10000, 64, 48, false)), 0, 10000);
        show(strip);
        // Dragging the left pointer a full strip width pulls it past the right pointer.
        drag(strip, "leftPointer", strip.getWidth());
        assertEquals(0, ((View) getField(strip, "leftPointer")).getLeft());
        // With snapping on, both the pointer and the cut interval return to the whole clip.
        assertArrayEquals(new long[]{0, 10000}, strip.getCutInterval());
    }

    @Test
    public void voiceRowSelectedThenHeldForADragWithNoClickListener() {
        MusicInfo music = new MusicInfo();
        music.setTitle("Song");
        music.setTrimOut(2000000);
        TimelineData.instance().getMusicData().add(music);
        MainVoiceShowView track = new MainVoiceShowView(screen);
        track.setPixelPerMicrosecond(0.0001);
        track.reloadVoiceViews();
        show(track);
        View row = track.findViewWithTag(music);
        // The touch point assumes the rows begin half a screen width in, and aims at the middle of
        // the row.
        float x = ResourceUtils.getScreenWidth() / 2f + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        touch(track, MotionEvent.ACTION_DOWN, x, y);
        touch(track, MotionEvent.ACTION_UP, x, y);
        // A down and up pair is a tap, which selects the row.
        assertTrue(row.isSelected());
        touch(track, MotionEvent.ACTION_DOWN, x, y);
        // Holding the finger down for a second without lifting it is expected to clear the row's
        // selection, even though no click listener is set.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(row.isSelected());
    }

    @Test
    public void musicPlayerRenameAndShareWithNoMusicDoNothing() {
        MusicEditSelectSeekView player = show(new MusicEditSelectSeekView(screen));
        tap(player, R.id.tv_rename);
        tap(player, R.id.tv_share);
        // With no music loaded, neither button shows a dialog or starts an activity.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
