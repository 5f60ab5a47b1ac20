/*
 * Robolectric tests of the editor's audio panels on the two-clip editor, built from helpers in
 * EditorMusicTest that add a song, tap or touch its block, and find the audio clip on a timeline.
 * Each test acts through music-tab or block-tool panels, then checks the MusicInfo or
 * RecordAudioInfo records in TimelineData, the engine audio clip, and, after e.reopen, the
 * reloaded timeline. Recording tests grant notification policy access and set the microphone
 * permission on the shadow application before recording is tried. Times in the engine are in
 * microseconds, while the song helper takes milliseconds.
 */
package com.mitebex.media.ui.fragment.cut;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.mitebex.media.R;
import com.mitebex.media.helper.MainVideoTimelineHelper;
import com.mitebex.media.testing.TestMedia;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.testing.EditorStart;
import com.mitebex.media.ui.funs.audio.RecordAudio;
import com.mitebex.media.ui.widget.cut.sqview.SqLayout;
import com.mitebex.media.utils.FileNameUtils;
import com.nv.sdk.dataInfo.RecordAudioInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.utils.PathUtils;
import com.syrifen.liblibrary.utils.media.MusicInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static com.mitebex.media.testing.Ui.*;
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

    /** A 10-s song added at 0 (cut to the timeline's 7 s), its block tapped. */
    private MusicInfo musicBlock() {
        // The length is in milliseconds; a 10-s song is cut to the 7-s timeline.
        MusicInfo music = music(e, 10000);
        tapBlock(e, music);
        return music;
    }

    private static NvsAudioClip clip() {
        // The audio clip on the current main timeline, read again after each change.
        return audioClip(MainVideoTimelineHelper.getTimeline());
    }

    @Test
    public void soundEffectIsDownloadedAndAddedAtThePlayhead() {
        e.tab(2);
        e.seek(2_000_000);
        // Tab 2 is the music tab and 202 its sound-effect panel, opened with the playhead at 2 s.
        e.tab(202);
        View panel = e.panel(VideoNewAudioMusicSpecialFragment.class);
        RecyclerView titles = panel.findViewById(R.id.rv_special_title);
        RecyclerView effects = panel.findViewById(R.id.rv_special_msg);
        // The lists load asynchronously, so the test waits for three titles and at least one
        // effect.
        Wait.until(() -> titles.getChildCount() == 3 && effects.getChildCount() > 0);
        tap(titles.getChildAt(1));
        File file = new File(FileNameUtils.musicSpecialDir, "laughter.mp3");
        // The 100-ms duration is registered for the path the download will land at, before the
        // tap, so the added clip gets that length from the shadow retriever.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "100");
        View laughter = effects.getChildAt(0);
        assertEquals("笑声", ((TextView) laughter.findViewById(R.id.tvMusicName)).getText().toString());
        tap(laughter.findViewById(R.id.tvSelect));
        // Download and add are asynchronous; the test waits for the music record.
        Wait.until(() -> !TimelineData.instance().getMusicData().isEmpty());

        // What the cdn serves for it (the 0.1 s beep), at 2 s on the timeline.
        assertEquals(844, file.length());
        assertEquals(file.getPath(), TimelineData.instance().getMusicData().get(0).getFilePath());
        assertEquals(2_000_000, clip().getInPoint());
        // Placed at the 2-s playhead with the 100-ms length: in 2000000 µs, out 2100000 µs.
        assertEquals(2_100_000, clip().getOutPoint());
        // After the add the function panel is no longer shown.
        assertFalse(e.editor().findViewById(R.id.flFunction).isShown());

        assertEquals(2_000_000, audioClip(e.reopen(file.getPath())).getInPoint());
    }

    @Test
    public void voiceOverIsRecordedFromThePlayheadOnceTheMicrophoneIsAllowed() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        // The microphone is denied first so the permission request path can be checked.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        e.tab(2);
        e.seek(1_000_000);
        e.tab(204);
        View panel = e.panel(VideoNewAudioRecordFragment.class);
        TextView record = panel.findViewById(R.id.tvRecord);
        // The microphone is asked for first; refused, nothing records.
        tap(record);
        ShadowActivity.PermissionsRequest ask = shadowOf(e.editor()).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, ask.requestedPermissions);
        // The request is answered as denied through the activity's result callback, then the
        // looper is idled so the toast appears.
        e.editor().onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertEquals("没有录音权限", ShadowToast.getTextOfLatestToast());
        // Refused, no take file is written to the record directory.
        assertEquals(0, new File(PathUtils.getRecordDir()).list().length);

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap(record);
        // Granted, the tap starts recording and the button shows as selected.
        assertTrue(record.isSelected());
        File[] takes = new File(PathUtils.getRecordDir()).listFiles();
        // What the microphone gives while the timeline plays on.
        TestMedia.audio(takes[0].getPath(), 3000);
        // The looper advances 2 s while the timeline plays, and the playhead reached is kept as
        // the end of the take.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        long end = TimelineUtil2.getCurrentPosition(MainVideoTimelineHelper.getTimeline());
        tap(record);
        assertFalse(record.isSelected());
        tap(panel.findViewById(R.id.ivFilterTableOk));

        RecordAudioInfo voice = TimelineData.instance().getRecordAudioData().get(0);
        // The take runs from the 1-s playhead to that end, so its trimmed length is end minus 1 s.
        assertEquals(end - 1_000_000, voice.getTrimOut() - voice.getTrimIn());
        assertEquals(takes[0].getPath(), clip().getFilePath());
        assertEquals(1_000_000, clip().getInPoint());
        // Fades are for music only.
        assertEquals(0, clip().getFadeInDuration());
        assertEquals(0, clip().getFadeOutDuration());

        NvsAudioClip restored = audioClip(e.reopen(takes[0].getPath()));
        assertEquals(1_000_000, restored.getInPoint());
        // After reload the take keeps its 1-s start and its trim out.
        assertEquals(voice.getTrimOut(), restored.getTrimOut());
    }

    @Test
    public void aDubbingStoppedByStopRecordGivesTheMusicVolumeBackAndKeepsTheTake() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioManager audio = e.editor().getSystemService(AudioManager.class);
        // Music volume is set to 7 so the test can see dubbing mute it to 0 and stopRecord bring
        // it back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        NvsTimeline timeline = MainVideoTimelineHelper.getTimeline();
        // RecordAudio is built directly with its own SqLayout, given the timeline and refreshed
        // before dubbing starts.
        RecordAudio dub = new RecordAudio(e.editor(), new SqLayout(e.editor(), null));
        dub.setTimeline(timeline);
        dub.refresh();
        dub.startDubbing();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        TestMedia.audio(new File(PathUtils.getRecordDir()).listFiles()[0].getPath(), 3000);
        // The playhead is moved to 1 s before stopping, so the kept take is trimmed to end at 1 s.
        NvsStreamingContext.getInstance().seekTimeline(timeline, 1_000_000, 0, 0);
        dub.stopRecord();

        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(1_000_000, clip().getTrimOut());
        assertEquals(1, dub.getRecordAudioList().size());
    }

    @Test
    public void blockVolumeIsSetInItsPanel() {
        MusicInfo music = musicBlock();
        e.tab(502);
        View panel = e.panel(VideoNewAudioVolumeFragment.class);
        SeekBar bar = panel.findViewById(R.id.sb_record_volem);
        // The bar starts at 100, which is full volume.
        assertEquals(100, bar.getProgress());
        slideTo(bar, 40);
        assertEquals("40%", ((TextView) panel.findViewById(R.id.tvQd)).getText().toString());
        assertEquals(0.4f, music.getVolume(), 0);
        tap(panel.findViewById(R.id.ivFilterTableOk));
        // Once confirmed, the 0.4 reaches the engine clip's gain.
        assertEquals(0.4f, clip().getVolumeGain().leftVolume, 0);

        // The reload keeps the 0.4 volume.
        assertEquals(0.4f, audioClip(e.reopen("\"volume\":0.4")).getVolumeGain().leftVolume, 0);
    }

    @Test
    public void voiceEffectIsChosenOrTakenOff() {
        MusicInfo music = musicBlock();
        e.tab(503);
        RecyclerView effects = e.panel(VideoNewAudioWhineFragment.class).findViewById(R.id.rv_record_special);
        tap(effects.getChildAt(2));
        // Row 2 sets the block's effect id and adds it as the clip's first builtin audio effect.
        assertEquals("Fast Cartoon Voice", music.getFxID());
        assertEquals("Fast Cartoon Voice", clip().getFxByIndex(0).getBuiltinAudioFxName());
        // None takes it off.
        tap(effects.getChildAt(0));
        // The id becomes "None", and the clip carries no effect at all.
        assertEquals("None", music.getFxID());
        assertEquals(0, clip().getFxCount());
        tap(effects.getChildAt(3));
        tap(e.panel(VideoNewAudioWhineFragment.class).findViewById(R.id.ivFilterTableOk));
        // Row 3 is confirmed, so the clip keeps that effect after the panel closes.
        assertEquals("Reverb", clip().getFxByIndex(0).getBuiltinAudioFxName());

        assertEquals("Reverb", audioClip(e.reopen("Reverb")).getFxByIndex(0).getBuiltinAudioFxName());
    }

    @Test
    public void blockIsDeletedOnlyAfterTheDialogSaysSo() {
        musicBlock();
        // Tool 504 opens the delete dialog.
        e.tab(504);
        // Cancelled: kept.
        answer(false);
        assertEquals(1, TimelineData.instance().getMusicData().size());
        e.tab(504);
        answer(true);
        // Only a yes removes the music record and the timeline's audio track.
        assertTrue(TimelineData.instance().getMusicData().isEmpty());
        assertEquals(0, MainVideoTimelineHelper.getTimeline().audioTrackCount());

        // The reloaded timeline also has no audio track.
        assertEquals(0, e.reopen("\"musicInfos\":[]").audioTrackCount());
    }

    @Test
    public void blockDraggedOnTheVoiceTrackMovesInTime() {
        // A 2-s song, so the block is short enough to move.
        MusicInfo music = music(e, 2000);
        // The block selected, then held for a second and moved 32 px right (20 s a screen: 2 s).
        tapBlock(e, music);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        touchBlock(e, music, MotionEvent.ACTION_DOWN, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (int i = 0; i < 8; i++) {
            // Eight moves of 4 px are the 32 px that give 2 s.
            touchBlock(e, music, MotionEvent.ACTION_MOVE, 4);
        }
        touchBlock(e, music, MotionEvent.ACTION_UP, 0);
        assertEquals(2_000_000, music.getInPoint());
        assertEquals(2_000_000, clip().getInPoint());
        // Moved 2 s right, the 2-s block now runs from 2 s to 4 s.
        assertEquals(4_000_000, clip().getOutPoint());

        assertEquals(2_000_000, audioClip(e.reopen("\"inPoint\":2000000")).getInPoint());
    }

    @Test
    public void effectsAndVoiceOverNeedASecondAfterThePlayhead() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        e.tab(2);
        // At 6.5 s only 0.5 s of the 7-s timeline is left, below the one second these tools need.
        e.seek(6_500_000);
        e.tab(202);
        assertEquals("剩余时长不足1秒，不能添加", ShadowToast.getTextOfLatestToast());
        // The effect panel is refused with a toast and never opens.
        assertNull(e.fragment(VideoNewAudioMusicSpecialFragment.class));
        e.tab(204);
        tap(e.panel(VideoNewAudioRecordFragment.class).findViewById(R.id.tvRecord));
        assertEquals("剩余时长太短，无法录音", ShadowToast.getTextOfLatestToast());
        // Recording is refused too, and no take file is created.
        assertEquals(0, new File(PathUtils.getRecordDir()).list().length);
    }
}
