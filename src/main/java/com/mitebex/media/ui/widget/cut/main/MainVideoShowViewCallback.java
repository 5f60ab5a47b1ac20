/*
 * Listener for a selected clip, a switched track index, progress time and preview readiness.
 */
package com.mitebex.media.ui.widget.cut.main;

import com.nv.sdk.dataInfo.ClipInfo;

public interface MainVideoShowViewCallback {

    void onClipSelected(ClipInfo item);

    void onTrackSwitched(int trackIndex);

    void onProgressChanged(long curTime);

    void onPreviewReady();
}
