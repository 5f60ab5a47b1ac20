// Stand-in for the native video engine's NvsFx (com.meicam.sdk): an effect with named parameters,
// an intensity and an optional region. Parameters only read back what was set; nothing is rendered.
package com.meicam.sdk;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class NvsFx extends NvsObject {
    final Map<String, Object> params = new LinkedHashMap<>();
    private float filterIntensity = 1;
    private float[] region;
    private boolean regional;

    public void setFloatVal(String paramName, double value) {
        params.put(paramName, value);
    }

    public double getFloatVal(String paramName) {
        Object value = params.get(paramName);
        return value instanceof Double ? (Double) value : 0;
    }

    public void setFilterIntensity(float intensity) {
        filterIntensity = intensity;
    }

    public float getFilterIntensity() {
        return filterIntensity;
    }

    /** The region is 8 floats: four corners x,y in -1..1. */
    public void setRegion(float[] region) {
        this.region = region == null ? null : region.clone();
    }

    public float[] getRegion() {
        return region == null ? null : region.clone();
    }

    public void setRegional(boolean regional) {
        this.regional = regional;
    }

    public boolean getRegional() {
        return regional;
    }

    /** The object and its settings, for the compiled description. */
    abstract String describe();

    /** Parameters, intensity and region as one line for the compiled description. */
    String describeParams() {
        StringBuilder sb = new StringBuilder(" intensity=").append(filterIntensity);
        for (Map.Entry<String, Object> e : params.entrySet()) {
            sb.append(" \"").append(e.getKey()).append("\"=").append(e.getValue());
        }
        if (regional) {
            sb.append(" region=").append(Arrays.toString(region));
        }
        return sb.toString();
    }
}
