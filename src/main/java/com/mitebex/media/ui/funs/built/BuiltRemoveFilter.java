/*
 * Places regional Mosaic or Gaussian Blur effects on one video clip and lets the user select,
 * move, resize, delete and tune them on the preview. A region is eight floats: four corners as x,y
 * pairs scaled by half the video width and height. regionToPoints and pointsToRegion convert
 * between that form and canonical points, and liveWindow maps the points to view coordinates for
 * drawRect. Each edit writes the new region or parameters into the effect's VideoFxInfo, rebuilds
 * or updates the NvsVideoFx through TimelineUtil2, redraws the rectangle and requests playback.
 * setClipInfo must be called before taps or addFilter have any effect, and the callback is told
 * the selected filter's name and level.
 */
package com.mitebex.media.ui.funs.built;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextUtils;

import com.mitebex.media.ui.funs.built.info.VideoFxTimeSpanInfo;
import com.syrifen.liblibrary.utils.LogUtils;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoTrack;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.VideoFxInfo;
import com.nv.sdk.timeline.TimelineUtil2;

import java.util.ArrayList;
import java.util.List;

public class BuiltRemoveFilter extends BaseBuilt<NvsVideoFx, VideoFxTimeSpanInfo, VideoFxInfo> {
    /**
     * Clip whose effects are hit-tested and which receives new filters; while it is null,
     * onDrawPoint and addFilter do nothing.
     */
    private ClipInfo clipInfo;
    /**
     * Name given to filters created by addFilter; changed by setFilterName.
     */
    private String filterName = "Mosaic";
    /**
     * Told about selection changes, deletes and filter-name changes; may stay null.
     */
    private OnFilterSelectCallback callback;

    /**
     * 旋转  这是顺时针旋转
     *
     * @param in      旋转点
     * @param center  旋转中心
     * @param degrees 旋转角度
     * @return PointF
     */
    private PointF rotatePoint(PointF in, PointF center, float degrees) {
        // Standard 2D rotation about center; e.g. (1,0) about (0,0) by 90 degrees gives about
        // (0,1).
        double alpha = (float) (degrees * Math.PI / 180);
        float cosV = (float) Math.cos(alpha);
        float sinV = (float) Math.sin(alpha);
        float newX = (in.x - center.x) * cosV - (in.y - center.y) * sinV + center.x;
        float newY = (in.x - center.x) * sinV + (in.y - center.y) * cosV + center.y;
        return new PointF(newX, newY);
    }

    /**
     * 坐标变换
     */
    private List<PointF> regionToPoints(float[] region) {
        List<PointF> points = new ArrayList<>();

        // Integer halves, so an odd width such as 1921 gives 960. With width 1920, a region value
        // of -0.2 becomes x = -192. The region must hold at least eight entries.
        int halfWidth = getVideoWidth() / 2;
        int halfHeight = getVideoHeight() / 2;

        PointF corner0 = new PointF(halfWidth * region[0], halfHeight * region[1]);
        PointF corner1 = new PointF(halfWidth * region[2], halfHeight * region[3]);
        PointF corner2 = new PointF(halfWidth * region[4], halfHeight * region[5]);
        PointF corner3 = new PointF(halfWidth * region[6], halfHeight * region[7]);

        points.add(corner0);
        points.add(corner1);
        points.add(corner2);
        points.add(corner3);

        return points;
    }

    private int getFilterLevel(String filterName) {
        // Stays 50 when nothing below applies, e.g. a Mosaic without a Unit Size entry.
        int level = 50;
        // With a selection, the level comes from the selected effect's stored parameters and the
        // argument is ignored; without one, it is the default for the named filter.
        if (selectedObject != null) {
            VideoFxInfo fxInfo = TimelineUtil2.getVideoFxInfo(selectedObject);
            String name = fxInfo.getFxName();

            switch (name) {
                case "Mosaic":
                    if (fxInfo.getFxParam().containsKey("Unit Size")) {
                        Object unitSizeObj = fxInfo.getFxParam().get("Unit Size");
                        float unitSize = 0;
                        if (unitSizeObj instanceof Float) {
                            unitSize = (float) unitSizeObj;
                        } else if (unitSizeObj instanceof Double) {
                            unitSize = (float) ((double) unitSizeObj);
                        }
                        // Unit Size is scaled by 1000, the inverse of setFilterLevel; e.g. 0.05
                        // gives 50.
                        level = (int) (unitSize * 1000);
                    }
                    break;
                case "Gaussian Blur":
                    if (fxInfo.getFxParam().containsKey("Radius")) {
                        Object radiusObj = fxInfo.getFxParam().get("Radius");
                        if (radiusObj instanceof Double) {
                            // Radius is used as the level directly, truncated to an int; e.g.
                            // 200.0 gives 200.
                            level = (int) ((double) radiusObj);
                        } else if (radiusObj instanceof Float) {
                            level = (int) ((float) radiusObj);
                        }
                    }
                    break;
            }
        } else {
            // Mosaic keeps 50, which matches 0.05 × 1000 from applyDefaultParam; Gaussian Blur
            // gives 200, which matches its default Radius; any other name keeps 50.
            switch (filterName) {
                case "Mosaic":
                    break;
                case "Gaussian Blur":
                    level = 200;
                    break;
            }
        }

        return level;
    }

    private double distance(PointF startPoint, PointF otherEndPoint) {
        return Math.sqrt(Math.pow((startPoint.x - otherEndPoint.x), 2) +
                Math.pow((startPoint.y - otherEndPoint.y), 2));
    }

    private void applyDefaultParam(VideoFxInfo videoFxInfo) {
        String fxName = videoFxInfo.getFxName();
        // Other names get no parameters.
        switch (fxName) {
            case "Mosaic":
                videoFxInfo.getFxParam().put("Unit Size", 0.05f);
                break;
            case "Gaussian Blur":
                videoFxInfo.getFxParam().put("Radius", 200.0f);
                break;
        }
    }

    private float[] pointsToRegion(List<PointF> points) {
        // Inverse of regionToPoints: two floats per point, each divided by half the video size, so
        // four points give the eight-entry region.
        float[] region = new float[points.size() * 2];
        int halfWidth = getVideoWidth() / 2;
        int halfHeight = getVideoHeight() / 2;

        int index = 0;
        for (PointF pf : points) {
            region[index++] = pf.x / halfWidth;
            region[index++] = pf.y / halfHeight;
        }

        return region;
    }

    /**
     * Makes the two diagonals of an effect's quadrilateral equal in length by pulling the longer
     * one in toward the center, then writes the result to both the info and the effect.
     */
    private void normalizeRegion(NvsVideoFx fx) {
        if (fx == null) {
            return;
        }

        VideoFxInfo fxInfo = TimelineUtil2.getVideoFxInfo(fx);
        if (fxInfo == null) {
            return;
        }

        List<PointF> points = regionToPoints(fxInfo.getRegion());

        // The center is taken as the midpoint of corner 0 and corner 2.
        float centerX = (points.get(2).x - points.get(0).x) / 2 + points.get(0).x;
        float centerY = (points.get(2).y - points.get(0).y) / 2 + points.get(0).y;

        double ln0 = distance(points.get(0), points.get(2));
        double ln1 = distance(points.get(1), points.get(3));

        // Diagonals that are exactly equal need no change.
        if (ln0 == ln1) {
            return;
        }

        PointF newStart = new PointF(), newEnd = new PointF();

        // Each end of the longer diagonal stays on its side of the center but has its offset
        // scaled by short/long; e.g. diagonal lengths 200 and 100 halve the offsets of corners 0
        // and 2 from the center.
        if (ln0 > ln1) {
            float xChange0 = (float) (ln1 * Math.abs(points.get(0).x - centerX) / ln0);
            float yChange0 = (float) (ln1 * Math.abs(points.get(0).y - centerY) / ln0);

            if (points.get(0).x > centerX) {
                newStart.x = centerX + xChange0;
            } else {
                newStart.x = centerX - xChange0;
            }

            if (points.get(0).y > centerY) {
                newStart.y = centerY + yChange0;
            } else {
                newStart.y = centerY - yChange0;
            }

            float xChange2 = (float) (ln1 * Math.abs(points.get(2).x - centerX) / ln0);
            float yChange2 = (float) (ln1 * Math.abs(points.get(2).y - centerY) / ln0);

            if (points.get(2).x > centerX) {
                newEnd.x = centerX + xChange2;
            } else {
                newEnd.x = centerX - xChange2;
            }

            if (points.get(2).y > centerY) {
                newEnd.y = centerY + yChange2;
            } else {
                newEnd.y = centerY - yChange2;
            }

            points.get(0).set(newStart);
            points.get(2).set(newEnd);
        } else {
            float xChange0 = (float) (ln0 * Math.abs(points.get(1).x - centerX) / ln1);
            float yChange0 = (float) (ln0 * Math.abs(points.get(1).y - centerY) / ln1);

            if (points.get(1).x > centerX) {
                newStart.x = centerX + xChange0;
            } else {
                newStart.x = centerX - xChange0;
            }

            if (points.get(1).y > centerY) {
                newStart.y = centerY + yChange0;
            } else {
                newStart.y = centerY - yChange0;
            }

            float xChange2 = (float) (ln0 * Math.abs(points.get(3).x - centerX) / ln1);
            float yChange2 = (float) (ln0 * Math.abs(points.get(3).y - centerY) / ln1);
            if (points.get(3).x > centerX) {
                newEnd.x = centerX + xChange2;
            } else {
                newEnd.x = centerX - xChange2;
            }

            if (points.get(3).y > centerY) {
                newEnd.y = centerY + yChange2;
            } else {
                newEnd.y = centerY - yChange2;
            }

            points.get(1).set(newStart);
            points.get(3).set(newEnd);
        }

        float[] region = pointsToRegion(points);
        fxInfo.setRegion(region);
        fx.setRegion(region);
    }

    @Override
    public void onModeChanged(int mode) {
        // The true call reaches the base implementation; the false call, through this class's
        // override, only clears the drawn rectangle, so the mode change ends with no rectangle
        // shown.
        attachTouchListener();
        setPanelVisible(true);
        setPanelVisible(false);
    }

    @Override
    public void onRelease() {
        // Same as onPlayEnded: the selection is dropped and the rectangle cleared.
        clearSelection();
        setPanelVisible(false);
    }

    @Override
    protected void onDrawPoint(PointF point) {
        LogUtils.debug("selectOrderByHandClick ==> selectOrderByHandClick  " + (clipInfo == null));

        if (clipInfo == null) {
            return;
        }


        NvsVideoClip clip = TimelineUtil2.getVideoClip(timeline, clipInfo);
        if (clip == null) {
            return;
        }

        // Effects are tested in index order, and the first whose quadrilateral contains the tap is
        // selected; a tap that hits none leaves selectedObject unchanged.
        int size = clip.getFxCount();

        for (int i = 0; i < size; i++) {
            NvsVideoFx fx = clip.getFxByIndex(i);

            VideoFxInfo fxInfo = TimelineUtil2.getVideoFxInfo(fx);
            if (fxInfo == null) {
                continue;
            }

            List<PointF> points = regionToPoints(fxInfo.getRegion());

            // Corners are mapped to view coordinates so they can be compared with the tap point.
            List<PointF> newPoints = new ArrayList<>();
            for (PointF point1 : points) {
                newPoints.add(liveWindow.mapCanonicalToView(point1));
            }

            RectF oval = new RectF();
            Path path = new Path();
            path.moveTo(newPoints.get(0).x, newPoints.get(0).y);

            path.lineTo(newPoints.get(1).x, newPoints.get(1).y);
            path.lineTo(newPoints.get(2).x, newPoints.get(2).y);
            path.lineTo(newPoints.get(3).x, newPoints.get(3).y);

            path.close();
            path.computeBounds(oval, true);
            Region r = new Region();

            // The clip region given to setPath is the path's own bounds, so the Region covers the
            // quadrilateral's inside; the tap coordinates are truncated to ints.
            r.setPath(path, new Region((int) oval.left, (int) oval.top, (int) oval.right, (int) oval.bottom));
            if (r.contains((int) point.x, (int) point.y)) {
                drawRect.setDrawRect(newPoints, getDefaultViewMode());
                selectedObject = fx;
                break;
            }
        }
    }

    @Override
    public void setPanelVisible(boolean visible) {
        // Only showing goes to the base class; hiding just clears the drawn rectangle.
        if (visible) {
            super.setPanelVisible(visible);
        } else {
            drawRect.setDrawRect(null, getDefaultViewMode());
        }
    }

    /**
     * 删除选中的 VideoFx，
     * 并移除 ClipInfo 中对应的 VideoFxInfo
     */
    @Override
    public void onDeleteTap() {
        LogUtils.debug("BuiltRemoveFilter ==> onDel  " + (selectedObject == null));
        if (selectedObject == null) {
            return;
        }

        ClipInfo clipInfo = TimelineUtil2.getClipInfo(selectedObject);
        VideoFxInfo fxInfo = TimelineUtil2.getVideoFxInfo(selectedObject);
        // The effect is removed from the timeline and its info from the clip's list, so the two
        // stay in step.
        TimelineUtil2.removeVideoFx(timeline, clipInfo, fxInfo);

        List<VideoFxInfo> videoFxInfoList = clipInfo.getVideoFxInfos();

        videoFxInfoList.remove(fxInfo);

        clearSelection();

        updateVisibility();

        if (callback != null) {
            // Reports no selection with level 0, whereas onTap asks getFilterLevel.
            callback.onFilterSelect(false, "", 0);
        }

        notifyPlay(getTimelineStart(), getTimelineDuration(), true);
    }

    @Override
    public void onTap(PointF point) {
        LogUtils.debug("selectOrderByHandClick ==> click  " + (selectedObject == null));
        // Unlike the caption tap, a tap inside the current rectangle deselects instead of being
        // handled as a touch.
        boolean exist = drawRect.isPointInRect((int) point.x, (int) point.y);

        if (!exist) {
            // Outside the rectangle, the clip's effects are hit-tested; the previous selection
            // remains if nothing is hit.
            onDrawPoint(point);

            if (selectedObject != null) {
                stopPlayback();
            }

            updateVisibility();
        } else {
            stopPlayback();

            clearSelection();
            updateVisibility();
        }

        if (callback != null) {
            if (selectedObject != null) {
                String fxName = selectedObject.getBuiltinVideoFxName();
                callback.onFilterSelect(true, fxName, getFilterLevel(fxName));
            } else {
                // With no selection, getFilterLevel("") returns 50.
                callback.onFilterSelect(false, "", getFilterLevel(""));
            }
        }
    }

    @Override
    public void onScaleButtonDrag(float dxScale, float dyScale) {
        if (selectedObject == null) {
            return;
        }

        VideoFxInfo videoFxInfo = TimelineUtil2.getVideoFxInfo(selectedObject);
        ClipInfo clipInfo = TimelineUtil2.getClipInfo(selectedObject);

        List<PointF> points = regionToPoints(videoFxInfo.getRegion());

        List<PointF> newPoints = new ArrayList<>();

        LogUtils.debug("selectOrderByHandClick ==> onScaleAndRotate  " + (selectedObject == null) + "   " +
                dxScale + "   " + dyScale);


        // 第 3 个点固定，其余点随手势偏移
        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);

            if (i == 3) {
                newPoints.add(point);
            } else {
                PointF newPoint = new PointF();
                // Corner 1 moves on both axes, corner 2 only on x and corner 0 only on y; dxScale
                // is added to x and dyScale is subtracted from y.
                if (i == 1) {
                    newPoint.x = point.x + dxScale;
                    newPoint.y = point.y - dyScale;
                } else if (i == 2) {
                    newPoint.x = point.x + dxScale;
                    newPoint.y = point.y;
                } else if (i == 0) {
                    newPoint.y = point.y - dyScale;
                    newPoint.x = point.x;
                }
                newPoints.add(newPoint);
            }

        }

        // 区域过小时不再缩小
        if (distance(newPoints.get(0), newPoints.get(2)) < 120) {
            return;
        }

        float[] region = pointsToRegion(newPoints);

        videoFxInfo.setRegion(region);

        // selectedObject is pointed at the effect rebuilt from the updated info, so later edits
        // act on it.
        NvsVideoFx fx = TimelineUtil2.buildVideoFx(timeline, clipInfo, videoFxInfo);
        selectedObject = fx;

        onSpanObjectChanged(selectedObject);

        notifyPlay(getTimelineStart(), 0, true);
    }

    @Override
    public void onDrag(PointF startPoint, PointF endPoint) {
        LogUtils.debug("selectOrderByHandClick ==> onDrag  " + (selectedObject == null) +
                "   " + startPoint.toString() + "    \n" + endPoint.toString());

        if (selectedObject == null) {
            return;
        }

        VideoFxInfo videoFxInfo = TimelineUtil2.getVideoFxInfo(selectedObject);
        ClipInfo clipInfo = TimelineUtil2.getClipInfo(selectedObject);

        // Both touch points are converted to canonical space, so the offset is in the same units
        // as the regionToPoints output and every corner shifts by the same amount.
        PointF startNew = liveWindow.mapViewToCanonical(startPoint);
        PointF endNew = liveWindow.mapViewToCanonical(endPoint);

        PointF mapPoint = new PointF(endNew.x - startNew.x, endNew.y - startNew.y);

        List<PointF> points = regionToPoints(videoFxInfo.getRegion());

        for (PointF point : points) {
            point.x = point.x + mapPoint.x;
            point.y = point.y + mapPoint.y;
        }

        float[] region = pointsToRegion(points);

        videoFxInfo.setRegion(region);

        selectedObject = TimelineUtil2.buildVideoFx(timeline, clipInfo, videoFxInfo);

        onSpanObjectChanged(selectedObject);

        notifyPlay(getTimelineStart(), 0, true);
    }

    public void addFilter() {
        if (clipInfo == null) {
            return;
        }

        VideoFxInfo fxInfo = new VideoFxInfo();
        fxInfo.setFxName(filterName);
        applyDefaultParam(fxInfo);
        fxInfo.setRegional(true);
        // Default square of ±0.2 around the origin, with corners listed as (-,-), (+,-), (+,+),
        // (-,+); on 1920×1080 video it spans x -192..192 and y -108..108.
        float[] region = new float[]{-0.2f, -0.2f, 0.2f, -0.2f, 0.2f, 0.2f, -0.2f, 0.2f};
        fxInfo.setRegion(region);

        // The info is added to the clip's list before the effect is built from it.
        clipInfo.getVideoFxInfos().add(fxInfo);

        NvsVideoFx fx = TimelineUtil2.buildVideoFx(timeline, clipInfo, fxInfo);
        selectedObject = fx;

        updateVisibility();

        onSpanObjectChanged(selectedObject);

        notifyPlay(getTimelineStart(), getTimelineDuration(), true);

        if (callback != null) {
            // Reports the effect's builtin name and the level read back from its parameters.
            String name = selectedObject.getBuiltinVideoFxName();
            callback.onFilterSelect(true, name, getFilterLevel(name));
        }
    }

    @Override
    public void onPlayEnded() {
        clearSelection();
        setPanelVisible(false);
    }

    /**
     * 校正所有特效的 region
     */
    public void normalizeAllRegions() {
        if (timeline == null) {
            return;
        }

        // Walks every track, clip and effect; normalizeRegion skips any effect without stored
        // info.
        int trackCount = timeline.videoTrackCount();

        for (int i = 0; i < trackCount; i++) {
            NvsVideoTrack videoTrack = timeline.getVideoTrackByIndex(i);
            if (videoTrack == null) {
                continue;
            }

            int clipCount = videoTrack.getClipCount();

            for (int j = 0; j < clipCount; j++) {
                NvsVideoClip clip = videoTrack.getClipByIndex(j);
                if (clip == null) {
                    continue;
                }

                int count = clip.getFxCount();

                for (int k = 0; k < count; k++) {
                    NvsVideoFx fx = clip.getFxByIndex(k);

                    normalizeRegion(fx);
                }
            }
        }

        if (selectedObject == null) {
            return;
        }

        // The selection's rectangle is redrawn later through the preview's post queue, while
        // playback is requested right away.
        liveWindow.post(new Runnable() {
            @Override
            public void run() {
                onSpanObjectChanged(selectedObject);
            }
        });
        notifyPlay(getTimelineStart(), 0, true);
    }


    public void setFilterLevel(int level) {
        if (selectedObject == null) {
            return;
        }

        VideoFxInfo fxInfo = TimelineUtil2.getVideoFxInfo(selectedObject);

        // Inverse of getFilterLevel: Mosaic stores level/1000 as Unit Size (50 → 0.05), and
        // Gaussian Blur stores the level as Radius; other names change no parameter but still
        // trigger the update.
        switch (fxInfo.getFxName()) {
            case "Mosaic":
                fxInfo.getFxParam().put("Unit Size", level / 1000f);
                break;
            case "Gaussian Blur":
                fxInfo.getFxParam().put("Radius", level * 1.0f);
                break;
        }

        // Parameters are pushed onto the existing effect instead of rebuilding it, so
        // selectedObject keeps the same object.
        TimelineUtil2.updateVideoFxParams(selectedObject);

        notifyPlay(getTimelineStart(), 0, true);
    }

    public void setFilterName(String filterName) {
        // Also sets the name for the next addFilter, with or without a selection.
        this.filterName = filterName;

        if (selectedObject != null) {
            VideoFxInfo fxInfo = TimelineUtil2.getVideoFxInfo(selectedObject);

            // Switching the selected effect's type clears its old parameters, applies the new
            // type's defaults and rebuilds the effect.
            if (!TextUtils.equals(filterName, fxInfo.getFxName())) {
                ClipInfo clipInfo = TimelineUtil2.getClipInfo(selectedObject);

                fxInfo.setFxName(filterName);
                fxInfo.getFxParam().clear();
                applyDefaultParam(fxInfo);

                NvsVideoFx fx = TimelineUtil2.buildVideoFx(timeline, clipInfo, fxInfo);
                selectedObject = fx;

                onSpanObjectChanged(selectedObject);

                notifyPlay(getTimelineStart(), 0, true);
            }

            if (callback != null) {
                callback.onFilterSelect(true, filterName, getFilterLevel(filterName));
            }
        } else {
            // Without a selection, the callback gets enable false together with the new name's
            // default level.
            if (callback != null) {
                callback.onFilterSelect(false, filterName, getFilterLevel(filterName));
            }
        }
    }

    @Override
    protected void onSpanObjectChanged(NvsVideoFx nvsObject) {
        // A null object leaves the drawn rectangle as it is.
        if (nvsObject != null) {
            VideoFxInfo videoFxInfo = TimelineUtil2.getVideoFxInfo(nvsObject);
            List<PointF> points = regionToPoints(videoFxInfo.getRegion());
            List<PointF> newPoints = new ArrayList<>();
            for (int i = 0; i < points.size(); i++) {
                newPoints.add(liveWindow.mapCanonicalToView(points.get(i)));
            }

            drawRect.setDrawRect(newPoints, getDefaultViewMode());
        }
    }

    @Override
    protected int getDefaultViewMode() {
        return 4;
    }

    public void setClipInfo(ClipInfo clipInfo) {
        this.clipInfo = clipInfo;
    }

    public void setFilterSelectCallback(OnFilterSelectCallback callback) {
        this.callback = callback;
    }

    /**
     * enable tells whether a filter is selected; lvl uses getFilterLevel's scale.
     */
    public interface OnFilterSelectCallback {
        void onFilterSelect(boolean enable, String filterName, int lvl);
    }

}
