package com.mitebex.media.ui.fragment.cut;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.mitebex.media.R;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.helper.MainVideoTimelineHelper;
import com.mitebex.media.testing.EditorStart;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.ui.activity.MainActivity;
import com.mitebex.media.ui.activity.cut.VideoEditActivity;
import com.mitebex.media.ui.widget.cut.main.MainVideoShowView;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.syrifen.liblibrary.tab.CleanBaseTable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor opened from the home screen with clips of 3 s and 4 s, driven as the user does. */
final class LookEditor {

    final EditorStart start = EditorStart.open(2);
    VideoEditActivity editor = start.editor();

    /** Taps the main row's tab, then the sub row's; returns the tool panel shown. */
    <T extends Fragment> T open(int tab, int sub, Class<T> panel) {
        tap(tabOf(R.id.crMainTable, tab));
        tap(tabOf(R.id.mainChangeTab, sub));
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (panel.isInstance(f) && f.isVisible()) return panel.cast(f);
        }
        throw new AssertionError(panel.getSimpleName() + " not shown");
    }

    private View tabOf(int row, int id) {
        ViewGroup tabs = editor.findViewById(row);
        int i = 0;
        while (((CleanBaseTable) tabs.getChildAt(i)).getIndexTag() != id) i++;
        return tabs.getChildAt(i);
    }

    /** Taps the view, which the user must see. */
    static void tap(View v) {
        assertTrue(v.isShown());
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        tap(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Drags the thumb to this fraction of the track; returns the progress. */
    static int slide(SeekBar bar, float fraction) {
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        drag(bar, x, x > bar.getWidth() / 2 ? 0 : bar.getWidth(), x);
        return bar.getProgress();
    }

    /** One finger down at x, through x2, up at x3 (mid height). */
    static void drag(View v, float x, float x2, float x3) {
        float y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x3, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x3, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Drags the clip strip slowly left until the playhead has passed this time (µs). */
    void dragPlayheadPast(long timeUs) {
        View strip = ((MainVideoShowView) editor.findViewById(R.id.mvsvThum)).getTimelineEditor()
                .getMultiThumbnailSequenceView();
        float x = strip.getWidth() - 10;
        float y = strip.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        while (NvsStreamingContext.getInstance().getTimelineCurrentPosition(MainVideoTimelineHelper.getTimeline()) <= timeUs
                && x > -5000) {
            x -= 4;
            t += 50;
            strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
            ShadowLooper.idleMainLooper();
        }
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Leaves the editor by its back button (saving the draft) and reopens the draft from home. */
    void reopenDraft() {
        long left = System.currentTimeMillis();
        tap(editor.findViewById(R.id.batch_action_back));
        assertTrue(editor.isFinishing());
        // The writer thread writes in order; the back button's save is the last.
        Wait.until(() -> DbHelper.getDraftDbHelper().queryAll().get(0).updateTime >= left);
        MainActivity main = start.main.get();
        tap(main.findViewById(R.id.rlDraft));
        RecyclerView list = main.findViewById(R.id.rlWorkDraft);
        Wait.until(() -> list.getChildCount() == 1);
        tap(list.getChildAt(0));
        editor = Robolectric.buildActivity(VideoEditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
    }

    static ClipInfo info(int i) {
        return TimelineData.instance().getClipInfoData().get(i);
    }

    /** The engine clip made from clip data i. */
    static NvsVideoClip clip(int i) {
        return TimelineUtil2.getVideoClip(MainVideoTimelineHelper.getTimeline(), info(i));
    }

    /** The clip's effect of this built-in name or package id, or null. */
    static NvsVideoFx fx(NvsVideoClip clip, String name) {
        for (int i = 0; i < clip.getFxCount(); i++) {
            NvsVideoFx fx = clip.getFxByIndex(i);
            if (name.equals(fx.getBuiltinVideoFxName()) || name.equals(fx.getVideoFxPackageId())) return fx;
        }
        return null;
    }
}
