// Stand-in for the cloud-storage library's download callback (com.aliy.oss), which can't be had.
package com.aliy.oss;

/**
 * Called on the download's own thread.
 */
public interface OssCallback {

    /**
     * url: the address the object was read from; path: the file it was written to.
     */
    void onSuccess(String url, String path);

    void onProgress(long current, long total);

    void onFailure(String url);
}
