/*
 * Holds process-wide state for downloaded and bundled music. It downloads tracks through one
 * shared OkDownLoad, forwards download events to a single listener set by setDownloadCallback, and
 * loads the music album list from a bundled JSON file off the calling thread. A download is
 * written to a ".dat" name in FileNameUtils.musicSpecialDir and renamed on completion, so a file
 * carries its final name only after it has finished. The duration and MusicInfo fields are plain
 * static holders that other code sets and reads; nothing else in this class reads them.
 */
package com.mitebex.media.helper;

import com.mitebex.media.bean.VideoMusicSpecialModel;
import com.mitebex.media.utils.FileNameUtils;
import com.syrifen.liblibrary.downFiles.OkDownLoad;
import com.syrifen.liblibrary.run.ThreadPoolUtils;
import com.syrifen.liblibrary.utils.GsonUtils;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.syrifen.liblibrary.utils.media.MusicInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicSpecialHelper {

    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;
    public static final int TYPE_THIRD = 3;

    /**
     * Only one listener exists at a time, and a later setDownloadCallback replaces the earlier
     * one. Events that arrive while it is null are dropped after the internal bookkeeping.
     */
    private static OkDownLoad.OkDownCallback2 downloadCallback;

    private static MusicInfo musicInfo;
    private static long duration;

    private static OkDownLoad downloader;

    /**
     * Urls with a download in flight. Removal uses the key passed to the callbacks, so an entry is
     * cleared only when that key equals the url string.
     */
    private static ArrayList<String> downloadingKeys = new ArrayList<>();

    ///////////////////////////////////////////////////////////////////////////
    // 下载网络音乐
    ///////////////////////////////////////////////////////////////////////////
    public static void downloadMusic(String tag, String fileName, final String url) {
        // The downloader is created on first use and then shared by every later download.
        if (downloader == null) {
            downloader = new OkDownLoad();
        }
        // The url is the duplicate guard. An entry is removed only in onDownloadComplete and
        // onDownloadCanceled; until one of them runs, further calls for the same url return
        // without downloading.
        if (downloadingKeys.contains(url)) {
            return;
        }

        downloadingKeys.add(url);

        final String dir = FileNameUtils.musicSpecialDir;
        // Example: fileName "song.mp3" downloads to "<musicSpecialDir>/song.mp3.dat" and is later
        // renamed to "song.mp3".
        final String tempName = fileName + ".dat";
        final File temp = new File(dir, tempName);

        downloader.download(tag, temp.getAbsolutePath(), url, new OkDownLoad.OkDownCallback2() {
            @Override
            public void onDownloadComplete(String savePath, String key) {
                downloadingKeys.remove(key);
                File file = new File(savePath);
                // Only the trailing ".dat" is removed: "/a.data.mp3.dat" becomes "/a.data.mp3".
                String path = savePath.replaceAll("\\.dat$", "");
                file.renameTo(new File(path));

                if (downloadCallback != null) {
                    // Receivers get the renamed file's path.
                    downloadCallback.onDownloadComplete(path, key);
                }
            }

            @Override
            public void onDownloadProgress(int respCode, String errMsg) {
                // Progress and start events are passed through unchanged and do not touch
                // downloadingKeys.
                if (downloadCallback != null) {
                    downloadCallback.onDownloadProgress(respCode, errMsg);
                }
            }

            @Override
            public void onDownloadCanceled(String key) {
                downloadingKeys.remove(key);
                if (downloadCallback != null) {
                    downloadCallback.onDownloadCanceled(key);
                }
            }

            @Override
            public void onDownloadStart(String key) {
                if (downloadCallback != null) {
                    downloadCallback.onDownloadStart(key);
                }
            }
        });
    }

    public static long getDuration() {
        return duration;
    }

    public static MusicInfo getMusicInfo() {
        return musicInfo;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 加载音乐专辑
    ///////////////////////////////////////////////////////////////////////////
    public static void loadSpecialList(final OnMusicSpecialCallback callback) {
        final String fileName = "audio/special/music_special";
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The file is read and parsed on the pool thread, and the list is handed back
                // through HanderUtils.post. A null callback just drops the result.
                final String json = FileUtils.readText(fileName);
                // Whatever list GsonUtils returns for this text is handed to onLoaded unchanged.
                final List<VideoMusicSpecialModel> list = GsonUtils.jsonToList(
                        json, VideoMusicSpecialModel.class);

                HanderUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoaded(list);
                        }
                    }
                });
            }
        });
    }

    public static void setDownloadCallback(OkDownLoad.OkDownCallback2 callback) {
        downloadCallback = callback;
    }

    public static void setDuration(long d) {
        duration = d;
    }

    public static void setMusicInfo(MusicInfo musicInfo) {
        MusicSpecialHelper.musicInfo = musicInfo;
    }

    /**
     * Receives the parsed album list on whichever thread HanderUtils.post delivers to.
     */
    public interface OnMusicSpecialCallback {
        void onLoaded(List<VideoMusicSpecialModel> list);
    }
}
