/*
 * Robolectric tests that drive the editor's text tab through EditorStart and check each caption in
 * two places: the engine caption on the main timeline and the CaptionInfo record in TimelineData.
 * Every test starts from a reset state and a two-clip editor, acts only through taps, typing and
 * touches, and then asserts on both sides. Most tests end with e.reopen and read the same values
 * again, so a change counts only if it survives a reload.
 */
package com.mitebex.media.ui.fragment.cut;

import android.app.Dialog;
import android.graphics.PointF;
import android.view.View;
import android.widget.EditText;

import com.meicam.sdk.NvsTimelineCaption;
import com.mitebex.media.R;
import com.mitebex.media.helper.MainVideoTimelineHelper;
import com.mitebex.media.testing.EditorStart;
import com.mitebex.media.testing.TestState;
import com.nv.sdk.dataInfo.CaptionInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.widget.NvsTimelineEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.mitebex.media.testing.Ui.*;
import static org.junit.Assert.*;

/**
 * Captions from the editor's text tab: added at the playhead and typed, tapped to edit the text,
 * dragged, scaled and rotated on the player, trimmed on the strip; each kept by the draft.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class CaptionTest {

    private EditorStart e;

    @Before
    public void setUp() {
        // TimelineData is reached through a static instance, so state is reset before each test
        // opens its editor.
        TestState.reset();
        // Two clips, 3 s and 4 s, so the timeline is 7 s long.
        e = EditorStart.open(2);
    }

    /**
     * Reads the engine's first caption, which is null when there is none, as the blank-text test
     * expects.
     */
    static NvsTimelineCaption caption() {
        return MainVideoTimelineHelper.getTimeline().getFirstCaption();
    }

    /**
     * Fails unless there is exactly one caption record, so a doubled add shows up here instead of
     * passing on the first entry.
     */
    static CaptionInfo info() {
        assertEquals(1, TimelineData.instance().getCaptionData().size());
        return TimelineData.instance().getCaptionData().get(0);
    }

    /** Text tab, add, type: the caption is added and selected. */
    static void addCaption(EditorStart e, String text) {
        // Tab 3 is the text tab and 301 its add button; type then fills the dialog that the add
        // opens.
        e.tab(3);
        e.tab(301);
        type(text);
    }

    @Test
    public void aCaptionIsAddedAtThePlayheadForFourSecondsWithTheTypedText() {
        addCaption(e, "Hello");
        assertEquals("Hello", caption().getText());
        // The playhead is at 0 after opening, so the caption runs from 0 to 4000000 µs, which is
        // four seconds.
        assertEquals(0, caption().getInPoint());
        assertEquals(4000000, caption().getOutPoint());
        assertEquals("Hello", info().getText());
        assertEquals(4000000, info().getDuration());
        assertTrue(e.spans().getChildAt(0).isSelected());

        e.reopen("Hello");
        assertEquals("Hello", info().getText());
        assertEquals(4000000, caption().getOutPoint());
    }

    @Test
    public void blankTextIsRefusedAndBackingOutRemovesTheNewCaption() {
        // The same steps as addCaption without the typing, so the dialog can be kept and checked.
        e.tab(3);
        e.tab(301);
        Dialog d = ShadowDialog.getLatestDialog();
        // Two spaces count as blank, so the dialog stays up and a toast is shown instead of
        // setting the text.
        type("  ");
        assertTrue(d.isShowing());
        assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());
        d.onBackPressed();
        // The looper is idled so that the work posted by the back press runs before the caption is
        // checked for removal from the engine, the data and the strip.
        ShadowLooper.idleMainLooper();
        assertNull(caption());
        assertTrue(TimelineData.instance().getCaptionData().isEmpty());
        assertEquals(0, e.spans().getChildCount());
    }

    @Test
    public void aTapOnTheCaptionEditsItsTextAndItsFrameMovesScalesAndTurnsIt() {
        addCaption(e, "Hi there");
        // Turns the caption's bounding vertices into a point inside its frame in player
        // coordinates.
        PointF centre = e.onPlayer(caption().getBoundingRectangleVertices(), -1);
        touch(e.frame(), centre);
        assertEquals("Hi there", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).getText().toString());
        type("Hello there");
        assertEquals("Hello there", caption().getText());
        assertEquals("Hello there", info().getText());
        // Dragging 40 px right and 20 px down gives a positive x and a negative y translation, so
        // screen-down is engine-negative.
        touch(e.frame(), centre, new PointF(centre.x + 40, centre.y + 20));
        PointF moved = caption().getCaptionTranslation();
        assertTrue(moved.x > 0 && moved.y < 0);
        // The assertions below expect this gesture to end at scale 2 and rotation 90.
        e.scaleAndTurn(caption().getBoundingRectangleVertices());
        assertEquals(2, caption().getScaleX(), 0.01);
        assertEquals(90, caption().getRotationZ(), 0.01);
        assertEquals(2, info().getScaleFactorX(), 0.01);
        assertEquals(moved.x, info().getTranslation().x, 0.01);

        e.reopen("Hello there");
        assertEquals("Hello there", caption().getText());
        assertEquals(2, caption().getScaleX(), 0.01);
        assertEquals(90, caption().getRotationZ(), 0.01);
        assertEquals(moved.y, caption().getCaptionTranslation().y, 0.01);
    }

    @Test
    public void draggingTheSpanEndsOnTheStripTrimsTheCaption() {
        addCaption(e, "Hi");
        View span = e.spans().getChildAt(0);
        // The strip's sequence covers the 7-s timeline, so a seventh of its width is one second.
        float second = ((NvsTimelineEditor) e.spans().getParent()).getSequenceWidth() / 7f;
        // Two pixels inside each end, so the touch grabs a trim handle rather than landing outside
        // the span.
        float y = span.getHeight() / 2f, right = span.getWidth() - 2;
        // Pulling the right end one second left takes the out point from 4 s to about 3 s, within
        // 0.1 s.
        touch(span, new PointF(right, y), new PointF(right - second, y));
        assertEquals(3000000, caption().getOutPoint(), 100000);
        // Pushing the left end one second right takes the in point from 0 to about 1 s.
        touch(span, new PointF(2, y), new PointF(2 + second, y));
        assertEquals(1000000, caption().getInPoint(), 100000);
        assertEquals(caption().getInPoint(), info().getInPoint());
        // The record keeps an in point and a duration, not an out point, so the duration must
        // equal out minus in.
        assertEquals(caption().getOutPoint() - caption().getInPoint(), info().getDuration());
        // The exact trimmed values are kept so the reload can be compared without tolerance.
        long in = caption().getInPoint(), out = caption().getOutPoint();

        e.reopen("Hi");
        assertEquals(in, caption().getInPoint());
        assertEquals(out, caption().getOutPoint());
    }
}
