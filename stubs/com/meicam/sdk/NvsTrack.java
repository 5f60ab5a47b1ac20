// Stand-in for the native video engine's NvsTrack (com.meicam.sdk): an ordered list of clips on a
// timeline with its own volume.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsTrack extends NvsObject {
    final NvsTimeline timeline;
    final List<NvsClip> clips = new ArrayList<>();
    private NvsVolume volume = new NvsVolume(1, 1);

    NvsTrack(NvsTimeline timeline) {
        this.timeline = timeline;
    }

    /** Position among the timeline's tracks of the same kind, -1 once removed. */
    public int getIndex() {
        return this instanceof NvsVideoTrack ? timeline.videoTracks.indexOf(this) : timeline.audioTracks.indexOf(this);
    }

    public int getClipCount() {
        return clips.size();
    }

    public long getDuration() {
        long end = 0;
        for (NvsClip clip : clips) {
            end = Math.max(end, clip.getOutPoint());
        }
        return end;
    }

    /** Without keepSpace the clips after the removed one move back by its length. */
    public boolean removeClip(int clipIndex, boolean keepSpace) {
        if (clipIndex < 0 || clipIndex >= clips.size()) {
            return false;
        }
        NvsClip clip = clips.remove(clipIndex);
        clip.track = null;
        if (!keepSpace) {
            shiftAfter(clipIndex, -clip.length());
        }
        return true;
    }

    public boolean removeAllClips() {
        for (NvsClip clip : clips) {
            clip.track = null;
        }
        clips.clear();
        return true;
    }

    public void setVolumeGain(float leftVolumeGain, float rightVolumeGain) {
        volume = new NvsVolume(leftVolumeGain, rightVolumeGain);
    }

    public NvsVolume getVolumeGain() {
        return volume.copy();
    }

    /** Moves the clips from index on by delta. */
    void shiftAfter(int index, long delta) {
        for (int i = index; i < clips.size(); i++) {
            clips.get(i).inPoint += delta;
        }
    }

    /** The clips that overlap start..end, one a line. */
    String describe(long start, long end) {
        StringBuilder sb = new StringBuilder();
        for (NvsClip clip : clips) {
            if (clip.getInPoint() >= end || clip.getOutPoint() <= start) {
                continue;
            }
            sb.append("  clip ").append(clip.getIndex()).append(' ').append(clip.describe()).append('\n');
        }
        return sb.toString();
    }
}
