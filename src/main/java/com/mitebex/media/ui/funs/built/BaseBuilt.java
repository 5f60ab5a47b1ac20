/*
 * Base for editing features that place timeline objects such as animated stickers and captions and
 * show each one as a time span on an NvsTimelineEditor. spanInfoList pairs each object with its
 * span, selectedObject holds the current pick, and infoList holds stored info that removeObject
 * drops along with the object. addTimeSpan wires each span's trim, select and long-press events
 * into overridable hooks and the shared selection. drawRect, timeline and timelineEditor come from
 * setters and must be set before the methods using them; most hooks and touch callbacks are empty
 * here for subclasses to override.
 */
package com.mitebex.media.ui.funs.built;

import android.graphics.PointF;
import android.view.View;

import com.mitebex.media.ui.funs.built.info.BaseSpanInfo;
import com.syrifen.liblibrary.utils.LogUtils;
import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.meicam.sdk.NvsObject;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.meicam.sdk.NvsTimelineCaption;
import com.nv.sdk.LiveWindow;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.widget.DrawRect;
import com.nv.sdk.widget.NvsTimelineEditor;
import com.nv.sdk.widget.NvsTimelineTimeSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * T is the timeline object type, D the span record holding an object and its timeSpan, INFO the
 * element type of infoList.
 */
public class BaseBuilt<T extends NvsObject,D extends BaseSpanInfo<T>,INFO> implements DrawRect.OnTouchListener {
    /**
     * 播放回调
     */
    private PlayCallback playCallback;
    protected DrawRect drawRect;
    protected LiveWindow liveWindow;
    //timeline 编辑显示器
    protected NvsTimelineEditor timelineEditor;
    // 视频时间线
    protected NvsTimeline timeline;
    // 选中的片段
    protected T selectedObject;
    //时间线缩略图列表视图
    private NvsMultiThumbnailSequenceView thumbnailView;
    /**
     * Entries pair an object with its span; lookups in this class compare both by reference.
     */
    protected List<D> spanInfoList = new ArrayList<>();
    /**
     * Set on the editor before every addTimeSpan call.
     */
    private String spanType = "NvsTimelineTimeSpan";
    protected NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
    /**
     * Not created here; it has to be set before removeObject finds an info to remove.
     */
    protected ArrayList<INFO> infoList;
    public static interface PlayCallback{
        void onPlayProgress(long start,long end, boolean isPlaying,int from);
    }

    BaseBuilt() {
    }

    /**
     * Every notification is logged, then forwarded; notifyPlay sends it with from set to 0.
     */
    protected void notifyPlayCallback(long curPostion, long duration, boolean isPlaying, int from){
        LogUtils.debug(getClass().getName() + "   "+curPostion+"   "+duration +"   "+isPlaying +"    "+from);

        if (playCallback != null){
            playCallback.onPlayProgress(curPostion, duration, isPlaying, from);
        }
    }

    /**
     * 清除所有时间片段
     */
    public void clearSpans() {
        // Without an editor nothing is cleared, spanInfoList included.
        if (timelineEditor == null){
            return;
        }
        spanInfoList.clear();
        timelineEditor.removeAllTimeSpans();

    }

    public void releaseDrawListener(){
        // Detaches only when this builder is the current listener, so another builder's listener
        // stays in place.
        if (drawRect.isDrawOnTouchListener(this )){
            drawRect.setDrawOnTouchListener(null);
        }
    }

    protected void removeObject(T curObj){
        if (curObj == null){
            return;
        }
        // Stickers and captions are removed from the timeline and their stored info looked up; any
        // other object only loses its span.
        INFO info = null;
        if (curObj instanceof NvsTimelineAnimatedSticker){
            timeline.removeAnimatedSticker((NvsTimelineAnimatedSticker) curObj);
            info = (INFO) TimelineUtil2.getStickerInfo((NvsTimelineAnimatedSticker) curObj);
        }
        else if (curObj instanceof NvsTimelineCaption){
            timeline.removeCaption((NvsTimelineCaption) curObj);
            info = (INFO) TimelineUtil2.getCaptionInfo((NvsTimelineCaption) curObj);
        }
        removeSpanForObject(curObj);
        if (info != null){
            infoList.remove(info);
        }
    }

    protected void removeSpanForObject(T curObj){
        if (timelineEditor == null){
            return;
        }
        for (int i= 0; i< spanInfoList.size(); i++){
            // Removes the first matching entry and stops, so the index shift after remove never
            // skips an entry.
            if (curObj != null && spanInfoList.get(i).nvsObject == curObj){
                timelineEditor.removeTimeSpan(spanInfoList.get(i).timeSpan);
                spanInfoList.remove(i);
                break;
            }
        }
    }

    /**
     * 让时间编辑条滚到播放位置的那个时间
     */
    protected void scrollToPlayhead() {
        if (timelineEditor == null){
            return;
        }
        if (thumbnailView != null) {
            // The float cast keeps the ratio from truncating to 0: position 5,000,000 of
            // 20,000,000 on a 1,000-pixel sequence scrolls to 250.
            float scrollX = ((float)streamingContext.getTimelineCurrentPosition(timeline))/timeline.getDuration()* timelineEditor.getSequenceWidth();
            thumbnailView.scrollTo(Math.round(scrollX), 0);
        }
    }

    protected void syncSelectedSpan() {
        if (timelineEditor == null){
            return;
        }
        for (int i=0; i< spanInfoList.size();i++){
            // Selects the span of selectedObject by reference; if several match, only the first.
            if (spanInfoList.get(i).nvsObject == selectedObject){
                NvsTimelineTimeSpan tempSpan = spanInfoList.get(i).timeSpan;
                timelineEditor.selectTimeSpan(tempSpan);
                break;
            }
        }
    }


    public void setTimelineEditor(NvsTimelineEditor timelineEditor){
        this.timelineEditor = timelineEditor;
        // The thumbnail view comes from the editor; both scroll methods do nothing until it is
        // set.
        thumbnailView = timelineEditor.getMultiThumbnailSequenceView();
    }

    public void smoothScrollToTime(long currentTime,long duration) {
        if (thumbnailView != null) {
            // Same time-to-pixel mapping as scrollToPlayhead, but for a given time and duration
            // and animated.
            float scrollX = ((float)currentTime)/duration* timelineEditor.getSequenceWidth();
            thumbnailView.smoothScrollTo(Math.round(scrollX), 0);
        }
    }

    public void stopPlayback(){
        if (streamingContext != null){
            streamingContext.stop();
        }
    }

    protected NvsTimelineTimeSpan addTimeSpan(long inPoint, long outPoint){
        if (timelineEditor == null){
            return null;
        }
        timelineEditor.setTimeSpanType(spanType);
        // Append a new time span
        NvsTimelineTimeSpan newTimeSpan = timelineEditor.addTimeSpan(inPoint, outPoint);
        if (newTimeSpan == null){
            LogUtils.debug( "addTimeSpan:  添加TimeSpan失败!");
            return null;
        }
        // Two setOnChangeListener overloads: this one routes trim-in drags to onTrimInChanged, the
        // next routes trim-out drags to onTrimOutChanged.
        newTimeSpan.setOnChangeListener(new NvsTimelineTimeSpan.OnTrimInChangeListener() {
            @Override
            public void onTrimInChange(long trimIn, boolean released) {
                onTrimInChanged(trimIn,released);
            }
        });
        newTimeSpan.setOnChangeListener(new NvsTimelineTimeSpan.OnTrimOutChangeListener() {
            @Override
            public void onTrimOutChange(long trimOut, boolean released) {
                onTrimOutChanged(trimOut,released);
            }
        });
        newTimeSpan.setOnTrimInOutChangeListener(new NvsTimelineTimeSpan.OnTrimInOutChangeListener() {
            @Override
            public void onTrimInOutChange(long inPoint, long outPoint,boolean dragging) {
                onTrimInOutChanged(inPoint, outPoint,dragging);
            }
        });
        newTimeSpan.setOnSelectChangeListener(new NvsTimelineTimeSpan.OnSelectChangeListener() {
            @Override
            public void onSelectChange(boolean bSeleckSpan, NvsTimelineTimeSpan curTimeSpan) {
                // Every select event first clears the editor selection and selectedObject. A false
                // flag then picks the matching span's object, reselects that span and calls
                // onSpanSelected; a true flag only updates visibility, which hides the panel as
                // nothing is selected. onSelectChanged runs in both cases.
                timelineEditor.unselectAllTimeSpans();
                clearSelection();
                if(!bSeleckSpan){
                    for (int i=0;i<spanInfoList.size();i++){
                        BaseSpanInfo<T> spanInfo = spanInfoList.get(i);
                        if(spanInfo.timeSpan == curTimeSpan){
                            BaseBuilt.this.selectedObject = spanInfo.nvsObject;
                            timelineEditor.selectTimeSpan(curTimeSpan);
                            onSpanSelected();
                            break;
                        }
                    }
                } else {
                    updateVisibility();
                }
                onSelectChanged(bSeleckSpan);

            }
        });
        newTimeSpan.setOnLongSelectListener(new NvsTimelineTimeSpan.OnLongSelectListener() {
            @Override
            public void onLongSelect(NvsTimelineTimeSpan curTimeSpan, boolean isSelct, boolean isLongSelect) {
                // When isSelct is false, the tapped span's object becomes selected and other spans
                // are unselected only if it differs from the current one; when true and not a long
                // press, the selection is cleared and the panel hidden.
                if (!isSelct){
                    for (int i=0;i<spanInfoList.size();i++){
                        BaseSpanInfo<T> spanInfo = spanInfoList.get(i);
                        if(spanInfo.timeSpan == curTimeSpan){
                            if(selectedObject != spanInfo.nvsObject){
                                timelineEditor.unselectAllTimeSpans();
                            }
                            selectedObject = spanInfo.nvsObject;
                            onSpanSelected();
                            break;
                        }
                    }
                } else  {
                    if(!isLongSelect){
                        timelineEditor.unselectAllTimeSpans();
                        clearSelection();
                        updateVisibility();
                    }
                }
            }
        });
        return newTimeSpan;
    }


    public void reset(){
        // Removes spans, hides the draw area and clears the selection, in that order.
        clearSpans();
        setPanelVisible(false);
        clearSelection();
    }

    /**
     * 新片段的起点、终点和时长：从播放位置起 4 秒，超出时间线末尾时截到末尾，并尽量保留至少 2 秒
     */
    long[] getDefaultSpanRange(boolean offset) {
        long[] range = new long[3];
        long start;
        // With offset, the span starts 80,000 before the playhead; a negative start is clamped to
        // 0.
        if (offset) {
            start = streamingContext.getTimelineCurrentPosition(timeline) - 80000L;
        } else {
            start = streamingContext.getTimelineCurrentPosition(timeline);
        }
        long newStart = 0L;
        if (start < 0L) {
            start = 0L;
        }
        long length = 4000000L;
        long end = start + 4000000L;
        long duration = timeline.getDuration();
        // For duration 10,000,000: playhead 3,000,000 gives 3,000,000 to 7,000,000, length
        // 4,000,000; playhead 7,000,000 gives 7,000,000 to 10,000,000, length 3,000,000; playhead
        // 9,000,000 leaves 1,000,000, so the start moves back to 8,000,000 with length 2,000,000.
        // A 1,500,000 timeline gives 0 to 1,500,000.
        if (end > duration) {
            length = duration - start;
            if (length <= 2000000L) {
                if (duration <= 2000000L) {
                    length = duration;
                } else {
                    newStart = duration - 2000000L;
                    length = 2000000L;
                }
            } else {
                newStart = start;
            }
            start = newStart;
            end = duration;
        }
        range[0] = start;
        range[1] = end;
        // range holds start, end and length, and end minus start equals length in each branch.
        range[2] = length;
        return range;
    }

    protected void onSelectChanged(boolean bSelect){}

    protected void notifyPlay(long position, long duration,boolean isPlaying){
        notifyPlayCallback(position, duration, isPlaying, 0);
    }

    public void onStart() {
    }


    public void onStop() {
    }


    public void onClose() {

    }


    public void onRefresh() {

    }

    public void applyParams(Map<String, Object> params) {

    }

    public void onRelease() {

    }


    public void onShow() {

    }

    public void onPlayEnded() {
    }

    protected void onTrimInChanged(long delTime,boolean isChanging){
    }

    protected void onTrimInOutChanged(long delTime,long trim,boolean isChanging){

    }
    protected void onTrimOutChanged(long delTime,boolean isChanging){

    }

    protected void onSpanObjectChanged(T objectInfo){
    }

    //选中spna回调
    public void onSpanSelected() {
    }

    public void clearSelection() {
        selectedObject = null;
    }

    public T getSelectedObject(){
        return selectedObject;
    }

    public void attachTouchListener(){
        drawRect.setDrawOnTouchListener(this);
    }

    @Override
    public void onTap(final PointF point) {

    }

    @Override
    public void onDeleteTap() {
    }

    @Override
    public void onLongPress(final PointF point) {
    }

    @Override
    public void onScaleRotate(final float scale, final PointF p1, final float rotation) {
    }

    @Override
    public void onAlignOrFlipTap() {
    }

    @Override
    public void onGestureStart() {
    }

    @Override
    public void onGestureEnd() {

    }

    @Override
    public void onScaleButtonDrag(final float dx, final float dy) {
    }

    @Override
    public void onDrag(final PointF vPoint, final PointF sPoint) {
    }

    protected void onDrawPoint(PointF vPoint){

    }

    protected void updateVisibility() {
        // Shows the draw area only while an object is selected.
        setPanelVisible(selectedObject != null);
    }

    public void setPanelVisible(boolean visible) {
        applyVisibility(visible, true);
    }


    public void applyVisibility(boolean visible, boolean bVisible) {
        //开启绘制区域
        drawRect.setVisibility(visible ? View.VISIBLE : View.GONE);

    }
    public boolean isSelectionEmpty(){
         return selectedObject == null;
     }

    public void setPlayCallback(PlayCallback playCallback) {
        this.playCallback = playCallback;
    }

    protected int displayHeight;

     public void setDisplayHeight(int displayHeight) {
         this.displayHeight = displayHeight;
     }

    protected int displayWidth;

    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }


    public void applyViewMode(){
        // Uses getDefaultViewMode, which is 0 unless a subclass overrides it.
        drawRect.setViewMode(getDefaultViewMode());
    }

    protected int getDefaultViewMode() {
        return 0;
    }

    protected int getVideoWidth(){
        // Width and height come from the timeline's video resolution.
        int videoWidth = timeline.getVideoRes().imageWidth;
        return videoWidth;
    }


    protected int getVideoHeight(){
        int videoHeight = timeline.getVideoRes().imageHeight;
        return videoHeight;
    }

    public int getDefaultLineCount(){
        return 2;
    }

    protected float getNextZValue(){
        return 0;
    }

    /**
     * Returns -1 unless a subclass overrides it.
     */
    public long getSelectedInPoint(){
        return -1;
    }

    public void onModeChanged(int mode){

    }

    public void setDrawRect(DrawRect drawRect) {
        this.drawRect = drawRect;
    }

    public void setLiveWindow(LiveWindow liveWindow) {
        this.liveWindow = liveWindow;
    }

    public void setTimeline(NvsTimeline timeline) {
        this.timeline = timeline;
    }

    public long getTimelineDuration(){
        return timeline.getDuration();
    }

    public long getTimelineStart(){
        return TimelineUtil2.getCurrentPosition(timeline);
    }
}
