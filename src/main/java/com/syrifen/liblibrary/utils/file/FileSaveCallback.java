/*
 * Exactly one of the two methods is called per FileUtils.saveBitmap call.
 */
package com.syrifen.liblibrary.utils.file;

/**
 * Result of an asynchronous save, delivered on the main thread.
 */
public interface FileSaveCallback {
    void onSaved(String path);

    void onFailed(FileCode code);
}
