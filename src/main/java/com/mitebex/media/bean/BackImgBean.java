/*
 * Holds a background choice as a type code: the two-argument constructor always sets TYPE_IMG with
 * its asset and file path, while the one-argument constructor stores whatever code it is given.
 */
package com.mitebex.media.bean;

import java.io.Serializable;

public class BackImgBean implements Serializable {
    public static final int TYPE_NO = 1;
    public static final int TYPE_CUR = 2;
    public static final int TYPE_IMG = 3;

    public int type;
    public String imageAssets;
    public String filePath;

    public BackImgBean(int type) {
        this.type = type;
    }

    public BackImgBean(String imageAssets, String filePath) {
        this.imageAssets = imageAssets;
        this.filePath = filePath;
        type = TYPE_IMG;
    }
}
