/*
 * Tests the editor's music tab and the screens it starts for a result. VideoMusicSelectActivity
 * picks local audio; MusicVideoSelectActivity and MusicRecognitionActivity cut audio from a video
 * range; VideoMusicEditActivity trims, sets volume and fades. Each child screen is opened by hand
 * from the intent the editor recorded, driven by taps, drags and seek bar slides, then handed back
 * so the caller's result handling runs. The checks read three layers that must agree:
 * TimelineData's music or recording list, the NvsTimeline audio clip, and the draft reopened
 * through EditorStart. Public static helpers let other tests place music and touch its block.
 */
package com.mitebex.media.ui.activity.cut;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsTimeline;
import com.mitebex.media.R;
import com.mitebex.media.helper.MainVideoTimelineHelper;
import com.mitebex.media.testing.EditorStart;
import com.mitebex.media.testing.FakeMediaStore;
import com.mitebex.media.testing.TestMedia;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.ui.widget.cut.cu.CutFineView;
import com.mitebex.media.ui.widget.cut.main.MainVoiceShowView;
import com.mitebex.media.ui.widget.cut.thum.VideoThumbnailView;
import com.nv.sdk.MyNvsMultiThumbnailSequenceView;
import com.nv.sdk.dataInfo.RecordAudioInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.syrifen.liblibrary.utils.media.BaseInfo;
import com.syrifen.liblibrary.utils.media.MusicInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static com.mitebex.media.testing.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's music tab: music picked from local audio or extracted from a video range, and a
 * block of the voice track trimmed, turned down and faded in VideoMusicEditActivity.
 * The helpers serve EditorAudioTest too.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorMusicTest {

    /**
     * Opened anew in setUp, so every test starts with an empty music list.
     */
    private EditorStart e;

    @Before
    public void setUp() {
        TestState.reset();
        e = EditorStart.open(2); // 3 s + 4 s
    }

    /** Music tab, add music: the listed song with this title is played, then used. */
    public static VideoMusicSelectActivity addMusic(EditorStart e, String title) {
        // e.tab takes numeric codes: 2 opens the music tab, and 201 is its add-music entry.
        e.tab(2);
        e.tab(201);
        // The recorded request is used twice: to open the picker screen and, in handBack, to
        // answer it with the screen's result.
        IntentForResult pick = shadowOf(e.editor()).getNextStartedActivityForResult();
        VideoMusicSelectActivity screen = open(VideoMusicSelectActivity.class, pick.intent);
        RecyclerView list = screen.findViewById(R.id.rv_music);
        // The list fills from the media store after the screen opens, so the test waits for the
        // row.
        Wait.until(() -> row(list, R.id.tvMusicName, title) != null);
        row(list, R.id.tvMusicName, title).performClick();
        ShadowLooper.idleMainLooper();
        // The row is looked up again after idling, since the tap can rebind the list so that the
        // earlier view no longer shows this song.
        View row = row(list, R.id.tvMusicName, title);
        row.findViewById(R.id.iv_play).performClick();
        row.findViewById(R.id.tv_select).performClick();
        // Delivers the picker's result to the editor under the original request, which is how the
        // song reaches the timeline.
        handBack(e.editor(), pick.intent, screen);
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** A song of this length listed and added at the playhead. */
    public static MusicInfo music(EditorStart e, long durationMs) {
        FakeMediaStore.install().add(TestMedia.audio("song.m4a", durationMs, "Song", null).playable());
        addMusic(e, "Song");
        // Reads entry 0, which is the new song only when the music list was empty before.
        return TimelineData.instance().getMusicData().get(0);
    }

    /** A touch dx pixels right of the middle of this audio's block on the voice track. */
    public static void touchBlock(EditorStart e, BaseInfo audio, int action, int dx) {
        ViewGroup strip = e.strip();
        View track = null;
        // The loop stops only when a MainVoiceShowView is found, so the strip must contain one.
        for (int i = 0; track == null; i++) {
            if (strip.getChildAt(i) instanceof MainVoiceShowView) track = strip.getChildAt(i);
        }
        // The second child of the track's first child holds the blocks, and each block is tagged
        // with the audio info it shows.
        ViewGroup blocks = (ViewGroup) ((ViewGroup) ((ViewGroup) track).getChildAt(0)).getChildAt(1);
        View b = null;
        // The match is by identity, so the caller must pass the same object the block was tagged
        // with, such as the entry from TimelineData.
        for (int i = 0; b == null || b.getTag() != audio; i++) b = blocks.getChildAt(i);
        long t = SystemClock.uptimeMillis();
        // Converts the block's centre to the track's touch coordinates by adding half the screen
        // width and subtracting the track's current scroll.
        track.dispatchTouchEvent(MotionEvent.obtain(t, t, action, b.getLeft() + b.getWidth() / 2f + dx
                + ResourceUtils.getScreenWidth() / 2f - track.getScrollX(), b.getTop() + b.getHeight() / 2f, 0));
        ShadowLooper.idleMainLooper();
    }

    public static void tapBlock(EditorStart e, BaseInfo audio) {
        // A down and an up at the same point make a tap, which selects the block for the tab's
        // edit entries.
        touchBlock(e, audio, MotionEvent.ACTION_DOWN, 0);
        touchBlock(e, audio, MotionEvent.ACTION_UP, 0);
    }

    public static NvsAudioClip audioClip(NvsTimeline timeline) {
        // Always reads the first clip of the first audio track, which is where these tests' music
        // is placed.
        return timeline.getAudioTrackByIndex(0).getClipByIndex(0);
    }

    @Test
    public void pickedMusicStartsAtThePlayheadIsCutAtTheEndAndFades() {
        FakeMediaStore store = FakeMediaStore.install();
        TestMedia song = TestMedia.audio("song.m4a", 10000, "Song", null).playable();
        store.add(song);
        store.add(TestMedia.audio("beep.m4a", 900, "Beep", null));
        e.tab(2);
        // The playhead is set at 2 s, which becomes the music's in point.
        e.seek(2_000_000);
        RecyclerView list = addMusic(e, "Song").findViewById(R.id.rv_music);
        // Under a second: not listed. The tapped row's player played it.
        assertEquals("[Song]", texts(list, R.id.tvMusicName).toString());
        assertTrue(list.getChildAt(0).findViewById(R.id.iv_play).isSelected());

        assertEquals(2_000_000, TimelineData.instance().getMusicData().get(0).getInPoint());
        NvsAudioClip clip = audioClip(MainVideoTimelineHelper.getTimeline());
        assertEquals(song.path, clip.getFilePath());
        assertEquals(2_000_000, clip.getInPoint());
        // Starting at 2 s, the 10 s song would end at 12 s. The timeline is 7 s long, so the clip
        // is cut at 7_000_000.
        assertEquals(7_000_000, clip.getOutPoint());
        // Both fades default to 1 s.
        assertEquals(1_000_000, clip.getFadeInDuration());
        assertEquals(1_000_000, clip.getFadeOutDuration());

        // The draft reopened from disk keeps the same in and out points.
        clip = audioClip(e.reopen(song.path));
        assertEquals(2_000_000, clip.getInPoint());
        assertEquals(7_000_000, clip.getOutPoint());
    }

    /** A finger on the range's handle at x (window pixels) moved to toX, a frame a step. */
    private static void drag(View view, int x, int toX) {
        int y = 406;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten equal steps with a 16 ms idle after each, like frames; the tenth step lands exactly
        // on toX.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10f, y, 0));
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, toX, y, 0));
        // A one-second idle lets any movement left after the release settle before the range is
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void musicExtractedFromAVideoRangeIsAddedAtThePlayhead() {
        TestMedia movie = TestMedia.video("movie.mp4", 8000, 640, 360, true);
        FakeMediaStore.install().add(movie);
        e.tab(2);
        e.seek(1_000_000);
        e.tab(203);
        IntentForResult select = shadowOf(e.editor()).getNextStartedActivityForResult();
        assertEquals(1602, select.intent.getIntExtra("type", 0));
        MusicVideoSelectActivity videos = open(MusicVideoSelectActivity.class, select.intent);
        RecyclerView grid = videos.findViewById(R.id.rvAllVideo);
        Wait.until(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        IntentForResult recognize = shadowOf(videos).getNextStartedActivityForResult();
        MusicRecognitionActivity screen = open(MusicRecognitionActivity.class, recognize.intent);
        ShadowLooper.idleMainLooper();
        // The range's handles dragged from 0 s and 8 s to about 2 s and 6 s.
        View thumb = screen.findViewById(R.id.video_thumb);
        // The handles start near 12 px and 308 px for 0 s and 8 s, about 37 px per second. Moving
        // each 74 px inward gives roughly 2 s and 6 s.
        drag(thumb, 12, 86);
        drag(thumb, 308, 234);
        long[] range = ((VideoThumbnailView) thumb).getCutInterval();
        // A 300 ms tolerance absorbs pixel rounding in the drag.
        assertEquals(2000, range[0], 300);
        assertEquals(6000, range[1], 300);
        screen.findViewById(R.id.batch_action_right).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String path = shadowOf(screen).getResultIntent().getStringExtra("path");
        // The engine stand-in writes what it would render: the sound of the range.
        String written = FileUtils.readString(new File(path));
        // The range is kept in milliseconds and multiplied by 1000 to match the microseconds in
        // the written text.
        assertTrue(written.contains("range=" + range[0] * 1000 + "-" + range[1] * 1000));
        assertTrue(written.contains(movie.path));
        // The platform's reader of that audio file answers its length.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(range[1] - range[0]));
        // The two results are handed back innermost first, which undoes the order in which the
        // screens were started.
        handBack(videos, recognize.intent, screen);
        handBack(e.editor(), select.intent, videos);
        // The editor adds the music after the result arrives; 300 ms of idling lets that work run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        MusicInfo music = TimelineData.instance().getMusicData().get(0);
        assertEquals(path, music.getFilePath());
        assertEquals(1_000_000, music.getInPoint());
        // The trim length equals the range in microseconds; about 4000 ms gives about 4_000_000.
        assertEquals((range[1] - range[0]) * 1000, music.getTrimOut() - music.getTrimIn());
        // On the engine's timeline as a music track, its clip the written audio at the playhead.
        NvsAudioTrack track = MainVideoTimelineHelper.getTimeline().getAudioTrackByIndex(0);
        // assertSame shows the track refers to the same MusicInfo object held in TimelineData, not
        // a copy.
        assertSame(music, TimelineUtil2.getMusicInfo(track));
        assertEquals(path, track.getClipByIndex(0).getFilePath());
        assertEquals(1_000_000, track.getClipByIndex(0).getInPoint());
        // The draft is saved with it at once, not only on leaving.
        EditorStart.draft(d -> d.getMusicInfos().size() == 1);
        // reopen is given text found in the saved draft: the file path here, and a JSON field
        // further down.
        e.reopen(path);
        assertEquals(1_000_000, TimelineData.instance().getMusicData().get(0).getInPoint());
    }

    /** The edit screen's cut view dragged until this time is under its playhead (5 s a screen). */
    private static void seekCut(VideoMusicEditActivity screen, long us) {
        ViewGroup cut = screen.findViewById(R.id.musicCutFine);
        for (int i = 0; i < cut.getChildCount(); i++) {
            if (cut.getChildAt(i) instanceof MyNvsMultiThumbnailSequenceView) {
                // The time is multiplied by the screen width before dividing, so integer division
                // does not drop precision; 1 s scrolls a fifth of the screen.
                scroll(cut.getChildAt(i), (int) (us * ResourceUtils.getScreenWidth() / 5 / 1_000_000));
            }
        }
    }

    @Test
    public void musicBlockIsTrimmedTurnedDownAndFadedInTheEditScreen() {
        e.tab(2);
        // A 10 s song is placed at the 0 s playhead and cut where the 7 s timeline ends.
        MusicInfo music = music(e, 10000);
        // Tapping the block selects it, and the edit entry 501 then acts on the selected block.
        tapBlock(e, music);
        e.tab(501);
        IntentForResult edit = shadowOf(e.editor()).getNextStartedActivityForResult();
        VideoMusicEditActivity screen = open(VideoMusicEditActivity.class, edit.intent);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        CutFineView cut = screen.findViewById(R.id.musicCutFine);
        // The whole file is shown, the part in use (cut at the timeline's 7 s) marked.
        assertArrayEquals(new long[]{0, 7_000_000}, cut.getInpointOutpoint());
        seekCut(screen, 1_000_000);
        // The left mark at 1 s and the right mark at 5 s keep 4 s of the file; the clip starts at
        // 0, so it now ends at 4 s.
        screen.findViewById(R.id.tv_setleft).performClick();
        seekCut(screen, 5_000_000);
        screen.findViewById(R.id.tv_setright).performClick();
        // Volume 50 gives a gain of 0.5. Each fade unit is 0.1 s, so 20 gives a 2 s fade-in and 35
        // a 3 s fade-out.
        slideTo(screen.findViewById(R.id.sb_music_volem), 50);
        slideTo(screen.findViewById(R.id.seekDin), 20);
        slideTo(screen.findViewById(R.id.seekDout), 35);
        // The screen holds its changes until confirmed, so before batch_action_right the
        // MusicInfo's volume is still 1.
        assertEquals(1f, music.getVolume(), 0);
        screen.findViewById(R.id.batch_action_right).performClick();
        handBack(e.editor(), edit.intent, screen);
        ShadowLooper.idleMainLooper();

        assertEquals(1_000_000, music.getTrimIn());
        NvsAudioClip clip = audioClip(MainVideoTimelineHelper.getTimeline());
        // 4_000_000 is the trimmed 4 s placed from the clip's start at 0.
        assertEquals(4_000_000, clip.getOutPoint());
        assertEquals(0.5f, clip.getVolumeGain().leftVolume, 0);
        assertEquals(2_000_000, clip.getFadeInDuration());
        assertEquals(3_000_000, clip.getFadeOutDuration());

        // After reopening, the trim is stored in file time, 1 s to 5 s, and the volume and fade-in
        // survive the draft.
        clip = audioClip(e.reopen("\"fadeOutDuration\":3000000"));
        assertEquals(1_000_000, clip.getTrimIn());
        assertEquals(5_000_000, clip.getTrimOut());
        assertEquals(0.5f, clip.getVolumeGain().leftVolume, 0);
        assertEquals(2_000_000, clip.getFadeInDuration());
    }

    @Test
    public void aRecordingKeepsItsTrimAndVolumeInTheEditScreenWhichHasNoFades() {
        RecordAudioInfo voice = new RecordAudioInfo();
        // A 4 s recording placed at 1 s, trimmed to end at 3 s of the file, at volume 0.6.
        voice.setPath(TestMedia.audio("take.wav", 4000).path);
        voice.setInPoint(1_000_000);
        voice.setTrimOut(3_000_000);
        voice.setVolume(0.6f);
        // The recording is put straight into TimelineData, so the screen reads it without going
        // through the recorder.
        TimelineData.instance().setRecordAudioData(new ArrayList<>(Collections.singletonList(voice)));
        // type 1 with position 0 addresses the first recording; type 2 in the next test addresses
        // the first music.
        VideoMusicEditActivity screen = open(VideoMusicEditActivity.class, new Intent(e.editor(),
                VideoMusicEditActivity.class).putExtra("type", 1).putExtra("position", 0));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // The fade rows are hidden for recordings.
        assertFalse(screen.findViewById(R.id.llIn).isShown());
        assertFalse(screen.findViewById(R.id.llOut).isShown());
        // A volume of 0.6 is shown as progress 60 on the 0 to 100 bar.
        assertEquals(60, ((SeekBar) screen.findViewById(R.id.sb_music_volem)).getProgress());
        // The cut view spans the file from 0 to the kept end at 3 s.
        assertArrayEquals(new long[]{0, 3_000_000}, ((CutFineView) screen.findViewById(R.id.musicCutFine)).getInpointOutpoint());
        seekCut(screen, 2_000_000);
        screen.findViewById(R.id.tv_setright).performClick();
        screen.findViewById(R.id.batch_action_right).performClick();
        // Setting the right mark at 2 s shortens the trim; the volume of 0.6 is left as it was.
        assertEquals(2_000_000, voice.getTrimOut());
        assertEquals(0.6f, voice.getVolume(), 0);
    }

    @Test
    public void aFasterMusicKeepsItsTrimWhenTheEditScreenIsConfirmedUnchanged() {
        MusicInfo song = new MusicInfo();
        song.setFilePath(TestMedia.audio("song.m4a", 4000).path);
        song.setTrimIn(1_000_000);
        song.setTrimOut(3_000_000);
        // Speed 2 halves the screen's timeline positions; the trim stays in file time.
        song.setSpeed(2);
        TimelineData.instance().setMusicList(new ArrayList<>(Collections.singletonList(song)));
        VideoMusicEditActivity screen = open(VideoMusicEditActivity.class, new Intent(e.editor(),
                VideoMusicEditActivity.class).putExtra("type", 2).putExtra("position", 0));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // At speed 2 the kept 1 s..3 s of the file lies at 0.5 s..1.5 s of the screen's timeline.
        assertArrayEquals(new long[]{500_000, 1_500_000}, ((CutFineView) screen.findViewById(R.id.musicCutFine)).getInpointOutpoint());
        // Confirming without changes maps 0.5 s to 1.5 s back through speed 2, so the file trim is
        // again 1 s to 3 s.
        screen.findViewById(R.id.batch_action_right).performClick();
        assertEquals(1_000_000, song.getTrimIn());
        assertEquals(3_000_000, song.getTrimOut());
    }
}
