// Stand-in for the native video engine's NvsMultiThumbnailSequenceView (com.meicam.sdk): a
// horizontally scrolling strip for thumbnail sequences. No thumbnail is drawn; the strip is as wide
// as start padding + the sequences' end time x pixels per microsecond + end padding, so scrollX is
// the time under the start padding's edge, and scrolls are reported to the listener.
package com.meicam.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

public class NvsMultiThumbnailSequenceView extends HorizontalScrollView {

    public interface OnScrollChangeListener {
        void onScrollChanged(NvsMultiThumbnailSequenceView view, int x, int oldx);
    }

    /** One media range shown on the strip from inPoint to outPoint (timeline µs). */
    public static class ThumbnailSequenceDesc {
        public String mediaFilePath;
        public long inPoint;
        public long outPoint;
        public long trimIn;
        public long trimOut;
        public boolean stillImageHint;
        public float thumbnailAspectRatio;
    }

    private final View content;
    private ArrayList<ThumbnailSequenceDesc> descArray = new ArrayList<>();
    private double pixelPerMicrosecond;
    private int startPadding;
    private int endPadding;
    private boolean scrollEnabled = true;
    private OnScrollChangeListener scrollChangeListener;

    public NvsMultiThumbnailSequenceView(Context context) {
        this(context, null);
    }

    public NvsMultiThumbnailSequenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NvsMultiThumbnailSequenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        content = new View(context);
        addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setThumbnailSequenceDescArray(ArrayList<ThumbnailSequenceDesc> descArray) {
        this.descArray = descArray == null ? new ArrayList<>() : descArray;
        updateContentWidth();
    }

    public void setPixelPerMicrosecond(double pixelPerMicrosecond) {
        this.pixelPerMicrosecond = pixelPerMicrosecond;
        updateContentWidth();
    }

    public double getPixelPerMicrosecond() {
        return pixelPerMicrosecond;
    }

    public void setStartPadding(int startPadding) {
        this.startPadding = startPadding;
        updateContentWidth();
    }

    public int getStartPadding() {
        return startPadding;
    }

    public void setEndPadding(int endPadding) {
        this.endPadding = endPadding;
        updateContentWidth();
    }

    public int getEndPadding() {
        return endPadding;
    }

    /** Thumbnails aren't drawn, so the fill mode changes nothing. */
    public void setThumbnailImageFillMode(int fillMode) {
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setOnScrollChangeListenser(OnScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    private void updateContentWidth() {
        long end = 0;
        for (ThumbnailSequenceDesc desc : descArray) {
            end = Math.max(end, desc.outPoint);
        }
        // The scroll view measures its child without a width limit, so the minimum width sets it.
        content.setMinimumWidth(startPadding + (int) Math.floor(end * pixelPerMicrosecond + 0.5) + endPadding);
        content.requestLayout();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(this, l, oldl);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
