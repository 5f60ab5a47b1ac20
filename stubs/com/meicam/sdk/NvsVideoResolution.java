// Stand-in for the native video engine's NvsVideoResolution (com.meicam.sdk): frame size and pixel aspect.
package com.meicam.sdk;

public class NvsVideoResolution {
    public int imageWidth;
    public int imageHeight;
    public NvsRational imagePAR;

    NvsVideoResolution copy() {
        NvsVideoResolution res = new NvsVideoResolution();
        res.imageWidth = imageWidth;
        res.imageHeight = imageHeight;
        res.imagePAR = imagePAR == null ? null : new NvsRational(imagePAR.num, imagePAR.den);
        return res;
    }
}
