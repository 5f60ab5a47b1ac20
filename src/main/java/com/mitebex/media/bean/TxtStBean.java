/*
 * Groups two colour strings with an int imgRes value; the only constructor sets all three, and the
 * fields stay public.
 */
package com.mitebex.media.bean;

import java.io.Serializable;

public class TxtStBean implements Serializable {
    public String mColor;
    public String sideColor;
    public int imgRes;

    public TxtStBean(String mColor, String sideColor, int imgRes) {
        this.mColor = mColor;
        this.sideColor = sideColor;
        this.imgRes = imgRes;
    }
}
