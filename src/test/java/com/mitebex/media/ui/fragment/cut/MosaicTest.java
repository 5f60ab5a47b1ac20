/*
 * Opens a fresh editor and drives the effect tab's region tool, comparing the clip data's
 * VideoFxInfo list with the regional effects actually on the clip. Only the add button creates a
 * region: it places the region as the CENTRE square and reveals the level bar. The bar's range and
 * its mapping change with the effect in use. OK keeps the effect so the draft can restore it,
 * while back press removes whatever the tool added.
 */
package com.mitebex.media.ui.fragment.cut;

import android.view.View;
import android.widget.SeekBar;

import com.meicam.sdk.NvsVideoFx;
import com.mitebex.media.R;
import com.mitebex.media.testing.EditorStart;
import com.mitebex.media.testing.TestState;
import com.nv.sdk.dataInfo.VideoFxInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static com.mitebex.media.testing.EditorStart.*;
import static com.mitebex.media.testing.Ui.*;
import static org.junit.Assert.*;

/**
 * The effect row (tab 9): a mosaic (901) or blur (902) region on the clip, its level, switching
 * between the two; OK keeps, back restores the clip.
 */
@RunWith(RobolectricTestRunner.class)
public class MosaicTest {

    /**
     * Region as the x,y pairs of four corners of a square from -0.2 to 0.2, compared exactly with
     * the stored and the restored region.
     */
    private static final float[] CENTRE = {-0.2f, -0.2f, 0.2f, -0.2f, 0.2f, 0.2f, -0.2f, 0.2f};
    private EditorStart e;

    @Before
    public void setUp() {
        TestState.reset();
        e = EditorStart.open(2);
    }

    @Test
    public void effectTabHidesTheActionBarAsTheFilterTabDoesAndBackShowsIt() {
        // The action bar is hidden by zeroing its layout height, so the test compares heights
        // instead of visibility.
        View bar = e.editor().findViewById(R.id.batch_rl_action);
        int shown = bar.getLayoutParams().height;
        for (int tab : new int[]{7, 9}) {
            e.tab(tab);
            assertEquals(0, bar.getLayoutParams().height);
            e.editor().onBackPressed();
            // The looper is idled so the back handling has run before the height is checked.
            idle();
            assertEquals(shown, bar.getLayoutParams().height);
        }
    }

    @Test
    public void mosaicRegionWithItsLevelIsKeptByOkAndSurvivesTheDraft() {
        View view = e.tool(9, 901, VideoNewVideoSpecialMosicFragment.class);
        SeekBar level = view.findViewById(R.id.filterSeek);
        // The level bar stays hidden until a region is added.
        assertFalse(level.isShown());
        tap(view.findViewById(R.id.iv_click_remove));
        VideoFxInfo region = info(0).getVideoFxInfos().get(0);
        assertEquals("Mosaic", region.getFxName());
        assertArrayEquals(CENTRE, region.getRegion(), 0);
        assertEquals(50, level.getProgress()); // of 100: Unit Size 0.05
        assertEquals(0.05, fx(clip(0), "Mosaic").getFloatVal("Unit Size"), 1e-6);
        // Far right clamps at 100, which doubles the unit size to 0.1, so unit size is
        // progress/1000.
        assertEquals(100, slide(level, 2f));
        assertEquals(0.1, fx(clip(0), "Mosaic").getFloatVal("Unit Size"), 1e-6);
        tap(view.findViewById(R.id.ivFilterTableOk));
        // OK closes the tool but leaves the effect on the clip at its level.
        assertFalse(view.isShown());
        assertEquals(0.1, fx(clip(0), "Mosaic").getFloatVal("Unit Size"), 1e-6);

        e.reopen("Mosaic");
        assertEquals("Mosaic", info(0).getVideoFxInfos().get(0).getFxName());
        NvsVideoFx restored = fx(clip(0), "Mosaic");
        // After reopening, the effect is rebuilt as regional with the same corners and level, and
        // only on clip 0.
        assertTrue(restored.getRegional());
        assertArrayEquals(CENTRE, restored.getRegion(), 0);
        assertEquals(0.1, restored.getFloatVal("Unit Size"), 1e-6);
        assertTrue(info(1).getVideoFxInfos().isEmpty());
    }

    @Test
    public void blurRegionRunsToFiveHundredSwitchesWithMosaicAndBackRestoresTheClip() {
        View view = e.tool(9, 902, VideoNewVideoSpecialMosicFragment.class);
        SeekBar level = view.findViewById(R.id.filterSeek);
        tap(view.findViewById(R.id.iv_click_remove));
        assertEquals("Gaussian Blur", info(0).getVideoFxInfos().get(0).getFxName());
        // Blur starts at 200 and its bar reaches 500, with the radius equal to the progress.
        assertEquals(200, level.getProgress());
        assertEquals(500, slide(level, 2f));
        assertEquals(500, fx(clip(0), "Gaussian Blur").getFloatVal("Radius"), 0);

        // Switching to mosaic replaces the blur effect instead of adding a second one, and resets
        // the bar to mosaic's 50 of 100.
        tap(view.findViewById(R.id.tvMosic));
        assertEquals(50, level.getProgress());
        assertEquals(100, level.getMax());
        assertNull(fx(clip(0), "Gaussian Blur"));
        assertEquals(0.05, fx(clip(0), "Mosaic").getFloatVal("Unit Size"), 1e-6);
        tap(view.findViewById(R.id.tvGaussian));
        // Switching back restores blur's starting 200, not the 500 set before.
        assertEquals(200, level.getProgress());
        assertEquals("Gaussian Blur", info(0).getVideoFxInfos().get(0).getFxName());

        // Back press, unlike OK, undoes the tool's work, so both the info list and the blur effect
        // are gone from clip 0.
        e.editor().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(view.isShown());
        assertTrue(info(0).getVideoFxInfos().isEmpty());
        assertNull(fx(clip(0), "Gaussian Blur"));
    }
}
