package com.mitebex.media.ui.fragment.cut;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsTimeline;
import com.mitebex.media.R;
import com.mitebex.media.helper.MainVideoTimelineHelper;
import com.mitebex.media.testing.FakeMediaStore;
import com.mitebex.media.testing.TestMedia;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.testing.EditorStart;
import com.mitebex.media.ui.widget.cut.main.MainVoiceShowView;
import com.mitebex.media.utils.FileNameUtils;
import com.nv.sdk.dataInfo.RecordAudioInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.utils.PathUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.media.BaseInfo;
import com.syrifen.liblibrary.utils.media.MusicInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static com.mitebex.media.ui.activity.cut.EditorMusicTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's audio panels: sound effects and voice-over from the music tab, and a selected
 * block of the voice track turned down, given a voice effect, deleted and dragged.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorAudioTest {

    private EditorStart e;

    @Before
    public void setUp() {
        TestState.reset();
        e = EditorStart.open(2); // 3 s + 4 s
    }

    private View panel(Class<? extends Fragment> type) {
        Fragment panel = e.fragment(type);
        assertTrue(panel.isVisible());
        return panel.getView();
    }

    private static void tap(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A song of this length added at 0 (cut to the timeline's 7 s). */
    private MusicInfo music(long durationMs) {
        FakeMediaStore.install().add(TestMedia.audio("song.m4a", durationMs, "Song", null));
        addMusic(e, "Song");
        return TimelineData.instance().getMusicData().get(0);
    }

    /** A 10-s song added at 0, its block tapped. */
    private MusicInfo musicBlock() {
        MusicInfo music = music(10000);
        float[] at = middle(music);
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, at[0], at[1]);
        touch(MotionEvent.ACTION_UP, t, at[0], at[1]);
        return music;
    }

    private MainVoiceShowView voiceTrack() {
        ViewGroup strip = e.fragment(VideoNewMainFragment.class).getView().findViewById(R.id.mvsvThum);
        for (int i = 0; ; i++) {
            if (strip.getChildAt(i) instanceof MainVoiceShowView) return (MainVoiceShowView) strip.getChildAt(i);
        }
    }

    /** Where the middle of this audio's block on the voice track is, in the track's coordinates. */
    private float[] middle(BaseInfo audio) {
        MainVoiceShowView track = voiceTrack();
        ViewGroup blocks = (ViewGroup) ((ViewGroup) track.getChildAt(0)).getChildAt(1);
        for (int i = 0; i < blocks.getChildCount(); i++) {
            View block = blocks.getChildAt(i);
            if (block.getTag() == audio) {
                return new float[]{block.getLeft() + block.getWidth() / 2f + ResourceUtils.getScreenWidth() / 2f
                        - track.getScrollX(), block.getTop() + block.getHeight() / 2f - track.getScrollY()};
            }
        }
        throw new AssertionError("no block");
    }

    private void touch(int action, long downTime, float x, float y) {
        voiceTrack().dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static NvsAudioClip clip() {
        return MainVideoTimelineHelper.getTimeline().getAudioTrackByIndex(0).getClipByIndex(0);
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tvMusicName)).getText())) return row;
        }
        throw new AssertionError("no " + name);
    }

    @Test
    public void soundEffectIsDownloadedAndAddedAtThePlayhead() {
        tab(e, 2);
        seek(e, 2_000_000);
        tab(e, 202);
        View panel = panel(VideoNewAudioMusicSpecialFragment.class);
        RecyclerView titles = panel.findViewById(R.id.rv_special_title);
        RecyclerView effects = panel.findViewById(R.id.rv_special_msg);
        Wait.until(() -> titles.getChildCount() == 3 && effects.getChildCount() > 0);
        tap(titles.getChildAt(1));
        File file = new File(FileNameUtils.musicSpecialDir, "laughter.mp3");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "100");
        tap(row(effects, "笑声").findViewById(R.id.tvSelect));
        Wait.until(() -> !TimelineData.instance().getMusicData().isEmpty());

        // What the cdn serves for it (the 0.1 s beep), at 2 s on the timeline.
        assertEquals(844, file.length());
        MusicInfo effect = TimelineData.instance().getMusicData().get(0);
        assertEquals(file.getPath(), effect.getFilePath());
        assertEquals(2_000_000, effect.getInPoint());
        NvsAudioClip clip = MainVideoTimelineHelper.getTimeline().getAudioTrackByIndex(0).getClipByIndex(0);
        assertEquals(2_000_000, clip.getInPoint());
        assertEquals(2_100_000, clip.getOutPoint());
        assertFalse(e.editor().findViewById(R.id.flFunction).isShown());

        NvsTimeline restored = reopen(e, file.getPath());
        assertEquals(2_000_000, restored.getAudioTrackByIndex(0).getClipByIndex(0).getInPoint());
    }

    @Test
    public void voiceOverIsRecordedFromThePlayheadOnceTheMicrophoneIsAllowed() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        tab(e, 2);
        seek(e, 1_000_000);
        tab(e, 204);
        View panel = panel(VideoNewAudioRecordFragment.class);
        TextView record = panel.findViewById(R.id.tvRecord);
        // The microphone is asked for first; refused, nothing records.
        tap(record);
        ShadowActivity.PermissionsRequest ask = shadowOf(e.editor()).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, ask.requestedPermissions);
        e.editor().onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertEquals("没有录音权限", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(PathUtils.getRecordDir()).list().length);

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap(record);
        assertTrue(record.isSelected());
        File[] takes = new File(PathUtils.getRecordDir()).listFiles();
        // What the microphone gives while the timeline plays on.
        TestMedia.audio(takes[0].getPath(), 3000);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        long end = TimelineUtil2.getCurrentPosition(MainVideoTimelineHelper.getTimeline());
        tap(record);
        assertFalse(record.isSelected());
        tap(panel.findViewById(R.id.ivFilterTableOk));

        RecordAudioInfo voice = TimelineData.instance().getRecordAudioData().get(0);
        assertEquals(takes[0].getPath(), voice.getPath());
        assertEquals(1_000_000, voice.getInPoint());
        assertTrue(end > 2_000_000);
        assertEquals(end - 1_000_000, voice.getTrimOut() - voice.getTrimIn());
        NvsAudioClip clip = MainVideoTimelineHelper.getTimeline().getAudioTrackByIndex(0).getClipByIndex(0);
        assertEquals(takes[0].getPath(), clip.getFilePath());
        assertEquals(1_000_000, clip.getInPoint());

        NvsTimeline restored = reopen(e, takes[0].getPath());
        assertEquals(voice.getTrimOut(), TimelineData.instance().getRecordAudioData().get(0).getTrimOut());
        assertEquals(1_000_000, restored.getAudioTrackByIndex(0).getClipByIndex(0).getInPoint());
    }

    @Test
    public void blockVolumeIsSetInItsPanel() {
        MusicInfo music = musicBlock();
        tab(e, 502);
        View panel = panel(VideoNewAudioVolumeFragment.class);
        SeekBar bar = panel.findViewById(R.id.sb_record_volem);
        assertEquals(100, bar.getProgress());
        slide(bar, 40);
        assertEquals("40%", ((TextView) panel.findViewById(R.id.tvQd)).getText().toString());
        assertEquals(0.4f, music.getVolume(), 0);
        assertEquals(0.4f, clip().getVolumeGain().leftVolume, 0);
        tap(panel.findViewById(R.id.ivFilterTableOk));
        assertEquals(0.4f, clip().getVolumeGain().leftVolume, 0);

        NvsTimeline restored = reopen(e, "\"volume\":0.4");
        assertEquals(0.4f, restored.getAudioTrackByIndex(0).getClipByIndex(0).getVolumeGain().leftVolume, 0);
    }

    @Test
    public void voiceEffectIsChosenOrTakenOff() {
        MusicInfo music = musicBlock();
        tab(e, 503);
        RecyclerView effects = panel(VideoNewAudioWhineFragment.class).findViewById(R.id.rv_record_special);
        tap(effects.getChildAt(2));
        assertEquals("Fast Cartoon Voice", music.getFxID());
        assertEquals("Fast Cartoon Voice", clip().getFxByIndex(0).getBuiltinAudioFxName());
        // None takes it off.
        tap(effects.getChildAt(0));
        assertEquals("None", music.getFxID());
        assertEquals(0, clip().getFxCount());
        tap(effects.getChildAt(3));
        tap(panel(VideoNewAudioWhineFragment.class).findViewById(R.id.ivFilterTableOk));
        assertEquals("Reverb", clip().getFxByIndex(0).getBuiltinAudioFxName());

        NvsTimeline restored = reopen(e, "Reverb");
        assertEquals("Reverb", restored.getAudioTrackByIndex(0).getClipByIndex(0).getFxByIndex(0).getBuiltinAudioFxName());
    }

    @Test
    public void blockIsDeletedOnlyAfterTheDialogSaysSo() {
        musicBlock();
        tab(e, 504);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel));
        assertEquals(1, TimelineData.instance().getMusicData().size());
        tab(e, 504);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure));
        assertTrue(TimelineData.instance().getMusicData().isEmpty());
        assertEquals(0, MainVideoTimelineHelper.getTimeline().audioTrackCount());

        assertEquals(0, reopen(e, "\"musicInfos\":[]").audioTrackCount());
    }

    @Test
    public void blockDraggedOnTheVoiceTrackMovesInTime() {
        MusicInfo music = music(2000);
        // Held for a second, then moved 32 px right (20 s a screen width: 2 s).
        float[] at = middle(music);
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, at[0], at[1]);
        touch(MotionEvent.ACTION_UP, t, at[0], at[1]);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, at[0], at[1]);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (int dx = 4; dx <= 32; dx += 4) {
            touch(MotionEvent.ACTION_MOVE, t, at[0] + dx, at[1]);
        }
        touch(MotionEvent.ACTION_UP, t, at[0] + 32, at[1]);
        assertEquals(2_000_000, music.getInPoint());
        assertEquals(2_000_000, clip().getInPoint());
        assertEquals(4_000_000, clip().getOutPoint());

        NvsTimeline restored = reopen(e, "\"inPoint\":2000000");
        assertEquals(2_000_000, restored.getAudioTrackByIndex(0).getClipByIndex(0).getInPoint());
    }
}
