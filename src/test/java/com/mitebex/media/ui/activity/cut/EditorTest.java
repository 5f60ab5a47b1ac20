package com.mitebex.media.ui.activity.cut;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.meicam.sdk.NvsTimeline;
import com.mitebex.media.R;
import com.mitebex.media.bean.EditBean;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.helper.MainVideoTimelineHelper;
import com.mitebex.media.testing.EditorStart;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.ui.fragment.cut.VideoNewMainFragment;
import com.mitebex.media.ui.fragment.cut.VideoPlayerFragment;
import com.mitebex.media.ui.widget.cut.main.MainVideoShowView;
import com.nv.sdk.MyNvsMultiThumbnailSequenceView;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The full editor opened from the home screen with two picked clips: what it shows, play and
 * pause, mute, pinch zoom on the strip.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    private EditorStart e;

    @Before
    public void setUp() {
        TestState.reset();
        e = EditorStart.open(2);
    }

    @Test
    public void pickingTwoClipsOpensTheEditorWithANewDraft() {
        assertEquals(VideoEditActivity.class.getName(), e.intent.getComponent().getClassName());
        assertTrue(e.picker.isFinishing());
        assertNotNull(e.fragment(VideoPlayerFragment.class).getView());
        VideoNewMainFragment main = e.fragment(VideoNewMainFragment.class);
        assertTrue(main.getView().findViewById(R.id.mvsvThum).isShown());
        assertTrue(main.getView().findViewById(R.id.mainTabBottom).isShown());
        NvsTimeline timeline = MainVideoTimelineHelper.getTimeline();
        assertEquals(2, TimelineUtil2.getMainVideoTrack(timeline).getClipCount());
        assertEquals(7000000, timeline.getDuration());
        Wait.until(() -> DbHelper.getDraftDbHelper().queryAll().size() == 1
                && !DbHelper.getDraftDbHelper().queryAll().get(0).pathCover.isEmpty());
        EditBean draft = DbHelper.getDraftDbHelper().queryAll().get(0);
        assertEquals(e.clips.get(0).path, draft.pathCover);
        assertTrue(draft.path.contains("draft"));
    }

    @Test
    public void playAndPauseMoveTheTimeReadoutAndMuteSilencesTheTimeline() {
        VideoEditActivity editor = e.editor();
        View play = editor.findViewById(R.id.ivControll);
        TextView time = editor.findViewById(R.id.tvTime);
        play.performClick();
        for (int i = 0; i < 21; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            System.out.println("DBG " + i + " " + SystemClock.uptimeMillis() + " " + com.meicam.sdk.NvsStreamingContext.getInstance().getTimelineCurrentPosition(MainVideoTimelineHelper.getTimeline()) + " state=" + com.meicam.sdk.NvsStreamingContext.getInstance().getStreamingEngineState() + " " + time.getText());
        }
        assertTrue(play.isSelected());
        assertEquals("00:02/00:07", time.getText().toString());
        play.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(play.isSelected());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("00:02/00:07", time.getText().toString());

        NvsTimeline timeline = MainVideoTimelineHelper.getTimeline();
        View voice = e.fragment(VideoPlayerFragment.class).getView().findViewById(R.id.tvVoice);
        voice.performClick();
        assertEquals(0f, TimelineUtil2.getMainVideoTrack(timeline).getVolumeGain().leftVolume, 0);
        voice.performClick();
        assertEquals(1f, TimelineUtil2.getMainVideoTrack(timeline).getVolumeGain().leftVolume, 0);
    }

    @Test
    public void pinchOnTheStripZoomsWithinItsLimits() {
        MainVideoShowView strip = e.fragment(VideoNewMainFragment.class).getView().findViewById(R.id.mvsvThum);
        View thumbs = strip.getTimelineEditor().getMultiThumbnailSequenceView();
        pinch(thumbs, 100, 900);
        assertEquals(0.16f, TimelineData.instance().getFullTime(), 0);
        pinch(thumbs, 900, 100);
        pinch(thumbs, 900, 100);
        assertEquals(80f, TimelineData.instance().getFullTime(), 0);
    }

    /** Two fingers moving from span `from` to span `to` (px) in steps, then lifted. */
    private static void pinch(View v, int from, int to) {
        long t = SystemClock.uptimeMillis();
        int mid = 500;
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        c[0].x = mid - from / 2f; c[1].x = mid + from / 2f;
        c[0].y = c[1].y = 50;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, c, 0, 0, 1, 1, 0, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, c, 0, 0, 1, 1, 0, 0, 0, 0));
        for (int i = 1; i <= 20; i++) {
            float span = from + (to - from) * i / 20f;
            c[0].x = mid - span / 2; c[1].x = mid + span / 2;
            t += 16;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, props, c, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, c, 0, 0, 1, 1, 0, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, props, c, 0, 0, 1, 1, 0, 0, 0, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }
}
