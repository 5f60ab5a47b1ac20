package com.mitebex.media.ui.fragment.cut;

import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsTimeline;
import com.mitebex.media.R;
import com.mitebex.media.helper.MainVideoTimelineHelper;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.ui.activity.cut.EditorMusicTest;
import com.mitebex.media.utils.FileNameUtils;
import com.nv.sdk.dataInfo.TimelineData;
import com.syrifen.liblibrary.utils.media.MusicInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;

/**
 * The editor's audio panels: sound effects and voice-over from the music tab, and a selected
 * block of the voice track turned down, given a voice effect, deleted and dragged.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorAudioTest {

    private ClipEditor c;

    @Before
    public void setUp() {
        TestState.reset();
        c = new ClipEditor(2); // 3 s + 4 s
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
        c.seek(2_000_000);
        c.tab(2);
        c.tab(202);
        View panel = c.panel(VideoNewAudioMusicSpecialFragment.class).getView();
        RecyclerView titles = panel.findViewById(R.id.rv_special_title);
        RecyclerView effects = panel.findViewById(R.id.rv_special_msg);
        Wait.until(() -> titles.getChildCount() == 3 && effects.getChildCount() > 0);
        ClipEditor.tap(titles.getChildAt(1));
        File file = new File(FileNameUtils.musicSpecialDir, "laughter.mp3");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "100");
        ClipEditor.tap(row(effects, "笑声"), R.id.tvSelect);
        Wait.until(() -> !TimelineData.instance().getMusicData().isEmpty());

        // What the cdn serves for it (the 0.1 s beep), at 2 s on the timeline.
        assertEquals(844, file.length());
        MusicInfo effect = TimelineData.instance().getMusicData().get(0);
        assertEquals(file.getPath(), effect.getFilePath());
        assertEquals(2_000_000, effect.getInPoint());
        NvsAudioClip clip = MainVideoTimelineHelper.getTimeline().getAudioTrackByIndex(0).getClipByIndex(0);
        assertEquals(2_000_000, clip.getInPoint());
        assertEquals(2_100_000, clip.getOutPoint());
        assertNull(c.start.fragment(VideoNewAudioMusicSpecialFragment.class).getView().isShown() ? "" : null);

        NvsTimeline restored = EditorMusicTest.reopen(c.start, file.getPath());
        assertEquals(2_000_000, restored.getAudioTrackByIndex(0).getClipByIndex(0).getInPoint());
    }
}
