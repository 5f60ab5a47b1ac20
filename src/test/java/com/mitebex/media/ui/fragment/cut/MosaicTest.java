package com.mitebex.media.ui.fragment.cut;

import android.view.View;
import android.widget.SeekBar;

import com.meicam.sdk.NvsVideoFx;
import com.mitebex.media.R;
import com.mitebex.media.testing.TestState;
import com.nv.sdk.dataInfo.VideoFxInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static com.mitebex.media.ui.fragment.cut.LookEditor.*;
import static org.junit.Assert.*;

/**
 * The editor's effect row (tab 9): a mosaic region (901) and a blur region (902) on the clip,
 * their level, switching between the two; OK keeps them, back restores the clip.
 */
@RunWith(RobolectricTestRunner.class)
public class MosaicTest {

    private LookEditor e;

    @Before
    public void setUp() {
        TestState.reset();
        e = new LookEditor(2);
    }

    @Test
    public void mosaicRegionWithItsLevelIsKeptByOkAndSurvivesTheDraft() {
        View view = e.open(9, 901, VideoNewVideoSpecialMosicFragment.class).getView();
        SeekBar level = view.findViewById(R.id.filterSeek);
        assertFalse(level.isShown());
        tap(view.findViewById(R.id.iv_click_remove));
        assertEquals(1, info(0).getVideoFxInfos().size());
        VideoFxInfo region = info(0).getVideoFxInfos().get(0);
        assertEquals("Mosaic", region.getFxName());
        assertTrue(region.isRegional());
        assertArrayEquals(new float[]{-0.2f, -0.2f, 0.2f, -0.2f, 0.2f, 0.2f, -0.2f, 0.2f}, region.getRegion(), 0);
        assertTrue(level.isShown());
        assertEquals(100, level.getMax());
        assertEquals(50, level.getProgress());
        assertEquals(0.05, LookEditor.fx(clip(0), "Mosaic").getFloatVal("Unit Size"), 1e-6);

        assertEquals(100, slide(level, 1.5f));
        assertEquals(0.1f, ((Number) region.getFxParam().get("Unit Size")).floatValue(), 1e-6);
        assertEquals(0.1, LookEditor.fx(clip(0), "Mosaic").getFloatVal("Unit Size"), 1e-6);
        tap(view.findViewById(R.id.ivFilterTableOk));
        assertFalse(view.isShown());
        NvsVideoFx kept = LookEditor.fx(clip(0), "Mosaic");
        assertTrue(kept.getRegional());
        assertEquals(0.1, kept.getFloatVal("Unit Size"), 1e-6);
        assertEquals(0, info(1).getVideoFxInfos().size());

        e.reopenDraft();
        assertEquals("Mosaic", info(0).getVideoFxInfos().get(0).getFxName());
        NvsVideoFx restored = LookEditor.fx(clip(0), "Mosaic");
        assertTrue(restored.getRegional());
        assertArrayEquals(new float[]{-0.2f, -0.2f, 0.2f, -0.2f, 0.2f, 0.2f, -0.2f, 0.2f}, restored.getRegion(), 0);
        assertEquals(0.1, restored.getFloatVal("Unit Size"), 1e-6);
    }

    @Test
    public void blurRegionRunsToFiveHundredSwitchesWithMosaicAndBackRestoresTheClip() {
        View view = e.open(9, 902, VideoNewVideoSpecialMosicFragment.class).getView();
        SeekBar level = view.findViewById(R.id.filterSeek);
        tap(view.findViewById(R.id.iv_click_remove));
        VideoFxInfo region = info(0).getVideoFxInfos().get(0);
        assertEquals("Gaussian Blur", region.getFxName());
        assertEquals(500, level.getMax());
        assertEquals(200, level.getProgress());
        assertTrue(view.findViewById(R.id.tvGaussian).isSelected());
        assertEquals(500, slide(level, 1.5f));
        assertEquals(500, LookEditor.fx(clip(0), "Gaussian Blur").getFloatVal("Radius"), 0);

        tap(view.findViewById(R.id.tvMosic));
        assertEquals("Mosaic", region.getFxName());
        assertEquals(100, level.getMax());
        assertEquals(50, level.getProgress());
        assertTrue(view.findViewById(R.id.tvMosic).isSelected());
        assertNull(LookEditor.fx(clip(0), "Gaussian Blur"));
        assertEquals(0.05, LookEditor.fx(clip(0), "Mosaic").getFloatVal("Unit Size"), 1e-6);
        tap(view.findViewById(R.id.tvGaussian));
        assertEquals(200, level.getProgress());
        assertEquals(200, LookEditor.fx(clip(0), "Gaussian Blur").getFloatVal("Radius"), 0);

        e.editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(e.editor.isFinishing());
        assertFalse(view.isShown());
        assertTrue(info(0).getVideoFxInfos().isEmpty());
        assertNull(LookEditor.fx(clip(0), "Gaussian Blur"));
        assertNull(LookEditor.fx(clip(0), "Mosaic"));
    }
}
