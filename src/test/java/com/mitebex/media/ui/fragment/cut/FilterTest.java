package com.mitebex.media.ui.fragment.cut;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meicam.sdk.NvsVideoFx;
import com.mitebex.media.R;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Wait;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.VideoClipFxInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.mitebex.media.ui.fragment.cut.LookEditor.*;
import static org.junit.Assert.*;

/**
 * The editor's filter row (tab 7): a filter from its groups with its strength (801), and the
 * colour adjustments with their slider and reset (802).
 */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    private static final String TSUKIJI = "E1202F90-F2C8-4A14-BFCB-8F62BBD72F56";
    private LookEditor e;

    @Before
    public void setUp() {
        TestState.reset();
        e = new LookEditor(2);
    }

    @Test
    public void filterFromAGroupGoesOnTheClipUnderThePlayheadAtItsStrengthAndSurvivesTheDraft() {
        e.dragPlayheadPast(3200000); // clip1 lasts 3 s: the playhead is in clip2
        VideoNewVideoFilterFragment panel = e.open(7, 801, VideoNewVideoFilterFragment.class);
        RecyclerView groups = panel.getView().findViewById(R.id.rc_filter_title);
        RecyclerView items = panel.getView().findViewById(R.id.rc_filter_data);
        assertEquals(3, groups.getAdapter().getItemCount());
        assertEquals("环境", ((TextView) groups.getChildAt(0).findViewById(R.id.tv_filter_title)).getText().toString());
        assertEquals(7, items.getAdapter().getItemCount());
        ImageView thumb = items.getChildAt(0).findViewById(R.id.ivFilter); // from assets/filter/<id>.bmp
        Wait.until(() -> thumb.getDrawable() != null);

        tapRow(groups, 1); // 胶卷
        assertEquals(8, items.getAdapter().getItemCount());
        tapRow(items, 2); // 筑地
        VideoClipFxInfo fx = info(1).getVideoClipFxInfo();
        assertEquals(VideoClipFxInfo.FXMODE_PACKAGE, fx.getFxMode());
        assertEquals(TSUKIJI, fx.getFxId());
        assertEquals(1f, fx.getFxIntensity(), 0);
        assertNull(info(0).getVideoClipFxInfo().getFxId());
        assertNull(LookEditor.fx(clip(0), TSUKIJI));
        assertEquals(1f, LookEditor.fx(clip(1), TSUKIJI).getFilterIntensity(), 0);

        SeekBar strength = panel.getView().findViewById(R.id.sb_filter_strong);
        assertTrue(strength.isShown());
        int p = slide(strength, 0.4f);
        assertTrue(p > 30 && p < 50);
        assertEquals(p / 100f, fx.getFxIntensity(), 1e-6);
        assertEquals(p / 100f, LookEditor.fx(clip(1), TSUKIJI).getFilterIntensity(), 1e-6);
        assertEquals(p + "%", ((TextView) panel.getView().findViewById(R.id.tvQd)).getText().toString());
        tap(panel.getView().findViewById(R.id.ivFilterTableOk));

        e.reopenDraft();
        assertEquals(TSUKIJI, info(1).getVideoClipFxInfo().getFxId());
        assertEquals(p / 100f, info(1).getVideoClipFxInfo().getFxIntensity(), 1e-6);
        assertEquals(p / 100f, LookEditor.fx(clip(1), TSUKIJI).getFilterIntensity(), 1e-6);
        assertNull(LookEditor.fx(clip(0), TSUKIJI));
    }

    @Test
    public void strengthRunsFromNoneToFullANewFilterStartsFullAndNoneTakesItOff() {
        VideoNewVideoFilterFragment panel = e.open(7, 801, VideoNewVideoFilterFragment.class);
        View view = panel.getView();
        RecyclerView groups = view.findViewById(R.id.rc_filter_title);
        RecyclerView items = view.findViewById(R.id.rc_filter_data);
        tapRow(groups, 2); // 光线
        tapRow(items, 3); // 元气
        String id = info(0).getVideoClipFxInfo().getFxId();
        SeekBar strength = view.findViewById(R.id.sb_filter_strong);
        assertEquals(100, slide(strength, 1.5f));
        assertEquals(1f, info(0).getVideoClipFxInfo().getFxIntensity(), 0);
        assertEquals(0, slide(strength, -0.5f));
        assertEquals(0f, info(0).getVideoClipFxInfo().getFxIntensity(), 0);
        assertEquals(0f, LookEditor.fx(clip(0), id).getFilterIntensity(), 0);
        tap(view.findViewById(R.id.ivFilterTableOk));

        // Opened again, the panel shows the clip's filter group and its strength.
        panel = e.open(7, 801, VideoNewVideoFilterFragment.class);
        view = panel.getView();
        strength = view.findViewById(R.id.sb_filter_strong);
        assertTrue(strength.isShown());
        assertEquals(0, strength.getProgress());
        assertEquals(7, ((RecyclerView) view.findViewById(R.id.rc_filter_data)).getAdapter().getItemCount());
        tapRow(view.findViewById(R.id.rc_filter_data), 0); // 日杂: another filter starts at full strength
        assertEquals(1f, info(0).getVideoClipFxInfo().getFxIntensity(), 0);
        assertEquals(100, strength.getProgress());

        tap(view.findViewById(R.id.fl_no_filter));
        assertNull(info(0).getVideoClipFxInfo().getFxId());
        assertEquals(VideoClipFxInfo.FXMODE_BUILTIN, info(0).getVideoClipFxInfo().getFxMode());
        assertFalse(strength.isShown());
        for (int i = 0; i < clip(0).getFxCount(); i++) {
            assertTrue(clip(0).getFxByIndex(i).getVideoFxPackageId().isEmpty());
        }
    }

    @Test
    public void colourSlidersSetEachValueResetPutsThemBackAndTheyKeepInTheDraft() {
        VideoNewVideoFilterColorFragment panel = e.open(7, 802, VideoNewVideoFilterColorFragment.class);
        View view = panel.getView();
        RecyclerView kinds = view.findViewById(R.id.rv_filter_color);
        SeekBar bar = view.findViewById(R.id.seek_filter_color);
        assertEquals(5, kinds.getAdapter().getItemCount());
        assertEquals(50, bar.getProgress()); // brightness first, at its neutral 1

        int b = slide(bar, 0.2f); // lower half: 0..1
        assertEquals(b / 50f, info(0).getBrightnessVal(), 1e-6);
        tapRow(kinds, 1);
        int c = slide(bar, 0.8f); // upper half: 1..10
        assertEquals(c * 9 / 50f - 8, info(0).getContrastVal(), 1e-5);
        tapRow(kinds, 3);
        int v = slide(bar, 0.6f);
        assertEquals(v / 100f, info(0).getVignetteVal(), 1e-6);
        tapRow(kinds, 4);
        assertEquals(100, slide(bar, 2f));
        assertEquals(1f, info(0).getSharpenVal(), 0);
        NvsVideoFx colour = LookEditor.fx(clip(0), "Color Property");
        assertEquals(b / 50f, colour.getFloatVal("Brightness"), 1e-6);
        assertEquals(c * 9 / 50f - 8, colour.getFloatVal("Contrast"), 1e-5);
        assertEquals(1, colour.getFloatVal("Saturation"), 0);
        tap(view.findViewById(R.id.ivFilterTableOk));

        e.reopenDraft();
        ClipInfo clip = info(0);
        assertEquals(b / 50f, clip.getBrightnessVal(), 1e-6);
        assertEquals(c * 9 / 50f - 8, clip.getContrastVal(), 1e-5);
        assertEquals(v / 100f, LookEditor.fx(clip(0), "Vignette").getFloatVal("Degree"), 1e-6);
        assertEquals(1, LookEditor.fx(clip(0), "Sharpen").getFloatVal("Amount"), 0);
        assertEquals(c * 9 / 50f - 8, LookEditor.fx(clip(0), "Color Property").getFloatVal("Contrast"), 1e-5);

        view = e.open(7, 802, VideoNewVideoFilterColorFragment.class).getView();
        bar = view.findViewById(R.id.seek_filter_color);
        assertEquals(b, bar.getProgress());
        tap(view.findViewById(R.id.fl_no_filter));
        assertEquals(50, bar.getProgress());
        assertEquals(1f, info(0).getBrightnessVal(), 0);
        assertEquals(1f, info(0).getContrastVal(), 0);
        assertEquals(0f, info(0).getVignetteVal(), 0);
        assertEquals(0f, info(0).getSharpenVal(), 0);
        assertEquals(1, LookEditor.fx(clip(0), "Color Property").getFloatVal("Contrast"), 0);
        assertEquals(0, LookEditor.fx(clip(0), "Vignette").getFloatVal("Degree"), 0);
        assertEquals(0, LookEditor.fx(clip(0), "Sharpen").getFloatVal("Amount"), 0);
    }
}
