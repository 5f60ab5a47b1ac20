/*
 * One process-wide instance that screens share to hand over picked clips and a copy of the
 * recordings. NvSdk.reset clears it whenever a new project is built or the engine is released.
 */
package com.nv.sdk.dataInfo;

import java.util.ArrayList;

/**
 * Data handed from one screen to another: clips picked for adding to the project, and the
 * working copy of the recordings.
 */
public class BackupData {

    private static final BackupData instance = new BackupData();

    private ArrayList<ClipInfo> addClipInfoList = new ArrayList<>();
    private ArrayList<RecordAudioInfo> cloneRecordAudioInfo;

    private BackupData() {
    }

    public static BackupData instance() {
        return instance;
    }

    /**
     * Drops everything held here.
     */
    public void clear() {
        // A fresh list rather than clear(), so a list handed out earlier by the getter or taken in
        // by the setter keeps its contents.
        addClipInfoList = new ArrayList<>();
        cloneRecordAudioInfo = null;
    }

    public ArrayList<ClipInfo> getAddClipInfoList() {
        return addClipInfoList;
    }

    public void setAddClipInfoList(ArrayList<ClipInfo> addClipInfoList) {
        this.addClipInfoList = addClipInfoList;
    }

    public void clearAddClipInfoList() {
        // Empties the current list in place, so every holder of it sees it empty.
        addClipInfoList.clear();
    }

    public void setCloneRecordAudioInfo(ArrayList<RecordAudioInfo> cloneRecordAudioInfo) {
        this.cloneRecordAudioInfo = cloneRecordAudioInfo;
    }
}
