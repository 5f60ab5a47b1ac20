/*
 * Holds the data TimelineUtil2 turns into one engine sticker: its package id, time range, flip,
 * scale, rotation, position, z-order and sound level, plus an image path for a custom sticker.
 * Points are stored as float arrays and turned into new PointF objects on every get and set, so a
 * caller never holds the stored values. clone() gives the copy its own arrays, so moving the copy
 * leaves the original where it was.
 */
package com.nv.sdk.dataInfo;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * One animated sticker: its package, time range and placement. A custom sticker also carries the
 * image it shows.
 */
public class StickerInfo implements Serializable, Cloneable {

    private String id;
    private long inPoint;
    private long duration;
    private boolean horizFlip;
    /** {x, y} in timeline pixels, null when not set. */
    private float[] translation;
    /**
     * 1 is the natural size; addSticker passes this value to the sticker's setScale.
     */
    private float scaleFactor = 1;
    private float rotation;
    /**
     * Written by setCurentPoint as {x, y}; clone() copies it the same way as translation.
     */
    private float[] curentPoint;
    /**
     * Passed to setZValue when addSticker builds the sticker.
     */
    private int animateStickerZVal;
    /**
     * addSticker applies this to both channels; 1 is the default level.
     */
    private float volumeGain = 1;
    private boolean customSticker;
    private String customImagePath;
    private boolean vipSticker;

    public StickerInfo() {
    }

    @Override
    public StickerInfo clone() {
        try {
            // super.clone() copies only the array references; the next two lines replace them with
            // copies of their own.
            StickerInfo copy = (StickerInfo) super.clone();
            copy.translation = translation == null ? null : translation.clone();
            copy.curentPoint = curentPoint == null ? null : curentPoint.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    private static PointF toPoint(float[] a) {
        // Reads a[0] and a[1]. Every array stored in this class comes from toArray or from a copy
        // of one, so it always holds two values.
        return a == null ? null : new PointF(a[0], a[1]);
    }

    private static float[] toArray(PointF p) {
        return p == null ? null : new float[]{p.x, p.y};
    }

    /** The sticker package uuid. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getInPoint() {
        return inPoint;
    }

    public void setInPoint(long inPoint) {
        this.inPoint = inPoint;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isHorizFlip() {
        return horizFlip;
    }

    public void setHorizFlip(boolean horizFlip) {
        this.horizFlip = horizFlip;
    }

    /**
     * Each call returns a new point, so changing it does not move the sticker until the point is
     * passed back to setTranslation.
     */
    public PointF getTranslation() {
        return toPoint(translation);
    }

    public void setTranslation(PointF translation) {
        this.translation = toArray(translation);
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setCurentPoint(PointF curentPoint) {
        this.curentPoint = toArray(curentPoint);
    }

    public int getAnimateStickerZVal() {
        return animateStickerZVal;
    }

    public void setAnimateStickerZVal(int animateStickerZVal) {
        this.animateStickerZVal = animateStickerZVal;
    }

    public float getVolumeGain() {
        return volumeGain;
    }

    public void setVolumeGain(float volumeGain) {
        this.volumeGain = volumeGain;
    }

    public boolean isCustomSticker() {
        return customSticker;
    }

    public void setCustomSticker(boolean customSticker) {
        this.customSticker = customSticker;
    }

    public String getCustomImagePath() {
        return customImagePath;
    }

    public void setCustomImagePath(String customImagePath) {
        this.customImagePath = customImagePath;
    }

    public void setVipSticker(boolean vipSticker) {
        this.vipSticker = vipSticker;
    }
}
