/*
 * Wraps one colour string; the no-argument constructor leaves it null for later assignment.
 */
package com.mitebex.media.bean;

import java.io.Serializable;

public class TxtColorModel implements Serializable {

    public String txtColor;

    public TxtColorModel() {
    }

    public TxtColorModel(String txtColor) {
        this.txtColor = txtColor;
    }
}
