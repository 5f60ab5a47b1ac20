// Stand-in for the native video engine's NvsStreamingContext (com.meicam.sdk): the engine itself.
// It models timelines in memory and renders nothing. Playback advances the position in 40 ms steps
// of the main looper, seeking and compiling run there too, and every callback arrives on the main
// looper. Compiling writes to the output file a plain-text description of what the timeline would
// render in the range (clips, trims, speed, effects, transitions, captions, stickers, audio).
package com.meicam.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

public class NvsStreamingContext {
    public static final int STREAMING_ENGINE_STATE_STOPPED = 0;
    public static final int STREAMING_ENGINE_STATE_PLAYBACK = 3;
    public static final int STREAMING_ENGINE_STATE_SEEKING = 4;
    public static final int STREAMING_ENGINE_STATE_COMPILE = 5;

    public static final int VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE = 1;

    public static final int COMPILE_BITRATE_GRADE_MEDIUM = 1;
    public static final int COMPILE_BITRATE_GRADE_HIGH = 2;
    /** Compile the audio only. */
    public static final int STREAMING_ENGINE_COMPILE_FLAG_ONLY_AUDIO = 8;

    private static final String ASSETS_PREFIX = "assets:/";
    private static final int[] GRADE_HEIGHTS = {360, 480, 720, 1080};
    /** Length of one playback or compile step, ms of the main looper. */
    private static final long STEP_MS = 40;
    private static final int COMPILE_STEPS = 10;

    public interface CompileCallback {
        void onCompileProgress(NvsTimeline timeline, int progress);

        void onCompileFinished(NvsTimeline timeline);

        void onCompileFailed(NvsTimeline timeline);
    }

    public interface PlaybackCallback {
        void onPlaybackPreloadingCompletion(NvsTimeline timeline);

        void onPlaybackStopped(NvsTimeline timeline);

        void onPlaybackEOF(NvsTimeline timeline);
    }

    public interface PlaybackCallback2 {
        void onPlaybackTimelinePosition(NvsTimeline timeline, long position);
    }

    public interface StreamingEngineCallback {
        void onStreamingEngineStateChanged(int state);

        void onFirstVideoFramePresented(NvsTimeline timeline);
    }

    private static NvsStreamingContext instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final NvsAssetPackageManager assetPackageManager;
    private CompileCallback compileCallback;
    private PlaybackCallback playbackCallback;
    private PlaybackCallback2 playbackCallback2;
    private StreamingEngineCallback engineCallback;
    private Hashtable<String, Object> compileConfigurations;
    private int state = STREAMING_ENGINE_STATE_STOPPED;
    /** The timeline being played, sought or compiled. */
    private NvsTimeline busyTimeline;
    /** Changes whenever work starts or stops, so the posted steps of earlier work do nothing. */
    private int session;

    private NvsStreamingContext(Context context) {
        this.context = context;
        assetPackageManager = new NvsAssetPackageManager(context);
    }

    /** Starts the engine once; later calls return the same instance. The licence file isn't read. */
    public static NvsStreamingContext init(Context context, String sdkLicenseFilePath, int flags) {
        if (instance == null) {
            instance = new NvsStreamingContext(context.getApplicationContext());
        }
        return instance;
    }

    /** Null until init. */
    public static NvsStreamingContext getInstance() {
        return instance;
    }

    public NvsAssetPackageManager getAssetPackageManager() {
        return assetPackageManager;
    }

    public void setCompileCallback(CompileCallback callback) {
        compileCallback = callback;
    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        playbackCallback = callback;
    }

    public void setPlaybackCallback2(PlaybackCallback2 callback) {
        playbackCallback2 = callback;
    }

    public void setStreamingEngineCallback(StreamingEngineCallback callback) {
        engineCallback = callback;
    }

    // ---- timelines and media

    /** Null for a missing argument or a size whose width isn't a multiple of 4 or height of 2. */
    public NvsTimeline createTimeline(NvsVideoResolution videoEditRes, NvsRational videoFps, NvsAudioResolution audioEditRes) {
        if (videoEditRes == null || videoFps == null || audioEditRes == null
                || !NvsTimeline.validSize(videoEditRes.imageWidth, videoEditRes.imageHeight)) {
            return null;
        }
        NvsAudioResolution audioRes = new NvsAudioResolution();
        audioRes.sampleRate = audioEditRes.sampleRate;
        audioRes.channelCount = audioEditRes.channelCount;
        return new NvsTimeline(videoEditRes.copy(), new NvsRational(videoFps.num, videoFps.den), audioRes);
    }

    public boolean removeTimeline(NvsTimeline timeline) {
        if (timeline == null) {
            return false;
        }
        if (timeline == busyTimeline) {
            stop();
        }
        return true;
    }

    /** Null for a missing or unreadable file. */
    public NvsAVFileInfo getAVFileInfo(String avFilePath) {
        return NvsAVFileInfo.read(avFilePath);
    }

    /** Null for a file without a video stream. */
    public NvsVideoFrameRetriever createVideoFrameRetriever(String videoFilePath) {
        NvsAVFileInfo info = NvsAVFileInfo.read(videoFilePath);
        return info == null || info.getVideoStreamCount() == 0 ? null : new NvsVideoFrameRetriever(info);
    }

    /** A black frame of the timeline's size times proxyScale. */
    public Bitmap grabImageFromTimeline(NvsTimeline timeline, long timestamp, NvsRational proxyScale) {
        if (timeline == null || timestamp < 0 || timestamp > timeline.getDuration()) {
            return null;
        }
        float scale = proxyScale == null || proxyScale.den == 0 ? 1 : proxyScale.num / (float) proxyScale.den;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(timeline.videoRes.imageWidth * scale)),
                Math.max(1, Math.round(timeline.videoRes.imageHeight * scale)), Bitmap.Config.ARGB_8888);
        // Every pixel is black in this stub, while the native engine's grabImageFromTimeline
        // returns the frame the timeline renders at timestamp.
        bitmap.eraseColor(Color.BLACK);
        return bitmap;
    }

    public boolean connectTimelineWithLiveWindow(NvsTimeline timeline, NvsLiveWindow liveWindow) {
        if (timeline == null || liveWindow == null) {
            return false;
        }
        liveWindow.timeline = timeline;
        return true;
    }

    public boolean connectTimelineWithSurfaceTexture(NvsTimeline timeline, SurfaceTexture outputSurfaceTexture) {
        // Only the two null checks happen here and nothing is ever drawn into the texture, whereas
        // the native engine renders the connected timeline's frames into it.
        return timeline != null && outputSurfaceTexture != null;
    }

    /** Opens a file path or an "assets:/" path of the application's assets. */
    static InputStream openMedia(String path) throws IOException {
        if (path.startsWith(ASSETS_PREFIX)) {
            if (instance == null) {
                throw new FileNotFoundException(path);
            }
            return instance.context.getAssets().open(path.substring(ASSETS_PREFIX.length()));
        }
        return new BufferedInputStream(new FileInputStream(path));
    }

    // ---- transport

    public int getStreamingEngineState() {
        return state;
    }

    public long getTimelineCurrentPosition(NvsTimeline timeline) {
        return timeline == null ? 0 : timeline.position;
    }

    /**
     * Plays startTime..endTime (a negative or too large endTime means to the end). Reports the
     * state change, preloading and the first frame, then the position every step, then EOF and
     * stopped.
     */
    public boolean playbackTimeline(NvsTimeline timeline, long startTime, long endTime, int videoSizeMode, boolean preload, int flags) {
        if (timeline == null) {
            return false;
        }
        long duration = timeline.getDuration();
        long end = endTime < 0 || endTime > duration ? duration : endTime;
        if (startTime < 0 || startTime >= end) {
            return false;
        }
        int run = begin(STREAMING_ENGINE_STATE_PLAYBACK, timeline);
        timeline.position = startTime;
        handler.post(() -> {
            if (run != session) {
                return;
            }
            stateChanged(STREAMING_ENGINE_STATE_PLAYBACK);
            if (preload && playbackCallback != null) {
                playbackCallback.onPlaybackPreloadingCompletion(timeline);
            }
            if (engineCallback != null) {
                engineCallback.onFirstVideoFramePresented(timeline);
            }
            if (run == session) {
                playStep(timeline, end, run);
            }
        });
        return true;
    }

    private void playStep(NvsTimeline timeline, long end, int run) {
        handler.postDelayed(() -> {
            if (run != session) {
                return;
            }
            timeline.position = Math.min(end, timeline.position + STEP_MS * 1000);
            if (playbackCallback2 != null) {
                playbackCallback2.onPlaybackTimelinePosition(timeline, timeline.position);
            }
            if (run != session) {
                return;
            }
            if (timeline.position < end) {
                playStep(timeline, end, run);
                return;
            }
            finish();
            if (playbackCallback != null) {
                playbackCallback.onPlaybackEOF(timeline);
                playbackCallback.onPlaybackStopped(timeline);
            }
            stateChanged(STREAMING_ENGINE_STATE_STOPPED);
        }, STEP_MS);
    }

    /** Moves the position at once; the seeking state is reported and left on the main looper. */
    public boolean seekTimeline(NvsTimeline timeline, long timestamp, int videoSizeMode, int flags) {
        if (timeline == null || timestamp < 0 || timestamp > timeline.getDuration()) {
            return false;
        }
        int run = begin(STREAMING_ENGINE_STATE_SEEKING, timeline);
        timeline.position = timestamp;
        handler.post(() -> {
            if (run != session) {
                return;
            }
            stateChanged(STREAMING_ENGINE_STATE_SEEKING);
            if (run != session) {
                return;
            }
            finish();
            stateChanged(STREAMING_ENGINE_STATE_STOPPED);
        });
        return true;
    }

    /**
     * Stops playback (reports stopped) or compiling (the output isn't written; reports finished),
     * or ends a seek.
     */
    public void stop() {
        int was = state;
        NvsTimeline timeline = busyTimeline;
        if (was == STREAMING_ENGINE_STATE_STOPPED) {
            return;
        }
        finish();
        if (was == STREAMING_ENGINE_STATE_SEEKING) {
            return;
        }
        handler.post(() -> {
            if (was == STREAMING_ENGINE_STATE_PLAYBACK && playbackCallback != null) {
                playbackCallback.onPlaybackStopped(timeline);
            } else if (was == STREAMING_ENGINE_STATE_COMPILE && compileCallback != null) {
                compileCallback.onCompileFinished(timeline);
            }
            stateChanged(STREAMING_ENGINE_STATE_STOPPED);
        });
    }

    /** Stops what runs and starts new work; returns its session. */
    private int begin(int newState, NvsTimeline timeline) {
        stop();
        state = newState;
        busyTimeline = timeline;
        return ++session;
    }

    private void finish() {
        session++;
        state = STREAMING_ENGINE_STATE_STOPPED;
        busyTimeline = null;
    }

    private void stateChanged(int newState) {
        if (engineCallback != null) {
            engineCallback.onStreamingEngineStateChanged(newState);
        }
    }

    // ---- compile

    public void setCompileConfigurations(Hashtable<String, Object> compileConfigurations) {
        this.compileConfigurations = compileConfigurations;
    }

    /**
     * Compiles startTime..endTime of the timeline to outputFilePath: progress in steps on the main
     * looper, then the description is written (for audio only, inside a WAV); a write error
     * reports failed. Finished always comes last.
     */
    public boolean compileTimeline(NvsTimeline timeline, long startTime, long endTime, String outputFilePath,
                                   int videoResolutionGrade, int videoBitrateGrade, int flags) {
        if (timeline == null || outputFilePath == null || outputFilePath.isEmpty()) {
            return false;
        }
        long duration = timeline.getDuration();
        long end = endTime < 0 || endTime > duration ? duration : endTime;
        if (startTime < 0 || startTime >= end) {
            return false;
        }
        boolean audioOnly = (flags & STREAMING_ENGINE_COMPILE_FLAG_ONLY_AUDIO) != 0;
        int height = videoResolutionGrade >= 0 && videoResolutionGrade < GRADE_HEIGHTS.length
                ? GRADE_HEIGHTS[videoResolutionGrade] : timeline.videoRes.imageHeight;
        String text = "compile " + (audioOnly ? "audio only" : "height=" + height + " bitrate grade=" + videoBitrateGrade)
                + (compileConfigurations != null ? " configurations=" + compileConfigurations : "") + "\n"
                + timeline.describe(startTime, end, audioOnly);
        int run = begin(STREAMING_ENGINE_STATE_COMPILE, timeline);
        handler.post(() -> {
            if (run == session) {
                stateChanged(STREAMING_ENGINE_STATE_COMPILE);
            }
        });
        byte[] content = text.getBytes(StandardCharsets.UTF_8);
        compileStep(timeline, outputFilePath, audioOnly ? wav(content, end - startTime) : content, 0, run);
        return true;
    }

    /**
     * An audio-only compile writes a WAV (8 kHz, 8-bit mono silence of the compiled length), so
     * that the result can be read and played as audio again; the description rides along in a
     * "note" chunk, which readers skip.
     */
    private static byte[] wav(byte[] note, long durationUs) {
        int samples = (int) (durationUs * 8000 / 1000000);
        ByteBuffer b = ByteBuffer.allocate(44 + 8 + note.length + note.length % 2 + samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put(ascii("RIFF")).putInt(b.capacity() - 8).put(ascii("WAVE"));
        b.put(ascii("fmt ")).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8);
        b.put(ascii("note")).putInt(note.length).put(note);
        b.position(b.position() + note.length % 2);
        b.put(ascii("data")).putInt(samples);
        while (b.hasRemaining()) {
            b.put((byte) 0x80);
        }
        return b.array();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private void compileStep(NvsTimeline timeline, String outputFilePath, byte[] content, int step, int run) {
        handler.postDelayed(() -> {
            if (run != session) {
                return;
            }
            if (step < COMPILE_STEPS) {
                if (compileCallback != null) {
                    compileCallback.onCompileProgress(timeline, step * 100 / COMPILE_STEPS);
                }
                compileStep(timeline, outputFilePath, content, step + 1, run);
                return;
            }
            boolean written = write(new File(outputFilePath), content);
            finish();
            if (compileCallback != null) {
                if (written) {
                    compileCallback.onCompileProgress(timeline, 100);
                } else {
                    compileCallback.onCompileFailed(timeline);
                }
                compileCallback.onCompileFinished(timeline);
            }
            stateChanged(STREAMING_ENGINE_STATE_STOPPED);
        }, STEP_MS);
    }

    private static boolean write(File file, byte[] content) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content);
            return true;
        } catch (IOException e) {
            file.delete();
            return false;
        }
    }
}
