/*
 * Serializable pair of an icon resource value and a text-position type. The class also holds
 * integer constants for position types: nine that combine a vertical and a horizontal placement,
 * and six single-axis alignments.
 */
package com.mitebex.media.ui.funs;

import java.io.Serializable;

public class TxtPositionModel implements Serializable {
    public int icRes;
    public int positionType;

    /**
     * Stores both values as given; it does not check that positionType is one of the constants
     * below.
     */
    public TxtPositionModel(int icRes, int positionType) {
        this.icRes = icRes;
        this.positionType = positionType;
    }

    //text左上角
    public static final int ALIGN_LEFT_TOP = 7;
    //text顶部居中
    public static final int ALIGN_CENTER_TOP = 19;
    //text顶部居右
    public static final int ALIGN_RIGHT_TOP = 16;
    //text左边中间
    public static final int ALIGN_LEFT_CENTER = 8;
    //text居中
    public static final int ALIGN_CENTER_CENTER = 20;
    //text右边中间
    public static final int ALIGN_RIGHT_CENTER = 17;
    //text左下角
    public static final int ALIGN_LEFT_BOTTOM = 9;
    //text底部居中
    public static final int ALIGN_CENTER_BOTTOM = 21;
    //text右下角
    public static final int ALIGN_RIGHT_BOTTOM = 18;

    //text左边中间
    public static final int ALIGN_LEFT = 1;
    //text水平居中
    public static final int ALIGN_CENTER_HORIZONTAL = 2;
    //text右边中间
    public static final int ALIGN_RIGHT = 3;
    //text顶部居中
    public static final int ALIGN_TOP = 4;
    //text垂直局中
    public static final int ALIGN_CENTER_VERTICAL = 5;
    //text底部居中
    public static final int ALIGN_BOTTOM = 6;


}
