/*
 * Starts the editing engine and builds a new project from picked files. buildTimelineData clears
 * the shared TimelineData and BackupData singletons and turns each picked item into a ClipInfo
 * sized from the engine's file info. It then stores the clips, the aspect value and a resolution
 * derived from that value in TimelineData. The engine must be running, through
 * initStreamingContext, before a project is built, since createClipList asks it about each file.
 * release stops the engine's work and drops the project but leaves the engine itself running.
 */
package com.nv.sdk;

import android.content.Context;

import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;
import com.nv.sdk.dataInfo.BackupData;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.utils.ParameterSettingValues;
import com.nv.sdk.utils.Util;
import com.nv.sdk.utils.assets.NvAssetManager;
import com.syrifen.liblibrary.utils.media.MediaData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Start-up of the engine, and new projects built from picked media.
 */
public class NvSdk {

    /** Project aspect that follows the first clip's own frame. */
    private static final int MAKE_RATIO_ORIGINAL = 100;
    /** How long a picked photo lasts, in microseconds. */
    private static final long PHOTO_DURATION = 3000000;
    /** Photo formats the engine reads. */
    private static final List<String> IMAGE_FORMATS = Arrays.asList("jpg", "jpeg", "png", "bmp", "webp");

    /**
     * Starts the engine on first use and gives the asset manager the context; returns the
     * engine.
     */
    public static NvsStreamingContext initStreamingContext(Context context) {
        // getInstance is null until the engine has been started once; after that the same instance
        // comes back and the asset manager isn't set up again.
        NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
        if (streamingContext == null) {
            streamingContext = NvsStreamingContext.init(context, null, 0);
            NvAssetManager.getInstance().init(context);
        }
        return streamingContext;
    }

    /**
     * Starts a new project in TimelineData from the picked videos and photos, in the aspect of
     * the first clip.
     */
    public static void buildTimelineData(List<MediaData> media) {
        buildTimelineData(media, MAKE_RATIO_ORIGINAL);
    }

    /**
     * Starts a new project in TimelineData from the picked videos and photos, in the given
     * aspect (a makeRatio value).
     */
    public static void buildTimelineData(List<MediaData> media, int makeRatio) {
        // Clearing first means a new project never keeps clips or pending picks from the previous
        // one.
        reset();
        ArrayList<ClipInfo> clips = createClipList(media);
        TimelineData.instance().setClipInfoData(clips);
        TimelineData.instance().setMakeRatio(makeRatio);
        // With no media, the default width and height keep whatever values they held before.
        if (!clips.isEmpty()) {
            ParameterSettingValues.instance().setDefultWidth(clips.get(0).getWidth());
            ParameterSettingValues.instance().setDefultHeight(clips.get(0).getHeight());
        }
        TimelineData.instance().setVideoResolution(Util.getVideoResolution(makeRatio));
    }

    /**
     * One clip per picked file: a video whole, a photo for three seconds. Sizes are upright.
     */
    public static ArrayList<ClipInfo> createClipList(List<MediaData> media) {
        NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
        ArrayList<ClipInfo> clips = new ArrayList<>();
        for (MediaData data : media) {
            ClipInfo clip = new ClipInfo();
            clip.setFilePath(data.getPath());
            clip.setPhoto(data.getType() == MediaData.TYPE_PHOTO);
            // A photo has no length of its own, so it gets trim 0 to PHOTO_DURATION, three
            // seconds. A video keeps -1 at both ends, meaning the whole file.
            if (clip.isPhoto()) {
                clip.changeTrimIn(0);
                clip.changeTrimOut(PHOTO_DURATION);
            }
            NvsAVFileInfo info = streamingContext.getAVFileInfo(data.getPath());
            // When the engine gives no file info or no size, the clip keeps width and height 0.
            NvsSize size = info == null ? null : info.getVideoStreamDimension(0);
            if (size != null) {
                // A rotation of 90 or 270 degrees swaps the sizes: a 1920x1080 stream with
                // rotation 90 is stored as 1080 wide and 1920 high.
                boolean turned = Util.getVideoRotation(info, data.getPath()) % 180 != 0;
                clip.setWidth(turned ? size.height : size.width);
                clip.setHeight(turned ? size.width : size.height);
            }
            clips.add(clip);
        }
        return clips;
    }

    /**
     * Whether a photo with this file extension (with or without the dot) can be used.
     */
    public static boolean isSupportedImageFormat(String extension) {
        if (extension == null) {
            return false;
        }
        // For example, ".JPG" and "jpg" both become "jpg". Locale.ROOT keeps lower-casing the same
        // in every locale, Turkish included.
        String ext = extension.startsWith(".") ? extension.substring(1) : extension;
        return IMAGE_FORMATS.contains(ext.toLowerCase(Locale.ROOT));
    }

    /**
     * Drops the project and the data passed between screens.
     */
    public static void reset() {
        TimelineData.instance().clear();
        BackupData.instance().clear();
    }

    /**
     * Stops the engine's playback or export and drops the project.
     */
    public static void release() {
        NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
        if (streamingContext != null) {
            // With no running engine there is nothing to stop, but the project is still dropped.
            streamingContext.stop();
        }
        reset();
    }
}
