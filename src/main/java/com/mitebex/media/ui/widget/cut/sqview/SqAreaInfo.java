/*
 * Holds one area: its start and end times, a track and an index, and the left, right and body
 * views that show it. clone returns a new holder with the same values.
 */
package com.mitebex.media.ui.widget.cut.sqview;

import android.view.View;

public class SqAreaInfo {
    private View leftView;
    private long startTime;
    private long endTime;
    private View rightView;
    private View bodyView;
    private int track;
    private int index;

    public int getTrack() {
        return track;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public View getLeftView() {
        return leftView;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public View getRightView() {
        return rightView;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setLeftView(View leftView) {
        this.leftView = leftView;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setRightView(View rightView) {
        this.rightView = rightView;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setBodyView(View bodyView) {
        this.bodyView = bodyView;
    }

    /**
     * Built with setters instead of Object.clone, so no Cloneable is needed. The numbers are
     * copied, but the three views are the same objects, so a change to a view shows through both
     * holders.
     */
    @Override
    public SqAreaInfo clone() {
        SqAreaInfo sqAreaInfo = new SqAreaInfo();
        sqAreaInfo.setIndex(getIndex());
        sqAreaInfo.setStartTime(getStartTime());
        sqAreaInfo.setEndTime(getEndTime());
        sqAreaInfo.setTrack(getTrack());
        sqAreaInfo.setLeftView(getLeftView());
        sqAreaInfo.setRightView(getRightView());
        sqAreaInfo.setBodyView(getBodyView());
        return sqAreaInfo;
    }
}
