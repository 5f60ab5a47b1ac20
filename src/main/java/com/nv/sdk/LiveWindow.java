/*
 * Extends the engine's preview view so that, with scaling on and a listener set, touches become
 * drag and pinch callbacks on an OnScaleGesture. Pinches come from a ScaleGestureDetector fed
 * every event. One-finger drags come from the last pointer position kept here, and they stop once
 * a second finger lands until the next first touch.
 */
package com.nv.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.meicam.sdk.NvsLiveWindow;

/**
 * The preview window. When scaling is on, one-finger drags and pinches on it go to the
 * OnScaleGesture instead of the view's own click handling.
 */
public class LiveWindow extends NvsLiveWindow {

    private boolean canScale;
    private OnScaleGesture scaleGesture;
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;
    /**
     * Set when a second finger lands and cleared only by the next ACTION_DOWN, so lifting one
     * finger of a pinch doesn't turn the rest into a drag.
     */
    private boolean pinching;

    public LiveWindow(Context context) {
        this(context, null);
    }

    public LiveWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is the change since the previous scale event, not since the pinch
                // began, so the listener multiplies it into its current scale.
                scaleGesture.onScale(detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setCanScale(boolean canScale) {
        this.canScale = canScale;
    }

    public void setOnScaleGesture(OnScaleGesture scaleGesture) {
        this.scaleGesture = scaleGesture;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canScale || scaleGesture == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pinching = false;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pinching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags are reported as fractions of the player's size, y pointing up.
                if (!pinching && event.getPointerCount() == 1) {
                    // For example, a 54-pixel move right on a 1080-pixel-wide player gives dx
                    // 0.05.
                    float dx = (event.getX() - lastX) / scaleGesture.getWidth();
                    // Old minus new y turns screen y, which grows downward, into y up: a 20-pixel
                    // move up on a 2000-pixel-high player gives dy 0.01.
                    float dy = (lastY - event.getY()) / scaleGesture.getHeight();
                    scaleGesture.onTranslate(dx, dy);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scaleGesture.onGestureEnd();
                break;
            default:
                break;
        }
        // Consuming every event keeps the moves and the final up coming to this view while scaling
        // is on.
        return true;
    }

    public interface OnScaleGesture {
        /** A drag by transX, transY fractions of the player's width and height, y up. */
        void onTranslate(float transX, float transY);

        void onRotate(float rotationZ);

        /** A pinch changed the size by scaleFactor. */
        void onScale(float scaleFactor);

        void onGestureEnd();

        /** The player's width in pixels. */
        int getWidth();

        /** The player's height in pixels. */
        int getHeight();
    }
}
