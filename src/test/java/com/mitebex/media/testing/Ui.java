/*
 * Drives views the way a finger would and runs the main looper after each action so posted work
 * happens. Taps and slides end in idle(), which also moves the clock past the click guard. The
 * touch helpers build MotionEvents and dispatch them straight to the view, and the dialog helpers
 * act on the latest shown dialog. The screen helpers turn an intent Robolectric recorded into a
 * set-up activity and carry results back.
 */
package com.mitebex.media.testing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitebex.media.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a user's finger does on any screen: taps, list rows, seek bars, drags, dialogs, started screens. */
public final class Ui {

    /** Runs 0.6 s of app time, past the 500 ms double-tap guard (LibDoubleClickListener). */
    public static void idle() {
        // idleFor advances the paused looper's clock and runs every task that falls due within the
        // 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Taps the view, which the user must see. */
    public static void tap(View v) {
        // Fails the test if the view or any ancestor is hidden.
        assertTrue(v.isShown());
        v.performClick();
        idle();
    }

    public static void tap(View root, int id) {
        tap(root.findViewById(id));
    }

    /** Scrolls the list to the row at this adapter position and taps it. */
    public static void row(RecyclerView list, int position) {
        // Scroll first, then idle, so the row is laid out and has a view holder.
        list.scrollToPosition(position);
        idle();
        tap(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** The texts of the view with this id in the list's shown rows. */
    public static List<String> texts(RecyclerView list, int textId) {
        // Runs queued layout and posts first so the rows show the latest data; only attached rows
        // are read, in child order.
        ShadowLooper.idleMainLooper();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The shown row whose view with this id has this text, or null. */
    public static View row(RecyclerView list, int textId, String text) {
        // A text not found gives index -1, for which getChildAt returns null.
        return list.getChildAt(texts(list, textId).indexOf(text));
    }

    /** Drags the seek bar's thumb to this fraction of its track (by way of the far end) and lets go; returns the progress. */
    public static int slide(View bar, float fraction) {
        // A 200 px bar with 10 px padding on each side and fraction 0.25 gives x = 10 + 0.25 × 180
        // = 55.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        // The finger goes down at x, runs to the far edge (0 for fractions above 0.5, the full
        // width otherwise) and comes back to x, so it always moves whatever the thumb's starting
        // place.
        touch(bar, new PointF(x, y), new PointF(fraction > 0.5 ? 0 : bar.getWidth(), y), new PointF(x, y));
        idle();
        return ((SeekBar) bar).getProgress();
    }

    /** A user's drag of the bar to this value: its listener hears fromUser, then the release. */
    public static void slideTo(SeekBar bar, int progress) {
        // Passes fromUser as true and the last flag as false; no onStartTrackingTouch is sent.
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal",
                ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
        // Then only the release, without running the looper.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** One finger down at the first point, moved to the next ones, lifted at the last. */
    public static void touch(View v, PointF... p) {
        // Event times are offsets from one uptime: moves 10 ms apart, the up at 100 ms; the clock
        // itself does not move.
        long t = SystemClock.uptimeMillis();
        // At least one point is needed; a single point gives a down and an up at the same place.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0].x, p[0].y, 0));
        for (int i = 1; i < p.length; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, p[i].x, p[i].y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, p[p.length - 1].x, p[p.length - 1].y, 0));
        // Runs what the gesture posted, such as a click handled on the up.
        ShadowLooper.idleMainLooper();
    }

    /** A touch event of one pointer per x, y pair. */
    public static void touch(View v, int action, float... xy) {
        // An odd trailing value is ignored; {10, 20, 30, 40} gives pointer 0 at (10, 20) and
        // pointer 1 at (30, 40).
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
        // The action is passed unchanged, so for a second finger's down or up the caller must put
        // the pointer index into it.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A finger on the (thumbnail strip) view scrolls it to x. */
    public static void scroll(View view, int x) {
        // A down with no up, so the view sees a finger still on it while scrollTo moves it.
        touch(view, MotionEvent.ACTION_DOWN, 0, 0);
        view.scrollTo(x, 0);
        idle();
    }

    /** Answers the dialog showing last. */
    public static void answer(boolean ensure) {
        // tv_ensure for true and tv_cancel for false; tap asserts the button is shown, then idles.
        tap(ShadowDialog.getLatestDialog().findViewById(ensure ? R.id.tv_ensure : R.id.tv_cancel));
    }

    /** Types into the text input dialog showing (a caption's) and taps its OK. */
    public static void type(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.et_input)).setText(text);
        // performClick instead of tap: no visibility check and no 600 ms idle, only the tasks
        // already queued are run.
        d.findViewById(R.id.tv_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The screen the intent starts, which must be of this class, set up. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails unless the intent names exactly this activity class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start, post-create and resume, and makes the activity visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen this one started, which must be of this class, set up. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so a second call returns the one
        // started after it.
        return open(type, shadowOf(from).getNextStartedActivity());
    }

    /** The screen started with this intent hands its result back to the one that started it. */
    public static void handBack(Activity to, Intent started, Activity from) {
        // Delivers the child's result code and data to the parent as the answer to the given
        // intent.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The child's OK result goes back to the screen that started it (a picker), which closes with OK too. */
    public static void pass(Activity parent, Intent started, Activity child) {
        // The child must have finished with OK before its result is passed on, and the parent must
        // then finish with OK as well.
        assertTrue(child.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
        handBack(parent, started, child);
        assertTrue(parent.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(parent).getResultCode());
    }

    /** The ACTION_SEND intent in the chooser the screen started. */
    public static Intent sent(Activity from) {
        // The started intent is the chooser; the intent it offers is in its EXTRA_INTENT.
        Intent send = shadowOf(from).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }
}
