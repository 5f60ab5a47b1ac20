// Stand-in for the native video engine's NvsClip (com.meicam.sdk): a trimmed piece of a media file
// on a track, with its effects. Its timeline length is (trimOut - trimIn) / speed; trims and speed
// changes move the clips after it.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsClip extends NvsObject {
    /** The track holding the clip, null once removed. */
    NvsTrack track;
    private final String filePath;
    /** How far the trims may reach: the file's duration, unbounded for an image. */
    private final long sourceLength;
    long trimIn;
    long trimOut;
    long inPoint;
    private double speed = 1;
    private NvsVolume volume = new NvsVolume(1, 1);
    final List<NvsFx> fxList = new ArrayList<>();

    NvsClip(String filePath, NvsAVFileInfo info) {
        this.filePath = filePath;
        sourceLength = info.getAVFileType() == NvsAVFileInfo.AV_FILE_TYPE_IMAGE ? Long.MAX_VALUE : info.getDuration();
    }

    /** Sets a new clip's trims, trimOut capped at the file's length (free for an image); false for an empty range. */
    boolean setTrims(long trimIn, long trimOut) {
        this.trimIn = Math.max(0, trimIn);
        this.trimOut = Math.min(trimOut, sourceLength);
        return this.trimIn < this.trimOut;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getIndex() {
        return track == null ? -1 : track.clips.indexOf(this);
    }

    public long getTrimIn() {
        return trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return inPoint + length();
    }

    long length() {
        return (long) ((trimOut - trimIn) / speed);
    }

    public double getSpeed() {
        return speed;
    }

    public void changeSpeed(double newSpeed) {
        if (newSpeed <= 0) {
            return;
        }
        long oldOut = getOutPoint();
        speed = newSpeed;
        shiftFollowing(oldOut);
    }

    /**
     * With affectSibling the clip keeps its in point and the clips after it move; without, its
     * out point stays and its in point moves. Returns the trim in effect.
     */
    public long changeTrimInPoint(long newTrimIn, boolean affectSibling) {
        long oldOut = getOutPoint();
        trimIn = Math.max(0, Math.min(newTrimIn, trimOut - 1));
        if (affectSibling) {
            shiftFollowing(oldOut);
        } else {
            inPoint = oldOut - length();
        }
        return trimIn;
    }

    /** With affectSibling the clips after this one move by the change in length. */
    public long changeTrimOutPoint(long newTrimOut, boolean affectSibling) {
        long oldOut = getOutPoint();
        trimOut = Math.min(sourceLength, Math.max(newTrimOut, trimIn + 1));
        if (affectSibling) {
            shiftFollowing(oldOut);
        }
        return trimOut;
    }

    private void shiftFollowing(long oldOut) {
        if (track != null) {
            track.shiftAfter(getIndex() + 1, getOutPoint() - oldOut);
        }
    }

    public void setVolumeGain(float leftVolumeGain, float rightVolumeGain) {
        volume = new NvsVolume(leftVolumeGain, rightVolumeGain);
    }

    public NvsVolume getVolumeGain() {
        return volume.copy();
    }

    public boolean removeFx(int fxIndex) {
        if (fxIndex < 0 || fxIndex >= fxList.size()) {
            return false;
        }
        fxList.remove(fxIndex);
        return true;
    }

    public int getFxCount() {
        return fxList.size();
    }

    NvsFx fxAt(int fxIndex) {
        return fxIndex >= 0 && fxIndex < fxList.size() ? fxList.get(fxIndex) : null;
    }

    String describe() {
        return "\"" + filePath + "\" trim=" + trimIn + "-" + trimOut + " in=" + inPoint + " out=" + getOutPoint()
                + " speed=" + speed + " volume=" + volume;
    }

    /** The clip's effects, one a line. */
    String describeFx() {
        StringBuilder sb = new StringBuilder();
        for (NvsFx fx : fxList) {
            sb.append("\n    fx ").append(fx.describe());
        }
        return sb.toString();
    }
}
