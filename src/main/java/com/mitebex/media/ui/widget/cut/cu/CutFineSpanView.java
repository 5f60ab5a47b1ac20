/*
 * Lets the user trim a time range by dragging either end of a frame that sits inside a
 * RelativeLayout row. A touch near a handle records the raw finger position and the frame's edges.
 * Each move clamps one edge, lays the frame out again through its margins and width, and converts
 * both edges back to microseconds. Before a drag, the owner must set pixelPerMicrosecond,
 * totalWidth, the span limits and spanWidth. Setting the points alone never moves the frame.
 */
package com.mitebex.media.ui.widget.cut.cu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.syrifen.liblibrary.utils.ResourceUtils;

/**
 * The kept range of CutFineView: a frame from the in point to the out point with a handle at
 * each end. Its left margin is inPoint x pixelPerMicrosecond and its width the range's pixels
 * plus both handles. Dragging a handle moves that end; the width stays between the minimum and
 * maximum span pixels and the frame within the total width. The owner reads the result with
 * getInPoint and getOutPoint.
 */
@SuppressLint("ViewConstructor")
public class CutFineSpanView extends RelativeLayout {

    private static final int DRAG_NONE = 0;
    private static final int DRAG_IN = 1;
    private static final int DRAG_OUT = 2;

    /**
     * The in/out point conversion subtracts two handle widths from the right edge, because the
     * row's width includes both handles.
     */
    private final int handleWidth = ResourceUtils.dp2px(8);
    private long inPoint;
    private long outPoint;
    private double pixelPerMicrosecond;
    private int totalWidth;
    private int minTimeSpanPixel;
    private int maxTimeSpanPixel;
    private int spanWidth;

    /**
     * Holds DRAG_NONE, DRAG_IN or DRAG_OUT for the gesture in progress, chosen on ACTION_DOWN.
     */
    private int drag;
    /**
     * Uses the raw screen X, because the view moves as its margin changes and its local X would
     * shift under the finger.
     */
    private float downRawX;
    /**
     * Frame edges in row pixels at ACTION_DOWN; every move is measured from these, not from the
     * previous move.
     */
    private int downLeft;
    private int downRight;

    public CutFineSpanView(Context context) {
        super(context);
        View body = new View(context);
        body.setBackgroundColor(0x40FFFFFF);
        LayoutParams bodyParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        bodyParams.leftMargin = handleWidth;
        bodyParams.rightMargin = handleWidth;
        addView(body, bodyParams);
        View leftHandle = new View(context);
        leftHandle.setBackgroundColor(Color.WHITE);
        addView(leftHandle, new LayoutParams(handleWidth, LayoutParams.MATCH_PARENT));
        View rightHandle = new View(context);
        rightHandle.setBackgroundColor(Color.WHITE);
        LayoutParams rightParams = new LayoutParams(handleWidth, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightHandle, rightParams);
    }

    public long getInPoint() {
        return inPoint;
    }

    public void setInPoint(long inPoint) {
        this.inPoint = inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    public void setOutPoint(long outPoint) {
        this.outPoint = outPoint;
    }

    public void setPixelPerMicrosecond(double pixelPerMicrosecond) {
        this.pixelPerMicrosecond = pixelPerMicrosecond;
    }

    /** Width of the row the span lies in: the whole sequence plus both handles. */
    public void setTotalWidth(int totalWidth) {
        this.totalWidth = totalWidth;
    }

    /** The narrowest the span may get, handles included. */
    public void setMinTimeSpanPixel(int minTimeSpanPixel) {
        this.minTimeSpanPixel = minTimeSpanPixel;
    }

    /**
     * The span's width, handles included, as its owner has just laid it out; a drag starts from
     * it, since the view's own width changes only at the next layout pass.
     */
    public void setSpanWidth(int spanWidth) {
        this.spanWidth = spanWidth;
    }

    /** The widest the span may get, handles included. */
    public void setMaxTimeSpanPixel(int maxTimeSpanPixel) {
        this.maxTimeSpanPixel = maxTimeSpanPixel;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                LayoutParams params = (LayoutParams) getLayoutParams();
                // Each handle's touch zone is twice its width and reaches into the body; for
                // example, with 16 px handles, the first 32 px start an in-point drag.
                if (event.getX() < handleWidth * 2) {
                    drag = DRAG_IN;
                } else if (event.getX() > spanWidth - handleWidth * 2) {
                    drag = DRAG_OUT;
                } else {
                    // The middle of the frame lets the strip below scroll.
                    drag = DRAG_NONE;
                    return false;
                }
                downRawX = event.getRawX();
                downLeft = params.leftMargin;
                downRight = params.leftMargin + spanWidth;
                // Stops the parent from taking the gesture over as a scroll once a handle drag has
                // begun.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = Math.round(event.getRawX() - downRawX);
                if (drag == DRAG_IN) {
                    // The left edge is kept at least minTimeSpanPixel and at most maxTimeSpanPixel
                    // before the right edge, and never below 0. For example, downLeft 100,
                    // downRight 300, min 60, max 400 and dx -150 give min(-50, 240) = -50, then
                    // max(0, -50) = 0.
                    int left = Math.max(Math.max(0, downRight - maxTimeSpanPixel),
                            Math.min(downLeft + dx, downRight - minTimeSpanPixel));
                    layoutSpan(left, downRight);
                } else if (drag == DRAG_OUT) {
                    // Mirrors the left case: the right edge stays between downLeft +
                    // minTimeSpanPixel and downLeft + maxTimeSpanPixel, and never goes past
                    // totalWidth.
                    int right = Math.min(Math.min(totalWidth, downLeft + maxTimeSpanPixel),
                            Math.max(downRight + dx, downLeft + minTimeSpanPixel));
                    layoutSpan(downLeft, right);
                }
                return true;
            default:
                // Up, cancel and every other action end the drag, so later moves are ignored until
                // the next down.
                drag = DRAG_NONE;
                return true;
        }
    }

    /** Places the frame from left to right (row pixels) and takes the in and out points from it. */
    private void layoutSpan(int left, int right) {
        // Kept current so the next ACTION_DOWN tests the right handle against the new width before
        // layout has run.
        spanWidth = right - left;
        LayoutParams params = (LayoutParams) getLayoutParams();
        params.leftMargin = left;
        params.width = spanWidth;
        params.rightMargin = Math.max(0, totalWidth - right);
        setLayoutParams(params);
        // Converts pixels to microseconds, rounded half up. For example, at 0.0001 px/µs with 16
        // px handles, left 100 gives 1,000,000 and right 332 gives (332 - 32) / 0.0001 =
        // 3,000,000. pixelPerMicrosecond must be nonzero here.
        inPoint = (long) Math.floor(left / pixelPerMicrosecond + 0.5);
        outPoint = (long) Math.floor((right - handleWidth * 2) / pixelPerMicrosecond + 0.5);
    }
}
