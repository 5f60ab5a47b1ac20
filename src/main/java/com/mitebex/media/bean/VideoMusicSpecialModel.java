/*
 * A named group, with a second display name, that holds a list of DataBean items; each item
 * carries a classify string, names, a type, a url, the ints isDown and isVip, and an int time.
 */
package com.mitebex.media.bean;

import java.io.Serializable;
import java.util.List;

public class VideoMusicSpecialModel implements Serializable {

    public String name;
    public String nameUs;
    public List<DataBean> data;

    /**
     * Being static, it can be built and serialized without an enclosing VideoMusicSpecialModel
     * instance.
     */
    public static class DataBean implements Serializable {

        public String classify;
        public String name;
        public String nameUs;
        public String type;
        public int isDown;
        public int isVip;
        public String url;
        public int time;
    }


}
