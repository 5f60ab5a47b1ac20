// Stand-in for the native video engine's NvsVideoTrack (com.meicam.sdk): video, image and sound-only
// clips laid end to end, with a transition after any clip but the last.
package com.meicam.sdk;

public class NvsVideoTrack extends NvsTrack {

    NvsVideoTrack(NvsTimeline timeline) {
        super(timeline);
    }

    public NvsVideoClip appendClip(String filePath) {
        return insert(filePath, 0, 0, true, clips.size());
    }

    public NvsVideoClip appendClip(String filePath, long trimIn, long trimOut) {
        return insert(filePath, trimIn, trimOut, false, clips.size());
    }

    public NvsVideoClip insertClip(String filePath, long trimIn, long trimOut, int clipIndex) {
        return insert(filePath, trimIn, trimOut, false, clipIndex);
    }

    /**
     * Null for an unreadable file, an empty range or an index past the end. A file with sound only
     * gives a clip without picture.
     */
    private NvsVideoClip insert(String filePath, long trimIn, long trimOut, boolean whole, int clipIndex) {
        if (clipIndex < 0 || clipIndex > clips.size()) {
            return null;
        }
        NvsAVFileInfo info = NvsAVFileInfo.read(filePath);
        if (info == null) {
            return null;
        }
        NvsVideoClip clip = new NvsVideoClip(filePath, info);
        if (!clip.setTrims(whole ? 0 : trimIn, whole ? info.getDuration() : trimOut)) {
            return null;
        }
        // Where the clip at clipIndex began (or at the end); the clips from there on move later.
        clip.inPoint = clipIndex < clips.size() ? clips.get(clipIndex).inPoint : getDuration();
        clip.track = this;
        clips.add(clipIndex, clip);
        shiftAfter(clipIndex + 1, clip.length());
        return clip;
    }

    public NvsVideoClip getClipByIndex(int clipIndex) {
        return clipIndex >= 0 && clipIndex < clips.size() ? (NvsVideoClip) clips.get(clipIndex) : null;
    }

    public NvsVideoClip getClipByTimelinePosition(long timelinePos) {
        for (NvsClip clip : clips) {
            if (clip.getInPoint() <= timelinePos && timelinePos < clip.getOutPoint()) {
                return (NvsVideoClip) clip;
            }
        }
        return null;
    }

    /** An empty name removes the transition; returns null then. */
    public NvsVideoTransition setBuiltinTransition(int srcClipIndex, String transitionName) {
        return setTransition(srcClipIndex, NvsVideoTransition.VIDEO_TRANSITION_TYPE_BUILTIN, transitionName);
    }

    /** An empty id removes the transition; a package not installed as a transition gives null. */
    public NvsVideoTransition setPackagedTransition(int srcClipIndex, String packageId) {
        if (packageId != null && !packageId.isEmpty()
                && !NvsAssetPackageManager.isReady(packageId, NvsAssetPackageManager.ASSET_PACKAGE_TYPE_VIDEOTRANSITION)) {
            return null;
        }
        return setTransition(srcClipIndex, NvsVideoTransition.VIDEO_TRANSITION_TYPE_PACKAGE, packageId);
    }

    private NvsVideoTransition setTransition(int srcClipIndex, int type, String name) {
        NvsVideoClip clip = transitionSource(srcClipIndex);
        if (clip == null) {
            return null;
        }
        clip.transition = name == null || name.isEmpty() ? null : new NvsVideoTransition(type, name);
        return clip.transition;
    }

    public NvsVideoTransition getTransitionBySourceClipIndex(int srcClipIndex) {
        NvsVideoClip clip = transitionSource(srcClipIndex);
        return clip == null ? null : clip.transition;
    }

    /** The clip at srcClipIndex if another clip follows it, else null. */
    private NvsVideoClip transitionSource(int srcClipIndex) {
        return srcClipIndex >= 0 && srcClipIndex < clips.size() - 1 ? (NvsVideoClip) clips.get(srcClipIndex) : null;
    }
}
