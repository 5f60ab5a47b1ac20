/*
 * One folder of media: its name, its directory and the items collected into it while buckets are
 * built.
 */
package com.syrifen.liblibrary.utils.media;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of media: its name, its directory and the items in it.
 */
public class BucketBean {

    private final String name;
    private final String folderPath;
    /**
     * getMediaList returns this live list; builders fill it through that getter, and it is never
     * replaced.
     */
    private final List<MediaData> mediaList = new ArrayList<>();

    public BucketBean(String name, String folderPath) {
        this.name = name;
        this.folderPath = folderPath;
    }

    public String getName() {
        return name;
    }

    /** Directory of the folder; empty for a bucket that is not one directory (all media). */
    public String getFolderPath() {
        return folderPath;
    }

    public List<MediaData> getMediaList() {
        return mediaList;
    }
}
