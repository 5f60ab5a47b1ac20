/*
 * Serializable description of one main-track clip, its cover or its background, kept as plain
 * fields and arrays. clone makes a fully separate copy, including the nested transition,
 * clip-effect, regional-effect and background objects. cloneFrom pours such a copy into an
 * existing object, so references to that object stay valid. Regions are stored as float arrays and
 * converted to and from RectF on each access. Numeric fields that can be unset use sentinels (-1
 * for trims and colour values, -2 for scales), so an unset value can be told from a real zero.
 */
package com.nv.sdk.dataInfo;

import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One clip of the main track: a video or a photo with its trim, speed, volume, transform,
 * colour, filter, transition and regional effects. The same class describes the cover (type
 * 201) and the background of a clip (getBackInfo).
 * <p>
 * Times are microseconds. A trim of -1 means untrimmed: the start, or the end, of the file. A
 * photo's length is its trimOut. A scale of -2 means not set.
 */
public class ClipInfo implements Serializable, Cloneable {
    /** imgDispalyMode: the photo moves between a start and an end region (2002: the engine's pan and zoom). */
    public static final int IMAGE_ZOOM_MODE = 2001;

    private String filePath;
    private int width;
    private int height;
    private boolean photo;
    /** 201 for a cover. */
    private int clipInfoType;
    private float speed = 1.0f;
    /**
     * For a photo, createClipList sets trimIn 0 and trimOut 3,000,000, so it lasts three seconds.
     */
    private long trimIn = -1;
    private long trimOut = -1;
    private float volume = 1.0f;
    /** Quarter turns, 0 to 3. */
    private int rotateAngle;
    private double scaleX = -2;
    private double scaleY = -2;
    /** Translation in timeline pixels, y up. */
    private double transx;
    private double transy;
    // Colour adjustment; a negative value is not set.
    private float brightnessVal = -1;
    private float contrastVal = -1;
    private float saturationVal = -1;
    private float vignetteVal = -1;
    private float sharpenVal = -1;
    /**
     * A new clip defaults to IMAGE_ZOOM_MODE, so photos use the start and end regions unless
     * another mode is chosen.
     */
    private int imgDispalyMode = IMAGE_ZOOM_MODE;
    // Photo motion regions {left, top, right, bottom}, -1 to 1 with y up; null when not set.
    private float[] normalStartROI;
    private float[] normalEndROI;
    /**
     * Created with the clip, so the getters return an object before any setter runs.
     */
    private TransitionInfo transitionInfo = new TransitionInfo();
    private VideoClipFxInfo videoClipFxInfo = new VideoClipFxInfo();
    /**
     * Each entry is cloned on its own in clone, so copies never share regional effects.
     */
    private ArrayList<VideoFxInfo> videoFxInfos = new ArrayList<>();
    /** Created on first use, so a background has no background of its own in drafts. */
    private ClipInfo backInfo;

    public ClipInfo() {
    }

    /**
     * A deep copy: sub-objects, the effect list and the background are copied too.
     */
    @Override
    public ClipInfo clone() {
        try {
            // super.clone shares every reference field, so each mutable one is replaced below. A
            // new mutable field must be replaced here too, or copies will share it.
            ClipInfo copy = (ClipInfo) super.clone();
            copy.normalStartROI = normalStartROI == null ? null : normalStartROI.clone();
            copy.normalEndROI = normalEndROI == null ? null : normalEndROI.clone();
            copy.transitionInfo = transitionInfo.clone();
            copy.videoClipFxInfo = videoClipFxInfo.clone();
            copy.videoFxInfos = new ArrayList<>();
            for (VideoFxInfo fxInfo : videoFxInfos) {
                copy.videoFxInfos.add(fxInfo.clone());
            }
            // Copies the background recursively. A null background stays null, so cloning never
            // creates one.
            copy.backInfo = backInfo == null ? null : backInfo.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // Can't happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    /**
     * Makes this clip a deep copy of src, keeping this object's identity.
     */
    public void cloneFrom(ClipInfo src) {
        // Working from a fresh clone makes this clip own separate nested objects and lists instead
        // of sharing src's. A field added to the class must also be assigned here, or it keeps its
        // old value.
        ClipInfo copy = src.clone();
        filePath = copy.filePath;
        width = copy.width;
        height = copy.height;
        photo = copy.photo;
        clipInfoType = copy.clipInfoType;
        speed = copy.speed;
        trimIn = copy.trimIn;
        trimOut = copy.trimOut;
        volume = copy.volume;
        rotateAngle = copy.rotateAngle;
        scaleX = copy.scaleX;
        scaleY = copy.scaleY;
        transx = copy.transx;
        transy = copy.transy;
        brightnessVal = copy.brightnessVal;
        contrastVal = copy.contrastVal;
        saturationVal = copy.saturationVal;
        vignetteVal = copy.vignetteVal;
        sharpenVal = copy.sharpenVal;
        imgDispalyMode = copy.imgDispalyMode;
        normalStartROI = copy.normalStartROI;
        normalEndROI = copy.normalEndROI;
        transitionInfo = copy.transitionInfo;
        videoClipFxInfo = copy.videoClipFxInfo;
        videoFxInfos = copy.videoFxInfos;
        backInfo = copy.backInfo;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isPhoto() {
        return photo;
    }

    public void setPhoto(boolean photo) {
        this.photo = photo;
    }

    public void setClipInfoType(int clipInfoType) {
        this.clipInfoType = clipInfoType;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public long getTrimIn() {
        return trimIn;
    }

    public void changeTrimIn(long trimIn) {
        this.trimIn = trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }

    public void changeTrimOut(long trimOut) {
        this.trimOut = trimOut;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public int getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(int rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public double getScaleX() {
        return scaleX;
    }

    public void setScaleX(double scaleX) {
        this.scaleX = scaleX;
    }

    public double getScaleY() {
        return scaleY;
    }

    public void setScaleY(double scaleY) {
        this.scaleY = scaleY;
    }

    public double getTransx() {
        return transx;
    }

    public void setTransx(double transx) {
        this.transx = transx;
    }

    public double getTransy() {
        return transy;
    }

    public void setTransy(double transy) {
        this.transy = transy;
    }

    public float getBrightnessVal() {
        return brightnessVal;
    }

    public void setBrightnessVal(float brightnessVal) {
        this.brightnessVal = brightnessVal;
    }

    public float getContrastVal() {
        return contrastVal;
    }

    public void setContrastVal(float contrastVal) {
        this.contrastVal = contrastVal;
    }

    public float getSaturationVal() {
        return saturationVal;
    }

    public void setSaturationVal(float saturationVal) {
        this.saturationVal = saturationVal;
    }

    public float getVignetteVal() {
        return vignetteVal;
    }

    public void setVignetteVal(float vignetteVal) {
        this.vignetteVal = vignetteVal;
    }

    public float getSharpenVal() {
        return sharpenVal;
    }

    public void setSharpenVal(float sharpenVal) {
        this.sharpenVal = sharpenVal;
    }

    public int getImgDispalyMode() {
        return imgDispalyMode;
    }

    public void setImgDispalyMode(int imgDispalyMode) {
        this.imgDispalyMode = imgDispalyMode;
    }

    /**
     * The photo moves when its start and end regions are set and differ.
     */
    public boolean isOpenPhotoMove() {
        // For example, start {-1, 1, 1, -1} and end {-0.5, 0.5, 0.5, -0.5} differ, so the view
        // moves from the whole frame to its central half. Equal regions, or a null one, mean no
        // motion.
        return normalStartROI != null && normalEndROI != null
                && !java.util.Arrays.equals(normalStartROI, normalEndROI);
    }

    public RectF getNormalStartROI() {
        // Each call returns a new RectF; change the clip through setNormalStartROI.
        return toRect(normalStartROI);
    }

    public void setNormalStartROI(RectF rect) {
        // A null rect clears the region, which also turns photo motion off through
        // isOpenPhotoMove.
        normalStartROI = toArray(rect);
    }

    public RectF getNormalEndROI() {
        return toRect(normalEndROI);
    }

    public void setNormalEndROI(RectF rect) {
        normalEndROI = toArray(rect);
    }

    private static RectF toRect(float[] a) {
        // Entries are left, top, right, bottom. As regions use y up, top is larger than bottom for
        // a region of positive height.
        return a == null ? null : new RectF(a[0], a[1], a[2], a[3]);
    }

    private static float[] toArray(RectF rect) {
        // A new array each time, so later changes to rect don't reach the clip.
        return rect == null ? null : new float[]{rect.left, rect.top, rect.right, rect.bottom};
    }

    public TransitionInfo getTransitionInfo() {
        // The live object, not a copy.
        return transitionInfo;
    }

    public void setTransitionInfo(TransitionInfo transitionInfo) {
        this.transitionInfo = transitionInfo;
    }

    public VideoClipFxInfo getVideoClipFxInfo() {
        return videoClipFxInfo;
    }

    public void setVideoClipFxInfo(VideoClipFxInfo videoClipFxInfo) {
        this.videoClipFxInfo = videoClipFxInfo;
    }

    /**
     * The live list of regional effects.
     */
    public List<VideoFxInfo> getVideoFxInfos() {
        // Returned without copying, so adding or removing effects through it changes this clip
        // directly.
        return videoFxInfos;
    }

    /**
     * The background shown behind this clip: a picture, a video or nothing (empty path), with its
     * own transform and effects.
     */
    public ClipInfo getBackInfo() {
        // Never returns null: the first call stores a new ClipInfo with default values, so later
        // calls return that same object.
        if (backInfo == null) {
            backInfo = new ClipInfo();
        }
        return backInfo;
    }
}
