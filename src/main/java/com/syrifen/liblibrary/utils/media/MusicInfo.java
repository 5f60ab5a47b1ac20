/*
 * Extends the shared timeline fields with track tags, trim values, speed, fades and loop copies,
 * all held as plain values. clone and cloneFrom form an edit round trip: changes are made on a
 * clone and written back with cloneFrom. Its file path is the path field inherited from BaseInfo.
 */
package com.syrifen.liblibrary.utils.media;

/**
 * A music track: the file and its tags, and how it sits on the timeline. Timeline and trim
 * values are microseconds (see BaseInfo); duration is the file length in milliseconds as the
 * media store reports it.
 */
public class MusicInfo extends BaseInfo implements Cloneable {

    private String fileUrl;
    private String title;
    private String artist;
    /**
     * AudioUtils derives trimOut, oldTrimOut and cutTrimout from this value times 1000.
     */
    private long duration;
    private int mimeType;
    private long oldTrimOut;
    private long cutTrimout;
    private long lastModifiedTime;
    /**
     * Held apart from inPoint, outPoint, trimIn and trimOut, so changing those leaves these four
     * untouched.
     */
    private long originalInPoint;
    private long originalOutPoint;
    private long originalTrimIn;
    private long originalTrimOut;
    private float speed = 1f;
    private long fadeDuration;
    private long fadeInDuration;
    private long fadeOutDuration;
    private boolean hasFadeIn;
    private boolean hasFadeOut;
    /** Number of whole extra copies appended when the track loops. */
    private int extraMusic;
    /** Length (µs) of the partial copy left at the end of a looped track. */
    private long extraMusicLeft;
    /** Colour of the track block, "#rrggbb". */
    private String backColor;

    public MusicInfo() {
        // Sets the inherited type, so getAudioType returns 2 for every track.
        audioType = AUDIO_TYPE_MUSIC;
    }

    /** A shallow copy: every field is a value or an immutable String. */
    @Override
    public MusicInfo clone() {
        try {
            return (MusicInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot be reached because the class implements Cloneable; the AssertionError only
            // satisfies the checked exception.
            throw new AssertionError(e);
        }
    }

    /**
     * Takes over every value of the given copy, so that edits made on a clone are written back
     * into this object.
     */
    public void cloneFrom(MusicInfo edited) {
        // Every field, inherited and own, is copied by name, so a field added to BaseInfo or
        // MusicInfo is dropped in the round trip unless it is added here too.
        path = edited.path;
        audioType = edited.audioType;
        inPoint = edited.inPoint;
        outPoint = edited.outPoint;
        trimIn = edited.trimIn;
        trimOut = edited.trimOut;
        volume = edited.volume;
        fxID = edited.fxID;
        baseTime = edited.baseTime;
        fileUrl = edited.fileUrl;
        title = edited.title;
        artist = edited.artist;
        duration = edited.duration;
        mimeType = edited.mimeType;
        oldTrimOut = edited.oldTrimOut;
        cutTrimout = edited.cutTrimout;
        lastModifiedTime = edited.lastModifiedTime;
        originalInPoint = edited.originalInPoint;
        originalOutPoint = edited.originalOutPoint;
        originalTrimIn = edited.originalTrimIn;
        originalTrimOut = edited.originalTrimOut;
        speed = edited.speed;
        fadeDuration = edited.fadeDuration;
        fadeInDuration = edited.fadeInDuration;
        fadeOutDuration = edited.fadeOutDuration;
        hasFadeIn = edited.hasFadeIn;
        hasFadeOut = edited.hasFadeOut;
        extraMusic = edited.extraMusic;
        extraMusicLeft = edited.extraMusicLeft;
        backColor = edited.backColor;
    }

    /** Local file of the track (the same value as getPath). */
    public String getFilePath() {
        // Reads and writes the inherited path, so setFilePath and setPath change the same value.
        return path;
    }

    public void setFilePath(String filePath) {
        this.path = filePath;
    }

    /** Remote address, used when there is no local file. */
    public String getFileUrl() {
        return fileUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMimeType(int mimeType) {
        this.mimeType = mimeType;
    }

    public void setOldTrimOut(long oldTrimOut) {
        this.oldTrimOut = oldTrimOut;
    }

    public void setCutTrimout(long cutTrimout) {
        this.cutTrimout = cutTrimout;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public void setOriginalInPoint(long originalInPoint) {
        this.originalInPoint = originalInPoint;
    }

    public void setOriginalOutPoint(long originalOutPoint) {
        this.originalOutPoint = originalOutPoint;
    }

    public void setOriginalTrimIn(long originalTrimIn) {
        this.originalTrimIn = originalTrimIn;
    }

    public void setOriginalTrimOut(long originalTrimOut) {
        this.originalTrimOut = originalTrimOut;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** Fade applied at both ends when the track is placed (µs). */
    public long getFadeDuration() {
        return fadeDuration;
    }

    public void setFadeDuration(long fadeDuration) {
        this.fadeDuration = fadeDuration;
    }

    public long getFadeInDuration() {
        return fadeInDuration;
    }

    public void setFadeInDuration(long fadeInDuration) {
        this.fadeInDuration = fadeInDuration;
    }

    public long getFadeOutDuration() {
        return fadeOutDuration;
    }

    public void setFadeOutDuration(long fadeOutDuration) {
        this.fadeOutDuration = fadeOutDuration;
    }

    public boolean isHasFadeIn() {
        return hasFadeIn;
    }

    public void setHasFadeIn(boolean hasFadeIn) {
        this.hasFadeIn = hasFadeIn;
    }

    public boolean isHasFadeOut() {
        return hasFadeOut;
    }

    public void setHasFadeOut(boolean hasFadeOut) {
        this.hasFadeOut = hasFadeOut;
    }

    public int getExtraMusic() {
        return extraMusic;
    }

    public long getExtraMusicLeft() {
        return extraMusicLeft;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }
}
