/*
 * One shared instance, reached through getInstance(), holds the merge list and the selection list
 * of MusicInfo. Both start empty, and the setters store the caller's own list without copying it,
 * so later changes the caller makes to that list show here.
 */
package com.nv.sdk.dataInfo;

import com.syrifen.liblibrary.utils.media.MusicInfo;

import java.util.ArrayList;

/**
 * The music picked in the music editor: the pieces to merge, or the one selected for editing.
 */
public class MusicTimelineData {

    private static final MusicTimelineData instance = new MusicTimelineData();

    private ArrayList<MusicInfo> mergeData = new ArrayList<>();
    private ArrayList<MusicInfo> selectData = new ArrayList<>();

    private MusicTimelineData() {
    }

    public static MusicTimelineData getInstance() {
        return instance;
    }

    public void setMergeData(ArrayList<MusicInfo> mergeData) {
        this.mergeData = mergeData;
    }

    public void setSelectData(ArrayList<MusicInfo> selectData) {
        this.selectData = selectData;
    }
}
