// Stand-in for the native video engine's NvsTimelineAnimatedSticker (com.meicam.sdk): an installed
// sticker package (or a custom sticker: a template package and an image) placed on the timeline.
// Its box is a third of the frame's smaller side, times its scale.
package com.meicam.sdk;

import android.graphics.PointF;

import java.util.List;

public class NvsTimelineAnimatedSticker extends NvsTimelineObject {
    private final String packageId;
    private final String customImagePath;
    private final boolean hasAudio;
    private float scale = 1;
    private boolean horizontalFlip;
    private NvsVolume volume = new NvsVolume(1, 1);

    NvsTimelineAnimatedSticker(NvsTimeline timeline, long inPoint, long duration, String packageId, String customImagePath) {
        super(timeline, inPoint, duration);
        this.packageId = packageId;
        this.customImagePath = customImagePath;
        hasAudio = NvsAssetPackageManager.hasAudio(packageId);
    }

    public String getAnimatedStickerPackageId() {
        return packageId;
    }

    /** Whether the sticker's package holds a sound. */
    public boolean hasAudio() {
        return hasAudio;
    }

    public NvsVolume getVolumeGain() {
        return volume.copy();
    }

    public void setVolumeGain(float leftVolumeGain, float rightVolumeGain) {
        volume = new NvsVolume(leftVolumeGain, rightVolumeGain);
    }

    public boolean getHorizontalFlip() {
        return horizontalFlip;
    }

    public void setHorizontalFlip(boolean flip) {
        horizontalFlip = flip;
    }

    public PointF getTranslation() {
        return new PointF(translation.x, translation.y);
    }

    public void setTranslation(PointF translation) {
        this.translation.set(translation.x, translation.y);
    }

    public void translateAnimatedSticker(PointF translationOffset) {
        translation.offset(translationOffset.x, translationOffset.y);
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /** Scales the sticker about anchor, which moves its centre too. */
    public void scaleAnimatedSticker(float scaleFactor, PointF anchor) {
        scale *= scaleFactor;
        scaleCentre(scaleFactor, anchor);
    }

    public void rotateAnimatedSticker(float angle) {
        rotationZ += angle;
    }

    public List<PointF> getBoundingRectangleVertices() {
        float side = frameSide() / 3 * scale;
        return vertices(side, side);
    }

    @Override
    String describe() {
        return describePlacement() + " package=" + packageId + (customImagePath != null ? " image=\"" + customImagePath + "\"" : "")
                + " scale=" + scale + " flip=" + horizontalFlip + (hasAudio ? " volume=" + volume : "");
    }
}
