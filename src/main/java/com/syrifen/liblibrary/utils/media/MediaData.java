/*
 * Record of one media-store row, built by MediaUtils.query; all fields are final except the
 * thumbnail load flag. Type is one of the constants below, and photos always carry duration 0.
 */
package com.syrifen.liblibrary.utils.media;

import java.io.Serializable;

/**
 * One video or photo of the device's media. Type 2 is a video, 3 a photo. Duration is in
 * milliseconds, size in bytes.
 */
public class MediaData implements Serializable {

    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_PHOTO = 3;

    /**
     * Row _ID read from the media store query.
     */
    private final int id;
    private final int type;
    private final String path;
    private final String thumbPath;
    private final long duration;
    private final long dateAdded;
    private final String displayName;
    private final boolean checked;
    private final long size;
    private final int width;
    private final int height;
    /** Cleared when the thumbnail of the item could not be decoded. */
    private boolean loadSuccess = true;

    public MediaData(int id, int type, String path, String thumbPath, long duration, long dateAdded,
                     String displayName, boolean checked, long size, int width, int height) {
        this.id = id;
        this.type = type;
        this.path = path;
        this.thumbPath = thumbPath;
        this.duration = duration;
        this.dateAdded = dateAdded;
        this.displayName = displayName;
        this.checked = checked;
        this.size = size;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Time the item was added to the media store, in seconds. */
    public long getDateAdded() {
        return dateAdded;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        this.loadSuccess = loadSuccess;
    }
}
