/*
 * A single shared instance, reached through instance(), holds the whole project. TimelineUtil2
 * reads it when it builds a timeline and writes the frame size back into it. Every getter returns
 * the stored list itself and every setter stores the caller's list, so edits made through either
 * reach the project at once. The clone methods return new lists of element clones, and clear()
 * swaps in new empty lists, so a list taken before clear() still holds the old project.
 */
package com.nv.sdk.dataInfo;

import com.meicam.sdk.NvsVideoResolution;
import com.syrifen.liblibrary.utils.media.MusicInfo;

import java.util.ArrayList;

/**
 * The project being edited: the main-track clips in play order, music, recordings, captions,
 * stickers, cover and settings. TimelineUtil2 builds the engine timeline from it; the getters
 * return the live lists.
 */
public class TimelineData {

    /**
     * Made once when the class loads; the private constructor keeps it the only instance.
     */
    private static final TimelineData instance = new TimelineData();

    private ArrayList<ClipInfo> clipInfoData = new ArrayList<>();
    private ArrayList<MusicInfo> musicData = new ArrayList<>();
    private ArrayList<RecordAudioInfo> recordAudioData = new ArrayList<>();
    private ArrayList<CaptionInfo> captionData = new ArrayList<>();
    private ArrayList<StickerInfo> stickerData = new ArrayList<>();
    /**
     * prepareForCompile puts this clip in front of the first clip for a video export; null skips
     * that step.
     */
    private ClipInfo coverInfo;
    /** 1 16:9, 2 1:1, 4 9:16, 8 3:4, 16 4:3, 32 2:3, 100 the size in ParameterSettingValues. */
    private int makeRatio = 1;
    /**
     * Level of the clips' own sound. buildTimeline gives it to the main track, and
     * setTimelineVolume multiplies its level by it.
     */
    private float originVideoVolume = 1f;
    /** Seconds of timeline shown across the editing strip. */
    private float fullTime = 20;
    /**
     * Null after clear(). createTimeline fills it from makeRatio whenever it is null or has a zero
     * side.
     */
    private NvsVideoResolution videoResolution;
    /**
     * Texts that applyTheme gives to the theme's title and trailer captions; null leaves the
     * theme's own text.
     */
    private String themeCptionTitle;
    private String themeCptionTrailer;

    private TimelineData() {
    }

    public static TimelineData instance() {
        return instance;
    }

    /**
     * Starts an empty project.
     */
    public void clear() {
        // New lists are made rather than clearing the old ones, so a list a caller still holds
        // keeps its contents.
        clipInfoData = new ArrayList<>();
        musicData = new ArrayList<>();
        recordAudioData = new ArrayList<>();
        captionData = new ArrayList<>();
        stickerData = new ArrayList<>();
        coverInfo = null;
        makeRatio = 1;
        originVideoVolume = 1f;
        // The theme title and trailer texts are not reset here.
        fullTime = 20;
        videoResolution = null;
    }

    public ArrayList<ClipInfo> getClipInfoData() {
        return clipInfoData;
    }

    public void setClipInfoData(ArrayList<ClipInfo> clipInfoData) {
        this.clipInfoData = clipInfoData;
    }

    public ArrayList<ClipInfo> cloneClipInfoData() {
        // A new list holding each clip's clone(); adding to, removing from or reordering it leaves
        // the project's list as it was.
        ArrayList<ClipInfo> list = new ArrayList<>();
        for (ClipInfo info : clipInfoData) {
            list.add(info.clone());
        }
        return list;
    }

    public ArrayList<MusicInfo> getMusicData() {
        return musicData;
    }

    public void setMusicList(ArrayList<MusicInfo> musicData) {
        this.musicData = musicData;
    }

    public ArrayList<MusicInfo> cloneMusicData() {
        ArrayList<MusicInfo> list = new ArrayList<>();
        for (MusicInfo info : musicData) {
            list.add(info.clone());
        }
        return list;
    }

    public ArrayList<RecordAudioInfo> getRecordAudioData() {
        return recordAudioData;
    }

    public void setRecordAudioData(ArrayList<RecordAudioInfo> recordAudioData) {
        this.recordAudioData = recordAudioData;
    }

    public ArrayList<RecordAudioInfo> cloneRecordAudioData() {
        ArrayList<RecordAudioInfo> list = new ArrayList<>();
        for (RecordAudioInfo info : recordAudioData) {
            list.add(info.clone());
        }
        return list;
    }

    public ArrayList<CaptionInfo> getCaptionData() {
        return captionData;
    }

    public void setCaptionData(ArrayList<CaptionInfo> captionData) {
        this.captionData = captionData;
    }

    public ArrayList<CaptionInfo> cloneCaptionData() {
        ArrayList<CaptionInfo> list = new ArrayList<>();
        for (CaptionInfo info : captionData) {
            list.add(info.clone());
        }
        return list;
    }

    public ArrayList<StickerInfo> getStickerData() {
        return stickerData;
    }

    public void setStickerData(ArrayList<StickerInfo> stickerData) {
        this.stickerData = stickerData;
    }

    public ArrayList<StickerInfo> cloneStickerData() {
        // StickerInfo.clone() copies the point arrays too, so a copied sticker can be moved
        // without moving the project's sticker.
        ArrayList<StickerInfo> list = new ArrayList<>();
        for (StickerInfo info : stickerData) {
            list.add(info.clone());
        }
        return list;
    }

    /** The cover photo, null when none is chosen. */
    public ClipInfo getCoverInfo() {
        return coverInfo;
    }

    public void setCoverInfo(ClipInfo coverInfo) {
        this.coverInfo = coverInfo;
    }

    /**
     * createTimeline and updateVideoResolution pass this value to Util.getVideoResolution to get
     * the frame size.
     */
    public int getMakeRatio() {
        return makeRatio;
    }

    public void setMakeRatio(int makeRatio) {
        this.makeRatio = makeRatio;
    }

    public float getOriginVideoVolume() {
        return originVideoVolume;
    }

    public void setOriginVideoVolume(float originVideoVolume) {
        this.originVideoVolume = originVideoVolume;
    }

    public float getFullTime() {
        return fullTime;
    }

    public void setFullTime(float fullTime) {
        this.fullTime = fullTime;
    }

    public NvsVideoResolution getVideoResolution() {
        return videoResolution;
    }

    public void setVideoResolution(NvsVideoResolution videoResolution) {
        this.videoResolution = videoResolution;
    }

    public String getThemeCptionTitle() {
        return themeCptionTitle;
    }

    public void setThemeCptionTitle(String themeCptionTitle) {
        this.themeCptionTitle = themeCptionTitle;
    }

    public String getThemeCptionTrailer() {
        return themeCptionTrailer;
    }

    public void setThemeCptionTrailer(String themeCptionTrailer) {
        this.themeCptionTrailer = themeCptionTrailer;
    }
}
