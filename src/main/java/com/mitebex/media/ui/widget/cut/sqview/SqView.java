/*
 * Wraps the SDK's thumbnail sequence view at a fixed scale and converts between microseconds and
 * pixels with half-up rounding. A touch sets dragging and fromUser before the SDK handles it, so
 * every scroll that follows, fling included, counts as the user's until scrollToTime clears the
 * flag. onScrollChanged turns each new scroll position back into a time for the listener.
 */
package com.mitebex.media.ui.widget.cut.sqview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;

import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.syrifen.liblibrary.utils.ResourceUtils;

import java.util.ArrayList;

/**
 * Thumbnail strip of a timeline at one screen width per 20 seconds. It tells its listener when a
 * finger goes down and up, and every scroll with the time at the start padding's edge and
 * whether the scroll comes from the user (a drag or the fling after it) or from scrollToTime.
 */
public class SqView extends NvsMultiThumbnailSequenceView {

    private static final int SECONDS_PER_SCREEN = 20;

    private long duration;
    private boolean dragging;
    private boolean fromUser;
    private HorizontalScrollListener scrollListener;

    public SqView(Context context) {
        super(context);
        // For example, a 1080 px screen gives 54 px per second, which is 5.4e-5 px per µs.
        setPixelPerMicrosecond(ResourceUtils.getScreenWidth() / SECONDS_PER_SCREEN / 1000000.0);
    }

    public void setThumbnailSequence(long duration, ArrayList<ThumbnailSequenceDesc> descArray) {
        this.duration = duration;
        setThumbnailSequenceDescArray(descArray);
    }

    /** Pixels of the whole sequence, paddings left out. */
    public int getSequenceWidth() {
        // Returns 0 until setThumbnailSequence has given a duration.
        return timeToPixel(duration);
    }

    /** Pixels from the start of the sequence to this time (µs), rounded. */
    public int timeToPixel(long time) {
        // For example, 2,000,000 µs × 5.4e-5 = 108 px, and a product of 107.5 becomes 108.
        return (int) Math.floor(time * getPixelPerMicrosecond() + 0.5);
    }

    public void scrollToTime(long time) {
        // Cleared before scrolling so the resulting scroll is reported as not the user's; it stays
        // false until the next ACTION_DOWN.
        fromUser = false;
        scrollTo(timeToPixel(time), 0);
    }

    /** True while a finger is on the strip. */
    public boolean isDragging() {
        return dragging;
    }

    public void setHorizontalScrollListener(HorizontalScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The flags are set before super so that the first scroll of the drag is already
                // marked as the user's.
                dragging = true;
                fromUser = true;
                if (scrollListener != null) {
                    scrollListener.onScrollStart();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (scrollListener != null) {
                    scrollListener.onScrollEnd();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // The inverse of timeToPixel; for example, l 108 at 5.4e-5 px/µs gives 2,000,000.
            long time = (long) Math.floor(l / getPixelPerMicrosecond() + 0.5);
            scrollListener.onScrollChanged(l, time, fromUser);
        }
    }

    public interface HorizontalScrollListener {
        void onScrollStart();

        void onScrollEnd();

        void onScrollChanged(int scrollX, long timeStamp, boolean fromUser);
    }
}
