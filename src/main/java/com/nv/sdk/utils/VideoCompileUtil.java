/*
 * Wraps the engine's compileTimeline to export a time range of a timeline to a file. Video exports
 * use the high bitrate grade and no flags; compileAudio passes the caller's flags at the medium
 * grade. Both hand the frame size to the timeline through TIMELINE_SIZE.
 */
package com.nv.sdk.utils;

import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;

/**
 * Starts exports. Progress and the result arrive through the engine's CompileCallback.
 */
public class VideoCompileUtil {

    /**
     * Any value outside the engine's resolution grades exports at the timeline's own frame size,
     * which the export resolution has already been given.
     */
    private static final int TIMELINE_SIZE = -1;

    /**
     * startTime and endTime bound the exported range in the engine's time units; the final 0
     * passes no compile flags.
     */
    public static void compileVideo(NvsStreamingContext context, NvsTimeline timeline, String outputPath,
                                    long startTime, long endTime) {
        context.compileTimeline(timeline, startTime, endTime, outputPath, TIMELINE_SIZE,
                NvsStreamingContext.COMPILE_BITRATE_GRADE_HIGH, 0);
    }

    /**
     * Exports with the engine's compile flags; STREAMING_ENGINE_COMPILE_FLAG_ONLY_AUDIO (8)
     * writes the sound only.
     */
    public static void compileAudio(NvsStreamingContext context, NvsTimeline timeline, String outputPath,
                                    long startTime, long endTime, int flags) {
        // The medium bitrate grade applies here whatever flags are passed.
        context.compileTimeline(timeline, startTime, endTime, outputPath, TIMELINE_SIZE,
                NvsStreamingContext.COMPILE_BITRATE_GRADE_MEDIUM, flags);
    }
}
