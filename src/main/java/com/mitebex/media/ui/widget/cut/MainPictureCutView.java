/*
 * Interactive crop frame for a picture of the same size. A touch-down chooses what to drag, either
 * up to one horizontal and one vertical side or the whole frame. Each move applies the rounded
 * delta through moveBy, which clamps the frame to the view and to minSize, and then redraws.
 * onDraw dims the four bands outside cutRect and strokes its border. Callers read the result with
 * getCutArr against the view size from getRectWidth and getRectHeight.
 */
package com.mitebex.media.ui.widget.cut;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syrifen.liblibrary.utils.ResourceUtils;

/**
 * Crop frame laid over a picture of the same size. The frame starts as the whole view; dragging
 * near a corner or an edge moves that side, dragging inside moves the frame. Outside the frame
 * the picture is dimmed.
 */
public class MainPictureCutView extends View {

    /**
     * These are bit flags, so a corner grab holds one horizontal and one vertical side at once.
     */
    private static final int SIDE_LEFT = 1;
    private static final int SIDE_TOP = 2;
    private static final int SIDE_RIGHT = 4;
    private static final int SIDE_BOTTOM = 8;

    private final RectF cutRect = new RectF();
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** How far from a side a touch still grabs it. */
    private final int touchMargin = ResourceUtils.dp2px(20);
    /** The frame never gets narrower or lower than this. */
    private final int minSize = ResourceUtils.dp2px(40);
    private int dragSides;
    private boolean dragAll;
    private float lastX;
    private float lastY;

    public MainPictureCutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(ResourceUtils.dp2px(2));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any resize resets the frame to the full view and drops the user's crop.
        cutRect.set(0, 0, w, h);
    }

    /**
     * The frame's bounds are measured against the full view, whose size these return, not the
     * frame's size.
     */
    public int getRectWidth() {
        return getWidth();
    }

    public int getRectHeight() {
        return getHeight();
    }

    /**
     * The frame as {left, top, right, bottom} in this view's pixels, whole numbers.
     */
    public float[] getCutArr() {
        // The values stay whole because drags move by rounded steps and every limit is a whole
        // pixel size.
        return new float[]{cutRect.left, cutRect.top, cutRect.right, cutRect.bottom};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Four bands around the frame: full width above and below, then left and right between top
        // and bottom, so no area is dimmed twice.
        canvas.drawRect(0, 0, w, cutRect.top, maskPaint);
        canvas.drawRect(0, cutRect.bottom, w, h, maskPaint);
        canvas.drawRect(0, cutRect.top, cutRect.left, cutRect.bottom, maskPaint);
        canvas.drawRect(cutRect.right, cutRect.top, w, cutRect.bottom, maskPaint);
        // The stroke is inset by half its width, so the line lies inside the crop and is not cut
        // at the view edge.
        float half = framePaint.getStrokeWidth() / 2;
        canvas.drawRect(cutRect.left + half, cutRect.top + half, cutRect.right - half,
                cutRect.bottom - half, framePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragSides = 0;
                // Left wins over right when both are within reach, which happens on a frame
                // narrower than twice the margin; likewise top wins over bottom.
                if (Math.abs(x - cutRect.left) < touchMargin) dragSides |= SIDE_LEFT;
                else if (Math.abs(x - cutRect.right) < touchMargin) dragSides |= SIDE_RIGHT;
                if (Math.abs(y - cutRect.top) < touchMargin) dragSides |= SIDE_TOP;
                else if (Math.abs(y - cutRect.bottom) < touchMargin) dragSides |= SIDE_BOTTOM;
                // A touch within the margin but just outside the frame still grabs the side. A
                // touch that grabs nothing returns false, so the rest of that gesture goes
                // elsewhere.
                dragAll = dragSides == 0 && cutRect.contains(x, y);
                lastX = x;
                lastY = y;
                return dragSides != 0 || dragAll;
            case MotionEvent.ACTION_MOVE:
                // Rounding keeps the frame on whole pixels. The lost fraction is not carried over,
                // since lastX takes the raw position, so very slow drags can move nothing.
                moveBy(Math.round(x - lastX), Math.round(y - lastY));
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                // Up and cancel need no work; the next down resets the drag state.
                return true;
        }
    }

    private void moveBy(int dx, int dy) {
        int w = getWidth();
        int h = getHeight();
        if (dragAll) {
            // Example: left 10, right 300 in a 320-wide view with dx 50 gives min(20, 50) = 20,
            // then max(-10, 20) = 20, so the frame moves 20 and meets the right edge.
            dx = (int) Math.max(-cutRect.left, Math.min(w - cutRect.right, dx));
            dy = (int) Math.max(-cutRect.top, Math.min(h - cutRect.bottom, dy));
            cutRect.offset(dx, dy);
            return;
        }
        if ((dragSides & SIDE_LEFT) != 0) {
            // Each side is clamped between the view edge and minSize from the opposite side.
            // Example with minSize 80: left 100, right 200, dx 30 gives min(120, 130) = 120.
            cutRect.left = Math.max(0, Math.min(cutRect.right - minSize, cutRect.left + dx));
        }
        if ((dragSides & SIDE_RIGHT) != 0) {
            // Same rule mirrored: no further than the view width, and at least minSize right of
            // left.
            cutRect.right = Math.min(w, Math.max(cutRect.left + minSize, cutRect.right + dx));
        }
        if ((dragSides & SIDE_TOP) != 0) {
            cutRect.top = Math.max(0, Math.min(cutRect.bottom - minSize, cutRect.top + dy));
        }
        if ((dragSides & SIDE_BOTTOM) != 0) {
            cutRect.bottom = Math.min(h, Math.max(cutRect.top + minSize, cutRect.bottom + dy));
        }
    }
}
