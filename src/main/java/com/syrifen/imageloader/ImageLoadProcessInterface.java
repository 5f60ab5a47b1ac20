/*
 * ImageLoader calls onStart when load begins, then onSuccess or onFailed, then onComplete.
 */
package com.syrifen.imageloader;

/**
 * Progress of one ImageLoader request, on the main thread: onStart, then onSuccess or onFailed,
 * then onComplete.
 */
public interface ImageLoadProcessInterface {
    void onStart();

    void onSuccess();

    void onFailed();

    void onComplete();
}
