/*
 * Thumbnail sequence view that reports taps. It remembers the raw X of each press; on release, a
 * horizontal travel under 10 pixels counts as a click at the scrolled position, and the end of the
 * touch is then signalled. Every event still reaches the parent view, so its own scrolling keeps
 * working.
 */
package com.mitebex.media.ui.activity.test;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.syrifen.liblibrary.utils.LogUtils;
import com.meicam.sdk.NvsMultiThumbnailSequenceView;

public class MainClickMultiThumbnailSequenceView extends NvsMultiThumbnailSequenceView {

    /**
     * Raw screen X of the last ACTION_DOWN, compared on ACTION_UP.
     */
    private float downX;
    private OnSeqyenceViewClickListener clickListener;

    public MainClickMultiThumbnailSequenceView(Context context) {
        this(context, null);
    }

    public MainClickMultiThumbnailSequenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainClickMultiThumbnailSequenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSeqyenceViewClickListener(OnSeqyenceViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                final float x = event.getRawX();

                float dis = x - downX;
                LogUtils.debug("MainClickMultiThumbnailSequenceView ==> " + dis + "   " + x + "    " + downX + "    " + getScrollX());

                if (Math.abs(dis) < 10 && clickListener != null) {
                    // Adds the scroll offset to the screen X so the listener gets a position along
                    // the whole sequence, e.g. scrollX 300 and raw X 120 give 420.
                    clickListener.onPositionClick(getScrollX() + x);
                }
                // onTouchUp fires on every release, after any click report.
                if (clickListener != null) {
                    clickListener.onTouchUp();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public interface OnSeqyenceViewClickListener {
        void onPositionClick(float currentX);

        void onTouchUp();
    }
}
