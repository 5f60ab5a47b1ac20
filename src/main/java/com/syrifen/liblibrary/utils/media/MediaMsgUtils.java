/*
 * Reads media metadata with MediaMetadataRetriever and packs it into MediaData for a video file,
 * or into MusicInfo for an audio file or app asset. Each method creates its own retriever and
 * releases it in finally, whether reading succeeds or fails. A missing file returns null, and any
 * exception while reading or parsing is caught and also becomes null, so callers test for null
 * instead of catching parse errors.
 */
package com.syrifen.liblibrary.utils.media;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.syrifen.liblibrary.utils.LibUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;

import java.io.File;
import java.io.IOException;

public class MediaMsgUtils {

    public static MediaData getMediaData(String path) throws IOException {
        File file = new File(path);
        // Checked first, so a missing path returns null before any retriever is created.
        if (!file.exists()) {
            return null;
        }
        MediaData media;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String widthString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

            // An absent width or height, as in an audio-only file, becomes 0 instead of failing
            // the parse.
            int width = TextUtils.isEmpty(widthString) ? 0 : Integer.valueOf(widthString);
            int height = TextUtils.isEmpty(heightString) ? 0 : Integer.valueOf(heightString);
            // Rotated by a quarter turn: report the size as shown, so with rotation "90" or "270",
            // 1920x1080 becomes 1080x1920. Any other rotation, including none, keeps the stored size.
            if ("90".equals(rotation) || "270".equals(rotation)) {
                int t = width;
                width = height;
                height = t;
            }

            // A missing duration becomes 0 ms. Integer.valueOf parses it as an int before widening
            // to long, so a value beyond int range throws and the method returns null.
            if (TextUtils.isEmpty(duration)) {
                duration = "0";
            }
            long time = Integer.valueOf(duration);
            // Duration stays in milliseconds here, unlike in the music methods. Size is whole
            // kilobytes by integer division: 1,500,000 bytes gives 1464.
            media = new MediaData(0, MediaData.TYPE_VIDEO, path, path, time, 0, file.getName(), false, file.length() / 1024, width, height);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            retriever.release();
        }
        return media;
    }

    public static MusicInfo getAssetMusicInfo(String path) throws IOException {
        MusicInfo musicInfo;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        AssetFileDescriptor fd = null;
        try {
            AssetManager assetManager = LibUtils.getContext().getAssets();
            // openFd works only for assets stored uncompressed; a compressed asset throws, and the
            // catch turns that into null. The offset and length select the asset's bytes inside
            // the package file.
            fd = assetManager.openFd(path);
            retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

            musicInfo = new MusicInfo();
            musicInfo.setFilePath(path);
            // Converts milliseconds to microseconds: "180000" gives 180,000,000. A missing
            // duration makes parseLong throw, so the method returns null.
            musicInfo.setDuration(Long.parseLong(duration) * 1000);
            musicInfo.setTitle(TextUtils.isEmpty(title) ? FileUtils.getNameWithoutExtension(path) : title);
            musicInfo.setArtist(artist);
            musicInfo.setMimeType(1);
            // Trim in is 0, and trim out, old trim out and cut trim out all equal the full
            // duration, so the whole track is selected at first.
            musicInfo.setTrimIn(0);
            musicInfo.setTrimOut(musicInfo.getDuration());
            musicInfo.setOldTrimOut(musicInfo.getDuration());
            musicInfo.setCutTrimout(musicInfo.getDuration());
        } catch (Exception e) {
            return null;
        } finally {
            retriever.release();
            // The descriptor is closed after the retriever is released; an IOException from close
            // propagates through the declared throws.
            if (fd != null) fd.close();
        }

        return musicInfo;
    }

    public static MusicInfo getMusicInfo(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        MusicInfo musicInfo;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Unlike the asset version, this stores the absolute path and the file's last-modified
            // time.
            long lastModified = file.lastModified();
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

            musicInfo = new MusicInfo();
            musicInfo.setFilePath(file.getAbsolutePath());
            musicInfo.setDuration(Long.parseLong(duration) * 1000);
            musicInfo.setTitle(TextUtils.isEmpty(title) ? FileUtils.getNameWithoutExtension(file.getName()) : title);
            musicInfo.setArtist(artist);
            musicInfo.setMimeType(1);
            musicInfo.setTrimIn(0);
            musicInfo.setTrimOut(musicInfo.getDuration());
            musicInfo.setOldTrimOut(musicInfo.getDuration());
            musicInfo.setCutTrimout(musicInfo.getDuration());
            musicInfo.setLastModifiedTime(lastModified);
        } catch (Exception e) {
            return null;
        } finally {
            retriever.release();
        }
        return musicInfo;
    }

}
