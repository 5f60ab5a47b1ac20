/*
 * Plain record with an id, a package URL, and the int fields isDown and icon, with no logic.
 */
package com.mitebex.media.bean;

import java.io.Serializable;

public class TxtTtf implements Serializable {
    public String id;
    public String packageUrl;
    public int isDown;
    public int icon;
}
