/*
 * Groups MediaUtils.queryMedia results by parent directory into BucketBean lists on a pool thread,
 * then posts them to the main thread. The same MediaData objects sit both in the all-media bucket
 * and in their folder's bucket, so a change to one item shows in both.
 */
package com.syrifen.liblibrary.utils.media;

import android.content.ContentResolver;
import android.content.Context;

import com.mitebex.media.R;
import com.syrifen.liblibrary.run.ThreadPoolUtils;
import com.syrifen.liblibrary.utils.HanderUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's media grouped by folder.
 */
public class MediaUtils2 {

    /**
     * Loads the media in the background and hands the folders to the callback on the main thread.
     * The first entry holds all media and has an empty folder path; the others follow in the order
     * of their newest item. Items inside a folder are newest first.
     *
     * @param mediaType 2 videos, 3 photos, anything else both
     */
    public static void loadMediaBuckets(Context context, final int mediaType, final LocalMediaCallback2 callback) {
        final ContentResolver resolver = context.getApplicationContext().getContentResolver();
        // Resolved on the calling thread, so the background task needs no context.
        final String allName = context.getString(R.string.lib_all_media);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                final List<BucketBean> buckets = new ArrayList<>();
                BucketBean all = new BucketBean(allName, "");
                buckets.add(all);
                // LinkedHashMap keeps folders in order of first sight; as the list is newest
                // first, that is the order of each folder's newest item. For /a/x.mp4, /b/y.jpg,
                // /a/z.mp4 this gives All [x, y, z], a [x, z], b [y].
                Map<String, BucketBean> byFolder = new LinkedHashMap<>();
                for (MediaData media : MediaUtils.queryMedia(resolver, mediaType)) {
                    all.getMediaList().add(media);
                    File folder = new File(media.getPath()).getParentFile();
                    // A path with no parent goes into its own bucket keyed by the empty string,
                    // with an empty name, separate from the all-media bucket.
                    String folderPath = folder == null ? "" : folder.getAbsolutePath();
                    BucketBean bucket = byFolder.get(folderPath);
                    if (bucket == null) {
                        bucket = new BucketBean(folder == null ? "" : folder.getName(), folderPath);
                        byFolder.put(folderPath, bucket);
                    }
                    bucket.getMediaList().add(media);
                }
                buckets.addAll(byFolder.values());
                HanderUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBucketsLoaded(buckets);
                    }
                });
            }
        });
    }
}
