/*
 * Receives the music list loaded in the background, possibly empty.
 */
package com.syrifen.liblibrary.utils.media;

import java.util.List;

/** Result of AudioUtils.loadLocalAudio, delivered on the main thread. */
public interface LocalAudioCallback {
    void onAudioLoaded(List<MusicInfo> list);
}
