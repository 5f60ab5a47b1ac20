/*
 * Reads the media store's audio table into MusicInfo objects on a pool thread and posts the list
 * to the main thread, or reads one file's tags through MediaMsgUtils. Every track loaded from the
 * store starts untrimmed: its trim values span the whole file in microseconds.
 */
package com.syrifen.liblibrary.utils.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.syrifen.liblibrary.run.ThreadPoolUtils;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Audio files of the device.
 */
public class AudioUtils {

    /**
     * Loads every audio file of the media store in the background, newest first, and hands the
     * list to the callback on the main thread. Each track is set up to be used whole: duration in
     * milliseconds, trim 0 to the full length in microseconds.
     */
    public static void loadLocalAudio(Context context, final LocalAudioCallback callback) {
        // Only the application-wide resolver reaches the background task, not the passed context;
        // callback is called without a null check.
        final ContentResolver resolver = context.getApplicationContext().getContentResolver();
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                final List<MusicInfo> list = queryAudio(resolver);
                HanderUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAudioLoaded(list);
                    }
                });
            }
        });
    }

    private static List<MusicInfo> queryAudio(ContentResolver resolver) {
        List<MusicInfo> list = new ArrayList<>();
        // The column order fixes the indices read below: 0 path, 1 title, 2 artist, 3 duration, 4
        // modified date.
        String[] columns = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATE_MODIFIED};
        // A store that is missing or not readable gives no cursor: the list stays empty.
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                MusicInfo info = new MusicInfo();
                info.setFilePath(cursor.getString(0));
                info.setTitle(cursor.getString(1));
                info.setArtist(cursor.getString(2));
                long durationMs = cursor.getLong(3);
                info.setDuration(durationMs);
                info.setMimeType(1);
                info.setTrimIn(0);
                // Duration is in milliseconds and trim values in microseconds, so a 180000 ms
                // track gets trimOut 180000000; oldTrimOut and cutTrimout start at the same full
                // length.
                info.setTrimOut(durationMs * 1000);
                info.setOldTrimOut(durationMs * 1000);
                info.setCutTrimout(durationMs * 1000);
                // The store gives seconds; multiplying by 1000 keeps lastModifiedTime in
                // milliseconds.
                info.setLastModifiedTime(cursor.getLong(4) * 1000);
                list.add(info);
            }
        } finally {
            // Closed in finally so a failing row still releases the cursor.
            cursor.close();
        }
        return list;
    }

    /**
     * Reads the tags of one audio file (see MediaMsgUtils.getMusicInfo); null if the file is
     * missing or unreadable.
     */
    public static MusicInfo getMusicInfo(String path) {
        // Only IOException becomes null; other exceptions reach the caller.
        try {
            return MediaMsgUtils.getMusicInfo(path);
        } catch (IOException e) {
            LogUtils.e("AudioUtils.getMusicInfo " + path + ": " + e);
            return null;
        }
    }
}
