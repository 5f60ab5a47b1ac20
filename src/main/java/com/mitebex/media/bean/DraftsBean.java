/*
 * Serializable holder for an editing project's state: canvas size, volume, times, a cover clip,
 * and lists of clips, stickers, captions, music and recorded audio. Fields are only read and
 * written through plain getters and setters that do no checks or copying. The lists are stored as
 * the very references passed in, so later changes made through them show up in the bean. Java
 * serialization needs every object reachable from these fields to be Serializable when the bean is
 * written out.
 */
package com.mitebex.media.bean;

import com.syrifen.liblibrary.utils.media.MusicInfo;
import com.nv.sdk.dataInfo.CaptionInfo;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.RecordAudioInfo;
import com.nv.sdk.dataInfo.StickerInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class DraftsBean implements Serializable {
    /**
     * Width and height are separate ints with no range check, and both stay 0 until their setters
     * run.
     */
    private int defultWidth;
    private int defultHeight;
    /**
     * Float set as given, with no clamping, and 0 until setVolem is called.
     */
    private float volem;
    /**
     * fullTime is a float while duration is a long, and nothing in this class derives one from the
     * other.
     */
    private float fullTime;
    private ClipInfo coverInfo;
    /**
     * Each list field stays null until its setter is called, so a reader should check for null
     * before iterating.
     */
    private ArrayList<StickerInfo> stickerInfos;
    private ArrayList<ClipInfo> clipInfos;
    private ArrayList<CaptionInfo> captionInfos;
    private ArrayList<MusicInfo> musicInfos;
    private ArrayList<RecordAudioInfo> recordAudios;
    /**
     * Int stored as given; this class checks no range and does not tie it to the width and height
     * fields.
     */
    private int makeRatio;
    private long duration;

    public ArrayList<CaptionInfo> getCaptionInfos() {
        return captionInfos;
    }

    public ArrayList<ClipInfo> getClipInfos() {
        return clipInfos;
    }

    public ClipInfo getCoverInfo() {
        return coverInfo;
    }

    public int getDefultHeight() {
        return defultHeight;
    }

    public int getDefultWidth() {
        return defultWidth;
    }

    public long getDuration() {
        return duration;
    }

    public float getFullTime() {
        return fullTime;
    }

    public int getMakeRatio() {
        return makeRatio;
    }

    public ArrayList<MusicInfo> getMusicInfos() {
        return musicInfos;
    }

    public ArrayList<RecordAudioInfo> getRecordAudios() {
        return recordAudios;
    }

    public ArrayList<StickerInfo> getStickerInfos() {
        return stickerInfos;
    }

    public float getVolem() {
        return volem;
    }

    public void setCaptionInfos(ArrayList<CaptionInfo> captionInfos) {
        this.captionInfos = captionInfos;
    }

    public void setClipInfos(ArrayList<ClipInfo> clipInfos) {
        this.clipInfos = clipInfos;
    }

    public void setCoverInfo(ClipInfo coverInfo) {
        this.coverInfo = coverInfo;
    }

    public void setDefultHeight(int defultHeight) {
        this.defultHeight = defultHeight;
    }

    public void setDefultWidth(int defultWidth) {
        this.defultWidth = defultWidth;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFullTime(float fullTime) {
        this.fullTime = fullTime;
    }

    public void setMakeRatio(int makeRatio) {
        this.makeRatio = makeRatio;
    }

    public void setMusicInfos(ArrayList<MusicInfo> musicInfos) {
        this.musicInfos = musicInfos;
    }

    public void setRecordAudios(ArrayList<RecordAudioInfo> recordAudios) {
        this.recordAudios = recordAudios;
    }

    public void setStickerInfos(ArrayList<StickerInfo> stickerInfos) {
        this.stickerInfos = stickerInfos;
    }

    public void setVolem(float volem) {
        this.volem = volem;
    }
}
