// Stand-in for the native video engine's NvsColor (com.meicam.sdk): RGBA components from 0 to 1.
package com.meicam.sdk;

public class NvsColor {
    public float r;
    public float g;
    public float b;
    public float a;

    public NvsColor(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    NvsColor copy() {
        return new NvsColor(r, g, b, a);
    }

    @Override
    public String toString() {
        return "rgba(" + r + "," + g + "," + b + "," + a + ")";
    }
}
