/*
 * Builds a horizontally scrolling trim editor: a time ruler on top, a thumbnail strip of the
 * timeline's main video track below it, and a selectable span over the strip that marks an in
 * point and an out point in microseconds. setTimeline is the entry point. It sets the paddings and
 * calls setThumbnails, which clears all children, stores the duration, adds the strip, creates a
 * full-length span and wires the listeners; setTimeline then rebuilds the ruler row. One shared
 * scale, pixelPerMicrosecond, turns times into pixels and back. Scrolling the thumbnail strip
 * drives the span and ruler rows by the same scrollX and reports the time under that offset.
 */
package com.mitebex.media.ui.widget.cut.cu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syrifen.liblibrary.helper.ViewHelper;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoTrack;
import com.nv.sdk.MyNvsMultiThumbnailSequenceView;
import com.nv.sdk.timeline.TimelineUtil2;

import java.util.ArrayList;

public class CutFineView extends RelativeLayout {

    private String tag = "NvsTimelineEditor";
    private CutRulerView ruler;
    private RelativeLayout spanContainer;
    private LinearLayout spanLayout;
    private LinearLayout rulerLayout;
    private MyNvsMultiThumbnailSequenceView thumbnailView;
    private static final float MICROS_PER_SECOND = 1000000.0f;
    /**
     * Pixels per microsecond shared by the strip, span and ruler; on a 1080 px screen the
     * constructor makes it 216 / 1,000,000 = 0.000216.
     */
    private double pixelPerMicrosecond = 0;

    private Context context;
    /**
     * Timeline length in microseconds, set only by setThumbnails; until then it is 0, so
     * getSequenceWidth returns 0.
     */
    private long sequenceDuration = 0;
    /**
     * Start and end padding for the thumbnail strip; they take effect only on the next
     * setThumbnails call.
     */
    private int leftPadding = 0;
    private int rightPadding = 0;
    /**
     * Width of the blank spacer before the span and ruler rows; setTimeline makes it 8 dp less
     * than the strip's start padding.
     */
    private int timeSpanLeftPadding = 0;
    private int spanHeight = ResourceUtils.dp2px(50);
    private CutFineSpanView spanView;
    /**
     * Gates the time reported to scrollListener; any touch on the strip turns it back on.
     */
    private boolean seekTimeline = true;
    /**
     * Makes only the first showSpan call scroll after a delay; nothing resets it.
     */
    private boolean initialScroll = true;
    private OnScrollChangeListener scrollListener;


    public long getInPoint(){
        if(spanView == null) {
            return 0;
        }
        return spanView.getInPoint();
    }

    /**
     * Unlike getInPoint and getOutPoint, falls back to the whole sequence (0 to sequenceDuration)
     * when no span exists.
     */
    public long[] getInpointOutpoint(){
        long[] points = new long[2];
        if(spanView == null){
            points[0] = 0;
            points[1] = sequenceDuration;
            return points;
        }
        points[0] = spanView.getInPoint();
        points[1] = spanView.getOutPoint();
        return points;
    }

    public long getOutPoint(){
        if(spanView == null) {
            return 0;
        }
        return spanView.getOutPoint();
    }

    public CutFineView(Context context, AttributeSet attribute){
        super(context, attribute);
        this.context = context;
        ruler = new CutRulerView(context);
        spanContainer = new RelativeLayout(context);
        spanLayout = new LinearLayout(context);
        spanLayout.setOrientation(LinearLayout.HORIZONTAL);

        rulerLayout = new LinearLayout(context);
        rulerLayout.setOrientation(LinearLayout.HORIZONTAL);
        thumbnailView = new MyNvsMultiThumbnailSequenceView(context);
        // Fixes the scale from the display width before any span or strip is built;
        // setPixelPerMicrosecond can override it later.
        updatePixelScale();
    }

    // 创建（add 为 true）或更新已有的时间跨度视图，并按入点/出点设置其宽度与边距
    private CutFineSpanView createTimeSpan(long inPoint, long outPoint, boolean add) {
        CutFineSpanView spanView = null;
        int width;
        int x;
        RelativeLayout.LayoutParams lp;
        // Invalid ranges are rejected before clamping: an outPoint past the end is trimmed to
        // sequenceDuration, but an inPoint at or after outPoint returns null.
        if (inPoint < 0 || outPoint < 0 || inPoint >= outPoint) {
            return spanView;
        }

        if (outPoint > sequenceDuration) {
            outPoint = sequenceDuration;
        }

        if (add) {
            spanView = new CutFineSpanView(context);
        } else {
            // The update path reuses the stored span, so it returns null if none has been created
            // yet.
            spanView = this.spanView;
        }

        if (spanView == null) {
            return null;
        }

        spanView.setInPoint(inPoint);
        spanView.setOutPoint(outPoint);
        spanView.setPixelPerMicrosecond(pixelPerMicrosecond);

        int sequenceWidth = getSequenceWidth();
        spanView.setTotalWidth(sequenceWidth + ResourceUtils.dp2px(16));


        // With offset 0 the span row's spacer is exactly timeSpanLeftPadding and its container is
        // the sequence width plus 16 dp.
        ensureSpanRow(0);

        double startPosition = inPoint * pixelPerMicrosecond;
        LogUtils.debug("createTimeSpan ==> " + startPosition);
        // The extra ResourceUtils.dp2px(16) is added to every span width here, and to the minimum and
        // maximum widths in addTimeSpan, so all of them stay on the same scale.
        width = (int) Math.floor(pixelPerMicrosecond * (outPoint - inPoint) + 0.5) + ResourceUtils.dp2px(16);
        // At 0.000216 px/µs, inPoint 1 s and outPoint 3 s give x = 216 and width = 432 px plus 16
        // dp. The row's spacer is 8 dp short of the strip's start padding, so the span's left edge
        // lands 8 dp before the in point's thumbnail and its right edge 8 dp past the out point.
        x = (int) Math.floor(startPosition + 0.5);



        if (add) {
            lp = new RelativeLayout.LayoutParams(width, spanHeight);
        } else {
            // Reused spans keep the RelativeLayout params they were given on the add path.
            lp = (RelativeLayout.LayoutParams) spanView.getLayoutParams();
            lp.width = width;
            lp.height = spanHeight;
        }

        // The right margin fills the rest of the sequence width and is clamped to 0 when the
        // padded span overruns it.
        int itemRight = sequenceWidth - (width + x);
        if(itemRight < 0) {
            itemRight = 0;
        }
        lp.setMargins(x, -1, itemRight, 0);
        spanView.setLayoutParams(lp);

        // Only a new span is attached; an updated span is already in spanContainer.
        if(add) {
            spanContainer.addView(spanView);
        }

        return spanView;
    }

    // 的作用是确保包含时间跨度的行视图（spanLayout及其子视图）被正确添加到RelativeLayout中
    private void ensureSpanRow(int offset) {
        RelativeLayout.LayoutParams layoutParam;
        // clearViews detaches this row, so after each setThumbnails the first span rebuilds it.
        if (spanLayout.getParent() != null) {
            return;
        }

        addSpacer(spanLayout, timeSpanLeftPadding - offset);
        spanLayout.addView(spanContainer, new LinearLayout.LayoutParams((offset * 2) + getSequenceWidth() + ResourceUtils.dp2px(16), spanHeight));
        layoutParam =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spanHeight);
        layoutParam.topMargin = ResourceUtils.dp2px(40);
        // The row sits 40 dp down, over the thumbnail strip, and is added after the strip, so it
        // draws on top of it.
        addView(spanLayout, layoutParam);
    }

    // 添加指定宽度、高度撑满的占位视图
    private void addSpacer(LinearLayout parent, int width) {
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        View v = new View(context);
        parent.addView(v, layoutParam);
    }


    public int getSequenceWidth() {
        // Rounds to the nearest pixel; a 5 s sequence at 0.000216 px/µs gives 1080.
        return (int) Math.floor(sequenceDuration * pixelPerMicrosecond + 0.5);
    }

    // 屏幕宽度的五分之一对应一秒
    private void updatePixelScale() {
        // widthPixels / 5 is integer division, so a 1082 px screen still gives 216 pixels per
        // second.
        pixelPerMicrosecond = (getResources().getDisplayMetrics().widthPixels / 5) / MICROS_PER_SECOND;
    }

    private void clearViews() {
        spanContainer.removeAllViews();
        spanLayout.removeAllViews();
        // Removing this view's children also detaches spanLayout and rulerLayout, which lets
        // ensureSpanRow and setTimeline attach them again.
        removeAllViews();
    }


    public CutFineSpanView addTimeSpan(long inPoint, final long outPoint, boolean add) {
        final CutFineSpanView span = createTimeSpan(inPoint, outPoint, add);
        if (span != null) {



            // 最小时间跨度（40 毫秒）对应的像素宽度
            int minTimeSpanPixel = (int) Math.floor(40000L * pixelPerMicrosecond + 0.5) + ResourceUtils.dp2px(16);

            // 当前入点到出点的跨度对应的像素宽度
            int scrollSpan = (int) Math.floor((outPoint - inPoint) * pixelPerMicrosecond + 0.5) + ResourceUtils.dp2px(16);
            // Equals getSequenceWidth(), so the span can grow to cover the whole sequence plus its
            // 16 dp.
            int maxTimeSpanPixel = (int) Math.floor(sequenceDuration * pixelPerMicrosecond + 0.5);

            // At 0.000216 px/µs the 40 ms minimum is 8.64, rounded to 9 px, plus 16 dp.
            span.setMinTimeSpanPixel(minTimeSpanPixel);
            span.setSpanWidth(scrollSpan);
            span.setMaxTimeSpanPixel(maxTimeSpanPixel + ResourceUtils.dp2px(16));
        }


        return span;
    }
    public void showSpan(final long inPoint,final long outPoint,final boolean autoScroll) {
        // Moves the existing span instead of adding one, so setThumbnails must have run first. A
        // rejected range stores null here, and later calls then return early until setThumbnails
        // creates a new span.
        spanView = addTimeSpan(inPoint, outPoint, false);
        if (spanView == null) {
            return;
        }
        if (initialScroll) {
            initialScroll = false;
            // Only the first call waits 100 ms on the span's queue before scrolling; later calls
            // scroll at once.
            spanView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (autoScroll) {
                        scrollToTime(inPoint, sequenceDuration);
                    }
                }
            }, 100);
        } else {
            if (autoScroll)
                scrollToTime(inPoint, sequenceDuration);

        }
    }



    public interface OnScrollChangeListener {
        void onScroll(long time);
    }


    public void setupListeners() {
        thumbnailView.setOnScrollChangeListenser(new NvsMultiThumbnailSequenceView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(NvsMultiThumbnailSequenceView nvsMultiThumbnailSequenceView, int scrollX, int scrollY) {
                // Converts the strip's scroll offset back to microseconds: at 0.000216 px/µs,
                // scrollX 432 gives 2,000,000 µs.
                long time = (long) Math.floor(scrollX / pixelPerMicrosecond + 0.5);
                if (scrollListener != null && seekTimeline) {
                    scrollListener.onScroll(time);
                }
                // Moves the span and ruler rows by the same offset so they stay aligned with the
                // thumbnails.
                spanLayout.scrollTo(scrollX, 0);
                rulerLayout.scrollTo(scrollX, 0);
            }
        });

        thumbnailView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch undoes setIsSeekTimeline(false); returning false leaves the touch to
                // the strip's own scrolling.
                seekTimeline = true;
                return false;
            }
        });

    }

    public void setOnScrollListener(OnScrollChangeListener listener) {
        this.scrollListener = listener;
    }

    public void setTimeline(NvsTimeline timeline){
        NvsVideoTrack videoTrack = TimelineUtil2.getMainVideoTrack(timeline);
        if (null == videoTrack) {
            return;
        }
        int clipCount = videoTrack.getClipCount();
        // Half the screen width becomes the strip's start and end padding.
        int padding = ResourceUtils.getScreenWidth() / 2;
        ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> mThumbnailSequenceDesc = new ArrayList<>();
        long duration = timeline.getDuration();
        for (int i = 0; i < clipCount; i++) {
            NvsClip clip = videoTrack.getClipByIndex(i);
            // Null clips are skipped, so the list can hold fewer entries than clipCount.
            if (clip != null) {
                NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc desc = new NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc();
                desc.mediaFilePath = clip.getFilePath();
                desc.trimIn = clip.getTrimIn();
                desc.trimOut = clip.getTrimOut();
                desc.inPoint = clip.getInPoint();
                desc.outPoint = clip.getOutPoint();
                desc.stillImageHint = false;
                mThumbnailSequenceDesc.add(desc);
            }
        }
        // The paddings must be set before setThumbnails, which hands them to the strip.
        setSequencLeftPadding(padding);
        setSequencRightPadding(padding);
        setTimeSpanLeftPadding(padding - ResourceUtils.dp2px(8));
        // This clears every child, including the old ruler row, so the ruler is rebuilt after it.
        // With an empty clip list it returns at once and keeps the previous duration.
        setThumbnails(mThumbnailSequenceDesc, duration);

        rulerLayout.removeAllViews();
        ViewHelper.removeFromParent(rulerLayout);

        ViewHelper.removeFromParent(ruler);

        addSpacer(rulerLayout, timeSpanLeftPadding);
        // The ruler is the timeline width plus 18 dp wide and 40 dp tall, behind a spacer of
        // timeSpanLeftPadding like the span row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (pixelPerMicrosecond * duration + ResourceUtils.dp2px(8) + ResourceUtils.dp2px(10)),ResourceUtils.dp2px(40));
        rulerLayout.addView(ruler, layoutParams);

        RelativeLayout.LayoutParams rulerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.dp2px(40));
        addView(rulerLayout, rulerParams);
        // Passes the pixels for one second (216 at 0.000216 px/µs) and the whole timeline width in
        // pixels.
        ruler.configureDefault((int) Math.floor(pixelPerMicrosecond * MICROS_PER_SECOND + 0.5), (int) Math.floor(duration * pixelPerMicrosecond + 0.5));

    }

    /**
     * The strip receives a new scale only in setThumbnails, while the scroll listener and
     * scrollToTime read it at once; set it before setTimeline to keep them on one scale.
     */
    public void setPixelPerMicrosecond(double val) {
        pixelPerMicrosecond = val;
    }

    public void setTimeSpanLeftPadding(int val) {
        timeSpanLeftPadding = val;
    }

    public void setSequencLeftPadding(int val) {
        leftPadding = val;
    }


    public void setSequencRightPadding(int val) {
        rightPadding = val;
    }


    public void setThumbnails(ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> thumbnails, long duration) {
        if (thumbnails.size() == 0) {
            return;
        }




        // getLayoutParams() is dereferenced, so the view must already have layout params, as it
        // does once added to a parent.
        LogUtils.debug("initTimelineEditor ==> " + getLayoutParams().height);

        sequenceDuration = duration;

        clearViews();
        spanLayout.scrollTo(0, 0);
        thumbnailView.setThumbnailSequenceDescArray(thumbnails);
        thumbnailView.setPixelPerMicrosecond(pixelPerMicrosecond);
        thumbnailView.setStartPadding(leftPadding);
        thumbnailView.setEndPadding(rightPadding);

        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spanHeight);
        layoutParam.topMargin = ResourceUtils.dp2px(40);
        addView(thumbnailView, layoutParam);
        // Builds a span over the whole sequence and keeps it as the one showSpan later moves.
        spanView = addTimeSpan(0, sequenceDuration, true);
        // Runs on every setThumbnails call, so the strip's listeners are set again each time.
        setupListeners();
    }

    public void scrollToTime(long time, long duration) {
        if (thumbnailView != null) {
            // duration is only logged here; time 2 s at 0.000216 px/µs scrolls to 432.
            int position = (int) Math.round(pixelPerMicrosecond * time);
            LogUtils.debug("smoothScrollTo ==> " + position + "    " + getSequenceWidth()
                    + "   " + time
                    + "    " + String.valueOf(pixelPerMicrosecond) + "   "
                    + (time * pixelPerMicrosecond)
                    + "    " + duration + "     " + (duration * pixelPerMicrosecond));
            thumbnailView.smoothScrollTo(position, 0);
        }

    }

    public void scrollToTimeSpan(long time, long duration) {
        if (thumbnailView != null) {
            // Within 40 ms of the end the target snaps to the end: with duration 5 s, time 4.97 s
            // becomes 5 s and position 1080.
            if (duration - time <= 40000) {
                time = duration;
            }
            int position = (int) Math.round(pixelPerMicrosecond * time);
            LogUtils.debug("smoothScrollTo ==> " + position + "    " + getSequenceWidth() + "   " + time + "    " + String.valueOf(pixelPerMicrosecond) + "   " + (time * pixelPerMicrosecond) + "    " + duration + "     " + (duration * pixelPerMicrosecond));
            thumbnailView.smoothScrollTo(position, 0);
        }

    }

    /**
     * Passing false before a programmatic scroll stops it from reporting times; the rows still
     * follow, and the next touch turns reporting back on.
     */
    public void setIsSeekTimeline(boolean seekTimeline) {
        this.seekTimeline = seekTimeline;
    }

}
