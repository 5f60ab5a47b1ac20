/*
 * Covers VideoEditActivity as EditorStart.open(2) leaves it: the layout and new draft row, play
 * and pause with the time readout, muting the main track, and pinch zoom on the thumbnail strip
 * and its limits. It also covers leaving with the draft saved, then reopening it from the home
 * screen's drafts tab. Playback only advances as the test idles the main looper in 40 ms steps, so
 * loops poll NvsStreamingContext's position or state between idles. pinch builds raw two-pointer
 * MotionEvents, and the zoom is read back as TimelineData's full time.
 */
package com.mitebex.media.ui.activity.cut;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.mitebex.media.R;
import com.mitebex.media.bean.DraftsBean;
import com.mitebex.media.bean.EditBean;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.helper.MainVideoTimelineHelper;
import com.mitebex.media.testing.EditorStart;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Ui;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.ui.fragment.MainFragment;
import com.mitebex.media.ui.fragment.cut.VideoPlayerFragment;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.syrifen.liblibrary.utils.GsonUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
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

    /**
     * Re-created in setUp, so every test starts from its own two-clip editor.
     */
    private EditorStart e;

    @Before
    public void setUp() {
        TestState.reset();
        e = EditorStart.open(2);
    }

    /** The thumbnail strip under the pinch. */
    private View strip() {
        // The pinch goes to the multi-thumbnail view inside the strip's timeline editor, not to
        // the strip itself.
        return e.strip().getTimelineEditor().getMultiThumbnailSequenceView();
    }

    @Test
    public void pickingTwoClipsOpensTheEditorWithANewDraft() {
        assertEquals(VideoEditActivity.class.getName(), e.intent.getComponent().getClassName());
        assertTrue(e.picker.isFinishing());
        assertTrue(e.fragment(VideoPlayerFragment.class).getView().isShown());
        assertTrue(e.editor().findViewById(R.id.mvsvThum).isShown());
        assertTrue(e.editor().findViewById(R.id.mainTabBottom).isShown());
        NvsTimeline timeline = MainVideoTimelineHelper.getTimeline();
        assertEquals(2, TimelineUtil2.getMainVideoTrack(timeline).getClipCount());
        // 7000000 µs is the two clips' 7 s together.
        assertEquals(7000000, timeline.getDuration());
        // The new draft row uses the first clip's path as its cover.
        assertEquals(e.clips.get(0).path, EditorStart.draftRow().pathCover);
    }

    @Test
    public void playAndPauseMoveTheTimeReadoutPlayingToTheEndStopsAndMuteSilencesTheTimeline() {
        VideoEditActivity editor = e.editor();
        View play = editor.findViewById(R.id.ivControll);
        TextView time = editor.findViewById(R.id.tvTime);
        NvsTimeline timeline = MainVideoTimelineHelper.getTimeline();
        NvsStreamingContext engine = NvsStreamingContext.getInstance();
        // The readout is mm:ss for the current position, then the total.
        assertEquals("00:00/00:07", time.getText().toString());
        play.performClick();
        // The loop has no bound; it ends only once playback passes 2 s.
        while (engine.getTimelineCurrentPosition(timeline) < 2000000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
        assertTrue(play.isSelected());
        assertEquals("00:02/00:07", time.getText().toString());
        play.performClick();
        // A further 2 s of idling after the pause leaves the readout and the engine position at 2
        // s, which shows the pause holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(play.isSelected());
        assertEquals("00:02/00:07", time.getText().toString());
        assertEquals(2000000, engine.getTimelineCurrentPosition(timeline));
        // Played to the end: the button clears, and the next tap plays again from the start.
        play.performClick();
        // At most 400 × 40 ms = 16 s of looper time is allowed to reach the 7 s end and the
        // stopped state.
        for (int i = 0; i < 400 && engine.getStreamingEngineState() != NvsStreamingContext.STREAMING_ENGINE_STATE_STOPPED; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
        assertFalse(play.isSelected());
        assertEquals("00:07/00:07", time.getText().toString());
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(play.isSelected());
        // After 1 s of replay the position is below 2 s, so playback restarted from 0 rather than
        // from 7 s.
        assertTrue(engine.getTimelineCurrentPosition(timeline) < 2000000);

        View voice = e.fragment(VideoPlayerFragment.class).getView().findViewById(R.id.tvVoice);
        voice.performClick();
        // Muting sets the main track's gain to 0, and a second tap restores it to 1.
        assertEquals(0f, TimelineUtil2.getMainVideoTrack(timeline).getVolumeGain().leftVolume, 0);
        voice.performClick();
        assertEquals(1f, TimelineUtil2.getMainVideoTrack(timeline).getVolumeGain().leftVolume, 0);
    }

    @Test
    public void pinchOnTheStripZoomsWithinItsLimits() {
        View thumbs = strip();
        // Four spreads from 100 px to 900 px reach the lower limit of 0.16 and stay there; six
        // closing pinches then reach the upper limit of 80.
        for (int i = 0; i < 4; i++) pinch(thumbs, 100, 900);
        assertEquals(0.16f, TimelineData.instance().getFullTime(), 0);
        for (int i = 0; i < 6; i++) pinch(thumbs, 900, 100);
        assertEquals(80f, TimelineData.instance().getFullTime(), 0);
        // With the cut row open the strip doesn't zoom, and the release of a pinch whose first
        // finger stayed still over a clip is no tap that closes the row.
        e.tab(1);
        pinch(thumbs, 100, 900);
        assertEquals(80f, TimelineData.instance().getFullTime(), 0);
        assertEquals(View.VISIBLE, e.editor().findViewById(R.id.flChange).getVisibility());
    }

    @Test
    public void leavingSavesTheDraftAndTheDraftsTabGivesTheProjectBack() {
        // A single spread leaves the zoom under 20, a distinct value to look for in the saved
        // draft.
        pinch(strip(), 100, 900);
        float zoom = TimelineData.instance().getFullTime();
        assertTrue(zoom < 20);

        // The old timeline is kept so that the reopened editor can be shown to build a new one.
        NvsTimeline timeline = MainVideoTimelineHelper.getTimeline();
        e.editor().findViewById(R.id.batch_action_back).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(e.editor().isFinishing());
        assertEquals(e.editor().getString(R.string.clip_release_video_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(TimelineData.instance().getClipInfoData().isEmpty());
        // The editor is taken through pause, stop and destroy, and the draft is polled for
        // afterwards rather than read at once.
        e.controller.pause().stop().destroy();
        Wait.until(() -> {
            EditBean row = DbHelper.getDraftDbHelper().queryAll().get(0);
            // The row's path is a JSON file parsed as DraftsBean; both the row's duration and the
            // saved zoom must match.
            DraftsBean saved = GsonUtils.fromJson(FileUtils.readString(new File(row.path)), DraftsBean.class);
            return row.duration == 7000000 && saved != null && saved.getFullTime() == zoom;
        });

        e.main.resume();
        // The home screen's first fragment is the MainFragment that holds the drafts tab.
        MainFragment home = (MainFragment) e.main.get().getSupportFragmentManager().getFragments().get(0);
        home.findViewById(R.id.rlDraft).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = home.findViewById(R.id.rlWorkDraft);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        VideoEditActivity editor = Ui.next(e.main.get(), VideoEditActivity.class);
        ShadowLooper.idleMainLooper();
        List<ClipInfo> clips = TimelineData.instance().getClipInfoData();
        assertEquals(2, clips.size());
        assertEquals(e.clips.get(0).path, clips.get(0).getFilePath());
        assertEquals(e.clips.get(1).path, clips.get(1).getFilePath());
        // A restored draft builds a fresh timeline but keeps the same duration, clips and zoom.
        assertNotSame(timeline, editor.getTimeline());
        assertEquals(7000000, editor.getDuration());
        assertEquals(zoom, TimelineData.instance().getFullTime(), 0);
        // A restored draft is no new project: still one draft row.
        assertEquals(1, DbHelper.getDraftDbHelper().queryAll().size());
    }

    /** The first finger still just right of the playhead, the second spreading (or closing) from span `from` to span `to` px, then both lifted. */
    private static void pinch(View v, int from, int to) {
        // Pointer 0 keeps the default id 0, and pointer 1 is given id 1.
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        p[1].id = 1;
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Shifts index 1 into the action's pointer-index bits, so the POINTER_DOWN and POINTER_UP
        // actions refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        long t = SystemClock.uptimeMillis();
        // i runs from -1 to 22: -1 puts the first finger down, 0 the second, 1 to 20 are moves, 21
        // lifts the second and 22 the first, with 16 ms between events.
        for (int i = -1; i <= 22; i++, t += 16) {
            // i is clamped to 0..20, so the span is from at both downs and to at both ups. For
            // example, 100 to 900 gives 500 px at i = 10.
            float span = from + (to - from) * Math.max(0, Math.min(i, 20)) / 20f;
            // The first finger stays 10 px right of the view's horizontal centre for the whole
            // gesture.
            c[0].x = v.getWidth() / 2f + 10;
            c[1].x = c[0].x + span;
            int action = i == -1 ? MotionEvent.ACTION_DOWN : i == 0 ? MotionEvent.ACTION_POINTER_DOWN | second
                    : i == 21 ? MotionEvent.ACTION_POINTER_UP | second : i == 22 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Only the first finger's down and the final up carry a single pointer; obtain then
            // reads just the first entries of p and c.
            int pointers = i == -1 || i == 22 ? 1 : 2;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, pointers, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // 700 ms of idling lets delayed handling of the gesture run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }
}
