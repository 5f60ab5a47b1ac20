/*
 * Serializable model of the theme list: the response holds categories (DataBean), each with a name
 * and a list of theme items (DatasBean). Items are passed whole between screens as intent extras,
 * which is why both nested classes are Serializable.
 */
package com.mitebex.media.ui.activity.test;

import java.io.Serializable;
import java.util.List;

public class VideoThemResponse implements Serializable {
    public boolean hasNext;
    public int dataVersion;
    public List<DataBean> datas;
    public static class DataBean implements Serializable{
        public String name;
        public String usName;
        public List<DatasBean> datas;
    }
    public static class DatasBean implements Serializable{
        public String id;
        public String minAppVersion;
        public String desc;
        public String coverUrl;
        public int supportedAspectRatio;
        public int version;
        /**
         * Compared with 1 to set the boolean "isVip" extra.
         */
        public int isVip;
        public String videoUsUrl;
        public String videoUrl;
        public String tags;
        public int category;
        public String popularity;
        public String name;
        public boolean isAd;
        public int idx;
        public int packageSize;
        public String coverUrl2;
        public String packageUrl;
        public String nameUs;
    }
}
