/*
 * Drives the filter tool of a freshly opened editor through its two fragments and checks each
 * change in three places: the widgets, the clip data returned by info(), and the effects on the
 * playing clip returned by fx(clip(n), name). setUp calls TestState.reset and opens the editor
 * again, so each test begins with no filters. Changes are committed with the OK button and checked
 * again after e.reopen, which shows they were saved with the draft and not only applied to the
 * playing clip.
 */
package com.mitebex.media.ui.fragment.cut;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.testing.EditorStart;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.ui.adapter.VideoFilterDataAdapter;
import com.nv.sdk.dataInfo.VideoClipFxInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.mitebex.media.testing.EditorStart.*;
import static com.mitebex.media.testing.Ui.*;
import static org.junit.Assert.*;

/** The filter row (tab 7): a filter with its strength (801), colour adjustments (802). */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    /**
     * Package id of the filter at row 2 of the group at title row 1. The first test finds it both
     * as the clip data's fx id and as the name of the effect on the clip.
     */
    private static final String TSUKIJI = "E1202F90-F2C8-4A14-BFCB-8F62BBD72F56";
    private EditorStart e;

    @Before
    public void setUp() {
        TestState.reset();
        e = EditorStart.open(2);
    }

    @Test
    public void filterFromAGroupGoesOnTheClipUnderThePlayheadAtItsStrengthAndSurvivesTheDraft() {
        e.seek(3500000); // into clip 2
        View view = e.tool(7, 801, VideoNewVideoFilterFragment.class);
        RecyclerView items = view.findViewById(R.id.rc_filter_data);
        ImageView thumb = items.getChildAt(0).findViewById(R.id.ivFilter); // assets/filter/<id>.bmp
        // Thumbnails load asynchronously, so the test waits for the first one before choosing
        // rows.
        Wait.until(() -> thumb.getDrawable() != null);
        SeekBar strength = view.findViewById(R.id.sb_filter_strong);
        // The strength bar stays hidden until a filter is chosen.
        assertFalse(strength.isShown());
        row(view.findViewById(R.id.rc_filter_title), 1); // 胶卷
        row(items, 2); // 筑地
        VideoClipFxInfo fx = info(1).getVideoClipFxInfo();
        assertEquals(VideoClipFxInfo.FXMODE_PACKAGE, fx.getFxMode());
        assertEquals(TSUKIJI, fx.getFxId());
        // Only the clip under the playhead is changed, so clip 0 has no effect with this id.
        assertNull(fx(clip(0), TSUKIJI));

        // slide returns the progress reached. Strength is progress over 100 in both the clip data
        // and the live effect, and the label shows the progress, e.g. 40 gives 0.4 and "40%".
        int p = slide(strength, 0.4f);
        assertEquals(p / 100f, fx.getFxIntensity(), 1e-6);
        assertEquals(p / 100f, fx(clip(1), TSUKIJI).getFilterIntensity(), 1e-6);
        assertEquals(p + "%", ((TextView) view.findViewById(R.id.tvQd)).getText().toString());
        // OK commits the choice. The checks after reopening show that the strength and the clip it
        // went on were stored with the draft.
        tap(view.findViewById(R.id.ivFilterTableOk));

        e.reopen(TSUKIJI);
        assertEquals(p / 100f, info(1).getVideoClipFxInfo().getFxIntensity(), 1e-6);
        assertEquals(p / 100f, fx(clip(1), TSUKIJI).getFilterIntensity(), 1e-6);
        assertNull(fx(clip(0), TSUKIJI));
    }

    @Test
    public void strengthRunsFromNoneToFullANewFilterStartsFullAndNoneTakesItOff() {
        View view = e.tool(7, 801, VideoNewVideoFilterFragment.class);
        row(view.findViewById(R.id.rc_filter_title), 2); // 光线
        row(view.findViewById(R.id.rc_filter_data), 1); // 樱花, its own filter, not the one before
        String id = info(0).getVideoClipFxInfo().getFxId();
        SeekBar strength = view.findViewById(R.id.sb_filter_strong);
        // Sliding past either end clamps the bar: far right gives 100, far left gives 0.
        assertEquals(100, slide(strength, 2f));
        assertEquals(0, slide(strength, -1f));
        // At 0 the filter stays on the clip with zero intensity instead of being removed.
        assertEquals(0f, fx(clip(0), id).getFilterIntensity(), 0);
        tap(view.findViewById(R.id.ivFilterTableOk));

        // Opened again: the clip's group, filter and strength.
        view = e.tool(7, 801, VideoNewVideoFilterFragment.class);
        RecyclerView items = view.findViewById(R.id.rc_filter_data);
        VideoFilterDataAdapter filters = (VideoFilterDataAdapter) items.getAdapter();
        // Reopening the tool restores the clip's filter as the adapter's selection, at position 1
        // of its group's list, and restores the bar's saved 0.
        assertEquals(id, filters.getSelectedId());
        assertEquals(1, filters.getData().indexOf(filters.getSelected()));
        strength = view.findViewById(R.id.sb_filter_strong);
        assertEquals(0, strength.getProgress());
        // Choosing a different filter starts it at full strength, not at the 0 the previous one
        // had.
        row(items, 0);
        assertEquals(1f, info(0).getVideoClipFxInfo().getFxIntensity(), 0);

        // No filter clears the fx id, hides the bar and leaves no effect on the clip with a
        // package id.
        tap(view.findViewById(R.id.fl_no_filter));
        assertNull(info(0).getVideoClipFxInfo().getFxId());
        assertFalse(strength.isShown());
        for (int i = 0; i < clip(0).getFxCount(); i++) {
            assertEquals("", clip(0).getFxByIndex(i).getVideoFxPackageId());
        }
    }

    @Test
    public void colourSlidersSetTheirValuesKeepInTheDraftAndResetPutsThemBack() {
        // Tool 802 shares one bar among the colour kinds, and choosing a kind row switches which
        // value the bar sets.
        View view = e.tool(7, 802, VideoNewVideoFilterColorFragment.class);
        RecyclerView kinds = view.findViewById(R.id.rv_filter_color);
        SeekBar bar = view.findViewById(R.id.seek_filter_color);
        assertEquals(50, bar.getProgress()); // brightness, at its neutral 1
        int b = slide(bar, 0.2f); // lower half: 0..1
        // Kind rows used here are 0 brightness, 1 contrast, 3 vignette and 4 sharpen.
        row(kinds, 1);
        int c = slide(bar, 0.8f); // upper half: 1..10
        row(kinds, 3);
        int v = slide(bar, 0.6f);
        row(kinds, 4);
        assertEquals(100, slide(bar, 2f));
        // Brightness is progress/50 over the lower half, e.g. 10 gives 0.2, and 50 gives the
        // neutral 1.
        assertEquals(b / 50f, info(0).getBrightnessVal(), 1e-6);
        // Contrast maps the upper half linearly from 1 to 10, e.g. progress 80 gives 80*9/50-8 =
        // 6.4, and 100 gives 10.
        assertEquals(c * 9 / 50f - 8, info(0).getContrastVal(), 1e-5);
        // Vignette is progress/100, and sharpen at its top of 100 is 1.
        assertEquals(v / 100f, info(0).getVignetteVal(), 1e-6);
        assertEquals(1f, info(0).getSharpenVal(), 0);
        tap(view.findViewById(R.id.ivFilterTableOk));

        // After reopening, the values are read from the effects on clip 0: brightness and contrast
        // from one Color Property effect, vignette and sharpen each from an effect of its own.
        e.reopen("\"sharpenVal\":1.0");
        assertEquals(b / 50f, fx(clip(0), "Color Property").getFloatVal("Brightness"), 1e-6);
        assertEquals(c * 9 / 50f - 8, fx(clip(0), "Color Property").getFloatVal("Contrast"), 1e-5);
        assertEquals(v / 100f, fx(clip(0), "Vignette").getFloatVal("Degree"), 1e-6);
        assertEquals(1, fx(clip(0), "Sharpen").getFloatVal("Amount"), 0);

        view = e.tool(7, 802, VideoNewVideoFilterColorFragment.class);
        bar = view.findViewById(R.id.seek_filter_color);
        // The reopened tool shows the first kind, brightness, at its saved progress.
        assertEquals(b, bar.getProgress());
        // Reset returns the bar to 50 and puts every value back to neutral, both in the clip data
        // and in the effects: contrast 1, vignette 0.
        tap(view.findViewById(R.id.fl_no_filter));
        assertEquals(50, bar.getProgress());
        assertEquals(1f, info(0).getContrastVal(), 0);
        assertEquals(1, fx(clip(0), "Color Property").getFloatVal("Contrast"), 0);
        assertEquals(0, fx(clip(0), "Vignette").getFloatVal("Degree"), 0);
    }
}
