// Stand-in for the native video engine's NvsAudioTrack (com.meicam.sdk): audio clips placed at
// given timeline positions.
package com.meicam.sdk;

public class NvsAudioTrack extends NvsTrack {

    NvsAudioTrack(NvsTimeline timeline) {
        super(timeline);
    }

    /** Places the clip at inPoint, kept in in-point order; null for a file without audio or an empty range. */
    public NvsAudioClip addClip(String filePath, long inPoint, long trimIn, long trimOut) {
        NvsAVFileInfo info = NvsAVFileInfo.read(filePath);
        if (info == null || info.getAudioStreamCount() == 0 || inPoint < 0) {
            return null;
        }
        NvsAudioClip clip = new NvsAudioClip(filePath, info);
        if (!clip.setTrims(trimIn, trimOut)) {
            return null;
        }
        clip.inPoint = inPoint;
        clip.track = this;
        int index = 0;
        while (index < clips.size() && clips.get(index).inPoint <= inPoint) {
            index++;
        }
        clips.add(index, clip);
        return clip;
    }

    public NvsAudioClip getClipByIndex(int clipIndex) {
        return clipIndex >= 0 && clipIndex < clips.size() ? (NvsAudioClip) clips.get(clipIndex) : null;
    }
}
