package com.mitebex.media.ui.activity.cut;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsTimeline;
import com.mitebex.media.R;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.helper.MainVideoTimelineHelper;
import com.mitebex.media.testing.EditorStart;
import com.mitebex.media.testing.FakeMediaStore;
import com.mitebex.media.testing.TestMedia;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.ui.fragment.MainFragment;
import com.mitebex.media.ui.fragment.cut.VideoNewMainFragment;
import com.mitebex.media.ui.widget.cut.main.MainVideoShowView;
import com.mitebex.media.ui.widget.cut.thum.VideoThumbnailView;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.syrifen.liblibrary.tab.CleanBaseTable;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.syrifen.liblibrary.utils.media.MusicInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's music tab: music picked from local audio, music extracted from a video, and a
 * music block trimmed, turned down and faded in VideoMusicEditActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorMusicTest {

    private EditorStart e;
    private FakeMediaStore store;

    @Before
    public void setUp() {
        TestState.reset();
        e = EditorStart.open(2); // 3 s + 4 s
        store = FakeMediaStore.install();
    }

    /** Drags the editor's strip so the playhead stands at timeUs. */
    public static void seek(EditorStart e, long timeUs) {
        MainVideoShowView strip = e.fragment(VideoNewMainFragment.class).getView().findViewById(R.id.mvsvThum);
        View thumbs = strip.getTimelineEditor().getMultiThumbnailSequenceView();
        thumbs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        thumbs.scrollTo(strip.timeToPixel(timeUs), 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Taps the tab with this id in the tool bar's main or sub row. (The music tab's first opening
     * moves the playhead on by a frame: open it before seeking.)
     */
    public static void tab(EditorStart e, int id) {
        for (int rowId : new int[]{R.id.crMainTable, R.id.mainChangeTab}) {
            ViewGroup tabs = e.editor().findViewById(rowId);
            for (int i = 0; i < tabs.getChildCount(); i++) {
                if (((CleanBaseTable) tabs.getChildAt(i)).getIndexTag() == id) {
                    tabs.getChildAt(i).performClick();
                    ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
                    return;
                }
            }
        }
        throw new AssertionError("no tab " + id);
    }

    /**
     * Music tab, add music: the song with this title is used from the list, and the editor gets
     * the result. Returns the list screen.
     */
    public static VideoMusicSelectActivity addMusic(EditorStart e, String title) {
        tab(e, 2);
        tab(e, 201);
        ShadowActivity.IntentForResult pick = shadowOf(e.editor()).getNextStartedActivityForResult();
        VideoMusicSelectActivity screen = open(VideoMusicSelectActivity.class, pick.intent);
        RecyclerView list = screen.findViewById(R.id.rv_music);
        Wait.until(() -> titles(list).contains(title));
        list.getChildAt(titles(list).indexOf(title)).performClick();
        ShadowLooper.idleMainLooper();
        list.getChildAt(titles(list).indexOf(title)).findViewById(R.id.tv_select).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(e.editor()).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** A user's drag of the bar to this value: its listener hears fromUser, then the release. */
    public static void slide(SeekBar bar, int progress) {
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal",
                ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static List<String> titles(RecyclerView list) {
        ShadowLooper.idleMainLooper();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvMusicName)).getText().toString());
        }
        return titles;
    }

    /**
     * Leaves the editor (its back saves the draft) and, once the draft file holds `saved`, opens
     * the draft again from the home's draft list. Returns the new editor's engine timeline.
     */
    public static NvsTimeline reopen(EditorStart e, String saved) {
        e.editor().findViewById(R.id.batch_action_back).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(e.editor().isFinishing());
        File draft = new File(DbHelper.getDraftDbHelper().queryAll().get(0).path);
        Wait.until(() -> FileUtils.readString(draft).contains(saved));
        for (Fragment f : e.main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                f.getView().findViewById(R.id.rlDraft).performClick();
                ShadowLooper.idleMainLooper();
                ((RecyclerView) f.getView().findViewById(R.id.rlWorkDraft)).getChildAt(0).performClick();
            }
        }
        open(VideoEditActivity.class, shadowOf(e.main.get()).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        return MainVideoTimelineHelper.getTimeline();
    }

    private static NvsAudioClip audioClip(NvsTimeline timeline, int track) {
        return timeline.getAudioTrackByIndex(track).getClipByIndex(0);
    }

    @Test
    public void pickedMusicStartsAtThePlayheadIsCutAtTheEndAndFades() {
        TestMedia song = TestMedia.audio("song.m4a", 10000, "Song", null);
        store.add(song);
        store.add(TestMedia.audio("beep.m4a", 900, "Beep", null));
        tab(e, 2);
        seek(e, 2_000_000);
        RecyclerView list = addMusic(e, "Song").findViewById(R.id.rv_music);
        // Under a second: not listed. The used row shows the inline player.
        assertEquals("[Song]", titles(list).toString());
        assertNotNull(list.getChildAt(0).findViewById(R.id.iv_play));

        MusicInfo music = TimelineData.instance().getMusicData().get(0);
        assertEquals(song.path, music.getFilePath());
        assertEquals(2_000_000, music.getInPoint());
        assertEquals(5_000_000, music.getTrimOut() - music.getTrimIn());
        NvsAudioClip clip = audioClip(MainVideoTimelineHelper.getTimeline(), 0);
        assertEquals(2_000_000, clip.getInPoint());
        assertEquals(7_000_000, clip.getOutPoint());
        assertEquals(1_000_000, clip.getFadeInDuration());
        assertEquals(1_000_000, clip.getFadeOutDuration());

        NvsTimeline restored = reopen(e, song.path);
        assertEquals(2_000_000, TimelineData.instance().getMusicData().get(0).getInPoint());
        clip = audioClip(restored, 0);
        assertEquals(song.path, clip.getFilePath());
        assertEquals(7_000_000, clip.getOutPoint());
        assertEquals(1_000_000, clip.getFadeOutDuration());
    }

    @Test
    public void musicExtractedFromAVideoRangeIsAddedAtThePlayhead() {
        TestMedia movie = TestMedia.video("movie.mp4", 8000, 640, 360, true);
        store.add(movie);
        tab(e, 2);
        seek(e, 1_000_000);
        tab(e, 203);
        ShadowActivity.IntentForResult select = shadowOf(e.editor()).getNextStartedActivityForResult();
        assertEquals(1602, select.intent.getIntExtra("type", 0));
        MusicVideoSelectActivity videos = open(MusicVideoSelectActivity.class, select.intent);
        RecyclerView grid = videos.findViewById(R.id.rvAllVideo);
        Wait.until(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        ShadowActivity.IntentForResult recognize = shadowOf(videos).getNextStartedActivityForResult();
        MusicRecognitionActivity screen = open(MusicRecognitionActivity.class, recognize.intent);
        ShadowLooper.idleMainLooper();
        // The range's handles dragged from 0 s and 8 s to about 2 s and 6 s.
        View thumb = screen.findViewById(R.id.video_thumb);
        drag(thumb, 12, 86);
        drag(thumb, 308, 234);
        long[] range = ((VideoThumbnailView) thumb).getCutInterval();
        assertEquals(2000, range[0], 300);
        assertEquals(6000, range[1], 300);
        screen.findViewById(R.id.batch_action_right).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
        String path = shadowOf(screen).getResultIntent().getStringExtra("path");
        // The engine stand-in writes what it would render: the sound of the chosen range.
        String written = FileUtils.readString(new File(path));
        assertTrue(written.startsWith("compile audio only"));
        assertTrue(written.contains("range=" + range[0] * 1000 + "-" + range[1] * 1000));
        assertTrue(written.contains(movie.path));
        // The platform's reader of the written audio answers its length.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(range[1] - range[0]));
        shadowOf(videos).receiveResult(recognize.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertTrue(videos.isFinishing());
        assertTrue(shadowOf(videos).getResultIntent().getBooleanExtra("isVideoToMusic", false));
        shadowOf(e.editor()).receiveResult(select.intent, Activity.RESULT_OK, shadowOf(videos).getResultIntent());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        MusicInfo music = TimelineData.instance().getMusicData().get(0);
        assertEquals(path, music.getFilePath());
        assertEquals(1_000_000, music.getInPoint());
        assertEquals((range[1] - range[0]) * 1000, music.getTrimOut() - music.getTrimIn());
        assertSame(music, TimelineUtil2.getMusicInfo(MainVideoTimelineHelper.getTimeline().getAudioTrackByIndex(0)));
        reopen(e, path);
        assertEquals(1_000_000, TimelineData.instance().getMusicData().get(0).getInPoint());
    }

    /** A finger on the view at x (window pixels, over the trim handles) moved to toX. */
    private static void drag(View view, int x, int toX) {
        int y = 406;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10f, y, 0));
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, toX, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
