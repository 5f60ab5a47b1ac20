/*
 * Every member is static. The shared TimelineData is the source of each edit: a public method
 * first finds the engine object that carries the given data object, compared by identity so a
 * clone never matches, and then changes that object. buildTimeline lays the project out in a fixed
 * order: background track, main clips, transitions, main-track volume, backgrounds, music,
 * recordings, captions and stickers. Any change that moves main clips in time, such as speed,
 * trims or the cover, ends with buildBackTrack so the backgrounds stay aligned. prepareForCompile
 * and restoreAfterCompile must be called as a pair around an export.
 */
package com.nv.sdk.timeline;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsColor;
import com.meicam.sdk.NvsObject;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;
import com.meicam.sdk.NvsVideoTransition;
import com.nv.sdk.NvSdk;
import com.nv.sdk.dataInfo.CaptionInfo;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.RecordAudioInfo;
import com.nv.sdk.dataInfo.StickerInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.dataInfo.TransitionInfo;
import com.nv.sdk.dataInfo.VideoClipFxInfo;
import com.nv.sdk.dataInfo.VideoFxInfo;
import com.nv.sdk.utils.ColorUtil;
import com.nv.sdk.utils.Util;
import com.syrifen.liblibrary.utils.media.BaseInfo;
import com.syrifen.liblibrary.utils.media.MusicInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds and edits engine timelines from the project data in TimelineData.
 * <p>
 * A project timeline has a main video track whose clip i plays getClipInfoData().get(i), and,
 * when made with backgrounds, a background track under it holding each clip's background over
 * the same time. Then come one audio track per music piece and per recording, the captions and
 * the stickers. Every engine object carries the very data object it was made from (an
 * attachment), so lookups work both ways and return the project's own instances.
 */
public class TimelineUtil2 {

    /**
     * Attachment keys. Some carry data objects; the others mark what each track, effect or clip is
     * for, so this class can tell its own objects apart from the rest.
     */
    private static final String KEY_CLIP_INFO = "clipInfo";
    private static final String KEY_FX_INFO = "videoFxInfo";
    private static final String KEY_FX_ROLE = "fxRole";
    private static final String KEY_TRACK_ROLE = "trackRole";
    private static final String KEY_AUDIO_INFO = "audioInfo";
    private static final String KEY_CAPTION_INFO = "captionInfo";
    private static final String KEY_STICKER_INFO = "stickerInfo";
    /**
     * createTimeline stores this on the timeline, so a later rebuildTimeline knows whether to make
     * the background track again.
     */
    private static final String KEY_WITH_BACK = "withBack";
    /**
     * Flags the clip that prepareForCompile inserted, so restoreAfterCompile removes that clip and
     * no other.
     */
    private static final String KEY_COVER = "cover";

    private static final String ROLE_MAIN = "main";
    private static final String ROLE_BACK = "back";
    private static final String ROLE_MUSIC = "music";
    private static final String ROLE_RECORD = "record";
    /**
     * Filter and transform effects are found by this role rather than by name, so a user effect
     * with the same built-in name is never taken for them.
     */
    private static final String ROLE_FILTER = "filter";
    private static final String ROLE_TRANSFORM = "transform";

    private static final String FX_TRANSFORM = "Transform 2D";
    private static final String FX_COLOR = "Color Property";
    private static final String FX_VIGNETTE = "Vignette";
    private static final String FX_SHARPEN = "Sharpen";
    /** Audio effect id meaning no effect. */
    private static final String NO_AUDIO_FX = "None";

    // ---- timeline lifecycle

    /**
     * Makes the project timeline from TimelineData. withBack adds the background track (all
     * projects but themes have one).
     */
    public static NvsTimeline createTimeline(Context context, boolean withBack) {
        // Makes sure the engine's streaming context exists before a timeline is requested from it.
        NvsStreamingContext streamingContext = NvSdk.initStreamingContext(context);
        NvsVideoResolution res = TimelineData.instance().getVideoResolution();
        // When no size is stored, or the stored size has a zero side, the frame size of the
        // project's ratio is used instead and stored so later builds reuse it.
        if (res == null || res.imageWidth == 0 || res.imageHeight == 0) {
            res = Util.getVideoResolution(TimelineData.instance().getMakeRatio());
            TimelineData.instance().setVideoResolution(res);
        }
        // Sound is fixed at 44,100 Hz stereo, and the video rate below is 25 frames per second.
        NvsAudioResolution audioRes = new NvsAudioResolution();
        audioRes.sampleRate = 44100;
        audioRes.channelCount = 2;
        NvsTimeline timeline = streamingContext.createTimeline(res, new NvsRational(25, 1), audioRes);
        // Callers must handle null, because no tracks are built when the engine makes no timeline.
        if (timeline == null) {
            return null;
        }
        // Set before buildTimeline, which reads it to decide whether to add the background track.
        timeline.setAttachment(KEY_WITH_BACK, withBack);
        buildTimeline(timeline);
        return timeline;
    }

    public static void removeTimeline(NvsTimeline timeline) {
        NvsStreamingContext.getInstance().removeTimeline(timeline);
    }

    /**
     * Empties the timeline and builds it again from TimelineData, keeping its theme.
     */
    public static void rebuildTimeline(NvsTimeline timeline) {
        // Read before clearTimeline, which removes the theme.
        String themeId = timeline.getCurrentThemeId();
        clearTimeline(timeline);
        buildTimeline(timeline);
        if (!TextUtils.isEmpty(themeId)) {
            // Applied again once the clips exist, with the saved title and trailer texts.
            applyTheme(timeline, themeId);
        }
    }

    /**
     * Applies every clip's data again to the clips the timeline has, and lays the backgrounds out
     * again (after a frame size change).
     */
    public static void refreshTimeline(NvsTimeline timeline) {
        NvsVideoTrack main = getMainVideoTrack(timeline);
        if (main == null) {
            return;
        }
        for (int i = 0; i < main.getClipCount(); i++) {
            NvsVideoClip clip = main.getClipByIndex(i);
            // Only the settings are applied again. Speeds, trims and transitions stay as they are,
            // and clips added to the project since the build do not appear.
            applyClipSettings(clip, getClipInfo(clip));
        }
        // Backgrounds are remade from their data as well, since applyClipSettings touches only the
        // main clips.
        buildBackTrack(timeline);
    }

    /**
     * Gives the timeline the frame size of the project's aspect.
     */
    public static void updateVideoResolution(NvsTimeline timeline) {
        NvsVideoResolution res = Util.getVideoResolution(TimelineData.instance().getMakeRatio());
        // The project's size is stored only when the engine accepts the change, so TimelineData
        // always keeps the size that is in use.
        if (timeline.changeVideoSize(res.imageWidth, res.imageHeight)) {
            TimelineData.instance().setVideoResolution(res);
        }
    }

    /**
     * Appends the clips to the timeline's main video track, making the track when it has none.
     */
    public static void addClips(NvsTimeline timeline, ArrayList<ClipInfo> clips) {
        NvsVideoTrack main = getMainVideoTrack(timeline);
        if (main == null) {
            // Only clips are appended here. Transitions are not set, and the background track is
            // not laid out again.
            main = appendVideoTrack(timeline, ROLE_MAIN);
        }
        for (ClipInfo info : clips) {
            // addMainClip skips a clip whose file cannot be read, so the track may end up with
            // fewer clips than the list has.
            addMainClip(main, info);
        }
    }

    /**
     * Empties the timeline and puts only this clip on it, as its settings say.
     */
    public static void buildSingleClip(NvsTimeline timeline, ClipInfo clipInfo) {
        clearTimeline(timeline);
        // The new track has the main role, so clip lookups work on it; no background track is
        // made, whatever the timeline's withBack flag says.
        addMainClip(appendVideoTrack(timeline, ROLE_MAIN), clipInfo);
    }

    /**
     * Before a video export: puts the cover, if one is chosen, in front of the first clip.
     */
    public static void prepareForCompile(NvsTimeline timeline) {
        ClipInfo cover = TimelineData.instance().getCoverInfo();
        NvsVideoTrack main = getMainVideoTrack(timeline);
        if (cover == null || main == null) {
            return;
        }
        // Index 0 puts the cover first and pushes every clip later by the cover's length. The
        // cover's trims are used as stored and are not checked for negatives as they are in
        // addMainClip.
        NvsVideoClip clip = main.insertClip(cover.getFilePath(), cover.getTrimIn(), cover.getTrimOut(), 0);
        if (clip == null) {
            return;
        }
        clip.changeSpeed(cover.getSpeed());
        clip.setAttachment(KEY_CLIP_INFO, cover);
        // This flag is what restoreAfterCompile checks before it removes index 0.
        clip.setAttachment(KEY_COVER, true);
        // The backgrounds are laid out again so that each one stays under its shifted clip.
        buildBackTrack(timeline);
    }

    /**
     * After any export: takes the cover out again.
     */
    public static void restoreAfterCompile(NvsTimeline timeline) {
        NvsVideoTrack main = getMainVideoTrack(timeline);
        // A second call, or a call without prepareForCompile, finds no flag on the first clip and
        // returns.
        if (main == null || main.getClipCount() == 0 || main.getClipByIndex(0).getAttachment(KEY_COVER) == null) {
            return;
        }
        // false closes the gap, so the other clips move back to where they were before.
        main.removeClip(0, false);
        buildBackTrack(timeline);
    }

    private static NvsVideoTrack appendVideoTrack(NvsTimeline timeline, String role) {
        // An appended track takes the next index; buildTimeline relies on this to put the
        // background track at index 0, under the main track.
        NvsVideoTrack track = timeline.appendVideoTrack();
        track.setAttachment(KEY_TRACK_ROLE, role);
        return track;
    }

    private static void clearTimeline(NvsTimeline timeline) {
        // The theme goes first. The loops then remove every track, caption and sticker, always
        // from the front, until none are left.
        timeline.removeCurrentTheme();
        while (timeline.videoTrackCount() > 0) {
            timeline.removeVideoTrack(0);
        }
        while (timeline.audioTrackCount() > 0) {
            timeline.removeAudioTrack(0);
        }
        while (timeline.getFirstCaption() != null) {
            timeline.removeCaption(timeline.getFirstCaption());
        }
        while (timeline.getFirstAnimatedSticker() != null) {
            timeline.removeAnimatedSticker(timeline.getFirstAnimatedSticker());
        }
    }

    /**
     * Puts everything of TimelineData on an empty timeline.
     */
    private static void buildTimeline(NvsTimeline timeline) {
        TimelineData data = TimelineData.instance();
        // A missing attachment is null and counts as false.
        if (Boolean.TRUE.equals(timeline.getAttachment(KEY_WITH_BACK))) {
            // Appended before the main track so that it has the lower index and lies beneath it.
            appendVideoTrack(timeline, ROLE_BACK);
        }
        NvsVideoTrack main = appendVideoTrack(timeline, ROLE_MAIN);
        for (ClipInfo info : data.getClipInfoData()) {
            addMainClip(main, info);
        }
        // Transitions are set only after all clips are in, since each one sits between a clip and
        // the next.
        for (int i = 0; i < main.getClipCount(); i++) {
            setTransition(main, main.getClipByIndex(i));
        }
        // The project's original-sound level goes on the whole main track; each clip's own volume
        // was already set in addMainClip.
        main.setVolumeGain(data.getOriginVideoVolume(), data.getOriginVideoVolume());
        // Needs the main clips in place, because each background copies its clip's times.
        buildBackTrack(timeline);
        for (MusicInfo info : data.getMusicData()) {
            // Each piece gets its own track, marked as music before its clip goes on it.
            NvsAudioTrack track = timeline.appendAudioTrack();
            setMusicInfo(track, info);
            fillMusicTrack(track, info);
        }
        // No music track is removed here: applyRecordAudioData takes out only record tracks, and
        // none exist yet.
        applyRecordAudioData(timeline, data.getRecordAudioData());
        for (CaptionInfo info : data.getCaptionData()) {
            addCaption(timeline, info);
        }
        for (StickerInfo info : data.getStickerData()) {
            addSticker(timeline, info);
        }
    }

    /**
     * Appends the clip (untrimmed ends take the file's) with its speed and settings; null for an
     * unreadable file.
     */
    private static NvsVideoClip addMainClip(NvsVideoTrack track, ClipInfo info) {
        NvsVideoClip clip;
        // A negative trim means not set. With both unset the whole file is used; otherwise an
        // unset in becomes 0 and an unset out becomes Long.MAX_VALUE. For example, trims of -1 and
        // 5,000,000 give 0 to 5,000,000.
        if (info.getTrimIn() < 0 && info.getTrimOut() < 0) {
            clip = track.appendClip(info.getFilePath());
        } else {
            clip = track.appendClip(info.getFilePath(), Math.max(0, info.getTrimIn()),
                    info.getTrimOut() < 0 ? Long.MAX_VALUE : info.getTrimOut());
        }
        if (clip == null) {
            return null;
        }
        // The data object itself is attached, so getVideoClip can later find this clip by
        // identity.
        clip.setAttachment(KEY_CLIP_INFO, info);
        clip.changeSpeed(info.getSpeed() > 0 ? info.getSpeed() : 1);
        applyClipSettings(clip, info);
        return clip;
    }

    /**
     * Applies what a clip's data says apart from its timing: volume, transform, filter, colour,
     * photo motion and effects.
     */
    private static void applyClipSettings(NvsVideoClip clip, ClipInfo info) {
        // Sets the clip's volume on both channels; the main track's gain is set separately in
        // buildTimeline.
        clip.setVolumeGain(info.getVolume(), info.getVolume());
        applyTransform(clip, info);
        applyFilter(clip, info.getVideoClipFxInfo());
        applyColor(clip, info);
        if (info.isPhoto()) {
            // The start and end regions are passed only as a pair; if either one is null, no
            // region call is made.
            if (info.getImgDispalyMode() == ClipInfo.IMAGE_ZOOM_MODE) {
                clip.setImageMotionMode(2);
                RectF start = info.getNormalStartROI();
                RectF end = info.getNormalEndROI();
                if (start != null && end != null) {
                    clip.setImageMotionROI(start, end);
                }
            } else {
                clip.setImageMotionMode(0);
            }
            // Animation is switched on or off for every photo, whatever its display mode.
            clip.setImageMotionAnimationEnabled(info.isOpenPhotoMove());
        }
        // Only effects that carry VideoFxInfo are removed; filter, transform and colour effects
        // stay. Counting down keeps the indexes still to be visited valid after each removal.
        // Because the effects are added again from the data below, a second call does not
        // duplicate them.
        for (int i = clip.getFxCount() - 1; i >= 0; i--) {
            if (clip.getFxByIndex(i).getAttachment(KEY_FX_INFO) != null) {
                clip.removeFx(i);
            }
        }
        for (VideoFxInfo fxInfo : info.getVideoFxInfos()) {
            appendVideoFx(clip, info, fxInfo);
        }
    }

    /**
     * Lays the background track out again under the main track: each clip's background over the
     * clip's time, silent, with its transform and effects; nothing under clips without one.
     */
    private static void buildBackTrack(NvsTimeline timeline) {
        NvsVideoTrack back = findVideoTrack(timeline, ROLE_BACK);
        NvsVideoTrack main = getMainVideoTrack(timeline);
        if (back == null || main == null) {
            return;
        }
        // The track is rebuilt from scratch each time. Every main clip gets one background clip of
        // the same timeline length, so the positions line up clip for clip.
        back.removeAllClips();
        List<Integer> gaps = new ArrayList<>();
        for (int i = 0; i < main.getClipCount(); i++) {
            NvsVideoClip mainClip = main.getClipByIndex(i);
            ClipInfo backInfo = getClipInfo(mainClip).getBackInfo();
            String path = backInfo.getFilePath();
            NvsVideoClip backClip = null;
            // When the background uses the same file as the clip, it takes the same trims and
            // speed, so it shows the same frames in step.
            if (TextUtils.equals(path, mainClip.getFilePath())) {
                backClip = back.appendClip(path, mainClip.getTrimIn(), mainClip.getTrimOut());
                if (backClip != null) {
                    backClip.changeSpeed(mainClip.getSpeed());
                }
            } else if (!TextUtils.isEmpty(path)) {
                // A different file is cut to the clip's timeline length. For example, a clip from
                // 2,000,000 to 5,000,000 gets a background from 0 to 3,000,000.
                backClip = back.appendClip(path, 0, mainClip.getOutPoint() - mainClip.getInPoint());
            }
            // Reached when the path is empty or when the engine did not add the background file.
            if (backClip == null) {
                // A stand-in of the same length keeps the later backgrounds in place; it is taken
                // out below, leaving a gap.
                backClip = back.appendClip(mainClip.getFilePath(), mainClip.getTrimIn(), mainClip.getTrimOut());
                backClip.changeSpeed(mainClip.getSpeed());
                gaps.add(i);
                continue;
            }
            // Attaching the background data lets getVideoClip find this clip, so the per-clip edit
            // methods also work on backgrounds.
            backClip.setAttachment(KEY_CLIP_INFO, backInfo);
            // Muted so that only the main clip's sound plays.
            backClip.setVolumeGain(0, 0);
            applyTransform(backClip, backInfo);
            for (VideoFxInfo fxInfo : backInfo.getVideoFxInfos()) {
                appendVideoFx(backClip, backInfo, fxInfo);
            }
        }
        // Removal runs backwards so that removing one clip does not shift the indexes of the clips
        // still to be removed; true keeps each removed clip's time as empty space.
        for (int i = gaps.size() - 1; i >= 0; i--) {
            back.removeClip(gaps.get(i), true);
        }
    }

    // ---- positions

    public static long getCurrentPosition(NvsTimeline timeline) {
        return NvsStreamingContext.getInstance().getTimelineCurrentPosition(timeline);
    }

    // ---- tracks

    private static NvsVideoTrack findVideoTrack(NvsTimeline timeline, String role) {
        // Returns the first track with that role. Tracks not made by appendVideoTrack carry no
        // role and never match.
        for (int i = 0; i < timeline.videoTrackCount(); i++) {
            NvsVideoTrack track = timeline.getVideoTrackByIndex(i);
            if (role.equals(track.getAttachment(KEY_TRACK_ROLE))) {
                return track;
            }
        }
        return null;
    }

    /**
     * The track of the project's clips, null when the timeline has none.
     */
    public static NvsVideoTrack getMainVideoTrack(NvsTimeline timeline) {
        return findVideoTrack(timeline, ROLE_MAIN);
    }

    // ---- clip <-> data

    private static Object attachment(NvsObject object, String key) {
        // Null-safe, so the lookups below can be called on results that may be null.
        return object == null ? null : object.getAttachment(key);
    }

    /**
     * The clip data of a clip, or of the clip holding an effect; null for null.
     */
    public static ClipInfo getClipInfo(NvsObject clipOrFx) {
        // For a background clip, or for one of its effects, this returns the background data, not
        // the main clip's data.
        return (ClipInfo) attachment(clipOrFx, KEY_CLIP_INFO);
    }

    /**
     * The clip made from this data, on the main or the background track; null when none (or for
     * null).
     */
    public static NvsVideoClip getVideoClip(NvsTimeline timeline, ClipInfo clipInfo) {
        if (clipInfo == null) {
            return null;
        }
        // Every video track is scanned in index order. The match is by identity, so an equal copy
        // or a clone of the data finds nothing.
        for (int t = 0; t < timeline.videoTrackCount(); t++) {
            NvsVideoTrack track = timeline.getVideoTrackByIndex(t);
            for (int i = 0; i < track.getClipCount(); i++) {
                NvsVideoClip clip = track.getClipByIndex(i);
                if (clip.getAttachment(KEY_CLIP_INFO) == clipInfo) {
                    return clip;
                }
            }
        }
        return null;
    }

    /**
     * The data of the main-track clip playing at the time, null when none.
     */
    public static ClipInfo getClipInfoAtTime(NvsTimeline timeline, long time) {
        return getClipInfo(getClipAtPosition(timeline, time));
    }

    /**
     * The background data of the clip playing at the time, null when no clip plays.
     */
    public static ClipInfo getVideoBackClipAt(NvsTimeline timeline, long time) {
        ClipInfo info = getClipInfoAtTime(timeline, time);
        // Taken from the data, so it is returned even when the timeline has no background track.
        return info == null ? null : info.getBackInfo();
    }

    /**
     * The main-track clip playing at the time, null when none.
     */
    public static NvsVideoClip getClipAtPosition(NvsTimeline timeline, long time) {
        NvsVideoTrack main = getMainVideoTrack(timeline);
        return main == null ? null : main.getClipByTimelinePosition(time);
    }

    /**
     * The background clip shown at the time, null when none.
     */
    public static NvsVideoClip getBackClipByTime(NvsTimeline timeline, long time) {
        NvsVideoTrack back = findVideoTrack(timeline, ROLE_BACK);
        return back == null ? null : back.getClipByTimelinePosition(time);
    }

    /**
     * {in point, out point} of the clip on the timeline; {0, 0} when it isn't on it.
     */
    public static long[] getClipStartEndTime(NvsTimeline timeline, ClipInfo clipInfo) {
        NvsVideoClip clip = getVideoClip(timeline, clipInfo);
        return clip == null ? new long[]{0, 0} : new long[]{clip.getInPoint(), clip.getOutPoint()};
    }

    // ---- per-clip edits

    /**
     * Applies the clip's speed (0 or less plays at 1) and returns its new {in, out}.
     */
    public static long[] applyClipSpeed(NvsTimeline timeline, ClipInfo clipInfo) {
        NvsVideoClip clip = getVideoClip(timeline, clipInfo);
        if (clip == null) {
            return new long[]{0, 0};
        }
        // For example, speed 2 halves the clip's timeline length, and every later clip starts
        // earlier by that amount.
        clip.changeSpeed(clipInfo.getSpeed() > 0 ? clipInfo.getSpeed() : 1);
        // The backgrounds are laid out again to match the new times.
        buildBackTrack(timeline);
        // Read after the change, so the caller gets the new range.
        return new long[]{clip.getInPoint(), clip.getOutPoint()};
    }

    /**
     * Applies the clip's trims (a photo's length is its trimOut); the later clips move.
     */
    public static void updateClipTrim(NvsTimeline timeline, ClipInfo clipInfo) {
        NvsVideoClip clip = getVideoClip(timeline, clipInfo);
        if (clip == null) {
            return;
        }
        // Negative trims mean not set and are read as the file's start and end, as in addMainClip.
        long trimIn = Math.max(0, clipInfo.getTrimIn());
        long trimOut = clipInfo.getTrimOut() < 0 ? Long.MAX_VALUE : clipInfo.getTrimOut();
        // The end that keeps the range non-empty goes first.
        if (trimIn >= clip.getTrimOut()) {
            // For example, with current trims of 0 to 3,000,000 and new trims of 5,000,000 to
            // 8,000,000, the out end moves first; moving the in end first would put it past the
            // out end.
            clip.changeTrimOutPoint(trimOut, true);
            clip.changeTrimInPoint(trimIn, true);
        } else {
            // true lets the later clips shift with the clip's new length.
            clip.changeTrimInPoint(trimIn, true);
            clip.changeTrimOutPoint(trimOut, true);
        }
        // The backgrounds follow the moved clips.
        buildBackTrack(timeline);
    }

    /**
     * Gives the clip its transform effect, so its flips and turns can be edited.
     */
    public static void prepareClip(NvsTimeline timeline, ClipInfo clipInfo) {
        NvsVideoClip clip = getVideoClip(timeline, clipInfo);
        // Each clip has only one transform effect; this check keeps repeated calls from adding
        // more.
        if (clip != null && findFx(clip, KEY_FX_ROLE, ROLE_TRANSFORM) == null) {
            clip.appendBuiltinFx(FX_TRANSFORM).setAttachment(KEY_FX_ROLE, ROLE_TRANSFORM);
            // With the effect now present, applyTransform writes all four values even when they
            // are neutral.
            applyTransform(clip, clipInfo);
        }
    }

    /**
     * Applies the scale (negative mirrors), translation and quarter turns of a clip or a
     * background.
     */
    public static void updateClipTransform(NvsTimeline timeline, ClipInfo clipInfo) {
        NvsVideoClip clip = getVideoClip(timeline, clipInfo);
        if (clip != null) {
            applyTransform(clip, clipInfo);
        }
    }

    private static NvsVideoFx findFx(NvsVideoClip clip, String key, Object value) {
        for (int i = 0; i < clip.getFxCount(); i++) {
            NvsVideoFx fx = clip.getFxByIndex(i);
            if (value.equals(fx.getAttachment(key))) {
                return fx;
            }
        }
        return null;
    }

    private static void applyTransform(NvsVideoClip clip, ClipInfo info) {
        // Rotation is set on every call, even when no transform effect is needed.
        clip.setExtraVideoRotation(info.getRotateAngle());
        // -2 marks an unset scale, and it counts as 1.
        double scaleX = info.getScaleX() == -2 ? 1 : info.getScaleX();
        double scaleY = info.getScaleY() == -2 ? 1 : info.getScaleY();
        NvsVideoFx fx = findFx(clip, KEY_FX_ROLE, ROLE_TRANSFORM);
        if (fx == null) {
            // An untouched clip gets no effect at all. Once made, the effect stays on the clip and
            // is simply given the neutral values.
            if (scaleX == 1 && scaleY == 1 && info.getTransx() == 0 && info.getTransy() == 0) {
                return;
            }
            fx = clip.appendBuiltinFx(FX_TRANSFORM);
            fx.setAttachment(KEY_FX_ROLE, ROLE_TRANSFORM);
        }
        // For example, a scale X of -1 with everything else neutral still makes the effect, which
        // mirrors the clip.
        fx.setFloatVal("Scale X", scaleX);
        fx.setFloatVal("Scale Y", scaleY);
        fx.setFloatVal("Trans X", info.getTransx());
        fx.setFloatVal("Trans Y", info.getTransy());
    }

    public static void applyClipVolume(NvsTimeline timeline, ClipInfo clipInfo) {
        NvsVideoClip clip = getVideoClip(timeline, clipInfo);
        if (clip != null) {
            clip.setVolumeGain(clipInfo.getVolume(), clipInfo.getVolume());
        }
    }

    /**
     * Replaces the clip's filter by the one its data names (built-in name or package uuid), at
     * its strength.
     */
    public static void applyClipFx(NvsTimeline timeline, ClipInfo clipInfo) {
        NvsVideoClip clip = getVideoClip(timeline, clipInfo);
        if (clip != null) {
            applyFilter(clip, clipInfo.getVideoClipFxInfo());
        }
    }

    /**
     * Applies only the strength of the clip's filter.
     */
    public static void applyClipFxIntensity(NvsTimeline timeline, ClipInfo clipInfo) {
        NvsVideoClip clip = getVideoClip(timeline, clipInfo);
        // Does nothing when the clip has no filter effect, for example when its id is empty;
        // applyClipFx changes which filter is used.
        NvsVideoFx fx = clip == null ? null : findFx(clip, KEY_FX_ROLE, ROLE_FILTER);
        if (fx != null) {
            fx.setFilterIntensity(clipInfo.getVideoClipFxInfo().getFxIntensity());
        }
    }

    private static void applyFilter(NvsVideoClip clip, VideoClipFxInfo fxInfo) {
        // At most one filter effect is kept: the old one is removed before the new one is added.
        NvsVideoFx old = findFx(clip, KEY_FX_ROLE, ROLE_FILTER);
        if (old != null) {
            clip.removeFx(old.getIndex());
        }
        String id = fxInfo.getFxId();
        // A null or empty id leaves the clip without a filter.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        NvsVideoFx fx = fxInfo.getFxMode() == VideoClipFxInfo.FXMODE_PACKAGE
                ? clip.appendPackagedFx(id) : clip.appendBuiltinFx(id);
        // When the engine returns no effect, the clip is left without a filter.
        if (fx != null) {
            fx.setAttachment(KEY_FX_ROLE, ROLE_FILTER);
            fx.setFilterIntensity(fxInfo.getFxIntensity());
        }
    }

    /**
     * Applies all of the clip's data apart from its timing: volume, transform, filter, colour,
     * photo motion and effects.
     */
    public static void applyClipInfo(NvsTimeline timeline, ClipInfo clipInfo) {
        NvsVideoClip clip = getVideoClip(timeline, clipInfo);
        if (clip != null) {
            applyClipSettings(clip, clipInfo);
        }
    }

    /** Colour values that are set (not negative) go to the clip's colour effects. */
    private static void applyColor(NvsVideoClip clip, ClipInfo info) {
        // A negative value means not set. The colour effect is made for the first set value and
        // reused after that; for example, brightness 0.5 with contrast and saturation at -1 sets
        // only Brightness.
        if (info.getBrightnessVal() >= 0 || info.getContrastVal() >= 0 || info.getSaturationVal() >= 0) {
            NvsVideoFx fx = builtinFx(clip, FX_COLOR);
            setIfSet(fx, "Brightness", info.getBrightnessVal());
            setIfSet(fx, "Contrast", info.getContrastVal());
            setIfSet(fx, "Saturation", info.getSaturationVal());
        }
        // Vignette and sharpen each get their own effect, made only when their value is set.
        if (info.getVignetteVal() >= 0) {
            builtinFx(clip, FX_VIGNETTE).setFloatVal("Degree", info.getVignetteVal());
        }
        if (info.getSharpenVal() >= 0) {
            builtinFx(clip, FX_SHARPEN).setFloatVal("Amount", info.getSharpenVal());
        }
    }

    private static void setIfSet(NvsVideoFx fx, String param, float value) {
        if (value >= 0) {
            fx.setFloatVal(param, value);
        }
    }

    /** The clip's built-in effect of that name, appended when missing. */
    private static NvsVideoFx builtinFx(NvsVideoClip clip, String name) {
        // Effects that carry VideoFxInfo are skipped, so a user effect of the same name is never
        // reused or overwritten here.
        for (int i = 0; i < clip.getFxCount(); i++) {
            NvsVideoFx fx = clip.getFxByIndex(i);
            if (name.equals(fx.getBuiltinVideoFxName()) && fx.getAttachment(KEY_FX_INFO) == null) {
                return fx;
            }
        }
        return clip.appendBuiltinFx(name);
    }

    /**
     * Sets the transition after the clip from its data and returns where it plays: the clip's
     * out point.
     */
    public static long applyTransition(NvsTimeline timeline, ClipInfo clipInfo) {
        NvsVideoClip clip = getVideoClip(timeline, clipInfo);
        if (clip == null) {
            return 0;
        }
        setTransition(getMainVideoTrack(timeline), clip);
        // The transition joins this clip to the next one at this out point.
        return clip.getOutPoint();
    }

    /** The last clip has no transition; the engine refuses one there. */
    private static void setTransition(NvsVideoTrack main, NvsVideoClip clip) {
        TransitionInfo info = getClipInfo(clip).getTransitionInfo();
        // Null is read as empty, and an empty id gives no transition.
        String id = info.getTransitionId() == null ? "" : info.getTransitionId();
        // The clip's own index is used, since the transition follows that clip.
        NvsVideoTransition transition = info.getTransitionMode() == TransitionInfo.TRANSITIONMODE_PACKAGE
                ? main.setPackagedTransition(clip.getIndex(), id) : main.setBuiltinTransition(clip.getIndex(), id);
        if (transition != null) {
            // The length in microseconds becomes a scale factor: 1,000,000 gives 1 and 500,000
            // gives 0.5. When the call returned null, no transition was made and nothing is
            // scaled.
            transition.setVideoTransitionDurationScaleFactor(info.getTransTime() / 1000000f);
        }
    }

    // ---- backgrounds

    /**
     * Applies a clip's background data (its picture or video, transform and effects).
     */
    public static void updateBackInfo(NvsTimeline timeline, ClipInfo backInfo) {
        // The whole background track is laid out again, so every background, not only this one, is
        // remade from its data.
        buildBackTrack(timeline);
    }

    /**
     * Applies every clip's background data.
     */
    public static void refreshBackInfos(NvsTimeline timeline) {
        buildBackTrack(timeline);
    }

    // ---- effects on a clip or a background

    /**
     * Puts the effect of fxInfo on the clip (or background) of clipInfo, in place of the one it
     * had, and returns it; null when that clip isn't on the timeline.
     */
    public static NvsVideoFx buildVideoFx(NvsTimeline timeline, ClipInfo clipInfo, VideoFxInfo fxInfo) {
        NvsVideoClip clip = getVideoClip(timeline, clipInfo);
        if (clip == null) {
            return null;
        }
        // The old effect is found by the identity of its data. The new effect is appended, so it
        // moves to the end of the clip's effect chain.
        NvsVideoFx old = findFx(clip, KEY_FX_INFO, fxInfo);
        if (old != null) {
            clip.removeFx(old.getIndex());
        }
        return appendVideoFx(clip, clipInfo, fxInfo);
    }

    private static NvsVideoFx appendVideoFx(NvsVideoClip clip, ClipInfo clipInfo, VideoFxInfo fxInfo) {
        // The name must be a built-in effect. When the engine makes none, null is returned and
        // nothing is attached.
        NvsVideoFx fx = clip.appendBuiltinFx(fxInfo.getFxName());
        if (fx == null) {
            return null;
        }
        // Both data objects are attached, so the effect leads back to its own data and to the clip
        // or background that holds it.
        fx.setAttachment(KEY_FX_INFO, fxInfo);
        fx.setAttachment(KEY_CLIP_INFO, clipInfo);
        fx.setRegional(fxInfo.isRegional());
        if (fxInfo.getRegion() != null) {
            fx.setRegion(fxInfo.getRegion());
        }
        // The parameters are set last, after the attachment that updateVideoFxParams reads.
        updateVideoFxParams(fx);
        return fx;
    }

    public static void removeVideoFx(NvsTimeline timeline, ClipInfo clipInfo, VideoFxInfo fxInfo) {
        NvsVideoClip clip = getVideoClip(timeline, clipInfo);
        // Only the first effect carrying this data is removed.
        NvsVideoFx fx = clip == null ? null : findFx(clip, KEY_FX_INFO, fxInfo);
        if (fx != null) {
            clip.removeFx(fx.getIndex());
        }
    }

    /**
     * The data an effect was made from, null for other effects.
     */
    public static VideoFxInfo getVideoFxInfo(NvsVideoFx fx) {
        return (VideoFxInfo) attachment(fx, KEY_FX_INFO);
    }

    /**
     * Sets the effect's numeric parameters from its data.
     */
    public static void updateVideoFxParams(NvsVideoFx fx) {
        // Only effects made by appendVideoFx carry the data read here. Any Number works, so an
        // Integer 3 is set as 3.0; other values are skipped, and parameters missing from the map
        // keep the effect's current value.
        for (Map.Entry<String, Object> param : getVideoFxInfo(fx).getFxParam().entrySet()) {
            if (param.getValue() instanceof Number) {
                fx.setFloatVal(param.getKey(), ((Number) param.getValue()).doubleValue());
            }
        }
    }

    // ---- preview gestures

    /**
     * Moves a clip or a background by fractions of the frame (y up).
     */
    public static void translateClip(NvsTimeline timeline, ClipInfo clipInfo, float dx, float dy) {
        if (clipInfo == null) {
            return;
        }
        // Fractions of the frame become frame units: a dx of 0.1 on a frame 1280 wide adds 128 to
        // transx.
        NvsVideoResolution res = timeline.getVideoRes();
        clipInfo.setTransx(clipInfo.getTransx() + dx * res.imageWidth);
        clipInfo.setTransy(clipInfo.getTransy() + dy * res.imageHeight);
        // The data changes first and is then applied; the data changes even when the clip is not
        // on this timeline.
        updateClipTransform(timeline, clipInfo);
    }

    /**
     * Scales a clip or a background by the factor, keeping its mirroring.
     */
    public static void scaleClip(NvsTimeline timeline, ClipInfo clipInfo, float factor) {
        if (clipInfo == null) {
            return;
        }
        // An unset scale of -2 counts as 1 first, and the sign is kept, so a mirrored -1 scaled by
        // 1.2 becomes -1.2.
        clipInfo.setScaleX((clipInfo.getScaleX() == -2 ? 1 : clipInfo.getScaleX()) * factor);
        clipInfo.setScaleY((clipInfo.getScaleY() == -2 ? 1 : clipInfo.getScaleY()) * factor);
        updateClipTransform(timeline, clipInfo);
    }

    /**
     * Sets the level of all the timeline's sound (0 mutes, 1 is each track's own level).
     */
    public static void setTimelineVolume(NvsTimeline timeline, float volume) {
        NvsVideoTrack main = getMainVideoTrack(timeline);
        if (main != null) {
            // The main track keeps its original-sound share: a volume of 0.5 with an original
            // volume of 0.8 gives 0.4.
            float level = volume * TimelineData.instance().getOriginVideoVolume();
            main.setVolumeGain(level, level);
        }
        for (int i = 0; i < timeline.audioTrackCount(); i++) {
            // Audio tracks get the level itself; the volumes of their clips stay as they were set.
            timeline.getAudioTrackByIndex(i).setVolumeGain(volume, volume);
        }
    }

    // ---- audio tracks

    public static boolean isRecordAudioTrack(NvsAudioTrack track) {
        return ROLE_RECORD.equals(track.getAttachment(KEY_TRACK_ROLE));
    }

    public static boolean isMusicTrack(NvsAudioTrack track) {
        return ROLE_MUSIC.equals(track.getAttachment(KEY_TRACK_ROLE));
    }

    /**
     * The recording a record track plays, null for other tracks.
     */
    public static RecordAudioInfo getRecordAudioInfo(NvsAudioTrack track) {
        // The role is checked first, so a music track's data is never cast to RecordAudioInfo.
        return isRecordAudioTrack(track) ? (RecordAudioInfo) track.getAttachment(KEY_AUDIO_INFO) : null;
    }

    /**
     * The music a music track plays, null for other tracks.
     */
    public static MusicInfo getMusicInfo(NvsAudioTrack track) {
        return isMusicTrack(track) ? (MusicInfo) track.getAttachment(KEY_AUDIO_INFO) : null;
    }

    public static void setRecordAudioInfo(NvsAudioTrack track, RecordAudioInfo info) {
        // The role is set first, then the data; getRecordAudioInfo needs both to return the
        // recording.
        markRecordAudioTrack(track);
        track.setAttachment(KEY_AUDIO_INFO, info);
    }

    public static void setMusicInfo(NvsAudioTrack track, MusicInfo info) {
        prepareAudioTrack(track);
        track.setAttachment(KEY_AUDIO_INFO, info);
    }

    /**
     * Marks a new track as a music track.
     */
    public static void prepareAudioTrack(NvsAudioTrack track) {
        track.setAttachment(KEY_TRACK_ROLE, ROLE_MUSIC);
    }

    /**
     * Marks a new track as a record track.
     */
    public static void markRecordAudioTrack(NvsAudioTrack track) {
        track.setAttachment(KEY_TRACK_ROLE, ROLE_RECORD);
    }

    /**
     * Replaces the timeline's record tracks by one track per recording of the list.
     */
    public static void applyRecordAudioData(NvsTimeline timeline, ArrayList<RecordAudioInfo> infos) {
        // Runs backwards so that each removal leaves the indexes still to be visited valid; music
        // tracks are kept.
        for (int i = timeline.audioTrackCount() - 1; i >= 0; i--) {
            if (isRecordAudioTrack(timeline.getAudioTrackByIndex(i))) {
                timeline.removeAudioTrack(i);
            }
        }
        for (RecordAudioInfo info : infos) {
            // New tracks go after all existing ones, and the list's own objects are attached, not
            // copies.
            NvsAudioTrack track = timeline.appendAudioTrack();
            setRecordAudioInfo(track, info);
            fillRecordTrack(track, info);
        }
    }

    private static NvsAudioTrack findAudioTrack(NvsTimeline timeline, BaseInfo info) {
        for (int i = 0; i < timeline.audioTrackCount(); i++) {
            NvsAudioTrack track = timeline.getAudioTrackByIndex(i);
            // An identity match, so only the exact data object attached to a track is found.
            if (track.getAttachment(KEY_AUDIO_INFO) == info) {
                return track;
            }
        }
        return null;
    }

    private static NvsAudioClip audioClipOf(NvsTimeline timeline, BaseInfo info) {
        NvsAudioTrack track = findAudioTrack(timeline, info);
        // A filled track holds one clip, since fillRecordTrack and fillMusicTrack empty the track
        // before adding.
        return track == null ? null : track.getClipByIndex(0);
    }

    /** Puts the recording's clip on its track, with its volume and voice effect. */
    private static void fillRecordTrack(NvsAudioTrack track, RecordAudioInfo info) {
        track.removeAllClips();
        // inPoint places the clip on the timeline, while trimIn and trimOut cut the file.
        NvsAudioClip clip = track.addClip(info.getPath(), info.getInPoint(), info.getTrimIn(), info.getTrimOut());
        if (clip != null) {
            // The engine's out point is written back so the data knows where the clip ends; for
            // example, an in point of 3,000,000 with trims of 0 to 2,000,000 gives 5,000,000.
            info.setOutPoint(clip.getOutPoint());
            clip.setVolumeGain(info.getVolume(), info.getVolume());
            applyAudioFx(clip, info);
        }
    }

    /** Puts the music's clip on its track, with its volume, fades and voice effect. */
    private static void fillMusicTrack(NvsAudioTrack track, MusicInfo info) {
        track.removeAllClips();
        NvsAudioClip clip = track.addClip(info.getFilePath(), info.getInPoint(), info.getTrimIn(), info.getTrimOut());
        if (clip == null) {
            return;
        }
        info.setOutPoint(clip.getOutPoint());
        clip.setVolumeGain(info.getVolume(), info.getVolume());
        // The fade in uses its own length when hasFadeIn is set, and the shared fade length
        // otherwise.
        clip.setFadeInDuration(info.isHasFadeIn() ? info.getFadeInDuration() : info.getFadeDuration());
        if (info.isHasFadeOut()) {
            clip.setFadeOutDuration(info.getFadeOutDuration());
        } else if (info.getExtraMusic() <= 0 && info.getExtraMusicLeft() <= 0) {
            clip.setFadeOutDuration(info.getFadeDuration());
        }
        applyAudioFx(clip, info);
    }

    private static void applyAudioFx(NvsAudioClip clip, BaseInfo info) {
        // All audio effects are removed first, so a clip holds at most one.
        while (clip.getFxCount() > 0) {
            clip.removeFx(0);
        }
        // An empty id or "None" leaves the clip with no effect.
        if (!TextUtils.isEmpty(info.getFxID()) && !NO_AUDIO_FX.equals(info.getFxID())) {
            clip.appendFx(info.getFxID());
        }
    }

    /**
     * Places the recording's clip again after its in point changed.
     */
    public static void updateRecordAudio(NvsTimeline timeline, RecordAudioInfo info) {
        NvsAudioTrack track = findAudioTrack(timeline, info);
        if (track != null) {
            // The whole track is filled again, which also rewrites the data's out point.
            fillRecordTrack(track, info);
        }
    }

    /**
     * Places the music's clip again after its in point changed.
     */
    public static void updateMusic(NvsTimeline timeline, MusicInfo info) {
        NvsAudioTrack track = findAudioTrack(timeline, info);
        if (track != null) {
            fillMusicTrack(track, info);
        }
    }

    public static void updateRecordAudioVolume(NvsTimeline timeline, RecordAudioInfo info) {
        applyAudioVolume(timeline, info);
    }

    /**
     * Applies the music's volume to its clip, on a project or a music-editing timeline.
     */
    public static void updateMusicVolume(NvsTimeline timeline, MusicInfo info) {
        applyAudioVolume(timeline, info);
    }

    private static void applyAudioVolume(NvsTimeline timeline, BaseInfo info) {
        NvsAudioClip clip = audioClipOf(timeline, info);
        if (clip != null) {
            clip.setVolumeGain(info.getVolume(), info.getVolume());
        }
    }

    /**
     * Applies the recording's voice effect ("None" takes it off).
     */
    public static void updateRecordAudioFx(NvsTimeline timeline, RecordAudioInfo info) {
        updateAudioFx(timeline, info);
    }

    /**
     * Applies the music's voice effect ("None" takes it off).
     */
    public static void updateMusicFx(NvsTimeline timeline, MusicInfo info) {
        updateAudioFx(timeline, info);
    }

    private static void updateAudioFx(NvsTimeline timeline, BaseInfo info) {
        NvsAudioClip clip = audioClipOf(timeline, info);
        if (clip != null) {
            applyAudioFx(clip, info);
        }
    }

    public static void setMusicFadeIn(NvsTimeline timeline, MusicInfo info) {
        NvsAudioClip clip = audioClipOf(timeline, info);
        if (clip != null) {
            // Uses fadeInDuration whether or not hasFadeIn is set, unlike fillMusicTrack.
            clip.setFadeInDuration(info.getFadeInDuration());
        }
    }

    public static void setMusicFadeOut(NvsTimeline timeline, MusicInfo info) {
        NvsAudioClip clip = audioClipOf(timeline, info);
        if (clip != null) {
            clip.setFadeOutDuration(info.getFadeOutDuration());
        }
    }

    // ---- captions

    /**
     * Adds a caption made from the data, attached to it; null when its style isn't installed.
     */
    public static NvsTimelineCaption addCaption(NvsTimeline timeline, CaptionInfo info) {
        NvsTimelineCaption caption = timeline.addCaption(info.getText(), info.getInPoint(), info.getDuration(),
                info.getCaptionStyleUuid());
        if (caption != null) {
            // applyCaptionInfo attaches the data, so getCaptionInfo works on this caption.
            applyCaptionInfo(caption, info);
        }
        return caption;
    }

    /**
     * The data a caption was made from or given, null for theme captions and null.
     */
    public static CaptionInfo getCaptionInfo(NvsTimelineCaption caption) {
        return (CaptionInfo) attachment(caption, KEY_CAPTION_INFO);
    }

    /**
     * Attaches the data to the caption and applies it.
     */
    public static void applyCaptionInfo(NvsTimelineCaption caption, CaptionInfo info) {
        // Attached before refreshCaption, which reads the data from the attachment.
        caption.setAttachment(KEY_CAPTION_INFO, info);
        refreshCaption(caption);
    }

    /**
     * Applies the caption's data to it again: style, text, colours, outline, font, bold, italic,
     * shadow, size, alignment and placement. Does nothing for null.
     */
    public static void refreshCaption(NvsTimelineCaption caption) {
        CaptionInfo info = getCaptionInfo(caption);
        if (info == null) {
            return;
        }
        // The style goes first, so the settings after it are applied on top of it.
        caption.applyCaptionStyle(info.getCaptionStyleUuid());
        // A null text keeps the caption's current text.
        if (info.getText() != null) {
            caption.setText(info.getText());
        }
        // An empty colour keeps the caption's current colour, but its alpha is always replaced;
        // the alpha is a percentage, so 80 gives 0.8.
        NvsColor textColor = TextUtils.isEmpty(info.getCaptionColor())
                ? caption.getTextColor() : ColorUtil.toNvsColor(info.getCaptionColor());
        textColor.a = info.getCaptionColorAlpha() / 100f;
        caption.setTextColor(textColor);
        caption.setDrawOutline(info.isHasOutline());
        if (info.isHasOutline()) {
            NvsColor outlineColor = TextUtils.isEmpty(info.getOutlineColor())
                    ? caption.getOutlineColor() : ColorUtil.toNvsColor(info.getOutlineColor());
            outlineColor.a = info.getOutlineColorAlpha() / 100f;
            caption.setOutlineColor(outlineColor);
            caption.setOutlineWidth(info.getOutlineWidth());
        }
        if (!TextUtils.isEmpty(info.getCaptionFont())) {
            caption.setFontByFilePath(info.getCaptionFont());
        }
        // Bold, italic and shadow are applied only when their used flag is set; otherwise the
        // caption keeps what it already has.
        if (info.getUsedIsBoldFlag() == CaptionInfo.ATTRIBUTE_USED_FLAG) {
            caption.setBold(info.isBold());
        }
        if (info.getUsedIsItalicFlag() == CaptionInfo.ATTRIBUTE_USED_FLAG) {
            caption.setItalic(info.isItalic());
        }
        if (info.getUsedShadowFlag() == CaptionInfo.ATTRIBUTE_USED_FLAG) {
            caption.setDrawShadow(info.isShadow());
            if (info.isShadow()) {
                // The shadow colour defaults to opaque black, and its alpha is taken as given
                // rather than divided by 100 like the other alphas.
                NvsColor shadowColor = TextUtils.isEmpty(info.getShadowColor())
                        ? new NvsColor(0, 0, 0, 1) : ColorUtil.toNvsColor(info.getShadowColor());
                shadowColor.a = info.getShadowTrans();
                caption.setShadowColor(shadowColor);
                caption.setShadowOffset(new PointF(info.getShadowX(), info.getShadowY()));
            }
        }
        // Size is set only when above 0 and alignment only when 0 or more; scale and rotation are
        // always set.
        if (info.getCaptionSize() > 0) {
            caption.setFontSize(info.getCaptionSize());
        }
        if (info.getAlignVal() >= 0) {
            caption.setTextAlignment(info.getAlignVal());
        }
        caption.setScaleX(info.getScaleFactorX());
        caption.setScaleY(info.getScaleFactorY());
        caption.setRotationZ(info.getRotation());
        if (info.getAnchor() != null) {
            caption.setAnchorPoint(info.getAnchor());
        }
        if (info.getTranslation() != null) {
            caption.setCaptionTranslation(info.getTranslation());
        }
    }

    /**
     * Applies the data of every caption again.
     */
    public static void rebuildCaptions(NvsTimeline timeline) {
        for (NvsTimelineCaption caption = timeline.getFirstCaption(); caption != null;
             caption = timeline.getNextCaption(caption)) {
            // Theme captions carry no data, so refreshCaption leaves them alone.
            refreshCaption(caption);
        }
    }

    /**
     * Removes the caption that carries this data.
     */
    public static void removeCaption(NvsTimeline timeline, CaptionInfo info) {
        for (NvsTimelineCaption caption = timeline.getFirstCaption(); caption != null;
             caption = timeline.getNextCaption(caption)) {
            // An identity match; returning at once ends the loop before it asks for the caption
            // after a removed one.
            if (getCaptionInfo(caption) == info) {
                timeline.removeCaption(caption);
                return;
            }
        }
    }

    // ---- stickers

    private static void addSticker(NvsTimeline timeline, StickerInfo info) {
        // A custom sticker also gets the image path that its data holds.
        NvsTimelineAnimatedSticker sticker = info.isCustomSticker()
                ? timeline.addCustomAnimatedSticker(info.getInPoint(), info.getDuration(), info.getId(), info.getCustomImagePath())
                : timeline.addAnimatedSticker(info.getInPoint(), info.getDuration(), info.getId());
        if (sticker == null) {
            return;
        }
        sticker.setHorizontalFlip(info.isHorizFlip());
        sticker.setScale(info.getScaleFactor());
        sticker.setRotationZ(info.getRotation());
        if (info.getTranslation() != null) {
            // Translation is set only when present, since getTranslation returns null otherwise.
            sticker.setTranslation(info.getTranslation());
        }
        sticker.setZValue(info.getAnimateStickerZVal());
        sticker.setVolumeGain(info.getVolumeGain(), info.getVolumeGain());
        // Attached last; findSticker and removeSticker look stickers up by this data.
        attachStickerInfo(sticker, info);
    }

    /**
     * The data a sticker was made from or given, null for null.
     */
    public static StickerInfo getStickerInfo(NvsTimelineAnimatedSticker sticker) {
        return (StickerInfo) attachment(sticker, KEY_STICKER_INFO);
    }

    public static void attachStickerInfo(NvsTimelineAnimatedSticker sticker, StickerInfo info) {
        sticker.setAttachment(KEY_STICKER_INFO, info);
    }

    /**
     * The sticker that carries this data, null when none.
     */
    public static NvsTimelineAnimatedSticker findSticker(NvsTimeline timeline, StickerInfo info) {
        for (NvsTimelineAnimatedSticker sticker = timeline.getFirstAnimatedSticker(); sticker != null;
             sticker = timeline.getNextAnimatedSticker(sticker)) {
            // An identity match, so a clone of the data finds nothing.
            if (getStickerInfo(sticker) == info) {
                return sticker;
            }
        }
        return null;
    }

    public static void removeSticker(NvsTimeline timeline, StickerInfo info) {
        NvsTimelineAnimatedSticker sticker = findSticker(timeline, info);
        if (sticker != null) {
            timeline.removeAnimatedSticker(sticker);
        }
    }

    // ---- theme

    public static void resetTheme(NvsTimeline timeline) {
        timeline.removeCurrentTheme();
    }

    /**
     * Applies an installed theme, with the title and trailer texts kept in TimelineData.
     */
    public static void applyTheme(NvsTimeline timeline, String themeUuid) {
        // The texts are set only when the theme was applied, and a null text leaves the theme's
        // own text.
        if (!timeline.applyTheme(themeUuid)) {
            return;
        }
        String title = TimelineData.instance().getThemeCptionTitle();
        String trailer = TimelineData.instance().getThemeCptionTrailer();
        if (title != null) {
            timeline.setThemeTitleCaptionText(title);
        }
        if (trailer != null) {
            timeline.setThemeTrailerCaptionText(trailer);
        }
    }
}
