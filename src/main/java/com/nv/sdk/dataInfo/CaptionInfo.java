/*
 * Holds one caption's settings as plain serializable fields, with sentinels (-1 size, -1
 * alignment, used flags of 0) meaning the style package's own setting applies. Points are kept as
 * float arrays, not PointF, and the accessors convert both ways. A returned PointF is therefore
 * always new, and changing it leaves the caption alone. clone copies those arrays, and cloneFrom
 * overwrites this object's fields from a clone of another, so the two never share them.
 */
package com.nv.sdk.dataInfo;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * One text caption: its text, time range, style package, colours, outline, font, shadow and
 * placement. Colours are "#rrggbb" strings; alphas are percentages.
 */
public class CaptionInfo implements Serializable, Cloneable {
    /** Marks bold, italic or shadow as chosen by the user, so the style package's own is replaced. */
    public static final int ATTRIBUTE_USED_FLAG = 1;

    private String text;
    /**
     * inPoint and duration place the caption in time; cloneFrom copies both, so a restore also
     * restores its timing.
     */
    private long inPoint;
    private long duration;
    private String captionStyleUuid;
    private String captionColor;
    /**
     * Alphas start at 100, fully opaque.
     */
    private int captionColorAlpha = 100;
    private boolean hasOutline;
    private String outlineColor;
    private int outlineColorAlpha = 100;
    private float outlineWidth;
    private String captionFont;
    private boolean bold;
    private boolean italic;
    private boolean shadow;
    /** Font size; a negative value keeps the style's own size. */
    private float captionSize = -1;
    /** {x, y} in timeline pixels, null when not set. */
    private float[] translation;
    private float scaleFactorX = 1;
    private float scaleFactorY = 1;
    private float rotation;
    /**
     * Kept as {x, y} like translation; null when not set.
     */
    private float[] anchor;
    /** Text alignment 0 to 2; negative keeps the style's own. */
    private int alignVal = -1;
    /**
     * These flags start at 0, so a new caption keeps the style package's bold, italic and shadow
     * until the user sets them.
     */
    private int usedIsBoldFlag;
    private int usedIsItalicFlag;
    private int usedShadowFlag;
    private int shadowX = 7;
    private int shadowY = -7;
    private String shadowColor;
    /** Shadow opacity from 0 to 1. */
    private float shadowTrans = 0.5f;

    public CaptionInfo() {
    }

    @Override
    public CaptionInfo clone() {
        try {
            CaptionInfo copy = (CaptionInfo) super.clone();
            copy.translation = translation == null ? null : translation.clone();
            copy.anchor = anchor == null ? null : anchor.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // Can't happen, since the class implements Cloneable. The AssertionError keeps the
            // checked exception out of clone's signature.
            throw new AssertionError(e);
        }
    }

    /**
     * Copies every field of other into this caption info (used to restore a saved copy).
     */
    public void cloneFrom(CaptionInfo other) {
        // Cloning other first gives this caption its own arrays, so later edits to either stay
        // apart; other must not be null. A field added to the class must be copied here too, or a
        // restore keeps the old value.
        CaptionInfo copy = other.clone();
        text = copy.text;
        inPoint = copy.inPoint;
        duration = copy.duration;
        captionStyleUuid = copy.captionStyleUuid;
        captionColor = copy.captionColor;
        captionColorAlpha = copy.captionColorAlpha;
        hasOutline = copy.hasOutline;
        outlineColor = copy.outlineColor;
        outlineColorAlpha = copy.outlineColorAlpha;
        outlineWidth = copy.outlineWidth;
        captionFont = copy.captionFont;
        bold = copy.bold;
        italic = copy.italic;
        shadow = copy.shadow;
        captionSize = copy.captionSize;
        translation = copy.translation;
        scaleFactorX = copy.scaleFactorX;
        scaleFactorY = copy.scaleFactorY;
        rotation = copy.rotation;
        anchor = copy.anchor;
        alignVal = copy.alignVal;
        usedIsBoldFlag = copy.usedIsBoldFlag;
        usedIsItalicFlag = copy.usedIsItalicFlag;
        usedShadowFlag = copy.usedShadowFlag;
        shadowX = copy.shadowX;
        shadowY = copy.shadowY;
        shadowColor = copy.shadowColor;
        shadowTrans = copy.shadowTrans;
    }

    private static PointF toPoint(float[] a) {
        // Only the first two entries are read. A null array gives null, so an unset point stays
        // unset.
        return a == null ? null : new PointF(a[0], a[1]);
    }

    private static float[] toArray(PointF p) {
        // A fresh array each time, so the caller may keep changing its PointF without moving the
        // caption.
        return p == null ? null : new float[]{p.x, p.y};
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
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

    public String getCaptionStyleUuid() {
        return captionStyleUuid;
    }

    public void setCaptionStyleUuid(String captionStyleUuid) {
        this.captionStyleUuid = captionStyleUuid;
    }

    public String getCaptionColor() {
        return captionColor;
    }

    public void setCaptionColor(String captionColor) {
        this.captionColor = captionColor;
    }

    public int getCaptionColorAlpha() {
        return captionColorAlpha;
    }

    public void setCaptionColorAlpha(int captionColorAlpha) {
        this.captionColorAlpha = captionColorAlpha;
    }

    public boolean isHasOutline() {
        return hasOutline;
    }

    public void setHasOutline(boolean hasOutline) {
        this.hasOutline = hasOutline;
    }

    public String getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(String outlineColor) {
        this.outlineColor = outlineColor;
    }

    public int getOutlineColorAlpha() {
        return outlineColorAlpha;
    }

    public void setOutlineColorAlpha(int outlineColorAlpha) {
        this.outlineColorAlpha = outlineColorAlpha;
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    public void setOutlineWidth(float outlineWidth) {
        this.outlineWidth = outlineWidth;
    }

    public String getCaptionFont() {
        return captionFont;
    }

    public void setCaptionFont(String captionFont) {
        this.captionFont = captionFont;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isShadow() {
        return shadow;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public float getCaptionSize() {
        return captionSize;
    }

    public void setCaptionSize(float captionSize) {
        this.captionSize = captionSize;
    }

    /**
     * A new PointF on each call; setting its x or y doesn't move the caption unless it is passed
     * back through setTranslation.
     */
    public PointF getTranslation() {
        return toPoint(translation);
    }

    public void setTranslation(PointF translation) {
        this.translation = toArray(translation);
    }

    public float getScaleFactorX() {
        return scaleFactorX;
    }

    public void setScaleFactorX(float scaleFactorX) {
        this.scaleFactorX = scaleFactorX;
    }

    public float getScaleFactorY() {
        return scaleFactorY;
    }

    public void setScaleFactorY(float scaleFactorY) {
        this.scaleFactorY = scaleFactorY;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public PointF getAnchor() {
        // Same as translation: a new PointF each time, or null when no anchor is set.
        return toPoint(anchor);
    }

    public void setAnchor(PointF anchor) {
        this.anchor = toArray(anchor);
    }

    public int getAlignVal() {
        return alignVal;
    }

    public void setAlignVal(int alignVal) {
        this.alignVal = alignVal;
    }

    public int getUsedIsBoldFlag() {
        return usedIsBoldFlag;
    }

    public void setUsedIsBoldFlag(int usedIsBoldFlag) {
        this.usedIsBoldFlag = usedIsBoldFlag;
    }

    public int getUsedIsItalicFlag() {
        return usedIsItalicFlag;
    }

    public void setUsedIsItalicFlag(int usedIsItalicFlag) {
        this.usedIsItalicFlag = usedIsItalicFlag;
    }

    public int getUsedShadowFlag() {
        return usedShadowFlag;
    }

    public void setUsedShadowFlag(int usedShadowFlag) {
        this.usedShadowFlag = usedShadowFlag;
    }

    public int getShadowX() {
        return shadowX;
    }

    public void setShadowX(int shadowX) {
        this.shadowX = shadowX;
    }

    public int getShadowY() {
        return shadowY;
    }

    public void setShadowY(int shadowY) {
        this.shadowY = shadowY;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    public float getShadowTrans() {
        return shadowTrans;
    }

    public void setShadowTrans(float shadowTrans) {
        this.shadowTrans = shadowTrans;
    }
}
