// Part of the stand-in for the native video engine (com.meicam.sdk): what captions, compound
// captions and animated stickers share, an in/out range on the timeline and a placement in
// canonical coordinates (origin at the frame centre, y pointing up, units of timeline pixels).
package com.meicam.sdk;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

abstract class NvsTimelineObject extends NvsFx {
    final NvsTimeline timeline;
    long inPoint;
    long outPoint;
    /** Centre of the object. */
    final PointF translation = new PointF();
    float rotationZ;
    float zValue;

    NvsTimelineObject(NvsTimeline timeline, long inPoint, long duration) {
        this.timeline = timeline;
        this.inPoint = inPoint;
        this.outPoint = inPoint + duration;
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    /** Moves the in point if it stays before the out point; returns the in point in effect. */
    public long changeInPoint(long newInPoint) {
        if (newInPoint >= 0 && newInPoint < outPoint) {
            inPoint = newInPoint;
        }
        return inPoint;
    }

    /** Moves the out point if it stays after the in point; returns the out point in effect. */
    public long changeOutPoint(long newOutPoint) {
        if (newOutPoint > inPoint) {
            outPoint = newOutPoint;
        }
        return outPoint;
    }

    public float getZValue() {
        return zValue;
    }

    public void setZValue(float value) {
        zValue = value;
    }

    public float getRotationZ() {
        return rotationZ;
    }

    public void setRotationZ(float angle) {
        rotationZ = angle;
    }

    boolean covers(long timelinePos) {
        return inPoint <= timelinePos && timelinePos < outPoint;
    }

    /** Moves the centre as scaling by factor about anchor does. */
    void scaleCentre(float factor, PointF anchor) {
        translation.set(anchor.x + (translation.x - anchor.x) * factor, anchor.y + (translation.y - anchor.y) * factor);
    }

    /**
     * Corners of a width x height box turned by rotationZ (counter-clockwise) about its centre at
     * translation: left-top, left-bottom, right-bottom, right-top. A new list each call.
     */
    List<PointF> vertices(float width, float height) {
        double rad = Math.toRadians(rotationZ);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        float[][] corners = {{-width / 2, height / 2}, {-width / 2, -height / 2}, {width / 2, -height / 2}, {width / 2, height / 2}};
        List<PointF> list = new ArrayList<>();
        for (float[] c : corners) {
            list.add(new PointF(translation.x + c[0] * cos - c[1] * sin, translation.y + c[0] * sin + c[1] * cos));
        }
        return list;
    }

    /** Smaller side of the timeline's frame, on which default sizes are based. */
    float frameSide() {
        return Math.min(timeline.videoRes.imageWidth, timeline.videoRes.imageHeight);
    }

    String describePlacement() {
        return inPoint + "-" + outPoint + " z=" + zValue + " centre=" + translation.x + "," + translation.y + " rotation=" + rotationZ;
    }
}
