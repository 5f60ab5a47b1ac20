/*
 * Adds and edits ordinary text captions and keeps each caption, its CaptionInfo in TimelineData
 * and its span in the timeline editor in step. Taps select a caption by its on-screen box. Drags,
 * scale and rotate gestures, alignment taps and span trims then change the selected caption and
 * copy the new values into its CaptionInfo before refreshing the preview. onModeChanged takes a
 * snapshot of the caption data, applyParams creates captions and records them in
 * addedCaptionInfos, and onPlayEnded removes those captions and restores the snapshot. Captions
 * with category 2 and a nonzero role are skipped by selection and by the span list.
 */
package com.mitebex.media.ui.funs.built;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextUtils;
import android.view.View;

import com.mitebex.media.ui.funs.built.info.CaptionTimeSpanInfo;
import com.syrifen.liblibrary.utils.LogUtils;
import com.meicam.sdk.NvsTimelineCaption;
import com.nv.sdk.dataInfo.CaptionInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.utils.Util;
import com.nv.sdk.widget.NvsTimelineTimeSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BuiltTxt extends BaseBuilt<NvsTimelineCaption, CaptionTimeSpanInfo, CaptionInfo> {

    public static final String DEFAULT_TEXT_HINT = "请点击输入文本";
    /**
     * Key in the applyParams map that holds the initial caption text.
     */
    public static final String KEY_TXT = "key_txt";

    /**
     * MODE_2 ignores taps; MODE_2 and MODE_3 drop currentCaption on delete; MODE_3 keeps a new
     * caption even when its span can't be added.
     */
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    /**
     * Caption created by applyParams. While it is set, applyParams adds nothing, and onShow
     * removes it.
     */
    protected NvsTimelineCaption currentCaption;
    //标记最初的inPoint是否未发生过改变
    private boolean inPointUnchanged = true;
    //标记最初的outPoint是否未发生过改变
    private boolean outPointUnchanged = true;
    protected int mode = MODE_1;
    /**
     * Copy of the caption data taken on the first onModeChanged. onPlayEnded writes it back, and
     * onPlayEnded and onRelease set it to null.
     */
    private ArrayList<CaptionInfo> captionDataBackup;
    /**
     * Style source that copyStyle applies to every caption created by applyParams.
     */
    protected CaptionInfo defaultCaptionInfo = new CaptionInfo();
    /**
     * Infos of captions created in this session. removeObject takes out deleted ones, so
     * onPlayEnded removes only captions still listed here.
     */
    private ArrayList<CaptionInfo> addedCaptionInfos;

    public BuiltTxt() {
        infoList = TimelineData.instance().getCaptionData();
        addedCaptionInfos = new ArrayList<>();
    }

    @Override
    public void onModeChanged(int mode) {
        // Taken only once, so later mode switches don't overwrite the state that onPlayEnded
        // restores.
        if (captionDataBackup == null) {
            captionDataBackup = TimelineData.instance().cloneCaptionData();
        }
        this.mode = mode;
        attachTouchListener();
        // Dropping the reference means onShow won't remove that caption and applyParams may add
        // another.
        currentCaption = null;
    }

    @Override
    public void onRelease() {
        captionDataBackup.clear();
        captionDataBackup = null;
        addedCaptionInfos.clear();
    }

    @Override
    public void onShow() {
        // Removes a caption still held from applyParams, clears the selection and redraws the
        // preview from the timeline start.
        if (currentCaption != null) {
            removeObject(currentCaption);
            clearSelection();
            currentCaption = null;
            updateVisibility();
            notifyPlayCallback(getTimelineStart(), timeline.getDuration(), true, 2);
        }
    }

    @Override
    public void onStart() {
        long curPlayhead = streamingContext.getTimelineCurrentPosition(timeline);
        List<NvsTimelineCaption> captions = timeline.getCaptionsByTimelinePosition(curPlayhead);
        int size = captions.size();
        if (size > 0) {
            // Picks the caption with the highest z value. Only a strictly greater value moves the
            // index, so ties keep the earlier caption; for example, z values 1, 3, 3 pick index 1.
            int index = 0;
            float zValue = captions.get(0).getZValue();
            for (int i = 0; i < size; i++) {
                float zValue2 = captions.get(i).getZValue();
                if (zValue2 > zValue) {
                    zValue = zValue2;
                    index = i;
                }
            }
            selectedObject = captions.get(index);
            // If the topmost caption is a theme caption, nothing is selected; the code does not
            // fall back to a lower ordinary caption.
            if (selectedObject.getCategory() == 2 && selectedObject.getRoleInTheme() != 0) {
                clearSelection();
            }
        } else {
            clearSelection();
        }
    }

    @Override
    public void onStop() {
        onStart();
        onSpanObjectChanged(selectedObject);
        updateVisibility();
        // With a selection, the frame shows its alignment and the matching span is selected;
        // without one, all spans in the editor are unselected.
        if (selectedObject != null) {
            drawRect.setAlignIndex(selectedObject.getTextAlignment());
            syncSelectedSpan();
        } else {
            if (timelineEditor == null) {
                return;
            }
            timelineEditor.unselectAllTimeSpans();
        }
    }


    @Override
    protected void onDrawPoint(PointF p) {
        if (timeline == null) {
            return;
        }
        long curPlayhead = streamingContext.getTimelineCurrentPosition(timeline);
        List<NvsTimelineCaption> captions = timeline.getCaptionsByTimelinePosition(curPlayhead);
        //判断当前位置是否有字幕
        if (captions.size() < 1) {
            return;
        }
        // Captions are hit-tested in list order, and the first ordinary caption whose box contains
        // the point wins. If none does, selectedObject keeps its earlier value.
        for (int i = 0; i < captions.size(); i++) {
            NvsTimelineCaption caption = captions.get(i);
            List<PointF> points = caption.getBoundingRectangleVertices();
            List<PointF> boxPoints = new ArrayList<>();
            for (int j = 0; j < points.size(); j++) {
                boxPoints.add(liveWindow.mapCanonicalToView(points.get(j)));
            }
            //计算点击区域
            RectF rf = new RectF();
            Path localPath = new Path();
            // The four mapped vertices form a closed path. Its bounds become the clip region, so
            // Region.setPath yields the exact quadrilateral even when the caption is rotated.
            localPath.moveTo(boxPoints.get(0).x, boxPoints.get(0).y);
            localPath.lineTo(boxPoints.get(1).x, boxPoints.get(1).y);
            localPath.lineTo(boxPoints.get(2).x, boxPoints.get(2).y);
            localPath.lineTo(boxPoints.get(3).x, boxPoints.get(3).y);
            localPath.close();
            localPath.computeBounds(rf, true);
            //得到Region
            Region region = new Region();
            region.setPath(localPath, new Region((int) rf.left, (int) rf.top, (int) rf.right, (int) rf.bottom));
            //判断是否点击到该区域
            if (region.contains((int) p.x, (int) p.y)) {
                if (caption.getCategory() == 2 && caption.getRoleInTheme() != 0) {
                    continue;
                }
                drawRect.setDrawRect(boxPoints, 0);
                selectedObject = caption;
                break;
            }
        }
    }

    @Override
    public void onSpanSelected() {
        if (selectedObject == null) {
            updateVisibility();
            return;
        }
        long curTime = TimelineUtil2.getCurrentPosition(timeline);
        LogUtils.debug("setCurSpecialIsShow ==> " + curTime + "   " + selectedObject.getInPoint() + "   " + selectedObject.getOutPoint());
        // The frame is drawn only when the playhead is strictly inside the span. On the in or out
        // point itself, or outside the span, the view stays visible with an empty frame.
        if (curTime > selectedObject.getInPoint() && curTime < selectedObject.getOutPoint()) {
            drawRect.setVisibility(View.VISIBLE);
            onSpanObjectChanged(selectedObject);
        } else {
            drawRect.setVisibility(View.VISIBLE);
            drawRect.setDrawRect(null, 0);
        }
    }

    @Override
    public void onTap(PointF p) {
        // MODE_2 ignores taps entirely.
        if (mode == MODE_2) {
            return;
        }
        //校验是否在控制框内
        boolean inside = drawRect.isPointInRect((int) p.x, (int) p.y);
        // Only a tap outside the current frame can change the selection; a tap inside goes
        // straight to handleTouch.
        if (!inside) {
            //在外面，校验是否有字幕
            onDrawPoint(p);
            //如果有字幕
            if (selectedObject != null) {
                stopPlayback();
            }
            updateVisibility();
            syncSelectedSpan();
            if (selectedObject != null) {
                drawRect.setAlignIndex(selectedObject.getTextAlignment());
            }
        }
        // handleTouch does nothing in this class. It receives the point and whether the point fell
        // inside the frame as it was before the tap.
        handleTouch(p, inside);
    }

    @Override
    public void onDeleteTap() {
        if (selectedObject != null) {
            removeObject(selectedObject);
            clearSelection();
            // In MODE_2 and MODE_3 the held caption is dropped, so onShow won't remove it again
            // and applyParams can add a new one. In MODE_1 the reference stays.
            if (mode == MODE_2 || mode == MODE_3) {
                currentCaption = null;
            }
            updateVisibility();
            // onStop then selects whatever caption now lies under the playhead.
            onStop();
            notifyPlayCallback(getTimelineStart(), timeline.getDuration(), true, 2);
        }
    }

    @Override
    public void onScaleRotate(float scaleFactor, PointF anchor, float deltaAngle) {
        // The anchor comes in view coordinates and is mapped into the canonical space that the
        // caption's scaling uses.
        PointF canonicalAnchor = liveWindow.mapViewToCanonical(anchor);
        if (selectedObject != null) {
            selectedObject.scaleCaption(scaleFactor, canonicalAnchor);
            selectedObject.rotateCaption(deltaAngle);
            onSpanObjectChanged(selectedObject);
            notifyPlayCallback(getTimelineStart(), 0, true, 2);
            // Scale, anchor, rotation, font size and translation are read back from the caption
            // into its CaptionInfo, so the stored data matches what is shown.
            CaptionInfo info = TimelineUtil2.getCaptionInfo(selectedObject);
            if (info != null) {
                info.setScaleFactorX(selectedObject.getScaleX());
                info.setScaleFactorY(selectedObject.getScaleY());
                info.setAnchor(selectedObject.getAnchorPoint());
                info.setRotation(selectedObject.getRotationZ());
                info.setCaptionSize(selectedObject.getFontSize());
                info.setTranslation(selectedObject.getCaptionTranslation());

            }
        }
    }

    @Override
    public void onAlignOrFlipTap() {
        if (selectedObject == null) {
            return;
        }
        int type = selectedObject.getTextAlignment();
        // Cycles the alignment 0 to 1, 1 to 2, 2 to 0. Any other value is left as it is but is
        // still saved below.
        switch (type) {
            case 0:
                selectedObject.setTextAlignment(1);
                drawRect.setAlignIndex(1);
                break;
            case 1:
                selectedObject.setTextAlignment(2);
                drawRect.setAlignIndex(2);
                break;
            case 2:
                selectedObject.setTextAlignment(0);
                drawRect.setAlignIndex(0);
                break;
        }
        notifyPlayCallback(getTimelineStart(), 0, true, 2);
        CaptionInfo info = TimelineUtil2.getCaptionInfo(selectedObject);
        if (info != null) {
            info.setAlignVal(selectedObject.getTextAlignment());
        }
        onSpanObjectChanged(selectedObject);
    }

    @Override
    protected void onTrimInChanged(long trimIn, boolean isStart) {
        updateVisibility();
        if (selectedObject == null) {
            return;
        }
        CaptionInfo info = TimelineUtil2.getCaptionInfo(selectedObject);
        if (info == null) {
            return;
        }
        // On the first call of a drag, the in point is moved to 0 and the duration set to the out
        // point; a call with isStart true then applies trimIn and re-arms the flag. Example: out
        // point 5,000,000 and trimIn 1,000,000 give a duration of 4,000,000.
        if (inPointUnchanged) {
            //第一次拖动时先把入点移到0
            inPointUnchanged = false;
            selectedObject.changeInPoint(0);
            info.setInPoint(0);
            info.setDuration(selectedObject.getOutPoint());
        }
        long curTime = trimIn;
        // The preview is requested at the handle position, not at the playhead.
        notifyPlayCallback(curTime, timeline.getDuration(), true, 2);
        if (isStart) {
            inPointUnchanged = true;
            selectedObject.changeInPoint(trimIn);
            info.setInPoint(trimIn);
            info.setDuration(selectedObject.getOutPoint() - trimIn);
            scrollToPlayhead();
        }
    }

    @Override
    protected void onTrimInOutChanged(long start, long end, boolean isDragging) {
        LogUtils.debug("trimInOutChange ==>" + start + "   " + end);
        long curTime = TimelineUtil2.getCurrentPosition(timeline);
        // The frame is shown only when the playhead lies strictly between start and end, and its
        // points are recomputed only when isDragging is false.
        if (curTime > start && curTime < end) {
            if (!isDragging) {
                onSpanObjectChanged(selectedObject);
            }
            applyVisibility(true, false);
        } else {
            applyVisibility(false, false);
        }
        if (selectedObject == null) {
            return;
        }
        CaptionInfo info = TimelineUtil2.getCaptionInfo(selectedObject);
        if (info == null) {
            return;
        }
        long duration = timeline.getDuration();
        // An end within 20000 of the duration snaps to the duration. Example: duration 10,000,000
        // and end 9,990,000 differ by 10,000, so end becomes 10,000,000.
        if (timeline.getDuration() - end < 20000) {
            end = duration;
        }
        // Both the caption and its info get the new range; the info stores start and the length
        // end minus start.
        selectedObject.changeInPoint(start);
        selectedObject.changeOutPoint(end);
        info.setDuration(end - start);
        info.setInPoint(start);
        notifyPlayCallback(curTime, timeline.getDuration(), true, 2);
    }

    @Override
    public void onDrag(PointF prev, PointF p) {
        // Both points are mapped to canonical space, and their difference moves the caption in its
        // own coordinate space.
        PointF lastPos = liveWindow.mapViewToCanonical(prev);
        PointF curPos = liveWindow.mapViewToCanonical(p);
        PointF delta = new PointF(curPos.x - lastPos.x, curPos.y - lastPos.y);
        if (selectedObject != null) {
            selectedObject.translateCaption(delta);
            onSpanObjectChanged(selectedObject);
            notifyPlayCallback(getTimelineStart(), 0, true, 2);
            CaptionInfo info = TimelineUtil2.getCaptionInfo(selectedObject);
            if (info != null) {
                info.setTranslation(selectedObject.getCaptionTranslation());
            }
        }
    }

    @Override
    protected void onTrimOutChanged(long timeStamp, boolean isDragging) {
        updateVisibility();
        LogUtils.debug("trimOutChange ==> timeStamp:" + timeStamp + "    " + timeline.getDuration());
        if (selectedObject == null) {
            return;
        }
        CaptionInfo info = TimelineUtil2.getCaptionInfo(selectedObject);
        if (info == null) {
            return;
        }
        // Applies the same snap to the end as onTrimInOutChanged: within 20000 of the duration
        // counts as the end.
        if (timeline.getDuration() - timeStamp < 20000) {
            timeStamp = timeline.getDuration();
        }
        // Works like inPointUnchanged. The first call extends the out point to the end of the
        // timeline, and a call with isDragging true applies timeStamp and re-arms the flag.
        if (outPointUnchanged) {
            //第一次拖动时先把出点移到时间线末尾
            outPointUnchanged = false;
            selectedObject.changeOutPoint(timeline.getDuration());
            info.setDuration(timeline.getDuration() - info.getInPoint());
        }
        // The preview is requested 40000 before the new out point; for example, timeStamp
        // 6,000,000 seeks to 5,960,000.
        long curTime = timeStamp - 40000;
        notifyPlayCallback(curTime, timeline.getDuration(), true, 2);
        if (isDragging) {
            outPointUnchanged = true;
            selectedObject.changeOutPoint(timeStamp);
            info.setDuration(timeStamp - info.getInPoint());
            scrollToPlayhead();
        }
    }

    @Override
    public void onRefresh() {
        onStop();
        notifyPlayCallback(getTimelineStart(), timeline.getDuration(), true, 2);
    }

    @Override
    public void onClose() {
        if (timelineEditor == null) {
            return;
        }
        // Rebuilds every editor span from the timeline's chain of captions and skips theme
        // captions. A caption whose span can't be added gets no CaptionTimeSpanInfo.
        clearSpans();
        NvsTimelineCaption caption = timeline.getFirstCaption();
        while (caption != null) {
            int category = caption.getCategory();
            int role = caption.getRoleInTheme();
            if (category != 2 || role == 0) {
                NvsTimelineTimeSpan span = addTimeSpan(caption.getInPoint(), caption.getOutPoint());
                if (span != null) {
                    CaptionTimeSpanInfo spanInfo = new CaptionTimeSpanInfo(caption, span);
                    spanInfoList.add(spanInfo);
                }
            }
            caption = timeline.getNextCaption(caption);
        }
        onSpanSelected();
        updateVisibility();
        if (selectedObject != null) {
            drawRect.setAlignIndex(selectedObject.getTextAlignment());
            syncSelectedSpan();
        } else {
            if (timelineEditor == null) {
                return;
            }
            timelineEditor.unselectAllTimeSpans();
        }
    }

    /**
     * Copies color, outline, font, bold, italic, shadow, size and translation from src to dst, but
     * not text, time range, alignment, scale or rotation.
     */
    void copyStyle(CaptionInfo src, CaptionInfo dst) {
        dst.setCaptionStyleUuid(src.getCaptionStyleUuid());
        dst.setCaptionColor(src.getCaptionColor());
        dst.setCaptionColorAlpha(src.getCaptionColorAlpha());
        dst.setHasOutline(src.isHasOutline());
        dst.setOutlineColor(src.getOutlineColor());
        dst.setOutlineColorAlpha(src.getOutlineColorAlpha());
        dst.setOutlineWidth(src.getOutlineWidth());
        dst.setCaptionFont(src.getCaptionFont());
        dst.setBold(src.isBold());
        dst.setItalic(src.isItalic());
        dst.setShadow(src.isShadow());
        dst.setCaptionSize(src.getCaptionSize());
        dst.setTranslation(src.getTranslation());
        dst.setBold(src.isBold());
        dst.setItalic(src.isItalic());
        dst.setShadow(src.isShadow());
        dst.setCaptionSize(src.getCaptionSize());
        dst.setUsedIsBoldFlag(src.getUsedIsBoldFlag());
        dst.setUsedIsItalicFlag(src.getUsedIsItalicFlag());
        dst.setUsedShadowFlag(src.getUsedShadowFlag());
        dst.setShadowX(src.getShadowX());
        dst.setShadowY(src.getShadowY());
        dst.setShadowColor(src.getShadowColor());
        dst.setShadowTrans(src.getShadowTrans());
    }


    @Override
    public void applyParams(Map<String, Object> params) {
        // Only one caption is created until currentCaption is cleared by onShow, a mode change or
        // a delete in MODE_2 or MODE_3.
        if (currentCaption != null) {
            return;
        }
        // Index 0 is the start for both the caption and the span; the caption ends at index 2 and
        // the span at index 1, so the two may end at different times.
        long[] bounds = getDefaultSpanRange(true);
        // A null map or missing or empty text gives a caption with empty text.
        String txt = params != null ? (String) params.get(KEY_TXT) : "";
        if (TextUtils.isEmpty(txt)) {
            txt = "";
        }
        currentCaption = timeline.addCaption(txt, bounds[0], bounds[2], null);
        if (currentCaption == null) {
            LogUtils.debug("addCaption:  添加字幕失败！");
            return;
        }
        // Puts the new caption above every existing caption in z order.
        currentCaption.setZValue(getNextZValue());
        NvsTimelineTimeSpan span = addTimeSpan(bounds[0], bounds[1]);
        // In MODE_3 a failed span is accepted and stored as null with the caption. Otherwise the
        // caption is taken off again.
        if (span == null && mode != MODE_3) {
            LogUtils.debug("addCaption:  添加TimeSpan失败！");
            timeline.removeCaption(currentCaption);
            currentCaption = null;
            return;
        }
        // Records the caption and span pair, then builds its CaptionInfo, applies the default
        // style and adds the info to both lists so onPlayEnded can undo it.
        spanInfoList.add(new CaptionTimeSpanInfo(currentCaption, span));
        CaptionInfo info = Util.createCaptionInfo(currentCaption);
        copyStyle(defaultCaptionInfo, info);
        TimelineUtil2.applyCaptionInfo(currentCaption, info);
        TimelineUtil2.refreshCaption(currentCaption);
        infoList.add(info);
        addedCaptionInfos.add(info);
        selectedObject = currentCaption;
        updateVisibility();
        onSpanObjectChanged(selectedObject);
        drawRect.setAlignIndex(selectedObject.getTextAlignment());
        syncSelectedSpan();
        // The preview seeks 40000 past the new caption's start.
        notifyPlayCallback(bounds[0] + 40000, timeline.getDuration(), true, 2);
    }

    @Override
    protected void removeObject(NvsTimelineCaption caption) {
        super.removeObject(caption);
        // Removing the info here keeps onPlayEnded from trying to remove a caption that has
        // already been deleted.
        CaptionInfo info = TimelineUtil2.getCaptionInfo(caption);
        addedCaptionInfos.remove(info);
    }

    @Override
    public void onPlayEnded() {
        // Removes every caption added this session, then replaces the caption data with the
        // snapshot from onModeChanged. The snapshot is then discarded, and the next onModeChanged
        // takes a new one.
        for (CaptionInfo info : addedCaptionInfos) {
            TimelineUtil2.removeCaption(timeline, info);
        }
        infoList.removeAll(addedCaptionInfos);
        addedCaptionInfos.clear();
        TimelineData.instance().getCaptionData().clear();
        TimelineData.instance().getCaptionData().addAll(captionDataBackup);
        captionDataBackup.clear();
        captionDataBackup = null;
    }

    /**
     * 更新预览
     */
    public void updatePreview() {
        if (timeline == null) {
            return;
        }
        long curTime = TimelineUtil2.getCurrentPosition(timeline);
        notifyPlayCallback(curTime, timeline.getDuration(), true, 2);
        if (selectedObject == null) {
            return;
        }
        // Unlike onSpanSelected, both span ends count as inside here; outside the span the frame
        // is emptied but stays visible.
        if (curTime < selectedObject.getInPoint() || curTime > selectedObject.getOutPoint()) {
            drawRect.setVisibility(View.VISIBLE);
            drawRect.setDrawRect(null, 0);
        } else {
            drawRect.setVisibility(View.VISIBLE);
            onSpanObjectChanged(selectedObject);
        }
    }


    @Override
    protected float getNextZValue() {
        // Returns one more than the highest z value, starting from 0 so negative values are
        // ignored. For example, z values 0.5 and 2 give 3, and no captions give 1.
        NvsTimelineCaption caption = timeline.getFirstCaption();
        float maxZ = 0f;
        while (caption != null) {
            float zVal = caption.getZValue();
            if (zVal > maxZ) {
                maxZ = zVal;
            }
            caption = timeline.getNextCaption(caption);
        }
        maxZ += 1;
        return maxZ;
    }

    @Override
    public long getSelectedInPoint() {
        if (selectedObject == null) {
            // -1 means no caption is selected.
            return -1;
        } else {
            return selectedObject.getInPoint();
        }
    }

    void handleTouch(PointF p, boolean selected) {
        //默认不处理
    }

    void onCaptionChanged() {
        //默认不处理
    }

    @Override
    protected int getDefaultViewMode() {
        return 0;
    }

    @Override
    protected void onSpanObjectChanged(NvsTimelineCaption caption) {
        if (caption != null) {
            // Posted so the box is read after the pending caption changes, and onCaptionChanged
            // runs only after the frame has been redrawn.
            liveWindow.post(new Runnable() {
                @Override
                public void run() {
                    // 开始绘制
                    List<PointF> boundingRectangleVertices = caption.getBoundingRectangleVertices();
                    if (boundingRectangleVertices == null || boundingRectangleVertices.size() < 4) {
                        return;
                    }
                    List<PointF> boxPoints = new ArrayList<>();
                    for (int i = 0; i < boundingRectangleVertices.size(); i++) {
                        boxPoints.add(liveWindow.mapCanonicalToView(boundingRectangleVertices.get(i)));
                    }
                    drawRect.setDrawRect(boxPoints, 0);
                    onCaptionChanged();
                }
            });
        }
    }

    @Override
    public int getDefaultLineCount() {
        return super.getDefaultLineCount();
    }
}
