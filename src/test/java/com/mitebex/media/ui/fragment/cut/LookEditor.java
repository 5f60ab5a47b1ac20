package com.mitebex.media.ui.fragment.cut;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.mitebex.media.R;
import com.mitebex.media.bean.EditBean;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.testing.EditorStart;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.ui.activity.MainActivity;
import com.mitebex.media.ui.activity.cut.VideoEditActivity;
import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;
import com.mitebex.media.ui.widget.cut.main.MainVideoShowView;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.mitebex.media.helper.MainVideoTimelineHelper;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.syrifen.liblibrary.tab.CleanBaseTable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video editor opened from the home screen (EditorStart) and driven as the user does: tool bar
 * tabs, taps, seek bar drags, and the way back in through the home screen's draft list.
 */
final class LookEditor {

    final EditorStart start;
    /** The editor now open: the first one, or the one reopened from its draft. */
    VideoEditActivity editor;

    LookEditor(int clips) {
        start = EditorStart.open(clips);
        editor = start.editor();
    }

    /** Taps the main row's tab, then the sub row's tab, and returns the tool panel it opened. */
    <T extends BaseVideoFragment> T open(int tab, int sub, Class<T> panel) {
        tap(tabOf(R.id.crMainTable, tab));
        tap(tabOf(R.id.mainChangeTab, sub));
        return panel(panel);
    }

    /** The editor's fragment of this class, with its view. */
    <T extends BaseVideoFragment> T panel(Class<T> type) {
        for (android.support.v4.app.Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " is not showing");
    }

    private View tabOf(int row, int id) {
        ViewGroup tabs = editor.findViewById(row);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((CleanBaseTable) tabs.getChildAt(i)).getIndexTag() == id) return tabs.getChildAt(i);
        }
        throw new AssertionError("no tab " + id);
    }

    static void tap(View v) {
        assertNotNull(v);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the list's row at this adapter position (scrolled into view first). */
    static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        tap(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Drags the bar's thumb to this fraction of its track and lets go; returns the progress it kept. */
    static int slide(SeekBar bar, float fraction) {
        int x = Math.round(bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()));
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x > bar.getWidth() / 2 ? 0 : bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        return bar.getProgress();
    }

    /**
     * Leaves the editor with its back button (which saves the draft), waits for the draft writer,
     * then taps the draft on the home screen's draft list and opens the editor it starts.
     */
    VideoEditActivity reopenDraft() {
        long left = System.currentTimeMillis();
        tap(editor.findViewById(R.id.batch_action_back));
        assertTrue(editor.isFinishing());
        // The writer thread writes the saves in order; the one the back button queued is the last.
        Wait.until(() -> DbHelper.getDraftDbHelper().queryAll().size() == 1
                && DbHelper.getDraftDbHelper().queryAll().get(0).updateTime >= left);
        MainActivity main = start.main.get();
        tap(main.findViewById(R.id.rlDraft));
        RecyclerView list = main.findViewById(R.id.rlWorkDraft);
        Wait.until(() -> list.getChildCount() == 1);
        tap(list.getChildAt(0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), intent.getComponent().getClassName());
        editor = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    /** Drags the clip strip as the user does until the playhead has passed this time (µs). */
    void dragPlayheadPast(long timeUs) {
        View strip = ((MainVideoShowView) editor.findViewById(R.id.mvsvThum)).getTimelineEditor()
                .getMultiThumbnailSequenceView();
        float x = strip.getWidth() - 10;
        float y = strip.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        while (position() <= timeUs) {
            x -= 4;
            t += 50;
            strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
            ShadowLooper.idleMainLooper();
        }
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The engine's playhead on the editor's timeline (µs). */
    long position() {
        return NvsStreamingContext.getInstance().getTimelineCurrentPosition(MainVideoTimelineHelper.getTimeline());
    }

    /** The engine clip made from the clip data of this index. */
    static NvsVideoClip clip(int index) {
        return TimelineUtil2.getVideoClip(MainVideoTimelineHelper.getTimeline(), TimelineData.instance().getClipInfoData().get(index));
    }

    static ClipInfo info(int index) {
        return TimelineData.instance().getClipInfoData().get(index);
    }

    /** The clip's effect with this built-in name or package id, or null. */
    static NvsVideoFx fx(NvsVideoClip clip, String name) {
        for (int i = 0; i < clip.getFxCount(); i++) {
            NvsVideoFx fx = clip.getFxByIndex(i);
            if (name.equals(fx.getBuiltinVideoFxName()) || name.equals(fx.getVideoFxPackageId())) return fx;
        }
        return null;
    }
}
