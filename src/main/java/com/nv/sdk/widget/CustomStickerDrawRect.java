/*
 * Keeps one crop rectangle in view pixels, draws it over a dimmed surround, and edits it from
 * touches. setImageSize gives the bounds that moves and resizes are clamped to, and setDrawRect
 * places the frame and picks the shape mode. onTouchEvent decides on the down event whether the
 * gesture moves or resizes. Each move step changes drawRect, redraws, and passes a copy of the
 * rectangle to the listener, so the listener can keep it without seeing later changes.
 */
package com.nv.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop frame over an image when making a custom sticker, in the image view's pixels. Shape
 * modes: 2003 free rectangle, 2004 circle, 2005 square. Dragging inside moves the frame; dragging
 * its bottom-right corner resizes it (circle and square stay square). The frame stays on the
 * image, and every change goes to the listener.
 */
public class CustomStickerDrawRect extends View {

    private static final int SHAPE_MODE_FREE = 2003;
    private static final int SHAPE_MODE_CIRCLE = 2004;

    private final RectF drawRect = new RectF();
    private int shapeMode = SHAPE_MODE_FREE;
    private int imageWidth;
    private int imageHeight;
    private OnDrawRectListener listener;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    /**
     * Radius around the bottom-right corner that starts a resize, and also half the smallest side
     * a resize allows; 24 dp, so 48 px at density 2.
     */
    private final float cornerSize;

    /**
     * Chosen on ACTION_DOWN and kept for the whole gesture.
     */
    private boolean resizing;
    private float lastX;
    private float lastY;

    public CustomStickerDrawRect(Context context) {
        this(context, null);
    }

    public CustomStickerDrawRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        cornerSize = 24 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x80000000);
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    public void setDrawRect(RectF rect, int shapeMode) {
        drawRect.set(rect);
        this.shapeMode = shapeMode;
        invalidate();
    }

    public void setOnDrawRectListener(OnDrawRectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Four bands cover the view outside drawRect with the half-transparent shade: above,
        // below, then left and right between top and bottom, so no pixel is shaded twice.
        canvas.drawRect(0, 0, getWidth(), drawRect.top, shadePaint);
        canvas.drawRect(0, drawRect.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, drawRect.top, drawRect.left, drawRect.bottom, shadePaint);
        canvas.drawRect(drawRect.right, drawRect.top, getWidth(), drawRect.bottom, shadePaint);
        if (shapeMode == SHAPE_MODE_CIRCLE) {
            canvas.drawOval(drawRect, framePaint);
        }
        canvas.drawRect(drawRect, framePaint);
        canvas.drawCircle(drawRect.right, drawRect.bottom, cornerSize / 3, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The corner test is made before the inside test, so a touch near the corner but
                // just outside the frame still resizes.
                resizing = Math.hypot(x - drawRect.right, y - drawRect.bottom) < cornerSize;
                if (!resizing && !drawRect.contains(x, y)) {
                    // Returning false on a down outside the frame leaves the whole gesture to the
                    // views below.
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                float dy = y - lastY;
                lastX = x;
                lastY = y;
                if (resizing) {
                    resize(dx, dy);
                } else {
                    // Clamps the step so the frame stays within 0..imageWidth; e.g. left 10, right
                    // 110, imageWidth 200 and dx 120 give min(90, 120) = 90, so right stops at
                    // 200. Until setImageSize is called both bounds are 0.
                    dx = Math.max(-drawRect.left, Math.min(imageWidth - drawRect.right, dx));
                    dy = Math.max(-drawRect.top, Math.min(imageHeight - drawRect.bottom, dy));
                    drawRect.offset(dx, dy);
                }
                invalidate();
                if (listener != null) {
                    listener.onDrawRect(new RectF(drawRect));
                }
                return true;
            default:
                return true;
        }
    }

    private void resize(float dx, float dy) {
        // Left and top stay fixed; the new size is at least 2 * cornerSize and at most the room
        // left to the image edge. With cornerSize 48, a width of 100 dragged by -20 becomes 96,
        // not 80.
        float width = Math.min(Math.max(cornerSize * 2, drawRect.width() + dx), imageWidth - drawRect.left);
        float height = Math.min(Math.max(cornerSize * 2, drawRect.height() + dy), imageHeight - drawRect.top);
        if (shapeMode != SHAPE_MODE_FREE) {
            // Every mode but free, 2005 included, takes the smaller side, so 150 by 120 becomes
            // 120 by 120.
            width = height = Math.min(width, height);
        }
        drawRect.right = drawRect.left + width;
        drawRect.bottom = drawRect.top + height;
    }

    public interface OnDrawRectListener {
        void onDrawRect(RectF rectF);
    }
}
