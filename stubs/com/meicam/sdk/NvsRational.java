// Stand-in for the native video engine's NvsRational (com.meicam.sdk): a fraction num/den.
package com.meicam.sdk;

public class NvsRational {
    public int num;
    public int den;

    public NvsRational(int num, int den) {
        this.num = num;
        this.den = den;
    }
}
