// Stand-in for the native video engine's NvsTimeline (com.meicam.sdk): video and audio tracks,
// captions, compound captions, animated stickers and a theme, in memory. Its duration is the end of
// its longest track.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NvsTimeline extends NvsObject {
    /** How long a theme's title and trailer captions last. */
    private static final long THEME_CAPTION_DURATION = 3000000;

    final NvsVideoResolution videoRes;
    final NvsRational videoFps;
    final NvsAudioResolution audioRes;
    final List<NvsVideoTrack> videoTracks = new ArrayList<>();
    final List<NvsAudioTrack> audioTracks = new ArrayList<>();
    final List<NvsTimelineCaption> captions = new ArrayList<>();
    final List<NvsTimelineCompoundCaption> compoundCaptions = new ArrayList<>();
    final List<NvsTimelineAnimatedSticker> stickers = new ArrayList<>();
    /** Where playback or the last seek left the timeline. */
    long position;
    private String themeId = "";
    private NvsVolume themeMusicVolume;

    NvsTimeline(NvsVideoResolution videoRes, NvsRational videoFps, NvsAudioResolution audioRes) {
        this.videoRes = videoRes;
        this.videoFps = videoFps;
        this.audioRes = audioRes;
    }

    /** Width a multiple of 4 and height a multiple of 2, as the engine requires. */
    static boolean validSize(int width, int height) {
        return width > 0 && height > 0 && width % 4 == 0 && height % 2 == 0;
    }

    public long getDuration() {
        long duration = 0;
        for (NvsTrack track : videoTracks) {
            duration = Math.max(duration, track.getDuration());
        }
        for (NvsTrack track : audioTracks) {
            duration = Math.max(duration, track.getDuration());
        }
        return duration;
    }

    public NvsVideoResolution getVideoRes() {
        return videoRes.copy();
    }

    public boolean changeVideoSize(int videoWidth, int videoHeight) {
        if (!validSize(videoWidth, videoHeight)) {
            return false;
        }
        videoRes.imageWidth = videoWidth;
        videoRes.imageHeight = videoHeight;
        return true;
    }

    // ---- tracks

    public NvsVideoTrack appendVideoTrack() {
        NvsVideoTrack track = new NvsVideoTrack(this);
        videoTracks.add(track);
        return track;
    }

    public boolean removeVideoTrack(int trackIndex) {
        return trackIndex >= 0 && trackIndex < videoTracks.size() && videoTracks.remove(trackIndex) != null;
    }

    public int videoTrackCount() {
        return videoTracks.size();
    }

    public NvsVideoTrack getVideoTrackByIndex(int trackIndex) {
        return trackIndex >= 0 && trackIndex < videoTracks.size() ? videoTracks.get(trackIndex) : null;
    }

    public NvsAudioTrack appendAudioTrack() {
        NvsAudioTrack track = new NvsAudioTrack(this);
        audioTracks.add(track);
        return track;
    }

    public boolean removeAudioTrack(int trackIndex) {
        return trackIndex >= 0 && trackIndex < audioTracks.size() && audioTracks.remove(trackIndex) != null;
    }

    public int audioTrackCount() {
        return audioTracks.size();
    }

    public NvsAudioTrack getAudioTrackByIndex(int trackIndex) {
        return trackIndex >= 0 && trackIndex < audioTracks.size() ? audioTracks.get(trackIndex) : null;
    }

    // ---- captions

    /** Null for an empty range or a style package not installed; a null or empty style is the default. */
    public NvsTimelineCaption addCaption(String captionText, long inPoint, long duration, String captionStylePackageId) {
        if (inPoint < 0 || duration <= 0) {
            return null;
        }
        NvsTimelineCaption caption = new NvsTimelineCaption(this, captionText, inPoint, duration, null,
                NvsTimelineCaption.USER_CATEGORY, NvsTimelineCaption.ROLE_IN_THEME_GENERAL);
        if (!caption.applyCaptionStyle(captionStylePackageId)) {
            return null;
        }
        captions.add(caption);
        return caption;
    }

    /** Returns the caption that followed the removed one, or null. */
    public NvsTimelineCaption removeCaption(NvsTimelineCaption caption) {
        return remove(captions, caption);
    }

    public NvsTimelineCaption getFirstCaption() {
        return captions.isEmpty() ? null : captions.get(0);
    }

    public NvsTimelineCaption getNextCaption(NvsTimelineCaption caption) {
        return next(captions, caption);
    }

    public List<NvsTimelineCaption> getCaptionsByTimelinePosition(long timelinePos) {
        return covering(captions, timelinePos);
    }

    /** Null for an empty range or a package not installed as a compound caption. */
    public NvsTimelineCompoundCaption addCompoundCaption(long inPoint, long duration, String compoundCaptionPackageId) {
        if (inPoint < 0 || duration <= 0
                || !NvsAssetPackageManager.isReady(compoundCaptionPackageId, NvsAssetPackageManager.ASSET_PACKAGE_TYPE_COMPOUND_CAPTION)) {
            return null;
        }
        NvsTimelineCompoundCaption caption = new NvsTimelineCompoundCaption(this, inPoint, duration, compoundCaptionPackageId);
        compoundCaptions.add(caption);
        return caption;
    }

    // ---- animated stickers

    /** Null for an empty range or a package not installed as a sticker. */
    public NvsTimelineAnimatedSticker addAnimatedSticker(long inPoint, long duration, String animatedStickerPackageId) {
        return addSticker(inPoint, duration, animatedStickerPackageId, null);
    }

    /** A sticker template package showing the image at customImagePath. */
    public NvsTimelineAnimatedSticker addCustomAnimatedSticker(long inPoint, long duration, String animatedStickerPackageId,
                                                               String customImagePath) {
        return addSticker(inPoint, duration, animatedStickerPackageId, customImagePath);
    }

    private NvsTimelineAnimatedSticker addSticker(long inPoint, long duration, String packageId, String customImagePath) {
        if (inPoint < 0 || duration <= 0
                || !NvsAssetPackageManager.isReady(packageId, NvsAssetPackageManager.ASSET_PACKAGE_TYPE_ANIMATEDSTICKER)) {
            return null;
        }
        NvsTimelineAnimatedSticker sticker = new NvsTimelineAnimatedSticker(this, inPoint, duration, packageId, customImagePath);
        stickers.add(sticker);
        return sticker;
    }

    /** Returns the sticker that followed the removed one, or null. */
    public NvsTimelineAnimatedSticker removeAnimatedSticker(NvsTimelineAnimatedSticker animatedSticker) {
        return remove(stickers, animatedSticker);
    }

    public NvsTimelineAnimatedSticker getFirstAnimatedSticker() {
        return stickers.isEmpty() ? null : stickers.get(0);
    }

    public NvsTimelineAnimatedSticker getNextAnimatedSticker(NvsTimelineAnimatedSticker animatedSticker) {
        return next(stickers, animatedSticker);
    }

    public List<NvsTimelineAnimatedSticker> getAnimatedStickersByTimelinePosition(long timelinePos) {
        return covering(stickers, timelinePos);
    }

    // ---- what captions and stickers share

    /** Removes the object; returns the one that followed it, or null. */
    private static <T> T remove(List<T> objects, T object) {
        int index = objects.indexOf(object);
        if (index < 0) {
            return null;
        }
        objects.remove(index);
        return index < objects.size() ? objects.get(index) : null;
    }

    private static <T> T next(List<T> objects, T object) {
        int index = objects.indexOf(object);
        return index >= 0 && index + 1 < objects.size() ? objects.get(index + 1) : null;
    }

    /** The objects shown at timelinePos; never null. */
    private static <T extends NvsTimelineObject> List<T> covering(List<T> objects, long timelinePos) {
        List<T> list = new ArrayList<>();
        for (T object : objects) {
            if (object.covers(timelinePos)) {
                list.add(object);
            }
        }
        return list;
    }

    // ---- theme

    /**
     * Applies an installed theme package in place of the current one. The theme adds a title
     * caption over the first seconds and a trailer caption over the last, both with empty text.
     */
    public boolean applyTheme(String themeId) {
        if (!NvsAssetPackageManager.isReady(themeId, NvsAssetPackageManager.ASSET_PACKAGE_TYPE_THEME)) {
            return false;
        }
        removeCurrentTheme();
        this.themeId = themeId;
        themeMusicVolume = new NvsVolume(1, 1);
        long duration = getDuration();
        if (duration > 0) {
            long length = Math.min(duration, THEME_CAPTION_DURATION);
            captions.add(0, new NvsTimelineCaption(this, "", duration - length, length, null,
                    NvsTimelineCaption.THEME_CATEGORY, NvsTimelineCaption.ROLE_IN_THEME_TRAILER));
            captions.add(0, new NvsTimelineCaption(this, "", 0, length, null,
                    NvsTimelineCaption.THEME_CATEGORY, NvsTimelineCaption.ROLE_IN_THEME_TITLE));
        }
        return true;
    }

    public void removeCurrentTheme() {
        for (Iterator<NvsTimelineCaption> it = captions.iterator(); it.hasNext(); ) {
            if (it.next().getCategory() == NvsTimelineCaption.THEME_CATEGORY) {
                it.remove();
            }
        }
        themeId = "";
        themeMusicVolume = null;
    }

    public String getCurrentThemeId() {
        return themeId;
    }

    public void setThemeTitleCaptionText(String text) {
        setThemeCaptionText(NvsTimelineCaption.ROLE_IN_THEME_TITLE, text);
    }

    public void setThemeTrailerCaptionText(String text) {
        setThemeCaptionText(NvsTimelineCaption.ROLE_IN_THEME_TRAILER, text);
    }

    private void setThemeCaptionText(int role, String text) {
        for (NvsTimelineCaption caption : captions) {
            if (caption.getCategory() == NvsTimelineCaption.THEME_CATEGORY && caption.getRoleInTheme() == role) {
                caption.setText(text);
            }
        }
    }

    /** Null without a theme. */
    public NvsVolume getThemeMusicVolumeGain() {
        return themeMusicVolume == null ? null : themeMusicVolume.copy();
    }

    public void setThemeMusicVolumeGain(float leftVolumeGain, float rightVolumeGain) {
        if (themeMusicVolume != null) {
            themeMusicVolume = new NvsVolume(leftVolumeGain, rightVolumeGain);
        }
    }

    /**
     * What a render of start..end would hold, one item a line; audioOnly leaves out captions and
     * stickers, and keeps the video tracks for their clips' sound.
     */
    String describe(long start, long end, boolean audioOnly) {
        StringBuilder sb = new StringBuilder();
        sb.append("timeline ").append(videoRes.imageWidth).append('x').append(videoRes.imageHeight)
                .append(" fps=").append(videoFps.num).append('/').append(videoFps.den)
                .append(" audio=").append(audioRes.sampleRate).append("Hz/").append(audioRes.channelCount).append("ch")
                .append(" range=").append(start).append('-').append(end).append('\n');
        if (!themeId.isEmpty()) {
            sb.append("theme ").append(themeId).append(" music volume=").append(themeMusicVolume).append('\n');
        }
        for (NvsVideoTrack track : videoTracks) {
            sb.append("video track ").append(track.getIndex()).append(" volume=").append(track.getVolumeGain()).append('\n')
                    .append(track.describe(start, end));
        }
        for (NvsAudioTrack track : audioTracks) {
            sb.append("audio track ").append(track.getIndex()).append(" volume=").append(track.getVolumeGain()).append('\n')
                    .append(track.describe(start, end));
        }
        if (!audioOnly) {
            describe(sb, "caption ", captions, start, end);
            describe(sb, "compound caption ", compoundCaptions, start, end);
            describe(sb, "sticker ", stickers, start, end);
        }
        return sb.toString();
    }

    /** The objects that overlap start..end, one a line after their label. */
    private static void describe(StringBuilder sb, String label, List<? extends NvsTimelineObject> objects, long start, long end) {
        for (NvsTimelineObject object : objects) {
            if (object.inPoint < end && object.outPoint > start) {
                sb.append(label).append(object.describe()).append('\n');
            }
        }
    }
}
