package com.mitebex.media.ui.fragment.cut;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meicam.sdk.NvsTimelineCaption;
import com.mitebex.media.R;
import com.mitebex.media.bean.EditBean;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.helper.MainVideoTimelineHelper;
import com.mitebex.media.testing.EditorStart;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.ui.activity.LaunchTest;
import com.mitebex.media.ui.activity.cut.VideoEditActivity;
import com.mitebex.media.ui.fragment.MainFragment;
import com.mitebex.media.ui.widget.cut.main.MainVideoShowView;
import com.nv.sdk.LiveWindow;
import com.nv.sdk.dataInfo.CaptionInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.syrifen.liblibrary.tab.CleanBaseTable;
import com.syrifen.liblibrary.utils.file.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Captions from the editor's text tab: add one at the playhead and type it, tap it to edit the
 * text again, drag, scale and rotate its frame, trim its span on the strip; each kept by the draft.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h780dp-xhdpi")
public class CaptionTest {

    private EditorStart e;

    @Before
    public void setUp() {
        TestState.reset();
        e = EditorStart.open(2);
    }

    /** Taps the tool bar tab (main row or sub row) with this id. */
    static void tab(EditorStart e, int id) {
        CleanBaseTable t = find(e.fragment(VideoNewMainFragment.class).getView().findViewById(R.id.mainTabBottom), id);
        assertNotNull("tab " + id, t);
        t.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static CleanBaseTable find(View v, int id) {
        if (v instanceof CleanBaseTable && ((CleanBaseTable) v).getIndexTag() == id && v.isShown()) {
            return (CleanBaseTable) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CleanBaseTable t = find(((ViewGroup) v).getChildAt(i), id);
            if (t != null) return t;
        }
        return null;
    }

    /** One finger down at the first point, moved through the others, lifted at the last. */
    static void touch(View v, PointF... points) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0].x, points[0].y, 0));
        for (int i = 1; i < points.length; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, points[i].x, points[i].y, 0));
        }
        PointF last = points[points.length - 1];
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, last.x, last.y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The frame's corner (0..3) or, for -1, its centre, in the player's view pixels. */
    static PointF onPlayer(EditorStart e, List<PointF> vertices, int corner) {
        LiveWindow window = e.fragment(VideoPlayerFragment.class).getView().findViewById(R.id.lvWindow);
        PointF p = new PointF();
        for (PointF v : vertices) p.offset(v.x / vertices.size(), v.y / vertices.size());
        return window.mapCanonicalToView(corner < 0 ? p : vertices.get(corner));
    }

    static View drawRect(EditorStart e) {
        return e.fragment(VideoPlayerFragment.class).getView().findViewById(R.id.draw_rect);
    }

    /** The shown text input: types the text and taps OK. */
    static void type(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.et_input)).setText(text);
        d.findViewById(R.id.tv_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(d.isShowing());
    }

    /**
     * Leaves the editor (its back button saves the draft), waits for the draft file to hold mark,
     * starts the app again and reopens the draft from the home screen's draft list.
     */
    static void reopen(EditorStart e, String mark) {
        e.editor().findViewById(R.id.batch_action_back).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(e.editor().isFinishing());
        Wait.until(() -> FileUtils.readString(new File(DbHelper.getDraftDbHelper().queryAll().get(0).path)).contains(mark));
        EditBean draft = DbHelper.getDraftDbHelper().queryAll().get(0);
        // A new start of the app: engine, assets and project data are built anew.
        TestState.reset();
        e.main = LaunchTest.launchToMain();
        MainFragment home = null;
        for (Fragment f : e.main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) home = (MainFragment) f;
        }
        home.findViewById(R.id.rlDraft).performClick();
        ShadowLooper.idleMainLooper();
        android.support.v7.widget.RecyclerView list = home.findViewById(R.id.rlWorkDraft);
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(e.main.get()).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(draft.path, DbHelper.getDraftDbHelper().queryAll().get(0).path);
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

    /** Text tab, add, type the text: the caption is selected with its frame drawn. */
    static void addCaption(EditorStart e, String text) {
        tab(e, 3);
        tab(e, 301);
        type(text);
    }

    @Test
    public void addingACaptionPutsItAtThePlayheadForFourSecondsWithTheTypedText() {
        addCaption(e, "Hello");
        assertEquals("Hello", caption().getText());
        assertEquals(0, caption().getInPoint());
        assertEquals(4000000, caption().getOutPoint());
        assertEquals("Hello", info().getText());
        assertEquals(4000000, info().getDuration());
        MainVideoShowView strip = e.fragment(VideoNewMainFragment.class).getView().findViewById(R.id.mvsvThum);
        ViewGroup spans = (ViewGroup) strip.getTimelineEditor().getChildAt(1);
        assertEquals(1, spans.getChildCount());
        assertTrue(spans.getChildAt(0).isSelected());

        reopen(e, "Hello");
        assertEquals("Hello", info().getText());
        assertEquals(0, info().getInPoint());
        assertEquals("Hello", caption().getText());
        assertEquals(4000000, caption().getOutPoint());
    }

    @Test
    public void tappingTheCaptionOpensItsTextAgain() {
        addCaption(e, "Hello");
        touch(drawRect(e), onPlayer(e, caption().getBoundingRectangleVertices(), -1));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Hello", ((EditText) d.findViewById(R.id.et_input)).getText().toString());
        type("World");
        assertEquals("World", caption().getText());
        assertEquals("World", info().getText());
        reopen(e, "World");
        assertEquals("World", caption().getText());
    }

    @Test
    public void draggingScalingAndRotatingTheFrameMoveTheCaption() {
        addCaption(e, "Hi there");
        View frame = drawRect(e);
        PointF centre = onPlayer(e, caption().getBoundingRectangleVertices(), -1);
        touch(frame, centre, new PointF(centre.x + 40, centre.y + 20));
        PointF moved = caption().getCaptionTranslation();
        assertTrue(moved.x > 0 && moved.y < 0);
        assertEquals(moved.x, info().getTranslation().x, 0.01);
        // The scale button (bottom-right corner) pulled to twice its distance, a quarter turn on.
        List<PointF> box = caption().getBoundingRectangleVertices();
        PointF c = onPlayer(e, box, -1);
        PointF corner = onPlayer(e, box, 2);
        PointF to = new PointF(c.x + 2 * (corner.y - c.y), c.y - 2 * (corner.x - c.x));
        touch(frame, corner, to);
        assertEquals(2, caption().getScaleX(), 0.01);
        assertEquals(90, caption().getRotationZ(), 0.01);
        assertEquals(2, info().getScaleFactorX(), 0.01);
        assertEquals(90, info().getRotation(), 0.01);

        reopen(e, "Hi there");
        assertEquals(2, caption().getScaleX(), 0.01);
        assertEquals(90, caption().getRotationZ(), 0.01);
        assertEquals(moved.x, caption().getCaptionTranslation().x, 0.01);
    }

    @Test
    public void draggingTheSpanEndsOnTheStripTrimsTheCaption() {
        addCaption(e, "Hi there");
        MainVideoShowView strip = e.fragment(VideoNewMainFragment.class).getView().findViewById(R.id.mvsvThum);
        View span = ((ViewGroup) strip.getTimelineEditor().getChildAt(1)).getChildAt(0);
        double perSecond = strip.getTimelineEditor().getSequenceWidth() / 7.0;
        float y = span.getHeight() / 2f;
        float right = span.getWidth() - 2;
        touch(span, new PointF(right, y), new PointF(right - (float) perSecond, y));
        assertEquals(3000000, caption().getOutPoint(), 100000);
        assertEquals(caption().getOutPoint(), info().getDuration());
        touch(span, new PointF(2, y), new PointF(2 + (float) perSecond, y));
        assertEquals(1000000, caption().getInPoint(), 100000);
        assertEquals(caption().getInPoint(), info().getInPoint());
        long in = caption().getInPoint(), out = caption().getOutPoint();

        reopen(e, "Hi there");
        assertEquals(in, caption().getInPoint());
        assertEquals(out, caption().getOutPoint());
    }
}
