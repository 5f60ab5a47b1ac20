/*
 * List entry for an effect, pairing two names and an id with a Drawable, plus a selected flag that
 * starts false and an int index.
 */
package com.mitebex.media.bean;

import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class RecordFxListItem implements Serializable {
    public String fxName;
    public String usName;
    public String fxID;
    public Drawable image_drawable;
    public boolean selected = false;
    public int index;
}
