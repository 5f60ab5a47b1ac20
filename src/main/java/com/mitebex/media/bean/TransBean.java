/*
 * Gson model of the transition catalogue: a list of categories, each holding transitions that have
 * an id and a display name. There are no setters, so Gson fills the private fields, and a key
 * absent from the JSON leaves its field null.
 */
package com.mitebex.media.bean;

import java.util.List;

/**
 * One transition category, read with Gson from the JSON list in VideoNewTransitionFragment: a
 * category name (one tab) and its transitions.
 */
public class TransBean {

    private String name;
    private List<DataBean> data;

    public String getName() {
        return name;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One transition. The id becomes TransitionInfo's transition id and names the preview asset
     * trans/&lt;id&gt;.gif. A bean made with the no-argument constructor has a null id and name and
     * stands for "no transition".
     */
    public static class DataBean {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
