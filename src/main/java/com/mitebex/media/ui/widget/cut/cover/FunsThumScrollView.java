/*
 * Shows a horizontally scrolling strip of thumbnails for the clips on a timeline's main video
 * track and reports the scroll position as a timeline time. setTimeline builds the thumbnail
 * descriptions and installs a scroll listener. The listener converts scrollX to time with the
 * fixed pixelPerMicrosecond scale, forwards it with the isSeekTimeline flag and scrolls an overlay
 * layout by the same amount. When needTop is set, a MainThumTopView overlay as wide as the
 * timeline's duration is placed over the strip. updateClipLayout later moves and resizes it to a
 * time range and can scroll the strip to that range.
 */
package com.mitebex.media.ui.widget.cut.cover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mitebex.media.ui.widget.cut.MainThumTopView;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoTrack;
import com.nv.sdk.timeline.TimelineUtil2;

import java.util.ArrayList;

public class FunsThumScrollView extends RelativeLayout {
    private NvsTimeline timeline;
    private double pixelPerMicrosecond =0;//单位换算

    //视图的大小
    private int viewportWidth = ResourceUtils.getScreenWidth();
    private LinearLayout thumLayout;

    private MainThumTopView topView;
    private NvsMultiThumbnailSequenceView thumbnailView;
    private OnScrollChangeListener scrollListener;
    private boolean isSeekTimeline = true;
    public static final int MODE_START = 0;
    public static final int MODE_CURRENT = 1;
    public static final int MODE_END =2;
    public static final int MODE_DEFAULT =3;

    public FunsThumScrollView(Context ctx) {
        this(ctx, null);
    }

    public FunsThumScrollView(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public FunsThumScrollView(Context ctx, AttributeSet attrs, int dft) {
        super(ctx, attrs, dft);
        // getScreenWidth()/20 is integer division, then divided by a million. A 1080-pixel screen
        // gives 54 px per second, or 0.000054 px per microsecond, so 20 seconds fill one screen
        // width.
        pixelPerMicrosecond = ResourceUtils.getScreenWidth() / 20 / MICROS_PER_SECOND;
        thumbnailView = new NvsMultiThumbnailSequenceView(ctx);
        //顶部视图
        topView = new MainThumTopView(ctx);
        thumLayout = new LinearLayout(ctx);
        thumLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Returning false lets the thumbnail view keep handling the gesture; the flag only marks
        // the following scroll callbacks as touch-driven.
        thumbnailView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isSeekTimeline = true;
                return false;
            }
        });
    }


    /**
     * 转换时长到位置
     */
    public int timeToPixel(long times){
        // Rounds to the nearest pixel: 2,000,000 microseconds at 0.000054 px each gives 108.
        return (int) (Math.floor(times*pixelPerMicrosecond +0.5));
    }


    /**
     * setTimeline reads this flag, so setNeadTop must be called before it.
     */
    private boolean needTop =false;//是否添加顶部视图

    public void scrollToPixel(int pixel){
        thumbnailView.smoothScrollTo(pixel,0);
    }

    /**
     * 是否需要添加MainThumTopView
     */
    public void setNeadTop(boolean init){
        this.needTop = init;
    }

    private static final float MICROS_PER_SECOND =1000000.0f;
    public void setTimeline(NvsTimeline timeline){
        // Clearing the children first lets setTimeline run again without stacking duplicate views;
        // thumLayout is reset to scroll 0 to match the new strip.
        removeAllViews();
        this.timeline = timeline;
        thumLayout.scrollTo(0,0);
        NvsVideoTrack track = TimelineUtil2.getMainVideoTrack(timeline);
        // With no main video track the view stays empty.
        if(track == null){
            return;
        }
        int len = track.getClipCount();
        ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> list = new ArrayList<>();
        for(int i = 0 ; i< len ; i++){
            NvsClip clip = track.getClipByIndex(i);
            if(clip == null){continue;}
            NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc desc = new NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc();
            desc.mediaFilePath = clip.getFilePath();
            desc.trimIn = clip.getTrimIn();
            desc.trimOut = clip.getTrimOut();
            desc.inPoint = clip.getInPoint();
            desc.outPoint = clip.getOutPoint();
            desc.stillImageHint = false;
            list.add(desc);
        }

        thumbnailView.setThumbnailImageFillMode(1);
        // The half-viewport padding on both ends lets the first and last frames reach the middle
        // of the view.
        thumbnailView.setStartPadding(viewportWidth/2);
        thumbnailView.setEndPadding(viewportWidth/2);
        thumbnailView.setPixelPerMicrosecond(pixelPerMicrosecond);
        thumbnailView.setThumbnailSequenceDescArray(list);
        thumbnailView.setOnScrollChangeListenser(new NvsMultiThumbnailSequenceView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(NvsMultiThumbnailSequenceView nsv, int scrollX, int scrollY) {
                // scrollX is converted back to time with rounding; because of the start padding,
                // scrollX 0 is time 0. thumLayout scrolls by the same amount so the top view stays
                // aligned with the thumbnails.
                long time = (long) Math.floor(scrollX/pixelPerMicrosecond+0.5);
                if(scrollListener!=null){
                    scrollListener.onScrollPositionChanged(time,isSeekTimeline);
                }
                thumLayout.scrollTo(scrollX,0);
            }
        });

        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The thumbnails are added first so the overlay added below draws on top of them.
        addView(thumbnailView,params);

        if(needTop){
            LinearLayout.LayoutParams paramsTop = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The margin matches the start padding, and the width covers the whole duration at the
            // same scale as the thumbnails.
            paramsTop.leftMargin = viewportWidth/2;
            paramsTop.width =(int)(timeline.getDuration()*pixelPerMicrosecond);
            thumLayout.removeAllViews();
            thumLayout.addView(topView,paramsTop);
            LayoutParams paramsTop2 = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            addView(thumLayout,paramsTop2);
        }
    }
    /*更新顶部视图的位置并滚动*/
    public void updateClipLayout(long start,long end ,int mode){
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topView.getLayoutParams();
        // The top view must already have been added by setTimeline with needTop set, since its
        // layout params are edited here. Start and end are multiplied by 1000 before scaling: on a
        // 1080 screen, start 2000 gives 540 + 2,000,000*0.000054 = 648.
        params.leftMargin = (int) (viewportWidth/2+start*1000*pixelPerMicrosecond);
        params.width = (int)((end-start)*1000*pixelPerMicrosecond);
        topView.setLayoutParams(params);
        switch (mode){
            case MODE_START:
                // The target is start's share of the duration times the full strip width. With a
                // duration of 10,000,000 and start 2000, 0.2 * timeToPixel(10,000,000) = 0.2 * 540
                // = 108 pixels.
                scrollToPixel(Math.round((float) (start * 1000L) / timeline.getDuration()* timeToPixel(timeline.getDuration())));
                break;
            case MODE_END:
                scrollToPixel(Math.round((float) (end * 1000L) / timeline.getDuration()* timeToPixel(timeline.getDuration())));
                break;
            case MODE_CURRENT:
                scrollToPixel(Math.round((float) (start*1000) / timeline.getDuration()* timeToPixel(timeline.getDuration())));
                break;
            // This mode only resizes the top view and does not scroll.
            case MODE_DEFAULT:
                break;
        }
    }


    public void setOnScrollChangeListener(OnScrollChangeListener l){
        this.scrollListener =l;
    }

    public interface OnScrollChangeListener{
        /**
         * time comes from scrollX in the timeline's units; touch carries the isSeekTimeline value
         * at that moment.
         */
        void onScrollPositionChanged(long time,boolean  touch);
    }

    /**
     * Callers can set false before scrolling in code, so the listener reports those changes as not
     * touch-driven; the next touch sets it back to true.
     */
    public void setIsSeekTimeline(boolean isSeekTimeline) {
        this.isSeekTimeline = isSeekTimeline;
    }

}
