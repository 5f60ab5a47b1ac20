/*
 * Draws an editing frame around the selected picture-in-picture video clip. setClip or seekClip
 * picks the clip, and fitClipToCanvas sizes the display box to the canvas while keeping the source
 * aspect ratio. onSpanObjectChanged then turns the clip's stored scale and translation into four
 * corners, maps them to view coordinates and hands them to drawRect. The shared displayWidth and
 * displayHeight must be fitted before corners are computed, which setClip ensures by calling the
 * two in that order.
 */
package com.mitebex.media.ui.funs.built;

import android.graphics.PointF;

import com.mitebex.media.ui.funs.built.info.PictureToPictureTimeSpanInfo;
import com.meicam.sdk.NvsVideoClip;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.timeline.TimelineUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * 画中画，缩放、平移
 */

public class BuiltScaleTrans extends BaseBuilt<NvsVideoClip, PictureToPictureTimeSpanInfo, ClipInfo> {

    /**
     * Shows the panel through the base class and then at once clears the drawn rectangle with null
     * points, so a mode change leaves the panel set up but with no frame drawn until a clip is
     * set.
     */
    @Override
    public void onModeChanged(int mode) {
        setPanelVisible(true);
        setPanelVisible(false);
    }

    /**
     * Only the show path defers to the base class; hiding does not call super and instead clears
     * the frame by passing null points in this class's view mode.
     */
    @Override
    public void setPanelVisible(boolean visible) {
        if (visible) {
            super.setPanelVisible(true);
        } else
            drawRect.setDrawRect(null, getDefaultViewMode());
    }

    @Override
    protected int getDefaultViewMode() {
        return 5;
    }

    /**
     * Ignores a null clip; otherwise the corner work is posted to liveWindow so it runs later on
     * the UI thread. The runnable reads selectedObject through getCornerPoints rather than the
     * argument, so the frame follows whatever is selected when it runs.
     */
    @Override
    protected void onSpanObjectChanged(NvsVideoClip videoClip) {
        if (videoClip == null) {
            return;
        }

        liveWindow.post(new Runnable() {
            @Override
            public void run() {

                List<PointF> corners = getCornerPoints();
                if (corners == null) {
                    return; // Can't get bounding rect, don't show the rect.
                }
                List<PointF> viewPoints = new ArrayList<>();
                for (int i = 0; i < corners.size(); i++) {
                    viewPoints.add(liveWindow.mapCanonicalToView(corners.get(i)));
                }
                drawRect.setDrawRect(viewPoints, getDefaultViewMode());
            }
        });
    }

    /**
     * Returns four canonical points ordered left-bottom, right-bottom, right-top, left-top, or
     * null when the clip has no attached info. Y uses the same rule as X: displayHeight 720 gives
     * halfHeight 360, and scaleY 0.5 with transY 100 puts the top corners at 100 + 0.5 * 360 =
     * 280.
     */
    private List<PointF> getCornerPoints() {
        ClipInfo info = TimelineUtil2.getClipInfo(selectedObject);
        if (info == null){
            return null;
        }
        float scaleX = (float)info.getScaleX();
        float scaleY = (float)info.getScaleY();
        float[] cornerCoords = new float[8];
        if(scaleX == -2 || scaleY == -2){
            // 未设置缩放时使用单位矩形
            cornerCoords[0] = -1;
            cornerCoords[1] = -1;
            cornerCoords[2] = 1;
            cornerCoords[3] = -1;
            cornerCoords[4] = 1;
            cornerCoords[5] = 1;
            cornerCoords[6] = -1;
            cornerCoords[7] = 1;
        }else{
            //自定义角顶点
            cornerCoords[0] = -scaleX;cornerCoords[1] = -scaleY; //左、下
            cornerCoords[2] = scaleX;cornerCoords[3] = -scaleY;  //右、下
            cornerCoords[4] = scaleX;cornerCoords[5] = scaleY;   //右、上
            cornerCoords[6] = -scaleX;cornerCoords[7] = scaleY;  //左、上
        }

        List<PointF> viewPoints = new ArrayList<>();
        // Each corner is trans plus the scaled half-size. For example, displayWidth 1280 gives
        // halfWidth 640, and scaleX 0.5 with transX 0 puts the left corners at x = -320.
        int halfWidth = displayWidth / 2;
        int halfHeight = displayHeight / 2;
        float transX = (float)info.getTransx();
        float transY = (float)info.getTransy();

        PointF anchorPoint0 = new PointF(transX + cornerCoords[0] * halfWidth, transY + cornerCoords[1] * halfHeight);
        PointF anchorPoint1 = new PointF(transX + cornerCoords[2] * halfWidth, transY + cornerCoords[3] * halfHeight);
        PointF anchorPoint2 = new PointF(transX + cornerCoords[4] * halfWidth, transY + cornerCoords[5] * halfHeight);
        PointF anchorPoint3 = new PointF(transX + cornerCoords[6] * halfWidth, transY + cornerCoords[7] * halfHeight);

        viewPoints.add(anchorPoint0);
        viewPoints.add(anchorPoint1);
        viewPoints.add(anchorPoint2);
        viewPoints.add(anchorPoint3);

        return viewPoints;
    }

    /**
     * Fits the source size into the canvas while keeping its aspect ratio, using integer division.
     * A 1920x1080 source on a 1280x540 canvas is landscape and first gets 1280x720; since 720
     * exceeds 540 it is refit to 1920 * 540 / 1080 = 960 by 540. A zero source width returns
     * early, before any division by srcWidth.
     */
    protected void fitClipToCanvas() {
        if (selectedObject == null) {
            return;
        }
        ClipInfo info = TimelineUtil2.getClipInfo(selectedObject);
        if (info == null) {
            return;
        }
        // 原图的宽、高,即Clip所代表媒体项对象的宽高
        int srcWidth = info.getWidth();
        int srcHeight = info.getHeight();
        // 画布的宽、高
        int destWidth = getVideoWidth();
        int destHeight = getVideoHeight();
        if(srcWidth == 0){
            return;
        }

        if (srcWidth >= srcHeight) {
            // 横图
            setDisplayWidth(destWidth);
            setDisplayHeight(destWidth * srcHeight / srcWidth);

            // When displayHeight exceeds the canvas height, the fit switches to height-limited.
            if (displayHeight > destHeight) {
                setDisplayWidth(srcWidth * destHeight / srcHeight);
                setDisplayHeight(destHeight);
            }

        } else {
            // 竖图
            setDisplayWidth(destHeight * srcWidth / srcHeight);
            setDisplayHeight(destHeight);
            if(displayWidth > destWidth){
                setDisplayWidth(destWidth);
                setDisplayHeight(destWidth * srcHeight / srcWidth);
            }
        }
    }

    /**
     * Re-selects the clip under newPlayhead; a fast seek that stays on the same clip skips the
     * refit and redraw, while a non-fast seek always runs setClip.
     */
    public void seekClip(long newPlayhead, boolean fast) {
        NvsVideoClip videoClip = TimelineUtil2.getClipAtPosition(timeline, newPlayhead);
        if (selectedObject == videoClip && fast) {
            return;
        }

        setClip(videoClip);
    }

    /**
     * Stores the clip before looking up its info, so selectedObject is updated even when the frame
     * is hidden. The refit must come before onSpanObjectChanged because the corner math reads the
     * fitted displayWidth and displayHeight.
     */
    public void setClip(NvsVideoClip clip) {
        selectedObject = clip;
        ClipInfo info = TimelineUtil2.getClipInfo(clip);
        if (info == null){
            setPanelVisible(false);
            return;
        }
        fitClipToCanvas();
        onSpanObjectChanged(selectedObject);
    }
}
