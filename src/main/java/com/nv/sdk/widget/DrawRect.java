/*
 * Holds a frame given as a list of corner points, draws it as a closed outline with round buttons
 * on chosen corners, and turns touches on it into calls on one OnTouchListener. The view mode
 * decides which corner carries which button through the corner helpers, and both onDraw and
 * findTarget use them, so what is drawn and what is hit always agree. A gesture is classified
 * once, on the down event, into a target. Moves past the touch slop then drive scale-rotate or
 * drag reports, and an up without such a move becomes a tap on that target. The mute button
 * reports to its own listener.
 */
package com.nv.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The selection frame drawn over the live window around the edited object, with its buttons, and
 * the touch handling that reports gestures on it to one OnTouchListener.
 * <p>
 * View modes: 0 caption, 1 sticker, 3 theme caption, 4 effect region, 5 clip, 6 compound caption.
 * Corners are in view coordinates. Buttons sit on corners: delete, alignment (caption) or flip
 * (sticker), scale-and-rotate, and the sticker's mute button. In mode 5 the frame is only drawn;
 * touches go through to the live window below.
 */
public class DrawRect extends View {

    private static final int TARGET_OUTSIDE = 0;
    private static final int TARGET_BOX = 1;
    private static final int TARGET_DELETE = 2;
    private static final int TARGET_SIDE = 3;
    private static final int TARGET_SCALE = 4;
    private static final int TARGET_MUTE = 5;

    /**
     * Corners in view coordinates, in outline order; buttons are placed by index 0 to 3, so
     * drawing and hit testing need at least four.
     */
    private List<PointF> points;
    private int viewMode;
    private int alignIndex;
    private boolean muteVisible;
    private int stickerMuteIndex;
    private onStickerMuteListenser muteListener;
    private OnTouchListener touchListener;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glyphPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path framePath = new Path();
    private final float buttonRadius;
    private final int touchSlop;

    /**
     * Found on ACTION_DOWN and fixed until the next down, even if the finger leaves the button.
     */
    private int target;
    private final PointF downPoint = new PointF();
    private final PointF lastPoint = new PointF();
    /**
     * Becomes true once the finger has gone touchSlop from downPoint; after that the gesture can
     * no longer end in a tap.
     */
    private boolean moved;

    public DrawRect(Context context) {
        this(context, null);
    }

    public DrawRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        buttonRadius = 12 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1.5f * density);
        linePaint.setColor(Color.WHITE);
        buttonPaint.setColor(Color.WHITE);
        glyphPaint.setColor(Color.BLACK);
        glyphPaint.setTextAlign(Paint.Align.CENTER);
        glyphPaint.setTextSize(14 * density);
    }

    /**
     * Shows the frame through the given corners (view coordinates) in the given mode; null hides
     * it.
     */
    public void setDrawRect(List<PointF> viewPoints, int viewMode) {
        // Only the list is copied; the PointF objects are the caller's, so changing them later
        // moves the frame at the next redraw.
        points = viewPoints == null ? null : new ArrayList<>(viewPoints);
        this.viewMode = viewMode;
        invalidate();
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        invalidate();
    }

    /**
     * Whether the point lies inside the frame.
     */
    public boolean isPointInRect(int x, int y) {
        // Even-odd ray test: counts the edges crossing the horizontal ray going right from (x, y);
        // an odd count means inside.
        if (points == null || points.size() < 3) {
            return false;
        }
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            PointF a = points.get(i);
            PointF b = points.get(j);
            // The first test makes the edge straddle y, so b.y - a.y is never 0 in the division.
            // For the square (0,0), (10,0), (10,10), (0,10) and point (5,5), only the edges at x =
            // 10 and x = 0 straddle y = 5, and only x = 10 lies right of 5, so the count is 1 and
            // the point is inside.
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * Caption alignment shown on the alignment button: 0 left, 1 centre, 2 right.
     */
    public void setAlignIndex(int alignIndex) {
        this.alignIndex = alignIndex;
        invalidate();
    }

    public void setMuteVisible(boolean muteVisible) {
        this.muteVisible = muteVisible;
        invalidate();
    }

    /**
     * 0 shows the sticker's sound on, 1 muted.
     */
    public void setStickerMuteIndex(int stickerMuteIndex) {
        this.stickerMuteIndex = stickerMuteIndex;
        invalidate();
    }

    public void setStickerMuteListenser(onStickerMuteListenser muteListener) {
        this.muteListener = muteListener;
    }

    public void setDrawOnTouchListener(OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public boolean isDrawOnTouchListener(OnTouchListener listener) {
        return touchListener == listener;
    }

    /** Corner of the delete button in the current mode, -1 for none. */
    private int deleteCorner() {
        // Modes 3 and 5 fall to -1, so those frames show no delete button and nothing can hit one.
        switch (viewMode) {
            case 0:
            case 1:
            case 6:
                return 0;
            case 4:
                return 3;
            default:
                return -1;
        }
    }

    /** Corner of the scale-and-rotate button, -1 for none. */
    private int scaleCorner() {
        switch (viewMode) {
            case 0:
            case 1:
            case 6:
                return 2;
            case 4:
                return 1;
            default:
                return -1;
        }
    }

    /** Corner of the alignment (caption) or flip (sticker) button, -1 for none. */
    private int sideCorner() {
        return viewMode == 0 || viewMode == 1 ? 1 : -1;
    }

    private int muteCorner() {
        // The mute button takes corner 3 only for stickers, and only while setMuteVisible(true) is
        // in force.
        return viewMode == 1 && muteVisible ? 3 : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fewer than four points hides the frame, since drawButton reads corners by index up to 3.
        if (points == null || points.size() < 4) {
            return;
        }
        framePath.reset();
        framePath.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < points.size(); i++) {
            framePath.lineTo(points.get(i).x, points.get(i).y);
        }
        framePath.close();
        canvas.drawPath(framePath, linePaint);
        drawButton(canvas, deleteCorner(), "\u00d7");
        drawButton(canvas, scaleCorner(), "\u21bb");
        if (viewMode == 0) {
            // Caption mode labels the button with the alignment letter; any alignIndex other than
            // 0 or 2 shows C.
            drawButton(canvas, sideCorner(), alignIndex == 0 ? "L" : alignIndex == 2 ? "R" : "C");
        } else {
            drawButton(canvas, sideCorner(), "\u21c6");
        }
        drawButton(canvas, muteCorner(), stickerMuteIndex == 0 ? "\u266a" : "-");
    }

    private void drawButton(Canvas canvas, int corner, String glyph) {
        if (corner < 0) {
            return;
        }
        PointF p = points.get(corner);
        canvas.drawCircle(p.x, p.y, buttonRadius, buttonPaint);
        Paint.FontMetrics fm = glyphPaint.getFontMetrics();
        // Moves the baseline by half of ascent plus descent so the glyph is centred on p; with
        // ascent -13 and descent 3 the baseline is p.y + 5.
        canvas.drawText(glyph, p.x, p.y - (fm.ascent + fm.descent) / 2, glyphPaint);
    }

    private boolean onCorner(int corner, float x, float y) {
        if (corner < 0) {
            return false;
        }
        PointF p = points.get(corner);
        // The hit radius is 1.5 times the drawn radius, so a button can be hit a little outside
        // its circle.
        return Math.hypot(p.x - x, p.y - y) <= buttonRadius * 1.5f;
    }

    private int findTarget(float x, float y) {
        if (points == null || points.size() < 4) {
            return TARGET_OUTSIDE;
        }
        // Buttons are tried before the frame body, in the order delete, scale, side, mute, so
        // where a button overlaps the body or two buttons share a corner the earlier one wins.
        if (onCorner(deleteCorner(), x, y)) {
            return TARGET_DELETE;
        }
        if (onCorner(scaleCorner(), x, y)) {
            return TARGET_SCALE;
        }
        if (onCorner(sideCorner(), x, y)) {
            return TARGET_SIDE;
        }
        if (onCorner(muteCorner(), x, y)) {
            return TARGET_MUTE;
        }
        // Coordinates are cut to whole pixels for isPointInRect.
        return isPointInRect((int) x, (int) y) ? TARGET_BOX : TARGET_OUTSIDE;
    }

    private PointF center() {
        float x = 0, y = 0;
        for (PointF p : points) {
            x += p.x;
            y += p.y;
        }
        // Mean of the corners, the pivot for scale and rotation.
        return new PointF(x / points.size(), y / points.size());
    }

    /** Angle of p around c in degrees, counter-clockwise as seen on screen. */
    private static double angle(PointF c, PointF p) {
        // Uses c.y - p.y because screen y grows downward; with c at (0,0), p at (10,0) gives 0 and
        // p at (0,-10), above c, gives 90.
        return Math.toDegrees(Math.atan2(c.y - p.y, p.x - c.x));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener == null || viewMode == 5) {
            // Returning false for every event lets touches reach the views below, both when nobody
            // listens and in clip mode.
            return false;
        }
        PointF p = new PointF(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                target = findTarget(p.x, p.y);
                downPoint.set(p);
                lastPoint.set(p);
                moved = false;
                // Every down starts a gesture, even one outside the frame, and every up or cancel
                // ends it, so starts and ends pair up.
                touchListener.onGestureStart();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves within touchSlop of the down point are ignored until the first one beyond
                // it; after that all moves are reported.
                if (!moved && Math.hypot(p.x - downPoint.x, p.y - downPoint.y) < touchSlop) {
                    break;
                }
                moved = true;
                // Copied so the listener gets a point that later writes to lastPoint do not reach.
                PointF last = new PointF(lastPoint.x, lastPoint.y);
                if (target == TARGET_SCALE) {
                    PointF c = center();
                    double lastDistance = Math.hypot(last.x - c.x, last.y - c.y);
                    if (lastDistance > 0) {
                        // Scale is the ratio of the finger's distance from the centre now to that
                        // at the last move, e.g. 60 / 50 = 1.2, and rotation is the change of its
                        // angle around the centre. With the last point exactly on the centre
                        // nothing is reported, which avoids dividing by zero.
                        float scale = (float) (Math.hypot(p.x - c.x, p.y - c.y) / lastDistance);
                        float degrees = (float) (angle(c, p) - angle(c, last));
                        touchListener.onScaleRotate(scale, c, degrees);
                    }
                    // The raw finger step is reported on every scale-button move, whether or not a
                    // scale was reported.
                    touchListener.onScaleButtonDrag(p.x - last.x, p.y - last.y);
                } else if (target == TARGET_BOX) {
                    touchListener.onDrag(last, p);
                }
                // Steps are measured move by move from lastPoint, not from the down point.
                lastPoint.set(p);
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // A move beyond the slop made the gesture a drag, so no tap is dispatched.
                    dispatchTap(p);
                }
                touchListener.onGestureEnd();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends without a tap.
                touchListener.onGestureEnd();
                break;
            default:
                break;
        }
        return true;
    }

    private void dispatchTap(PointF p) {
        switch (target) {
            case TARGET_DELETE:
                touchListener.onDeleteTap();
                break;
            case TARGET_SIDE:
                // Alignment of a caption (mode 0) or flip of a sticker (mode 1).
                touchListener.onAlignOrFlipTap();
                break;
            case TARGET_MUTE:
                // Without a mute listener a tap on the mute button does nothing and does not fall
                // back to onTap.
                if (muteListener != null) {
                    muteListener.onStickerMute();
                }
                break;
            // Box and outside targets land here, and so does the scale button, so tapping it
            // without moving is reported through onTap.
            default:
                // A plain tap, not on a button.
                touchListener.onTap(p);
                break;
        }
    }

    /**
     * Receives the mute button of a sticker frame.
     */
    public interface onStickerMuteListenser {
        void onStickerMute();
    }

    /**
     * Receives the gestures on the frame. Points are in view coordinates; angles are degrees,
     * counter-clockwise on screen.
     */
    public interface OnTouchListener {
        void onTap(PointF point);

        void onDeleteTap();

        void onLongPress(PointF point);

        void onScaleRotate(float scale, PointF center, float rotation);

        void onAlignOrFlipTap();

        /** A finger went down on the view. */
        void onGestureStart();

        /** The gesture ended. */
        void onGestureEnd();

        /** The scale-and-rotate button moved by dx, dy. */
        void onScaleButtonDrag(float dx, float dy);

        /** The frame was dragged from one point to the other. */
        void onDrag(PointF from, PointF to);
    }
}
