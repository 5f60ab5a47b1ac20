// Stand-in for the native video engine's NvsVideoClip (com.meicam.sdk): a video or image clip with
// its effects, extra rotation, image motion and the transition that follows it.
package com.meicam.sdk;

import android.graphics.RectF;

public class NvsVideoClip extends NvsClip {
    public static final int VIDEO_CLIP_TYPE_AV = 0;
    public static final int VIDEO_CLIP_TYPE_IMAGE = 1;

    private final int videoType;
    /** The transition to the next clip, or null. */
    NvsVideoTransition transition;
    private int extraVideoRotation;
    private int imageMotionMode;
    private boolean imageMotionAnimationEnabled = true;
    /** Start and end regions of the image motion in normalised coordinates, y pointing up. */
    private RectF startROI = new RectF(-1, 1, 1, -1);
    private RectF endROI = new RectF(-1, 1, 1, -1);

    NvsVideoClip(String filePath, NvsAVFileInfo info) {
        super(filePath, info);
        videoType = info.getAVFileType() == NvsAVFileInfo.AV_FILE_TYPE_IMAGE ? VIDEO_CLIP_TYPE_IMAGE : VIDEO_CLIP_TYPE_AV;
    }

    public NvsVideoFx appendBuiltinFx(String fxName) {
        // Any non-empty name is taken here, unlike the engine, which gives null for a name it has
        // no builtin effect for.
        return fxName == null || fxName.isEmpty() ? null : addFx(new NvsVideoFx(this, NvsVideoFx.VIDEOFX_TYPE_BUILTIN, fxName));
    }

    /** Null unless the package is installed as a video effect. */
    public NvsVideoFx appendPackagedFx(String fxPackageId) {
        if (!NvsAssetPackageManager.isReady(fxPackageId, NvsAssetPackageManager.ASSET_PACKAGE_TYPE_VIDEOFX)) {
            return null;
        }
        return addFx(new NvsVideoFx(this, NvsVideoFx.VIDEOFX_TYPE_PACKAGE, fxPackageId));
    }

    private NvsVideoFx addFx(NvsVideoFx fx) {
        fxList.add(fx);
        return fx;
    }

    public NvsVideoFx getFxByIndex(int fxIndex) {
        return (NvsVideoFx) fxAt(fxIndex);
    }

    /** 0..3 quarter turns on top of the file's own rotation. */
    public void setExtraVideoRotation(int rotation) {
        extraVideoRotation = rotation;
    }

    public int getExtraVideoRotation() {
        return extraVideoRotation;
    }

    public void setImageMotionMode(int mode) {
        imageMotionMode = mode;
    }

    public void setImageMotionROI(RectF startROI, RectF endROI) {
        this.startROI = new RectF(startROI);
        this.endROI = new RectF(endROI);
    }

    public RectF getStartROI() {
        return new RectF(startROI);
    }

    public RectF getEndROI() {
        return new RectF(endROI);
    }

    public void setImageMotionAnimationEnabled(boolean enabled) {
        imageMotionAnimationEnabled = enabled;
    }

    @Override
    String describe() {
        StringBuilder sb = new StringBuilder(super.describe());
        sb.append(" rotation=").append(extraVideoRotation);
        if (videoType == VIDEO_CLIP_TYPE_IMAGE) {
            sb.append(" motion=").append(imageMotionMode).append(imageMotionAnimationEnabled ? " animated " : " still ")
                    .append(startROI.toShortString()).append("->").append(endROI.toShortString());
        }
        sb.append(describeFx());
        if (transition != null && getIndex() < track.getClipCount() - 1) {
            sb.append("\n    transition ").append(transition.describe());
        }
        return sb.toString();
    }
}
