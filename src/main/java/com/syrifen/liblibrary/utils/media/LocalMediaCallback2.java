/*
 * Receives the folder buckets; the first always holds every loaded item.
 */
package com.syrifen.liblibrary.utils.media;

import java.util.List;

/** Result of MediaUtils2.loadMediaBuckets, delivered on the main thread; never null. */
public interface LocalMediaCallback2 {
    void onBucketsLoaded(List<BucketBean> list);
}
