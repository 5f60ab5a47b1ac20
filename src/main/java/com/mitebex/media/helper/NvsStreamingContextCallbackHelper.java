/*
 * Makes one object the streaming context's compile, playback and engine-state callback, and fans
 * each event out to any number of registered listeners. The singleton is created on the first
 * getInstance. Creating it also registers it with the NvsStreamingContext, building that context
 * first if none exists. Listeners implement NvsStreamingContextCallback, which joins the four SDK
 * callback interfaces, and are added or removed by hash code. Every event method loops over the
 * current listeners in SparseArray key order and forwards the same arguments.
 */
package com.mitebex.media.helper;

import android.util.SparseArray;

import com.syrifen.liblibrary.utils.LibUtils;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.nv.sdk.NvSdk;

public class NvsStreamingContextCallbackHelper implements NvsStreamingContext.CompileCallback
        , NvsStreamingContext.PlaybackCallback2, NvsStreamingContext.PlaybackCallback
        , NvsStreamingContext.StreamingEngineCallback {

    /**
     * Keyed by each listener's hashCode, so adding the same object twice keeps one entry, and
     * removeCallback needs an object with the same hash.
     */
    private SparseArray<NvsStreamingContextCallback> callbacks;

    private static NvsStreamingContextCallbackHelper INSTANCE;

    /**
     * Later calls return the same instance; only the first call runs the constructor and its SDK
     * registration.
     */
    public static NvsStreamingContextCallbackHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (NvsStreamingContextCallbackHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NvsStreamingContextCallbackHelper();
                }
            }
        }

        return INSTANCE;
    }

    private NvsStreamingContextCallbackHelper() {
        callbacks = new SparseArray<>();

        // If no streaming context exists yet, NvSdk.initStreamingContext creates one with the app context, so the
        // first getInstance also brings up the SDK.
        NvsStreamingContext nvsStreamingContext = NvsStreamingContext.getInstance();
        if (nvsStreamingContext == null) {
            nvsStreamingContext = NvSdk.initStreamingContext(LibUtils.getContext());
        }
        // This object is registered for all four callback kinds, so listeners added later receive
        // events without touching the context themselves.
        nvsStreamingContext.setCompileCallback(this);
        nvsStreamingContext.setPlaybackCallback2(this);
        nvsStreamingContext.setPlaybackCallback(this);
        nvsStreamingContext.setStreamingEngineCallback(this);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 添加或者移除NvsStreamingCallback
    ///////////////////////////////////////////////////////////////////////////
    public interface NvsStreamingContextCallback extends NvsStreamingContext.CompileCallback,
            NvsStreamingContext.PlaybackCallback2, NvsStreamingContext.PlaybackCallback
            , NvsStreamingContext.StreamingEngineCallback {
    }

    ///////////////////////////////////////////////////////////////////////////
    // 代理事件
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onCompileFailed(NvsTimeline nvsTimeline) {
        // The loop re-reads size() and valueAt on each pass, so a listener that adds or removes
        // listeners during dispatch shifts the positions the rest of the loop visits.
        for (int i = 0; i < callbacks.size(); i++) {
            NvsStreamingContextCallback callback = callbacks.valueAt(i);
            callback.onCompileFailed(nvsTimeline);
        }
    }

    @Override
    public void onCompileFinished(NvsTimeline nvsTimeline) {
        for (int i = 0; i < callbacks.size(); i++) {
            NvsStreamingContextCallback callback = callbacks.valueAt(i);
            callback.onCompileFinished(nvsTimeline);
        }
    }

    @Override
    public void onCompileProgress(NvsTimeline nvsTimeline, int progress) {
        for (int j = 0; j < callbacks.size(); j++) {
            NvsStreamingContextCallback callback = callbacks.valueAt(j);
            callback.onCompileProgress(nvsTimeline, progress);
        }
    }

    @Override
    public void onFirstVideoFramePresented(NvsTimeline nvsTimeline) {
        for (int i = 0; i < callbacks.size(); i++) {
            NvsStreamingContextCallback callback = callbacks.valueAt(i);
            callback.onFirstVideoFramePresented(nvsTimeline);
        }
    }

    @Override
    public void onPlaybackEOF(NvsTimeline nvsTimeline) {
        for (int i = 0; i < callbacks.size(); i++) {
            NvsStreamingContextCallback callback = callbacks.valueAt(i);
            callback.onPlaybackEOF(nvsTimeline);
        }
    }

    @Override
    public void onPlaybackPreloadingCompletion(NvsTimeline nvsTimeline) {
        for (int i = 0; i < callbacks.size(); i++) {
            NvsStreamingContextCallback callback = callbacks.valueAt(i);
            callback.onPlaybackPreloadingCompletion(nvsTimeline);
        }
    }

    @Override
    public void onPlaybackStopped(NvsTimeline nvsTimeline) {
        for (int i = 0; i < callbacks.size(); i++) {
            NvsStreamingContextCallback callback = callbacks.valueAt(i);
            callback.onPlaybackStopped(nvsTimeline);
        }
    }

    @Override
    public void onPlaybackTimelinePosition(NvsTimeline nvsTimeline, long position) {
        for (int i = 0; i < callbacks.size(); i++) {
            NvsStreamingContextCallback callback = callbacks.valueAt(i);
            callback.onPlaybackTimelinePosition(nvsTimeline, position);
        }
    }

    @Override
    public void onStreamingEngineStateChanged(int state) {
        for (int j = 0; j < callbacks.size(); j++) {
            NvsStreamingContextCallback callback = callbacks.valueAt(j);
            callback.onStreamingEngineStateChanged(state);
        }
    }

    public void addCallback(NvsStreamingContextCallback callback) {
        // append keeps keys sorted, and when the hash matches an existing key, the new listener
        // replaces the old one.
        callbacks.append(callback.hashCode(), callback);
    }

    public void removeCallback(NvsStreamingContextCallback callback) {
        callbacks.remove(callback.hashCode());
    }
}
