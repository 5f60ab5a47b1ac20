package com.mitebex.media.ui.fragment.cut;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.meicam.sdk.NvsVideoTrack;
import com.mitebex.media.R;
import com.mitebex.media.bean.DraftsBean;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.helper.MainVideoTimelineHelper;
import com.mitebex.media.testing.EditorStart;
import com.mitebex.media.testing.FakeMediaStore;
import com.mitebex.media.testing.TestMedia;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.ui.activity.cut.VideoEditActivity;
import com.mitebex.media.ui.activity.cut.VideoPhotoVideoSelectActivity;
import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;
import com.mitebex.media.ui.widget.cut.main.MainVideoShowView;
import com.nv.sdk.timeline.TimelineUtil2;
import com.syrifen.liblibrary.tab.CleanBaseTable;
import com.syrifen.liblibrary.utils.GsonUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The full editor opened from the home screen with picked clips (clip1 3 s, clip2 4 s, ...),
 * driven as the user does: tool bar tabs, the strip scrolled to the playhead, taps, seek bars,
 * dialogs, the picker.
 */
public final class ClipEditor {

    public final EditorStart start;
    public final VideoEditActivity editor;
    public final MainVideoShowView strip;

    public ClipEditor(int clips) {
        start = EditorStart.open(clips);
        editor = start.editor();
        strip = start.fragment(VideoNewMainFragment.class).getView().findViewById(R.id.mvsvThum);
    }

    /** Taps the tab with this id in the main row or the sub row. */
    public void tab(int id) {
        for (int row : new int[]{R.id.crMainTable, R.id.mainChangeTab}) {
            ViewGroup tabs = editor.findViewById(row);
            for (int i = 0; i < tabs.getChildCount(); i++) {
                if (((CleanBaseTable) tabs.getChildAt(i)).getIndexTag() == id) {
                    tap(tabs.getChildAt(i));
                    return;
                }
            }
        }
        throw new AssertionError("no tab " + id);
    }

    /** The view of the tool panel showing. */
    public View panel(Class<? extends BaseVideoFragment> type) {
        BaseVideoFragment f = start.fragment(type);
        if (f == null || !f.isVisible()) throw new AssertionError(type.getSimpleName() + " is not showing");
        return f.getView();
    }

    /** Scrolls the strip with a finger until this time is under the playhead. */
    public void seek(long us) {
        scroll(strip.getTimelineEditor().getMultiThumbnailSequenceView(), strip.timeToPixel(us));
        assertEquals(us, strip.getCurrentTime());
    }

    public static void scroll(View view, int x) {
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        view.scrollTo(x, 0);
        idle();
    }

    /** Runs 0.6 s of app time, past the double-tap guard. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    public static void tap(View v) {
        v.performClick();
        idle();
    }

    public static void tap(View root, int id) {
        tap(root.findViewById(id));
    }

    public static void row(View list, int position) {
        ((RecyclerView) list).scrollToPosition(position);
        idle();
        tap(((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView);
    }

    /** Drags the seek bar's thumb to this fraction of its track and lets go. */
    public static void slide(View bar, float fraction) {
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        touch(bar, MotionEvent.ACTION_DOWN, x, 1);
        touch(bar, MotionEvent.ACTION_MOVE, fraction > 0.5 ? 0 : bar.getWidth(), 1);
        touch(bar, MotionEvent.ACTION_MOVE, x, 1);
        touch(bar, MotionEvent.ACTION_UP, x, 1);
        idle();
    }

    /** A touch event of one pointer per x, y pair. */
    public static void touch(View v, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Answers the dialog showing last. */
    public static void answer(boolean ensure) {
        tap(ShadowDialog.getLatestDialog().findViewById(ensure ? R.id.tv_ensure : R.id.tv_cancel));
    }

    /** The main video track of the engine's timeline. */
    public static NvsVideoTrack track() {
        return TimelineUtil2.getMainVideoTrack(MainVideoTimelineHelper.getTimeline());
    }

    /** Waits until the draft file holds what the condition asks for, and returns it. */
    public static DraftsBean draft(Predicate<DraftsBean> condition) {
        DraftsBean[] d = new DraftsBean[1];
        Wait.until(() -> {
            File file = new File(DbHelper.getDraftDbHelper().queryAll().get(0).path);
            d[0] = file.exists() ? GsonUtils.fromJson(FileUtils.readString(file), DraftsBean.class) : null;
            return d[0] != null && condition.test(d[0]);
        });
        return d[0];
    }

    /** Lists only this file on the device, picks it in the picker the editor started, hands the result back. */
    public TestMedia pick(TestMedia media) {
        FakeMediaStore.install().add(media);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(VideoPhotoVideoSelectActivity.class.getName(), intent.getComponent().getClassName());
        VideoPhotoVideoSelectActivity picker = Robolectric.buildActivity(VideoPhotoVideoSelectActivity.class, intent).setup().get();
        ViewGroup pages = picker.findViewById(R.id.vp_select);
        View[] item = new View[1];
        Wait.until(() -> {
            for (int i = pages.getChildCount() - 1; i >= 0; i--) {
                ViewGroup grid = pages.getChildAt(i).findViewById(R.id.rvAllVideoPhoto);
                if (grid != null && grid.getChildCount() > 0) item[0] = grid.getChildAt(0);
            }
            return item[0] != null;
        });
        tap(item[0], R.id.rlSelect);
        tap(picker.findViewById(R.id.tvNext));
        shadowOf(editor).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        return media;
    }
}
