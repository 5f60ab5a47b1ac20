/*
 * Turns the media store's video and image tables into MediaData lists. queryMedia runs the two
 * queries on the calling thread, merges them and sorts by date added; loadLocalMedia runs it on a
 * pool thread and posts the result to the main thread. MediaUtils2 reuses queryMedia for its
 * folder grouping.
 */
package com.syrifen.liblibrary.utils.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.syrifen.liblibrary.run.ThreadPoolUtils;
import com.syrifen.liblibrary.utils.HanderUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Videos and photos of the device's media store.
 */
public class MediaUtils {

    /**
     * Loads the media in the background and hands the list, newest first, to the callback on the
     * main thread.
     *
     * @param mediaType 2 videos, 3 photos, anything else both
     */
    public static void loadLocalMedia(Context context, final int mediaType, final LocalMediaCallback callback) {
        final ContentResolver resolver = context.getApplicationContext().getContentResolver();
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool thread; the list is handed to the main thread only once fully
                // built and sorted.
                final List<MediaData> list = queryMedia(resolver, mediaType);
                HanderUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(list);
                    }
                });
            }
        });
    }

    /** Queries on the calling thread; newest first. */
    static List<MediaData> queryMedia(ContentResolver resolver, int mediaType) {
        List<MediaData> list = new ArrayList<>();
        // Type 3 skips videos and type 2 skips photos; any other value, such as 0, loads both.
        if (mediaType != MediaData.TYPE_PHOTO) {
            query(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaData.TYPE_VIDEO, list);
        }
        if (mediaType != MediaData.TYPE_VIDEO) {
            query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaData.TYPE_PHOTO, list);
        }
        // Each query is unsorted, so the merged list is sorted here, newest first; the sort is
        // stable, so videos stay ahead of photos added in the same second.
        Collections.sort(list, new Comparator<MediaData>() {
            @Override
            public int compare(MediaData a, MediaData b) {
                return Long.compare(b.getDateAdded(), a.getDateAdded());
            }
        });
        return list;
    }

    private static void query(ContentResolver resolver, Uri uri, int type, List<MediaData> out) {
        // The first seven columns are shared, so indices 0 to 6 read the same for both types; only
        // videos add duration at index 7.
        String[] columns = type == MediaData.TYPE_VIDEO
                ? new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT};
        // A store that is missing or not readable gives no cursor: nothing to add.
        Cursor cursor = resolver.query(uri, columns, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                // The photo query has no duration column, so photos get 0.
                long duration = type == MediaData.TYPE_VIDEO ? cursor.getLong(7) : 0;
                // Index 1 fills both path and thumbPath; checked always starts false.
                out.add(new MediaData(cursor.getInt(0), type, cursor.getString(1), cursor.getString(1),
                        duration, cursor.getLong(2), cursor.getString(3), false, cursor.getLong(4),
                        cursor.getInt(5), cursor.getInt(6)));
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            cursor.close();
        }
    }
}
