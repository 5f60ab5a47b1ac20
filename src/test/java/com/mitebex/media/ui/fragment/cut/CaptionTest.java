package com.mitebex.media.ui.fragment.cut;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meicam.sdk.NvsTimelineCaption;
import com.mitebex.media.R;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.helper.MainVideoTimelineHelper;
import com.mitebex.media.testing.EditorStart;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.ui.activity.cut.VideoEditActivity;
import com.mitebex.media.ui.fragment.MainFragment;
import com.mitebex.media.ui.widget.cut.main.MainVideoShowView;
import com.nv.sdk.LiveWindow;
import com.nv.sdk.dataInfo.CaptionInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.widget.NvsTimelineEditor;
import com.syrifen.liblibrary.tab.CleanBaseTable;
import com.syrifen.liblibrary.utils.file.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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
        TestState.reset();
        e = EditorStart.open(2);
    }

    /** Taps the shown tool bar tab (main or sub row) with this id. */
    static void tab(EditorStart e, int id) {
        CleanBaseTable t = find(e.fragment(VideoNewMainFragment.class).getView().findViewById(R.id.mainTabBottom), id);
        assertNotNull("tab " + id, t);
        t.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static CleanBaseTable find(View v, int id) {
        if (v instanceof CleanBaseTable && ((CleanBaseTable) v).getIndexTag() == id && v.isShown()) return (CleanBaseTable) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CleanBaseTable t = find(((ViewGroup) v).getChildAt(i), id);
            if (t != null) return t;
        }
        return null;
    }

    /** One finger down at the first point, moved to the next ones, lifted at the last. */
    static void touch(View v, PointF... p) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0].x, p[0].y, 0));
        for (int i = 1; i < p.length; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, p[i].x, p[i].y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, p[p.length - 1].x, p[p.length - 1].y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A corner (0..3) of the object's box or, for -1, its centre, in the player's pixels. */
    static PointF onPlayer(EditorStart e, List<PointF> box, int corner) {
        LiveWindow window = e.fragment(VideoPlayerFragment.class).getView().findViewById(R.id.lvWindow);
        PointF c = new PointF();
        for (PointF v : box) c.offset(v.x / box.size(), v.y / box.size());
        return window.mapCanonicalToView(corner < 0 ? c : box.get(corner));
    }

    /** Drags the scale button (corner 2) to twice its distance from the centre, a quarter turn on. */
    static void scaleAndTurn(EditorStart e, List<PointF> box) {
        PointF c = onPlayer(e, box, -1), corner = onPlayer(e, box, 2);
        touch(frame(e), corner, new PointF(c.x + 2 * (corner.y - c.y), c.y - 2 * (corner.x - c.x)));
    }

    static View frame(EditorStart e) {
        return e.fragment(VideoPlayerFragment.class).getView().findViewById(R.id.draw_rect);
    }

    static ViewGroup spans(EditorStart e) {
        MainVideoShowView strip = e.fragment(VideoNewMainFragment.class).getView().findViewById(R.id.mvsvThum);
        return (ViewGroup) strip.getTimelineEditor().getChildAt(1);
    }

    /** Types into the shown text input and taps OK. */
    static void type(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.et_input)).setText(text);
        d.findViewById(R.id.tv_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Leaves the editor with its back button (which saves the draft), waits for the draft file to
     * hold mark, then reopens the draft from the home screen's draft list.
     */
    static void reopen(EditorStart e, String mark) {
        e.editor().findViewById(R.id.batch_action_back).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(e.editor().isFinishing());
        Wait.until(() -> FileUtils.readString(new File(DbHelper.getDraftDbHelper().queryAll().get(0).path)).contains(mark));
        // The draft is reopened as after a restart of the app: a new engine and asset manager.
        TestState.reset();
        for (Fragment f : e.main.get().getSupportFragmentManager().getFragments()) {
            if (!(f instanceof MainFragment)) continue;
            f.getView().findViewById(R.id.rlDraft).performClick();
            ShadowLooper.idleMainLooper();
            ((RecyclerView) f.getView().findViewById(R.id.rlWorkDraft)).getChildAt(0).performClick();
        }
        Intent intent = shadowOf(e.main.get()).getNextStartedActivity();
        e.controller = Robolectric.buildActivity(VideoEditActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
    }

    static NvsTimelineCaption caption() {
        return MainVideoTimelineHelper.getTimeline().getFirstCaption();
    }

    static CaptionInfo info() {
        assertEquals(1, TimelineData.instance().getCaptionData().size());
        return TimelineData.instance().getCaptionData().get(0);
    }

    /** Text tab, add, type: the caption is added and selected. */
    static void addCaption(EditorStart e, String text) {
        tab(e, 3);
        tab(e, 301);
        type(text);
    }

    @Test
    public void aCaptionIsAddedAtThePlayheadForFourSecondsWithTheTypedText() {
        addCaption(e, "Hello");
        assertEquals("Hello", caption().getText());
        assertEquals(0, caption().getInPoint());
        assertEquals(4000000, caption().getOutPoint());
        assertEquals("Hello", info().getText());
        assertEquals(4000000, info().getDuration());
        assertTrue(spans(e).getChildAt(0).isSelected());

        reopen(e, "Hello");
        assertEquals("Hello", info().getText());
        assertEquals(4000000, caption().getOutPoint());
    }

    @Test
    public void blankTextIsRefusedAndBackingOutRemovesTheNewCaption() {
        tab(e, 3);
        tab(e, 301);
        Dialog d = ShadowDialog.getLatestDialog();
        type("  ");
        assertTrue(d.isShowing());
        assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());
        d.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(caption());
        assertTrue(TimelineData.instance().getCaptionData().isEmpty());
        assertEquals(0, spans(e).getChildCount());
    }

    @Test
    public void aTapOnTheCaptionEditsItsTextAndItsFrameMovesScalesAndTurnsIt() {
        addCaption(e, "Hi there");
        PointF centre = onPlayer(e, caption().getBoundingRectangleVertices(), -1);
        touch(frame(e), centre);
        assertEquals("Hi there", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).getText().toString());
        type("Hello there");
        assertEquals("Hello there", caption().getText());
        assertEquals("Hello there", info().getText());
        touch(frame(e), centre, new PointF(centre.x + 40, centre.y + 20));
        PointF moved = caption().getCaptionTranslation();
        assertTrue(moved.x > 0 && moved.y < 0);
        scaleAndTurn(e, caption().getBoundingRectangleVertices());
        assertEquals(2, caption().getScaleX(), 0.01);
        assertEquals(90, caption().getRotationZ(), 0.01);
        assertEquals(2, info().getScaleFactorX(), 0.01);
        assertEquals(moved.x, info().getTranslation().x, 0.01);

        reopen(e, "Hello there");
        assertEquals("Hello there", caption().getText());
        assertEquals(2, caption().getScaleX(), 0.01);
        assertEquals(90, caption().getRotationZ(), 0.01);
        assertEquals(moved.y, caption().getCaptionTranslation().y, 0.01);
    }

    @Test
    public void draggingTheSpanEndsOnTheStripTrimsTheCaption() {
        addCaption(e, "Hi");
        View span = spans(e).getChildAt(0);
        float second = ((NvsTimelineEditor) spans(e).getParent()).getSequenceWidth() / 7f;
        float y = span.getHeight() / 2f, right = span.getWidth() - 2;
        touch(span, new PointF(right, y), new PointF(right - second, y));
        assertEquals(3000000, caption().getOutPoint(), 100000);
        touch(span, new PointF(2, y), new PointF(2 + second, y));
        assertEquals(1000000, caption().getInPoint(), 100000);
        assertEquals(caption().getInPoint(), info().getInPoint());
        assertEquals(caption().getOutPoint() - caption().getInPoint(), info().getDuration());
        long in = caption().getInPoint(), out = caption().getOutPoint();

        reopen(e, "Hi");
        assertEquals(in, caption().getInPoint());
        assertEquals(out, caption().getOutPoint());
    }
}
