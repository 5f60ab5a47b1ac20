/*
 * Holds one user effect. TimelineUtil2.appendVideoFx makes a built-in effect named fxName from it,
 * sets the region and the regional flag, and copies every numeric entry of fxParam into the
 * effect's float parameters.
 */
package com.nv.sdk.dataInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A built-in video effect on a clip, such as "Mosaic" or "Gaussian Blur", with its float
 * parameters. A regional effect covers only the quad in region: four corners x,y from -1 to 1,
 * y pointing up.
 */
public class VideoFxInfo implements Serializable, Cloneable {

    private String fxName;
    /** Parameter name to number. After a draft is read back the numbers are Doubles. */
    private HashMap<String, Object> fxParam = new HashMap<>();
    private float[] region;
    private boolean regional;

    public VideoFxInfo() {
    }

    @Override
    public VideoFxInfo clone() {
        try {
            VideoFxInfo copy = (VideoFxInfo) super.clone();
            // The copy gets a new map and a new region array, so editing its parameters or corners
            // leaves the original's data as it was; the parameter values themselves are shared.
            copy.fxParam = new HashMap<>(fxParam);
            copy.region = region == null ? null : region.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String getFxName() {
        return fxName;
    }

    public void setFxName(String fxName) {
        this.fxName = fxName;
    }

    /**
     * The live map; changes to it are applied by TimelineUtil2.updateVideoFxParams.
     */
    public Map<String, Object> getFxParam() {
        return fxParam;
    }

    public float[] getRegion() {
        return region;
    }

    /**
     * Stores the array as given, without copying it, so later changes to the caller's array show
     * here; appendVideoFx passes the region on only when it is not null.
     */
    public void setRegion(float[] region) {
        this.region = region;
    }

    public boolean isRegional() {
        return regional;
    }

    public void setRegional(boolean regional) {
        this.regional = regional;
    }
}
