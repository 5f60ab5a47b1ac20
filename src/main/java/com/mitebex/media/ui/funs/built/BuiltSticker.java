/*
 * Edits timeline stickers shown over the live window. applyParams adds an animated or custom
 * sticker with a StickerInfo record attached. Taps select the sticker under the touch point and
 * onStart selects the topmost one at the playhead. Drag, scale, rotate, flip, mute and trim
 * handlers change the sticker and copy the new values into its StickerInfo. Stickers added since
 * the last mode change are kept in newStickers and those added in the session in sessionStickers.
 * onModeChanged snapshots the sticker data once; onPlayEnded removes the session's stickers and
 * restores that snapshot, and both it and onRelease expect the snapshot to exist, so onModeChanged
 * must run first.
 */
package com.mitebex.media.ui.funs.built;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

import com.mitebex.media.ui.funs.built.info.AnimateStickerTimeSpanInfo;
import com.syrifen.liblibrary.utils.LogUtils;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.nv.sdk.dataInfo.StickerInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.utils.assets.NvAsset;
import com.nv.sdk.utils.assets.NvAssetManager;
import com.nv.sdk.widget.DrawRect;
import com.nv.sdk.widget.NvsTimelineTimeSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BuiltSticker extends BaseBuilt<NvsTimelineAnimatedSticker, AnimateStickerTimeSpanInfo, StickerInfo> implements DrawRect.onStickerMuteListenser {

    public static final int MODE_ANIMATED = 1;
    public static final int MODE_CUSTOM = 2;

    public static final String KEY_TYPE = "type_key";
    public static final String KEY_UUID = "uuid_key";
    public static final String KEY_CUSTOM_PATH = "key_custom_path";
    public static final String KEY_IS_VIP = "key_is_vip";

    public static final int TYPE_ANIMATED = 1; // animated sticker package
    public static final int TYPE_CUSTOM = 2; // custom sticker with an image path

    /**
     * Sticker just created by applyParams, or found again by onRefresh in custom mode; onShow
     * removes it from the timeline if it is still set, and onModeChanged forgets it.
     */
    private NvsTimelineAnimatedSticker addedSticker = null;
    /**
     * Both flags start true and mean the next non-fast trim call should first widen the sticker to
     * the timeline edge; a fast call commits the trim and sets its flag back to true.
     */
    private boolean inPointAdjusting = true;
    private boolean outPointAdjusting = true;
    /**
     * MODE_ANIMATED or MODE_CUSTOM; in custom mode a sticker whose StickerInfo is no longer in
     * infoList is treated as removed and is not selected.
     */
    private int mode = MODE_ANIMATED;
    /**
     * 0 means audible and 1 muted, matching the gain of 1 or 0 set by onStickerMute.
     */
    private int muteIndex = 0;
    private String currentStickerUuid;

    private ArrayList<StickerInfo> newStickers;
    private ArrayList<StickerInfo> sessionStickers; // all stickers added in this session
    /**
     * Copy of the sticker data taken on the first onModeChanged; null before that and again after
     * onRelease or onPlayEnded.
     */
    private ArrayList<StickerInfo> stickerDataBackup;

    /**
     * infoList starts as the list from TimelineData; the tracking lists start empty and
     * stickerDataBackup stays null until onModeChanged.
     */
    public BuiltSticker() {
        infoList = TimelineData.instance().getStickerData();
        newStickers = new ArrayList<>();
        sessionStickers = new ArrayList<>();
    }

    /**
     * Shows the mute icon only for a sticker with audio. The assignment takes the whole
     * conditional, so muteIndex becomes 0 when the left gain, cast to int, is above 0, and 1
     * otherwise: gain 1 gives 0 and gain 0 gives 1.
     */
    private void updateMuteState() {//隐藏或显示静音图标
        if (selectedObject != null) {
            boolean hasAudio = selectedObject.hasAudio();
            drawRect.setMuteVisible(hasAudio);
            if (hasAudio)
                drawRect.setStickerMuteIndex(muteIndex = (int) selectedObject.getVolumeGain().leftVolume > 0 ? 0 : 1);
        }
    }

    /**
     * Snapshots sticker data only on the first call, so later mode changes keep the original state
     * for onPlayEnded. newStickers is cleared on every call, so removeNewStickers and
     * findVipStickerUuid only see stickers added since the last mode change. In custom mode the
     * selection is dropped and onStop reselects from the playhead.
     */
    @Override
    public void onModeChanged(int mode) {
        if (stickerDataBackup == null) {
            stickerDataBackup = TimelineData.instance().cloneStickerData();
        }
        addedSticker = null;
        attachTouchListener();
        drawRect.setStickerMuteListenser(this);

        this.mode = mode;

        newStickers.clear();
        if (this.mode == MODE_CUSTOM) {
            clearSelection();
            onStop();
        }
    }

    /**
     * Clears the backup before nulling it, so it needs onModeChanged to have run; sessionStickers
     * is emptied but its stickers stay on the timeline.
     */
    @Override
    public void onRelease() {
        stickerDataBackup.clear();
        stickerDataBackup = null;
        sessionStickers.clear();
    }

    /**
     * A sticker still held in addedSticker is taken off the timeline, then onStop reselects and
     * the player is refreshed from the timeline start; with nothing pending this does nothing.
     */
    @Override
    public void onShow() {
        if (addedSticker != null) {
            removeObject(addedSticker);
            addedSticker = null;
            onStop();
            notifyPlayCallback(getTimelineStart(), timeline.getDuration(), true, 4);
        }
    }

    /**
     * Selects the sticker with the highest Z at the playhead. The comparison is strict, so on a
     * tie the earlier one in the list wins: Z values 2, 5, 5 select index 1. With no sticker at
     * the playhead, or in custom mode when the winner's info is gone from infoList, the selection
     * is cleared.
     */
    @Override
    public void onStart() {
        long curPlayhead = streamingContext.getTimelineCurrentPosition(timeline);
        List<NvsTimelineAnimatedSticker> stickerList = timeline.getAnimatedStickersByTimelinePosition(curPlayhead);
        if (stickerList.size() > 0) {
            float zVal = stickerList.get(0).getZValue();
            int pos = 0;
            for (int i = 0; i < stickerList.size(); i++) {
                NvsTimelineAnimatedSticker sticker = stickerList.get(i);
                float temp = sticker.getZValue();
                if (temp > zVal) {
                    zVal = temp;
                    pos = i;
                }
            }
            selectedObject = stickerList.get(pos);
            if (mode == MODE_CUSTOM) { // the selectedObject may be removed by user
                StickerInfo stickerInfo = TimelineUtil2.getStickerInfo(selectedObject);
                if (!infoList.contains(stickerInfo)) // removed
                    clearSelection();
            }
        } else {
            clearSelection();
        }
    }

    /**
     * Reselects from the playhead through onStart and redraws the frame and mute icon. It then
     * highlights the selected span, or, when nothing is selected, unselects all spans if an editor
     * exists.
     */
    @Override
    public void onStop() {
        onStart();
        onSpanObjectChanged(selectedObject);
        updateMuteState();
        updateVisibility();
        if (selectedObject != null)
            syncSelectedSpan();
        else if (timelineEditor != null)
            timelineEditor.unselectAllTimeSpans();
    }

    /**
     * Hit-tests a view point against each sticker at the playhead in list order, not Z order, and
     * selects the first whose outline contains it. Each outline is a closed path through the four
     * mapped corners, turned into a Region clipped to its integer bounds; corners 0 to 3 are read,
     * so four vertices are needed. A hit on a removed custom sticker returns without changing the
     * selection, and a miss leaves the old selection in place.
     */
    @Override
    protected void onDrawPoint(PointF curPt) {
        long curPlayhead = streamingContext.getTimelineCurrentPosition(timeline);
        List<NvsTimelineAnimatedSticker> stickerList = timeline.getAnimatedStickersByTimelinePosition(curPlayhead);
        if (stickerList.size() < 1) {
            return;
        }

        for (int i = 0; i < stickerList.size(); i++) {
            NvsTimelineAnimatedSticker sticker = stickerList.get(i);
            List<PointF> corners = sticker.getBoundingRectangleVertices();
            List<PointF> viewPoints = new ArrayList<>();
            for (int j = 0; j < corners.size(); j++) {
                viewPoints.add(liveWindow.mapCanonicalToView(corners.get(j)));
            }
            //查找Region
            RectF rect = new RectF();
            Path path = new Path();
            path.moveTo(viewPoints.get(0).x, viewPoints.get(0).y);
            path.lineTo(viewPoints.get(1).x, viewPoints.get(1).y);
            path.lineTo(viewPoints.get(2).x, viewPoints.get(2).y);
            path.lineTo(viewPoints.get(3).x, viewPoints.get(3).y);
            path.close();
            path.computeBounds(rect, true);
            Region region = new Region();
            region.setPath(path, new Region((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));
            if (region.contains((int) curPt.x, (int) curPt.y)) {
                if (mode == MODE_CUSTOM) { // the selectedObject may be removed by user
                    StickerInfo stickerInfo = TimelineUtil2.getStickerInfo(sticker);
                    if (!infoList.contains(stickerInfo)) // removed
                        return;
                }
                drawRect.setDrawRect(viewPoints, getDefaultViewMode());
                selectedObject = sticker;
                break;
            }
        }
    }

    /**
     * Shows the frame only when the playhead lies within the selected sticker's in and out points,
     * both ends included; otherwise the rect is cleared.
     */
    @Override
    public void onSpanSelected() {
        if (selectedObject == null) {
            updateVisibility();
        } else {

            long curPlayhead = TimelineUtil2.getCurrentPosition(timeline);
            LogUtils.debug("setCurSpecialIsShow ==> " + curPlayhead + "    " + selectedObject.getInPoint() + "   " + selectedObject.getOutPoint());
            if (curPlayhead < selectedObject.getInPoint() || curPlayhead > selectedObject.getOutPoint()) {
                setPanelVisible(false);
            } else {
                setPanelVisible(true);
                onSpanObjectChanged(selectedObject);
            }
        }
    }

    /**
     * The view is made visible in both cases; hiding only clears the rect by passing null points.
     */
    @Override
    public void setPanelVisible(boolean visible) {
        drawRect.setVisibility(View.VISIBLE);
        if (!visible)
            drawRect.setDrawRect(null, getDefaultViewMode());
    }

    @Override
    public int getDefaultLineCount() {
        return 4;
    }

    @Override
    public void applyViewMode() {
        super.applyViewMode();
        attachTouchListener();
    }

    /**
     * Acts only on taps outside the current frame. A hit selects the sticker and stops playback;
     * the frame, mute icon, visibility and span highlight are then refreshed for whatever is
     * selected, which stays the old sticker on a miss.
     */
    @Override
    public void onTap(PointF point) {
        if (!drawRect.isPointInRect((int) point.x, (int) point.y)) {
            onDrawPoint(point);
            if (selectedObject != null)
                stopPlayback();
            onSpanObjectChanged(selectedObject);
            updateMuteState();
            updateVisibility();
            syncSelectedSpan();
        }
    }

    /**
     * Removal goes through the overridden removeObject, which also drops the info from the
     * tracking lists; onStop then selects whichever sticker is topmost at the playhead.
     */
    @Override
    public void onDeleteTap() {
        if (selectedObject != null) {
            removeObject(selectedObject);
            clearSelection();
            notifyPlayCallback(getTimelineStart(), timeline.getDuration(), true, 4);

            onStop();
        }
    }

    /**
     * The view pivot is mapped to canonical space before scaling. After the transform the
     * sticker's translation, scale and Z rotation are read back into its StickerInfo, since
     * scaling around a pivot can also move the sticker.
     */
    @Override
    public void onScaleRotate(float scale, PointF point, float angle){
        PointF cPos = liveWindow.mapViewToCanonical(point);
        if (selectedObject != null) {
            selectedObject.scaleAnimatedSticker(scale, cPos);
            selectedObject.rotateAnimatedSticker(angle);
            onSpanObjectChanged(selectedObject);

            notifyPlayCallback(getTimelineStart(), timeline.getDuration(), true, 4);
            StickerInfo stickerInfo = TimelineUtil2.getStickerInfo(selectedObject);
            if (stickerInfo != null) {
                stickerInfo.setTranslation(selectedObject.getTranslation());
                stickerInfo.setScaleFactor(selectedObject.getScale());
                stickerInfo.setRotation(selectedObject.getRotationZ());
            }
        }
    }

    /**
     * Toggles horizontal flip; onSpanObjectChanged then reorders the corners for the flipped
     * sticker. The stored flag is read back from the sticker rather than taken from the local
     * value.
     */
    @Override
    public void onAlignOrFlipTap() {
        if (selectedObject == null)
            return;
        boolean flag = !selectedObject.getHorizontalFlip();
        selectedObject.setHorizontalFlip(flag);
        onSpanObjectChanged(selectedObject);
        notifyPlayCallback(getTimelineStart(), 0, true, 4);
        StickerInfo stickerInfo = TimelineUtil2.getStickerInfo(selectedObject);
        if (stickerInfo != null)
            stickerInfo.setHorizFlip(selectedObject.getHorizontalFlip());
    }

    /**
     * Runs in two phases. The first non-fast call moves the in point to 0 and sets duration to the
     * out point, widening the sticker to the timeline start while the handle moves. A fast call
     * then sets the in point to the playhead, with duration out minus in, and re-arms the flag:
     * out point 8,000,000 and playhead 3,000,000 end with in point 3,000,000 and duration
     * 5,000,000.
     */
    @Override
    protected void onTrimInChanged(long curPlayhead, boolean fast) {
        updateVisibility();
        if (selectedObject == null) {
            return;
        }

        StickerInfo stickerInfo = TimelineUtil2.getStickerInfo(selectedObject);
        if (stickerInfo == null) {
            return;
        }

        if (inPointAdjusting) {
            inPointAdjusting = false;
            selectedObject.changeInPoint(0);
            stickerInfo.setInPoint(0);
            stickerInfo.setDuration(selectedObject.getOutPoint());
        }

        notifyPlayCallback(curPlayhead, timeline.getDuration(), true, 4);

        if (fast) {
            inPointAdjusting = true;
            scrollToPlayhead();
            selectedObject.changeInPoint(curPlayhead);
            stickerInfo.setInPoint(curPlayhead);
            stickerInfo.setDuration(selectedObject.getOutPoint() - selectedObject.getInPoint());
        }
    }

    /**
     * Shows the frame only when the playhead is strictly between the new points, and redraws it
     * only on a non-fast call. An out point within 20000 of the timeline end snaps to the end:
     * with duration 10,000,000, 9,990,000 is 10,000 short and becomes 10,000,000. The in point is
     * set before the out point, then duration and in point are copied to the info.
     */
    @Override
    protected void onTrimInOutChanged(long newInPoint, long newOutPoint, boolean fast) {
        long curPlayhead = TimelineUtil2.getCurrentPosition(timeline);
        if (curPlayhead > newInPoint && curPlayhead < newOutPoint) {
            if (!fast)
                onSpanObjectChanged(selectedObject);
            setPanelVisible(true);
        } else
            setPanelVisible(false);

        if (selectedObject != null) {
            StickerInfo stickerInfo = TimelineUtil2.getStickerInfo(selectedObject);
            if (stickerInfo == null) {
                return;
            }
            if (timeline.getDuration() - newOutPoint < 20000L) {
                newOutPoint = timeline.getDuration();
            }
            selectedObject.changeInPoint(newInPoint);
            selectedObject.changeOutPoint(newOutPoint);

            stickerInfo.setDuration(newOutPoint - newInPoint);
            stickerInfo.setInPoint(newInPoint);
            notifyPlayCallback(curPlayhead, timeline.getDuration(), true, 2);
        }
    }

    /**
     * Both points are mapped to canonical space and the sticker moves by their difference:
     * canonical points (10, 20) then (15, 12) move it by (5, -8). The info stores the latest
     * canonical point and the sticker's resulting translation.
     */
    @Override
    public void onDrag(PointF lastPoint, PointF currentPoint) {
        PointF lastPos = liveWindow.mapViewToCanonical(lastPoint);
        PointF curPos = liveWindow.mapViewToCanonical(currentPoint);
        LogUtils.debug("onDrag ==> " + curPos.x + "    " + curPos.y + "    " + (curPos.x - lastPos.x) + "    " + (curPos.y - lastPos.y));
        PointF offset = new PointF(curPos.x - lastPos.x, curPos.y - lastPos.y);
        if (selectedObject != null) {
            selectedObject.translateAnimatedSticker(offset);
            onSpanObjectChanged(selectedObject);
            notifyPlayCallback(getTimelineStart(), timeline.getDuration(), true, 4);
            StickerInfo stickerInfo = TimelineUtil2.getStickerInfo(selectedObject);
            if (stickerInfo != null) {
                stickerInfo.setCurentPoint(new PointF(curPos.x, curPos.y));
                stickerInfo.setTranslation(selectedObject.getTranslation());
            }
        }
    }

    /**
     * Mirrors onTrimInChanged for the out point. The playhead snaps to the end when within 20000
     * of it, and the first non-fast call stretches the sticker to the timeline end. A fast call
     * sets the out point to the playhead with duration playhead minus in point. The player refresh
     * starts 40000 before the playhead.
     */
    @Override
    protected void onTrimOutChanged(long curPlayhead, boolean fast) {
        updateVisibility();
        if (selectedObject == null) {
            return;
        }

        StickerInfo stickerInfo = TimelineUtil2.getStickerInfo(selectedObject);
        if (stickerInfo == null) {
            return;
        }

        if (timeline.getDuration() - curPlayhead < 20000L) {
            curPlayhead = timeline.getDuration();
        }

        if (outPointAdjusting) {
            outPointAdjusting = false;
            selectedObject.changeOutPoint(timeline.getDuration());
            stickerInfo.setDuration(timeline.getDuration() - stickerInfo.getInPoint());
        }

        notifyPlayCallback(curPlayhead - 40000, timeline.getDuration(), true, 4);

        if (fast) {
            outPointAdjusting = true;
            scrollToPlayhead();
            selectedObject.changeOutPoint(curPlayhead);
            stickerInfo.setDuration(curPlayhead - selectedObject.getInPoint());
        }
    }

    /**
     * Flips muteIndex and sets both channel gains to 1 when it becomes 0, or to 0 when it becomes
     * 1, then updates the icon and the info's gain.
     */
    @Override
    public void onStickerMute() {
        if (selectedObject == null)
            return;
        muteIndex = muteIndex == 0 ? 1 : 0;
        float vol = muteIndex == 0 ? 1f : 0f;
        selectedObject.setVolumeGain(vol, vol);
        drawRect.setStickerMuteIndex(muteIndex);

        StickerInfo stickerInfo = TimelineUtil2.getStickerInfo(selectedObject);
        if (stickerInfo != null)
            stickerInfo.setVolumeGain(vol);
    }

    /**
     * Rebuilds spans through onClose, whose onStop reselects from the playhead. In custom mode
     * that selection is found again by matching its attached StickerInfo by reference while
     * walking all timeline stickers, and the match is also kept in addedSticker. If nothing
     * matches and there is no timeline editor, the method returns before the player refresh.
     */
    @Override
    public void onRefresh() {
        onClose();
        if (mode == MODE_CUSTOM) {
            if (selectedObject != null) {
                StickerInfo stickerInfo = TimelineUtil2.getStickerInfo(selectedObject);
                NvsTimelineAnimatedSticker animatedSticker = timeline.getFirstAnimatedSticker();
                clearSelection();
                while (animatedSticker != null) {
                    if (stickerInfo == TimelineUtil2.getStickerInfo(animatedSticker)) {
                        selectedObject = animatedSticker;
                        addedSticker = animatedSticker;
                        break;
                    }
                    animatedSticker = timeline.getNextAnimatedSticker(animatedSticker);
                }
                onSpanObjectChanged(selectedObject);
                updateMuteState();
                updateVisibility();
                if (selectedObject != null)
                    syncSelectedSpan();
                else if (timelineEditor != null)
                    timelineEditor.unselectAllTimeSpans();
                else
                    return;
            }
        } else
            onStop();

        notifyPlayCallback(getTimelineStart(), 0, true, 4);
    }

    /**
     * Clears all spans and adds one per timeline sticker in timeline order, pairing each sticker
     * with its span; a sticker whose span cannot be added gets no span info. onStop then restores
     * the selection.
     */
    @Override
    public void onClose() {
        clearSpans();
        NvsTimelineAnimatedSticker animatedSticker = timeline.getFirstAnimatedSticker();
        while (animatedSticker != null) {
            NvsTimelineTimeSpan timeSpan = addTimeSpan(animatedSticker.getInPoint(), animatedSticker.getOutPoint());
            if (timeSpan != null) {
                AnimateStickerTimeSpanInfo spanInfo = new AnimateStickerTimeSpanInfo(animatedSticker, timeSpan);
                spanInfoList.add(spanInfo);
            }
            animatedSticker = timeline.getNextAnimatedSticker(animatedSticker);
        }

        onStop();
    }

    /**
     * Undoes only stickers added since the last mode change: each is removed from the timeline,
     * then from infoList and sessionStickers, and the list is emptied.
     */
    public void removeNewStickers() {
        for (StickerInfo stickerInfo : newStickers) {
            TimelineUtil2.removeSticker(timeline, stickerInfo);
        }
        infoList.removeAll(newStickers);
        sessionStickers.removeAll(newStickers);
        newStickers.clear();
    }

    /**
     * The type defaults to animated; a custom type without a path returns before any sticker is
     * added. The Z value is computed before the sticker is added, so the new sticker's own Z is
     * not part of the maximum. clipRange[2] is passed as the sticker's length and stored as its
     * duration, while the span runs from clipRange[0] to clipRange[1]. The sticker counts as VIP
     * when the VIP key is missing or equals 1.
     */
    @Override
    public void applyParams(Map<String, Object> options) {
        int type = TYPE_ANIMATED;
        if (options.containsKey(KEY_TYPE)) {
            type = (int) options.get(KEY_TYPE);
        }
        String uuid = (String) options.get(KEY_UUID);

        drawRect.setVisibility(View.VISIBLE);

        long[] clipRange = getDefaultSpanRange(false);
        float zValue = getNextZValue();
        String path = "";
        if (type == TYPE_ANIMATED) {
            addedSticker = timeline.addAnimatedSticker(clipRange[0], clipRange[2], uuid);
        } else if (type == TYPE_CUSTOM) {
            if (!options.containsKey(KEY_CUSTOM_PATH))
                return;
            path = (String) options.get(KEY_CUSTOM_PATH);
            addedSticker = timeline.addCustomAnimatedSticker(clipRange[0], clipRange[2], uuid, path);
        }

        if (addedSticker == null) {
            return;
        }
        currentStickerUuid = uuid;
        // getNextZValue returns the current max Z + 1, so the new sticker draws above all the
        // others.
        addedSticker.setZValue(zValue);

        NvsTimelineTimeSpan timeSpan = addTimeSpan(clipRange[0], clipRange[1]);
        if (timeSpan != null) {
            AnimateStickerTimeSpanInfo spanInfo = new AnimateStickerTimeSpanInfo(addedSticker, timeSpan);
            spanInfoList.add(spanInfo);
        }

        boolean isVip = !options.containsKey(KEY_IS_VIP) || (int) options.get(KEY_IS_VIP) == 1;

        StickerInfo stickerData = new StickerInfo();
        stickerData.setInPoint(addedSticker.getInPoint());
        stickerData.setDuration(clipRange[2]);
        stickerData.setHorizFlip(addedSticker.getHorizontalFlip());
        stickerData.setTranslation(addedSticker.getTranslation());
        stickerData.setId(addedSticker.getAnimatedStickerPackageId());
        stickerData.setAnimateStickerZVal((int) addedSticker.getZValue());
        stickerData.setCustomSticker(type == TYPE_CUSTOM);
        stickerData.setCustomImagePath(path);
        stickerData.setVipSticker(isVip);
        // The info is attached to the sticker so later lookups through TimelineUtil2 find it; it
        // is also added to infoList and both tracking lists.
        TimelineUtil2.attachStickerInfo(addedSticker, stickerData);
        infoList.add(stickerData);

        newStickers.add(stickerData);
        sessionStickers.add(stickerData);

        selectedObject = addedSticker;
        onSpanObjectChanged(selectedObject);
        updateMuteState();
        syncSelectedSpan();
        notifyPlayCallback(clipRange[0], timeline.getDuration(), true, 4);
    }

    /**
     * Returns the field itself rather than a copy, so callers see and can change later updates.
     */
    public ArrayList<StickerInfo> getNewStickers() {
        return newStickers == null ? new ArrayList<>() : newStickers;
    }

    /**
     * Returns the uuid of the first new sticker whose asset is found and marked VIP-only, or an
     * empty string when none is.
     */
    public String findVipStickerUuid() {
        String uuid = "";
        NvAssetManager assetManager = NvAssetManager.getInstance();
        for (StickerInfo stickerInfo : newStickers) {
            NvAsset sticker = assetManager.findAsset(stickerInfo.getId(), 4);
            if (sticker != null && sticker.isVipOnly == 1) {
                uuid = sticker.uuid;
                break;
            }
        }

        return uuid;
    }

    /**
     * Rolls back the session: every sticker in sessionStickers is removed from the timeline and
     * infoList, the TimelineData sticker list is replaced by the snapshot, and the snapshot is
     * dropped, so a second call needs a new onModeChanged first.
     */
    @Override
    public void onPlayEnded() {
        for (StickerInfo stickerInfo : sessionStickers) {
            TimelineUtil2.removeSticker(timeline, stickerInfo);
        }
        infoList.removeAll(sessionStickers);
        sessionStickers.clear();

        TimelineData.instance().getStickerData().clear();
        TimelineData.instance().getStickerData().addAll(stickerDataBackup);

        stickerDataBackup.clear();
        stickerDataBackup = null;
    }

    /**
     * Re-resolves sticker objects from their attached infos. The selection is swapped only when a
     * match is found, while each span's object is set to the lookup result as it comes. The frame
     * is then shown or hidden by whether the playhead lies within the selection's in and out
     * points.
     */
    public void reloadStickerReference() {
        if (selectedObject == null)
            return;
        StickerInfo stickerInfo = TimelineUtil2.getStickerInfo(selectedObject);
        if (stickerInfo == null)
            return;
        NvsTimelineAnimatedSticker sticker = TimelineUtil2.findSticker(timeline, stickerInfo);
        if (sticker != null) {
            selectedObject = sticker;
        }
        for (AnimateStickerTimeSpanInfo spanInfo : spanInfoList) {
            stickerInfo = TimelineUtil2.getStickerInfo(spanInfo.nvsObject);
            if (stickerInfo == null)
                continue;
            spanInfo.nvsObject = TimelineUtil2.findSticker(timeline, stickerInfo);
        }

        long curPlayhead = TimelineUtil2.getCurrentPosition(timeline);
        if (curPlayhead < selectedObject.getInPoint() || curPlayhead > selectedObject.getOutPoint()) {
            setPanelVisible(false);
        } else {
            refreshStickerAtPlayhead();
        }
    }

    /**
     * Extends the base removal by dropping the sticker's info from both tracking lists, so
     * removeNewStickers and onPlayEnded no longer see it.
     */
    @Override
    protected void removeObject(NvsTimelineAnimatedSticker object) {
        super.removeObject(object);
        StickerInfo stickerInfo = TimelineUtil2.getStickerInfo(object);
        newStickers.remove(stickerInfo);
        sessionStickers.remove(stickerInfo);
    }


    /**
     * Redraws the frame and refreshes the player from the current playhead.
     */
    public void refreshStickerAtPlayhead() {
        onSpanObjectChanged(selectedObject);
        notifyPlayCallback(TimelineUtil2.getCurrentPosition(timeline), timeline.getDuration(), true, 4);
    }

    /**
     * Walks every timeline sticker for the largest Z, starting from 0 so negative values are
     * ignored, and adds 1: Z values 0 and 3 give 4, and an empty timeline gives 1.
     */
    @Override
    protected float getNextZValue() {
        float maxZ = 0;
        NvsTimelineAnimatedSticker animatedSticker = timeline.getFirstAnimatedSticker();
        while (animatedSticker != null) {
            float zValue = animatedSticker.getZValue();
            if (zValue > maxZ) {
                maxZ = zValue;
            }
            animatedSticker = timeline.getNextAnimatedSticker(animatedSticker);
        }

        return (float) (maxZ + 1.0);
    }

    @Override
    protected int getDefaultViewMode() {
        return 1;
    }

    public boolean hasNoNewStickers() {
        return newStickers.isEmpty();
    }

    /**
     * Posts the work to liveWindow so mapping and drawing run later on the UI thread, using the
     * sticker passed in. Fewer than four vertices draws nothing. For a flipped sticker, swapping
     * corners 0 with 3 and 1 with 2 reorders the returned list in place before it is mapped.
     */
    @Override
    protected void onSpanObjectChanged(final NvsTimelineAnimatedSticker sticker) {//拖动、旋转、缩放贴纸
        if (sticker == null) {
            return;
        }

        liveWindow.post(new Runnable() {
            @Override
            public void run() {
                List<PointF> corners = sticker.getBoundingRectangleVertices();
                if (corners == null || corners.size() < 4) {
                    return; // Can't get bounding rect, don't show the rect.
                }

                boolean hFlip = sticker.getHorizontalFlip();
                if(hFlip) {
                    Collections.swap(corners, 0, 3);
                    Collections.swap(corners, 1, 2);
                }

                List<PointF> viewPoints = new ArrayList<>();
                for (int i = 0; i < corners.size(); i++) {
                    viewPoints.add(liveWindow.mapCanonicalToView(corners.get(i)));
                }

                drawRect.setDrawRect(viewPoints, getDefaultViewMode());
            }
        });
    }
}
