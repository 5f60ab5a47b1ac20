/*
 * Gson model of the filter catalogue. Each FilterBean is a named group whose data list holds the
 * filter entries. There are only getters, so parsing fills the private fields, and a key missing
 * from the JSON leaves its field null.
 */
package com.mitebex.media.bean;

import java.util.List;

/**
 * One group of the filter catalogue, read with Gson from the JSON list in
 * VideoNewVideoFilterFragment: a group name and its filters.
 */
public class FilterBean {

    private String name;
    private List<DataBean> data;

    public String getName() {
        return name;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One filter. The id is the filter package id stored as the clip's fx id, and it also names
     * the thumbnail asset filter/&lt;id&gt;.bmp.
     */
    public static class DataBean {

        private String id;

        public String getId() {
            return id;
        }
    }
}
