/*
 * Receives the video and photo list loaded in the background, possibly empty.
 */
package com.syrifen.liblibrary.utils.media;

import java.util.List;

/** Result of MediaUtils.loadLocalMedia, delivered on the main thread. */
public interface LocalMediaCallback {
    void onLoaded(List<MediaData> list);
}
