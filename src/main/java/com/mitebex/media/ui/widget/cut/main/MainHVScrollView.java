/*
 * Pans a single child in two directions. The child is measured unbounded so it keeps its own size,
 * and every position, whether from a drag or a fling, passes through scrollTo, which clamps it to
 * how far the child overhangs the view. onInterceptTouchEvent claims the gesture once the finger
 * passes touch slop on either axis. onTouchEvent turns moves into scrollBy and the lift into an
 * OverScroller fling, and computeScroll steps that fling frame by frame.
 */
package com.mitebex.media.ui.widget.cut.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * Scroll view that scrolls its one child both horizontally and vertically: the child is measured
 * at its own size, a drag scrolls it and a fling keeps it going. Scroll positions stay within
 * the child.
 */
public class MainHVScrollView extends FrameLayout {

    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MainHVScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        // Both axes are unspecified, so neither the parent's size nor the margins limit the child.
        int unbounded = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(unbounded, unbounded);
    }

    private int getScrollRangeX() {
        // Returns how far the child overhangs the view, never below 0; for example, a 1000 px
        // child in a 400 px view gives 600, and a narrower child gives 0.
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getWidth() - getWidth());
    }

    private int getScrollRangeY() {
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getHeight() - getHeight());
    }

    @Override
    public void scrollTo(int x, int y) {
        // For example, with a range of 600, scrollTo(700, y) lands at 600 and scrollTo(-50, y)
        // lands at 0.
        super.scrollTo(Math.max(0, Math.min(x, getScrollRangeX())),
                Math.max(0, Math.min(y, getScrollRangeY())));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                // A touch during a fling is taken at once so that it stops the fling.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - lastX) > touchSlop
                        || Math.abs(ev.getY() - lastY) > touchSlop) {
                    dragging = true;
                    // Restarting from here keeps the first scroll step from jumping by the slop
                    // distance.
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The tracker is created lazily and recycled at the end of each gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            // When the gesture was taken by interception, no down reaches this method, and lastX
            // and lastY from onInterceptTouchEvent serve as the start.
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Inverts the finger delta: a finger moving 10 px left scrolls 10 px right.
                // scrollBy goes through the clamping scrollTo.
                scrollBy(Math.round(lastX - ev.getX()), Math.round(lastY - ev.getY()));
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                // Velocity is in px per second, capped at maxFlingVelocity, and negated like the
                // drag so the content keeps moving with the finger.
                int vx = (int) -velocityTracker.getXVelocity();
                int vy = (int) -velocityTracker.getYVelocity();
                if (Math.abs(vx) > minFlingVelocity || Math.abs(vy) > minFlingVelocity) {
                    scroller.fling(getScrollX(), getScrollY(), vx, vy,
                            0, getScrollRangeX(), 0, getScrollRangeY());
                    postInvalidateOnAnimation();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // On each frame, moves to the scroller's next position and asks for another frame
            // until the fling ends.
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}
