/*
 * Shows a non-scrolling strip of thumbnails for a timeline's main video track and passes the
 * chosen range to the inherited cut-range logic. Each load builds one thumbnail descriptor per
 * clip and sets the strip's scale so the summed clip duration spans the screen width. It then
 * stores the timeline, sets the video range, optionally overrides the inherited step and calls
 * updateMinDistance. getBackView creates the thumbnail view that every load writes to, so it must
 * run before any load; onCutRangeChanged reloads from the timeline saved by the last load.
 */
package com.mitebex.media.ui.widget.cut.thum;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.syrifen.liblibrary.utils.ResourceUtils;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoTrack;
import com.nv.sdk.timeline.TimelineUtil2;

import java.util.ArrayList;

public class VideoThumbnailView extends BaseThumbView {
    /**
     * Saved by each load that gets past the track and clip checks, so a later cut-range change can
     * rebuild the strip from the same timeline.
     */
    private NvsTimeline timeline;
    private NvsMultiThumbnailSequenceView thumbnailView;

    public VideoThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onCutRangeChanged(long inPt, long outPt) {
        // Passes -1 through loadThumbnails so the inherited stepMs is kept unchanged.
        this.loadThumbnails(this.timeline, inPt, outPt);
    }

    public void loadThumbnails(NvsTimeline timeline, long inPt, long outPt) {
        loadThumbnailsWithOffset(timeline, inPt, outPt, -1);
    }

    /**
     * A negative offsetMs leaves stepMs as it was, while zero or more replaces it. A timeline with
     * no main video track returns before any state is touched.
     */
    public void loadThumbnailsWithOffset(NvsTimeline timeline, long inPt, long outPt, long offsetMs) {
        NvsVideoTrack vt = TimelineUtil2.getMainVideoTrack(timeline);
        if (vt == null) {
            return;
        }

        ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> thumbList = new ArrayList<>();
        int count = vt.getClipCount();
        // With one clip this descriptor is filled and used; with several clips the loop replaces
        // it on each pass.
        NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc desc = new NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc();
        long totalDuration = 0;
        // If the single clip comes back null, the whole load stops here, but in the multi-clip
        // loop a null clip is only skipped.
        if (count == 1) {
            NvsClip clip = vt.getClipByIndex(0);
            if (clip == null) {
                return;
            }
            desc.mediaFilePath = clip.getFilePath();
            desc.trimIn = clip.getTrimIn();
            desc.trimOut = clip.getTrimOut();
            desc.inPoint = clip.getInPoint();
            desc.outPoint = clip.getOutPoint();
            desc.stillImageHint = false;
            thumbList.add(desc);
            // On-screen length is the trimmed length divided by speed: trimIn 0 and trimOut
            // 10,000,000 at speed 2.0 add 5,000,000.
            totalDuration += (long) ((clip.getTrimOut() - clip.getTrimIn()) / clip.getSpeed());
        } else {
            for (int i = 0; i < count; i++) {
                NvsClip clip = vt.getClipByIndex(i);
                if (clip == null) {
                    continue;
                }
                // Each clip needs its own descriptor, placed where the clip sits on the timeline.
                desc = new NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc();
                desc.mediaFilePath = clip.getFilePath();
                desc.trimIn = clip.getTrimIn();
                desc.trimOut = clip.getTrimOut();
                desc.inPoint = clip.getInPoint();
                desc.outPoint = clip.getOutPoint();
                desc.stillImageHint = false;
                thumbList.add(desc);
                totalDuration = (long) (totalDuration + (clip.getTrimOut() - clip.getTrimIn()) / clip.getSpeed());
            }
        }

        thumbnailView.setThumbnailImageFillMode(1);
        thumbnailView.setThumbnailSequenceDescArray(thumbList);
        // Screen width divided by the summed duration fits the whole track into one screen width:
        // 1080 px over 5,000,000 µs gives 0.000216 px per microsecond.
        thumbnailView.setPixelPerMicrosecond((double) ResourceUtils.getScreenWidth() / totalDuration);
        thumbnailView.setScrollEnabled(false);

        this.timeline = timeline;
        this.setVideoRange(inPt, outPt);
        if (offsetMs >= 0) {
            this.stepMs = offsetMs;
        }
        // Called last, after the timeline, range and any new step are in place.
        this.updateMinDistance();
    }

    /**
     * Works like loadThumbnailsWithOffset, except that a single clip uses the caller's trimIn and
     * trimOut instead of its own, and durations are summed as raw trimmed length without dividing
     * by speed.
     */
    public void loadTrimmedThumbnails(NvsTimeline timeline, long inPt, long outPt, long trimIn, long trimOut, long offsetMs) {
        NvsVideoTrack vt = TimelineUtil2.getMainVideoTrack(timeline);
        if (vt == null) {
            return;
        }

        ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> thumbList = new ArrayList<>();
        int count = vt.getClipCount();
        NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc desc = new NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc();
        long totalDuration = 0;
        if (count == 1) {
            NvsClip clip = vt.getClipByIndex(0);
            if (clip == null) {
                return;
            }
            desc.mediaFilePath = clip.getFilePath();
            desc.trimIn = trimIn;
            desc.trimOut = trimOut;
            // In and out points are multiplied by clip speed: an outPoint of 5,000,000 at speed
            // 2.0 becomes 10,000,000.
            desc.inPoint = (long) (clip.getInPoint() * clip.getSpeed());
            desc.outPoint = (long) (clip.getOutPoint() * clip.getSpeed());
            desc.stillImageHint = false;
            thumbList.add(desc);
            totalDuration += clip.getTrimOut() - clip.getTrimIn();
        } else {
            for (int i = 0; i < count; i++) {
                NvsClip clip = vt.getClipByIndex(i);
                if (clip == null) {
                    continue;
                }
                // Each clip needs its own descriptor, placed where the clip sits on the timeline.
                desc = new NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc();
                desc.mediaFilePath = clip.getFilePath();
                desc.trimIn = clip.getTrimIn();
                desc.trimOut = clip.getTrimOut();
                desc.inPoint = clip.getInPoint();
                desc.outPoint = clip.getOutPoint();
                desc.stillImageHint = false;
                thumbList.add(desc);
                totalDuration += clip.getTrimOut() - clip.getTrimIn();
            }
        }

        thumbnailView.setThumbnailImageFillMode(1);
        thumbnailView.setThumbnailSequenceDescArray(thumbList);
        thumbnailView.setPixelPerMicrosecond((double) ResourceUtils.getScreenWidth() / totalDuration);
        thumbnailView.setScrollEnabled(false);

        this.timeline = timeline;
        this.setVideoRange(inPt, outPt);
        if (offsetMs >= 0) {
            this.stepMs = offsetMs;
        }
        this.updateMinDistance();
    }

    @Override
    protected View getBackView() {
        // Creates the view that every load writes to. It is disabled, and scrolling is switched
        // off here and again on each load.
        thumbnailView = new NvsMultiThumbnailSequenceView(getContext());
        thumbnailView.setScrollEnabled(false);
        thumbnailView.setEnabled(false);
        return thumbnailView;
    }

    @Override
    protected int getTimeTxtSize() {
        return 10;
    }

    @Override
    public void generateCoverView() {
        super.generateCoverView();
    }
}
