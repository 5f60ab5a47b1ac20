// Stand-in for the native video engine's NvsSize (com.meicam.sdk): a width and a height.
package com.meicam.sdk;

public class NvsSize {
    public int width;
    public int height;

    public NvsSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
