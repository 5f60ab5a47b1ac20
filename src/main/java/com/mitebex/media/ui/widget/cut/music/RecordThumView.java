/*
 * Shows a horizontally scrolling strip of video thumbnails for a timeline's main track, with a
 * fixed centre marker and a highlighted time range drawn over the strip. loadTimeline fills the
 * SqView and layers a LinearLayout above it that mirrors its padding and width, scrolls in step
 * with it and holds the container for the range view; the marker is added last. addBgView and
 * updateBgRange place that range by converting microsecond times to pixels with the strip's scale.
 * Scroll changes reach the registered listener only after a touch has started a seek and while
 * touchEnabled is false.
 */
package com.mitebex.media.ui.widget.cut.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mitebex.media.ui.widget.cut.MainThumWhiteView;
import com.mitebex.media.ui.widget.cut.sqview.BgView;
import com.mitebex.media.ui.widget.cut.sqview.SqView;
import com.syrifen.liblibrary.helper.ViewHelper;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoTrack;
import com.nv.sdk.timeline.TimelineUtil2;

import java.util.ArrayList;

public class RecordThumView extends RelativeLayout {

    /**
     * All three layers share this height, so the range view lines up with the thumbnails.
     */
    private int thumbHeight = ResourceUtils.dp2px(50f);
    private SqView sequenceView;
    private LinearLayout thumbContainer;
    private RelativeLayout bgContainer;
    private BgView bgView;
    private MainThumWhiteView whiteView;
    private HorizontalScrollListener scrollListener;

    /**
     * Set on any touch down or by setIsSeekTimeline; scroll callbacks, including those caused by
     * scrollToTime, are forwarded only while it is true, and nothing in this class sets it back to
     * false.
     */
    private boolean seekingTimeline = false;

    /**
     * While true, the touch listener consumes every event and scroll changes are not forwarded.
     */
    private boolean touchEnabled;

    public RecordThumView(Context context) {
        this(context, null);
    }

    public RecordThumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordThumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        sequenceView = new SqView(context);
        LayoutParams sequenceParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, thumbHeight);
        sequenceParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(sequenceView, sequenceParams);

        sequenceView.setHorizontalScrollListener(new SqView.HorizontalScrollListener() {
            @Override
            public void onScrollStart() {

            }

            @Override
            public void onScrollEnd() {

            }

            @Override
            public void onScrollChanged(int scrollX, long timeStamp, boolean fromUser) {
                // The overlay follows every scroll, forwarded or not, so the range stays over the
                // same thumbnails.
                thumbContainer.scrollTo(scrollX, 0);
                if (touchEnabled) {
                    return;
                }
                if (!seekingTimeline) {
                    // 忽略外部设置 currentTimeStamp 产生的回调
                    return;
                }
                if (scrollListener != null) {
                    scrollListener.onScrolled(timeStamp);
                }
            }
        });
        sequenceView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    seekingTimeline = true;
                }
                // Returning true consumes the event, so SqView's own touch handling is skipped
                // while touchEnabled is true.
                return touchEnabled;
            }
        });
    }

    public void addBgView(long startTime) {
        int left = (int) ((double) startTime * sequenceView.getPixelPerMicrosecond());
        // The width starts at 0 until updateBgRange sets it; bgContainer exists only after
        // loadTimeline has run.
        LayoutParams params = new LayoutParams(0, thumbHeight);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(left, 0, 0, 0);
        bgView = new BgView(getContext());
        // Only one range view is kept, so an earlier one is removed first.
        bgContainer.removeAllViews();
        bgContainer.addView(bgView, params);
    }

    public void loadTimeline(NvsTimeline timeline) {
        if (timeline == null) {
            return;
        }
        ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> descs = new ArrayList<>();
        NvsVideoTrack videoTrack = TimelineUtil2.getMainVideoTrack(timeline);
        if (videoTrack == null) {
            return;
        }
        // Clips that come back null are skipped, so descs can hold fewer entries than the clip
        // count.
        for (int i = 0; i < videoTrack.getClipCount(); i++) {
            NvsClip clip = videoTrack.getClipByIndex(i);
            if (clip == null) {
                continue;
            }
            NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc desc = new NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc();
            desc.mediaFilePath = clip.getFilePath();
            desc.trimIn = clip.getTrimIn();
            desc.trimOut = clip.getTrimOut();
            desc.inPoint = clip.getInPoint();
            desc.outPoint = clip.getOutPoint();
            desc.stillImageHint = false;
            descs.add(desc);
        }
        long duration = timeline.getDuration();

        // Half a screen of padding at each end lets the first and last frames scroll under the
        // centred marker when the view spans the screen width.
        sequenceView.setStartPadding(ResourceUtils.getScreenWidth() / 2);
        sequenceView.setEndPadding(ResourceUtils.getScreenWidth() / 2);
        sequenceView.setThumbnailSequence(duration, descs);

        // The overlay is detached and added again on each load so it stays above the strip, since
        // RelativeLayout draws children in the order they were added.
        if (thumbContainer != null) {
            thumbContainer.removeAllViews();
            ViewHelper.removeFromParent(thumbContainer);
        } else {
            thumbContainer = new LinearLayout(getContext());
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, thumbHeight);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(thumbContainer, params);
        // Starting from the strip's current scroll keeps the two layers aligned before the first
        // scroll callback arrives.
        thumbContainer.scrollTo(sequenceView.getScrollX(), sequenceView.getScrollY());

        bgContainer = new RelativeLayout(getContext());
        // Given the sequence's width and placed between paddings equal to the strip's, so pixel
        // offsets inside it match offsets on the strip.
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(sequenceView.getSequenceWidth(), LayoutParams.MATCH_PARENT);

        View paddingStart = new View(getContext());
        LinearLayout.LayoutParams paddingStartParams = new LinearLayout.LayoutParams(sequenceView.getStartPadding(), LayoutParams.MATCH_PARENT);
        View paddingEnd = new View(getContext());
        LinearLayout.LayoutParams paddingEndParams = new LinearLayout.LayoutParams(sequenceView.getEndPadding(), LayoutParams.MATCH_PARENT);

        thumbContainer.addView(paddingStart, paddingStartParams);
        thumbContainer.addView(bgContainer, containerParams);
        thumbContainer.addView(paddingEnd, paddingEndParams);


        // The marker of an earlier load (none on the first) is replaced, so markers do not stack up.
        removeView(whiteView);
        // Added last so it draws above both the strip and the overlay.
        whiteView = new MainThumWhiteView(getContext());
        LayoutParams whiteViewParams = new LayoutParams(ResourceUtils.dp2px(2), thumbHeight + ResourceUtils.dp2px(10));
        whiteViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(whiteView, whiteViewParams);
    }

    public void updateBgRange(long startTime, long endTime) {
        if (bgView == null) {
            return;
        }
        LayoutParams params = (LayoutParams) bgView.getLayoutParams();
        if (params == null) {
            return;
        }
        // Example: at 0.0001 pixels per microsecond, a range from 2,000,000 to 5,000,000 gives a
        // left margin of 200 and a width of 300.
        int left = (int) ((double) startTime * sequenceView.getPixelPerMicrosecond());
        int width = (int) ((double) (endTime - startTime) * sequenceView.getPixelPerMicrosecond());
        params.setMargins(left, 0, 0, 0);
        params.width = width;
        // The params are changed in place, so a layout request is needed for the new margin and
        // width to take effect.
        bgContainer.requestLayout();
    }

    public void clearBgViews() {
        // Like addBgView, this needs the container that loadTimeline creates.
        bgContainer.removeAllViews();
    }

    public boolean isDragging() {
        return sequenceView.isDragging();
    }

    public void scrollToTime(long timeStamp) {
        sequenceView.scrollToTime(timeStamp);
    }

    public void setHorizontalScrollListener(HorizontalScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setIsSeekTimeline(boolean isSeekTimeline) {
        seekingTimeline = isSeekTimeline;
    }

    public void setTouchEnabled(boolean enable) {
        this.touchEnabled = enable;
    }

    public interface HorizontalScrollListener {
        void onScrolled(long currentTimeStamp);
    }
}
