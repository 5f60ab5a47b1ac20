/*
 * Fetches a remote file into a local path on the shared background pool, reporting start,
 * whole-percent progress, completion or cancellation to a callback keyed by the caller's url.
 * localAddress rewrites addresses that begin with REMOTE_BASE to the location named by the
 * cdn.base system property, and download opens its connection on that rewritten address. A failed
 * download deletes its partial file, and the connection is always released at the end.
 */
package com.syrifen.liblibrary.downFiles;

import com.syrifen.liblibrary.run.ThreadPoolUtils;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads files over HTTP (or from the folder the cdn.base setting names) on the background
 * pool. The callbacks come on that background thread; their key is the url.
 */
public class OkDownLoad {

    private static final int TIMEOUT_MS = 15000;
    /** Placeholder base of the remote addresses in the app's data. */
    private static final String REMOTE_BASE = "https://cdn.example";
    /**
     * Setting (system property) holding where the placeholder base points: a folder, or a URL
     * when it contains "://". The default is the folder stubs/cdn of the working directory.
     */
    private static final String REMOTE_BASE_PROPERTY = "cdn.base";

    /**
     * The address a remote file is fetched from: the placeholder base replaced by the setting.
     * Downloads here, ImageLoader's images and the video player's streams go through it.
     */
    public static String localAddress(String url) {
        // Addresses that do not begin with REMOTE_BASE are returned unchanged.
        if (!url.startsWith(REMOTE_BASE)) {
            return url;
        }
        String base = System.getProperty(REMOTE_BASE_PROPERTY, "stubs/cdn");
        if (!base.contains("://")) {
            // A folder is turned into an absolute file: URI, so that java.net.URL can open it like
            // any remote address.
            base = new File(base).getAbsoluteFile().toURI().toString();
        }
        // The trailing slash is dropped because the rest of the url keeps its own leading slash.
        // For example, a base of the folder's URI ending in "/cdn/" and a url of REMOTE_BASE
        // followed by "/a.mp4" join to the base ending in "/cdn/a.mp4", with no doubled slash.
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + url.substring(REMOTE_BASE.length());
    }

    /**
     * Downloads url into savePath (missing folders are created): onDownloadStart, then
     * onDownloadProgress per whole percent, then onDownloadComplete, or onDownloadCanceled if the
     * download fails (the partial file is deleted).
     *
     * @param tag names the download in the log
     */
    public void download(final String tag, final String savePath, final String url, final OkDownCallback2 callback) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                callback.onDownloadStart(url);
                File file = new File(savePath);
                // The parent folders must exist before FileOutputStream opens the file, or the
                // open fails with an IOException.
                FileUtils.makeParentDirs(file);
                URLConnection connection = null;
                try {
                    // The app's placeholder host is fetched from the cdn.base setting (a folder or
                    // a URL on this machine); the key stays the url the caller gave.
                    connection = new URL(localAddress(url)).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    // Only HTTP connections are checked for status; a file: connection has no
                    // response code and goes straight to reading.
                    if (connection instanceof HttpURLConnection
                            && ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + ((HttpURLConnection) connection).getResponseCode());
                    }
                    // getContentLength gives -1 when the size is unknown, and every progress
                    // report is then 0.
                    long total = connection.getContentLength();
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[16 * 1024];
                        long done = 0;
                        // Starting at -1 makes the first chunk always report, even at 0 percent.
                        int reported = -1;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            // done * 100 is computed in long, so large files cannot overflow. For
                            // example, 16384 bytes of a 200000-byte file give 1638400 / 200000 = 8
                            // percent. The callback fires only when this whole number changes.
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent != reported) {
                                reported = percent;
                                callback.onDownloadProgress(percent, url);
                            }
                        }
                    }
                    callback.onDownloadComplete(savePath, url);
                } catch (IOException e) {
                    LogUtils.e("OkDownLoad " + tag + " " + url + ": " + e);
                    // The partial file is removed so that a later check for the file does not
                    // mistake a broken download for a finished one.
                    file.delete();
                    callback.onDownloadCanceled(url);
                } finally {
                    // Runs on both success and failure; a file: connection has nothing to
                    // disconnect.
                    if (connection instanceof HttpURLConnection) {
                        ((HttpURLConnection) connection).disconnect();
                    }
                }
            }
        });
    }

    /** Download events; key identifies the download (the url for OkDownLoad). */
    public interface OkDownCallback2 {
        void onDownloadComplete(String savePath, String key);

        void onDownloadProgress(int progress, String key);

        void onDownloadCanceled(String key);

        void onDownloadStart(String key);
    }
}
