/*
 * Used by FileUtils.copyToUri, which calls start on the caller's thread. onProgress gets the bytes
 * copied so far and the source length.
 */
package com.syrifen.liblibrary.utils.file;

import java.io.File;

/**
 * Progress of a copy, delivered on the main thread. onFinish always comes last, after onSuccess
 * or after a failure.
 */
public interface FileStreamCallback {
    void start();

    void onProgress(long current, long count);

    void onSuccess(File result);

    void onFinish();
}
