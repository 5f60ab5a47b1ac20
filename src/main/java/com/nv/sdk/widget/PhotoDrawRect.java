/*
 * Draws a white frame over a photo and, in zoom mode, lets the finger edit it. ACTION_DOWN picks
 * moving or resizing by where the touch lands. Each ACTION_MOVE turns the raw finger step into a
 * new rectangle through move or resize, writes it back as RelativeLayout margins and size, and
 * reports it to the listener. setImageSize and setCurMakeRatio should be called before editing,
 * because the bounds and the aspect ratio come from them. setLabelAndMode decides whether touches
 * are taken at all.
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
import android.widget.RelativeLayout;

import com.meicam.sdk.NvsVideoResolution;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.utils.Util;

/**
 * A framed region of a photo, laid out by margins in a RelativeLayout over the photo. In zoom
 * mode (2001) the user moves it by dragging inside and resizes it by its bottom-right corner; it
 * keeps the project's aspect ratio and stays on the photo. Pan-and-zoom mode (2002) only shows
 * the frame. After each edit the new rectangle, in the parent's pixels, goes to the listener.
 */
public class PhotoDrawRect extends View {

    /**
     * Ratio code handed to Util.getVideoResolutionByRatio in aspect().
     */
    private int makeRatio;
    /**
     * Photo size in the parent's pixels. move and resize keep the rectangle inside 0..imageWidth
     * and 0..imageHeight, so the photo is taken to start at the parent's origin.
     */
    private int imageWidth;
    private int imageHeight;
    private String label;
    private int mode;
    private OnDrawRectListener listener;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Side of the bottom-right touch area in pixels (24 dp). The drawn handle is half of it, and
     * twice it is the smallest width resize asks for.
     */
    private final float cornerSize;

    /**
     * Chosen once per gesture at ACTION_DOWN and kept until the next down.
     */
    private boolean resizing;
    /**
     * Last raw (screen) finger position. Raw values are used because the view itself moves after
     * each layout change, so view-relative x and y would shift under the finger.
     */
    private float lastRawX;
    private float lastRawY;

    public PhotoDrawRect(Context context) {
        this(context, null);
    }

    public PhotoDrawRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        cornerSize = 24 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
    }

    public void setCurMakeRatio(int makeRatio) {
        this.makeRatio = makeRatio;
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    public void setLabelAndMode(String label, int mode) {
        this.label = label;
        this.mode = mode;
        invalidate();
    }

    public void setOnDrawRectListener(OnDrawRectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the path, so insetting by half its width keeps the whole line
        // inside the view instead of half clipped.
        float half = framePaint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, framePaint);
        if (mode == ClipInfo.IMAGE_ZOOM_MODE) {
            // Filled handle of cornerSize/2 in the bottom-right corner. With density 2 it is drawn
            // 24 px wide, while the touch area is 48 px.
            canvas.drawRect(getWidth() - cornerSize / 2, getHeight() - cornerSize / 2,
                    getWidth() - half, getHeight() - half, textPaint);
        }
        if (label != null && !label.isEmpty()) {
            // The baseline is placed at -ascent plus a quarter corner, so the text's top sits
            // cornerSize/4 below the frame's top.
            canvas.drawText(label, cornerSize / 4, -textPaint.ascent() + cornerSize / 4, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false outside zoom mode lets the touch go to the views below.
        if (mode != ClipInfo.IMAGE_ZOOM_MODE) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Example: a 300x200 view with cornerSize 48 resizes only for a down at x > 252
                // and y > 152; anywhere else drags. True is returned so that the later moves of
                // the gesture arrive.
                resizing = event.getX() > getWidth() - cornerSize && event.getY() > getHeight() - cornerSize;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - lastRawX;
                float dy = event.getRawY() - lastRawY;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                // Current bounds in the parent's pixels; move or resize change this rect in place.
                RectF rect = new RectF(getLeft(), getTop(), getRight(), getBottom());
                if (resizing) {
                    resize(rect, dx);
                } else {
                    move(rect, dx, dy);
                }
                // The parent must give RelativeLayout.LayoutParams, or the cast fails. Margins and
                // size are rounded, while the listener gets the unrounded rect.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                params.leftMargin = Math.round(rect.left);
                params.topMargin = Math.round(rect.top);
                params.width = Math.round(rect.width());
                params.height = Math.round(rect.height());
                setLayoutParams(params);
                if (listener != null) {
                    listener.onDrawRect(rect);
                }
                return true;
            default:
                return true;
        }
    }

    private void move(RectF rect, float dx, float dy) {
        // Clamps the step so the rect stays on the photo. With left 100, right 400 and imageWidth
        // 500, dx can go at most +100 and at least -100.
        dx = Math.max(-rect.left, Math.min(imageWidth - rect.right, dx));
        dy = Math.max(-rect.top, Math.min(imageHeight - rect.bottom, dy));
        rect.offset(dx, dy);
    }

    /** Width over height of the project frame. */
    private float aspect() {
        // Falls back to the photo's own ratio when the resolution has a zero side, and to 1 when
        // the photo height is also 0.
        NvsVideoResolution res = Util.getVideoResolutionByRatio(makeRatio);
        if (res.imageWidth == 0 || res.imageHeight == 0) {
            return imageHeight == 0 ? 1 : (float) imageWidth / imageHeight;
        }
        return (float) res.imageWidth / res.imageHeight;
    }

    private void resize(RectF rect, float dx) {
        float aspect = aspect();
        // Only the horizontal step counts; the height follows from the aspect and the top-left
        // stays fixed. Example with aspect 16/9, left 100, top 200, width 300, dx 60 and a 500x400
        // photo: the width becomes 360, stays 360 after the limit of 400, then drops to 200*16/9 ≈
        // 355.6. That gives a 355.6 x 200 rect ending on the photo's bottom.
        float width = Math.max(cornerSize * 2, rect.width() + dx);
        width = Math.min(width, imageWidth - rect.left);
        width = Math.min(width, (imageHeight - rect.top) * aspect);
        rect.right = rect.left + width;
        rect.bottom = rect.top + width / aspect;
    }

    /**
     * Receives the new rectangle after every move step, in the parent's pixels.
     */
    public interface OnDrawRectListener {
        void onDrawRect(RectF rectF);
    }
}
