/*
 * Stacks a thumbnail strip and a FrameLayout of time spans in one RelativeLayout and keeps them
 * aligned: every scroll of the strip scrolls the span layer by the same x and is passed on with
 * the matching time. The pixelPerMicrosecond scale is shared by the strip and by the
 * package-private conversions the spans use to place themselves and to turn finger movement into
 * time. initTimelineEditor sets the duration that addTimeSpan checks against, so it has to come
 * before spans are added; until then duration is 0 and every span is refused.
 */
package com.nv.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.nv.sdk.MyNvsMultiThumbnailSequenceView;

import java.util.ArrayList;

/**
 * The editing strip: clip thumbnails in a MyNvsMultiThumbnailSequenceView, with a layer of
 * NvsTimelineTimeSpans above it that scrolls along with the thumbnails. Scrolling to scrollX
 * shows timeline time scrollX / pixelPerMicrosecond under the start padding.
 */
public class NvsTimelineEditor extends RelativeLayout {

    private static final String TIME_SPAN_TYPE = "NvsTimelineTimeSpan";

    private final MyNvsMultiThumbnailSequenceView sequenceView;
    /**
     * Added after sequenceView, so it is drawn on top and gets touches first.
     */
    private final FrameLayout spanLayer;
    private final ArrayList<NvsTimelineTimeSpan> timeSpans = new ArrayList<>();
    private int timeSpanLeftPadding;
    /**
     * Stays 1 pixel per microsecond until setPixelPerMicrosecond is called; spans laid out before
     * that use this scale.
     */
    private double pixelPerMicrosecond = 1;
    private long duration;
    private String timeSpanType = TIME_SPAN_TYPE;
    private OnScrollChangeListener scrollListener;

    public NvsTimelineEditor(Context context) {
        this(context, null);
    }

    public NvsTimelineEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        sequenceView = new MyNvsMultiThumbnailSequenceView(context);
        addView(sequenceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        spanLayer = new FrameLayout(context);
        addView(spanLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        sequenceView.setOnScrollChangeListenser(new NvsMultiThumbnailSequenceView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(NvsMultiThumbnailSequenceView view, int x, int oldx) {
                // Only x is mirrored; the span layer never scrolls vertically.
                spanLayer.scrollTo(x, 0);
                if (scrollListener != null) {
                    scrollListener.onScrollChanged(x, pixelToTime(x));
                }
            }
        });
    }

    int timeToPixel(long time) {
        // Rounds half up to a whole pixel: at 0.0001 pixels per microsecond, 1,234,567 us gives
        // floor(123.4567 + 0.5) = 123.
        return (int) Math.floor(time * pixelPerMicrosecond + 0.5);
    }

    long pixelToTime(float pixel) {
        // The inverse, rounded to a whole microsecond: at the same scale 123 pixels gives
        // 1,230,000 us, so a round trip can lose up to half a pixel of time.
        return (long) Math.floor(pixel / pixelPerMicrosecond + 0.5);
    }

    int getTimeSpanLeftPadding() {
        return timeSpanLeftPadding;
    }

    long getDuration() {
        return duration;
    }

    public void setOnSeqyenceViewClickListener(MyNvsMultiThumbnailSequenceView.OnSeqyenceViewClickListener listener) {
        sequenceView.setOnSeqyenceViewClickListener(listener);
    }

    public void setOnScaleCallback(MyNvsMultiThumbnailSequenceView.OnScaleCallback callback) {
        sequenceView.setOnScaleCallback(callback);
    }

    public MyNvsMultiThumbnailSequenceView getMultiThumbnailSequenceView() {
        return sequenceView;
    }

    public void setSequencLeftPadding(int padding) {
        sequenceView.setStartPadding(padding);
    }

    public void setSequencRightPadding(int padding) {
        sequenceView.setEndPadding(padding);
    }

    /**
     * Where time 0 lies in the span layer; a span's left handle starts there.
     */
    public void setTimeSpanLeftPadding(int padding) {
        timeSpanLeftPadding = padding;
    }

    public void setPixelPerMicrosecond(double pixelPerMicrosecond) {
        this.pixelPerMicrosecond = pixelPerMicrosecond;
        // Spans are not laid out again here; they keep their old positions until refresh runs, as
        // it does in initTimelineEditor.
        sequenceView.setPixelPerMicrosecond(pixelPerMicrosecond);
    }

    /**
     * Height of the thumbnail strip.
     */
    public void setSqHeight(int height) {
        // sequenceView always has layout params here, since the constructor adds it with
        // MATCH_PARENT ones.
        ViewGroup.LayoutParams params = sequenceView.getLayoutParams();
        params.height = height;
        sequenceView.setLayoutParams(params);
    }

    /**
     * Shows the given clips for a timeline of the given duration, and lays the spans out again at
     * the current scale.
     */
    public void initTimelineEditor(ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> descs, long duration) {
        this.duration = duration;
        sequenceView.setThumbnailSequenceDescArray(descs);
        for (NvsTimelineTimeSpan span : timeSpans) {
            span.refresh();
        }
    }

    public void setOnScrollListener(OnScrollChangeListener listener) {
        scrollListener = listener;
    }

    /**
     * Width in pixels of the whole timeline on the strip, without the paddings.
     */
    public int getSequenceWidth() {
        return timeToPixel(duration);
    }

    /**
     * The kind of span addTimeSpan makes; only "NvsTimelineTimeSpan" exists.
     */
    public void setTimeSpanType(String type) {
        timeSpanType = type;
    }

    /**
     * Adds a span for inPoint..outPoint; null when the range is empty or lies outside the
     * timeline, or the span type is unknown.
     */
    public NvsTimelineTimeSpan addTimeSpan(long inPoint, long outPoint) {
        // With duration 10,000,000, the range 0..10,000,000 is accepted, while 2,000..2,000
        // (empty) and 0..10,000,001 return null.
        if (!TIME_SPAN_TYPE.equals(timeSpanType) || inPoint < 0 || outPoint <= inPoint || outPoint > duration) {
            return null;
        }
        NvsTimelineTimeSpan span = new NvsTimelineTimeSpan(getContext(), this, inPoint, outPoint);
        // Attached with width 0 first, so refresh finds FrameLayout params and only has to set
        // margin and width.
        spanLayer.addView(span, new FrameLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
        span.refresh();
        // Kept in timeSpans so initTimelineEditor and selectTimeSpan reach every span.
        timeSpans.add(span);
        return span;
    }

    public void removeTimeSpan(NvsTimelineTimeSpan span) {
        spanLayer.removeView(span);
        timeSpans.remove(span);
    }

    public void removeAllTimeSpans() {
        spanLayer.removeAllViews();
        timeSpans.clear();
    }

    /**
     * Selects the span and unselects every other one.
     */
    public void selectTimeSpan(NvsTimelineTimeSpan span) {
        for (NvsTimelineTimeSpan timeSpan : timeSpans) {
            // Compares by identity, so null or a span not in the list leaves every span
            // unselected.
            timeSpan.setSelected(timeSpan == span);
        }
    }

    public void unselectAllTimeSpans() {
        selectTimeSpan(null);
    }

    public interface OnScrollChangeListener {
        /** The strip scrolled to scrollX, which shows timeline time newTimeUs. */
        void onScrollChanged(int scrollX, long newTimeUs);
    }
}
