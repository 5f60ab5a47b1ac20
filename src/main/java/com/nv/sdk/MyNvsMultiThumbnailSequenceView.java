/*
 * Extends the thumbnail sequence view with pinch-to-scale and tap detection. onTouchEvent passes
 * each event to a ScaleGestureDetector when the scale callback allows it, reports pointer changes
 * and taps, then either consumes the event or hands it to the base view. The detector's listener
 * sets two shared flags. scrollLocked blocks scroll-change handling only while a pinch is active.
 * isScaling stays true until 500 ms after the pinch ends, and during that time taps are ignored
 * and events never reach the base view.
 */
package com.nv.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.syrifen.liblibrary.utils.LogUtils;
import com.meicam.sdk.NvsMultiThumbnailSequenceView;

public class MyNvsMultiThumbnailSequenceView extends NvsMultiThumbnailSequenceView {

    private boolean scrollLocked;
    private boolean isScaling;

    public MyNvsMultiThumbnailSequenceView(Context context) {
        this(context, null);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // During a pinch the base class's handling of the scroll change is skipped entirely.
        if (scrollLocked) {
            return;
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public MyNvsMultiThumbnailSequenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyNvsMultiThumbnailSequenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOverScrollMode(View.OVER_SCROLL_NEVER);

        // scaleListener is already set here: field initializers run after super returns and before
        // this body. The two shorter constructors delegate here, so the initializers run once.
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    private OnScaleCallback scaleCallback;

    public void setOnScaleCallback(OnScaleCallback callback) {
        this.scaleCallback = callback;
    }

    private OnSeqyenceViewClickListener clickListener;

    public void setOnSeqyenceViewClickListener(OnSeqyenceViewClickListener callback) {
        this.clickListener = callback;
    }

    private ScaleGestureDetector scaleDetector;

    private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is relative to the previous scale event, not to the start of the gesture.
            // For example, it is 1.1 when the finger spread grew 10% since the last call, so total
            // zoom is the product of successive values.
            float factor = detector.getScaleFactor();
            isScaling = true;
            scrollLocked = true;
            if (scaleCallback != null) {
                scaleCallback.onScale(factor);
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            isScaling = true;
            scrollLocked = true;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            LogUtils.debug("onScaleEnd ==> ");
            // Scrolling is unlocked at once, while isScaling is cleared later.
            scrollLocked = false;
            // Keep swallowing touch events briefly so the end of the gesture is not taken as a scroll or click
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    isScaling = false;
                }
            }, 500);
        }
    };

    /**
     * canScale is asked on every event and gates both feeding the detector and the onPointerDown
     * and onPointerUp calls.
     */
    public interface OnScaleCallback {
        void onScale(float scale);

        boolean canScale();

        void onPointerUp();

        void onPointerDown();
    }

    public interface OnSeqyenceViewClickListener {
        void onViewClick(float scrollX);
    }

    private float downX;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        LogUtils.debug("MainClickMultiThumbnailSequenceView ==> " + ev.getAction());
        // The detector sees the event before the switch, so the flags it sets already count for
        // this event's tap check and return value.
        if (scaleCallback != null && scaleCallback.canScale()) {
            scaleDetector.onTouchEvent(ev);
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen X, so scrolling the content during the drag does not change dx.
                downX = ev.getRawX();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (scaleCallback != null && scaleCallback.canScale()) {
                    scaleCallback.onPointerDown();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            // A cancel is reported like a lifted finger, so the callback can end its pinch state.
            case MotionEvent.ACTION_CANCEL:
                if (scaleCallback != null && scaleCallback.canScale()) {
                    scaleCallback.onPointerUp();
                }
                break;
            case MotionEvent.ACTION_UP:
                float x = ev.getRawX();
                float dx = x - downX;
                LogUtils.debug("MainClickMultiThumbnailSequenceView ==> " + dx + "   " + x + "    " + downX + "    " + getScrollX());
                // A tap is a release within 10 px horizontally of the press, outside a pinch.
                // Vertical movement is not checked.
                if (Math.abs(dx) < 10 && !isScaling) {
                    if (clickListener != null) {
                        // Screen X plus scroll offset: a tap at raw X 300 with scrollX 1200
                        // reports 1500.
                        clickListener.onViewClick(x + getScrollX());
                    }
                }
                break;
            default:
                break;
        }

        // Consumed without reaching the base view, so its scrolling does not act on pinch fingers
        // or on the moments right after a pinch.
        if (isScaling) return true;

        return super.onTouchEvent(ev);
    }

}
