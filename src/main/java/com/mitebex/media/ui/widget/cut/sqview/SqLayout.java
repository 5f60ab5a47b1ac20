/*
 * Lays a scrolling row of track blocks over a thumbnail strip and keeps the two lined up. The row
 * sits in a LinearLayout between spacers sized like the strip's paddings. Every strip scroll is
 * copied to that layout, so a row pixel and a strip pixel mean the same time. dispatchTouchEvent
 * sees every touch first: it finds the block under the finger, runs the long-press and tap logic,
 * and moves a selected block. It passes the event on to the strip except during a block drag.
 */
package com.mitebex.media.ui.widget.cut.sqview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meicam.sdk.NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc;
import com.meicam.sdk.NvsTimeline;
import com.mitebex.media.R;
import com.mitebex.media.ui.widget.cut.MainThumWhiteView;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.media.BaseInfo;

import java.util.ArrayList;

/**
 * The audio editor's strip: an SqView of the timeline, a row over it that scrolls in step and
 * holds a block (BgView tagged with an SqAreaInfo) for each music or recording track, the range
 * being recorded, and the playhead marker at the middle. Areas are keyed by the track's
 * hashCode.
 * <p>
 * A tap on an area selects it (or deselects it) and reports onSelectionChanged. A long press
 * selects it for moving; the finger then drags it, and lifting reports onMoveFinished. While
 * touches are locked (setTouchEnabled(true), during a recording) the strip ignores the finger.
 */
public class SqLayout extends RelativeLayout {

    /**
     * The row is taller than the strip and both are centred vertically, so stripHeight-tall blocks
     * centred in the row lie exactly over the thumbnails.
     */
    private final int stripHeight = ResourceUtils.dp2px(50);
    private final int rowHeight = ResourceUtils.dp2px(60);
    private final int touchSlop;
    private final SqView sqView;
    private final LinearLayout overlay;
    private final View startSpacer;
    private final RelativeLayout areaRow;
    private final View endSpacer;
    private final View trackRange;
    /**
     * Stays -1 while no recorded range is shown.
     */
    private int trackRangeHash = -1;

    private HorizontalScrollListener scrollListener;
    private BgView.OnMoveListener moveListener;
    private boolean touchEnabled;

    /**
     * State of the current gesture, set on ACTION_DOWN and cleared on lift.
     */
    private BgView touchedArea;
    /**
     * The selection at ACTION_DOWN, compared at lift to tell a long press from a tap.
     */
    private boolean touchedWasSelected;
    private boolean moved;
    private float downX;
    private float lastX;

    public SqLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        sqView = new SqView(context);
        LayoutParams stripParams = new LayoutParams(LayoutParams.MATCH_PARENT, stripHeight);
        stripParams.addRule(CENTER_VERTICAL);
        addView(sqView, stripParams);

        overlay = new LinearLayout(context);
        // Spacer and row widths stay 0 until setThumbnailSequence sets them.
        startSpacer = new View(context);
        overlay.addView(startSpacer, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
        areaRow = new RelativeLayout(context);
        overlay.addView(areaRow, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
        endSpacer = new View(context);
        overlay.addView(endSpacer, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
        LayoutParams overlayParams = new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
        overlayParams.addRule(CENTER_VERTICAL);
        addView(overlay, overlayParams);

        trackRange = new View(context);
        trackRange.setBackgroundResource(R.drawable.bg_show_record);
        trackRange.setVisibility(GONE);
        // Added first, so blocks added later draw over it.
        areaRow.addView(trackRange, newRowParams(0, 0, stripHeight));

        LayoutParams markerParams = new LayoutParams(ResourceUtils.dp2px(2), rowHeight);
        markerParams.addRule(CENTER_IN_PARENT);
        // Centred over the whole layout rather than the row, so it stays put while the row
        // scrolls.
        addView(new MainThumWhiteView(context), markerParams);

        sqView.setHorizontalScrollListener(new SqView.HorizontalScrollListener() {
            @Override
            public void onScrollStart() {
                if (scrollListener != null) scrollListener.onScrollStarted();
            }

            @Override
            public void onScrollEnd() {
                if (scrollListener != null) scrollListener.onScrollStopped();
            }

            @Override
            public void onScrollChanged(int scrollX, long timeStamp, boolean fromUser) {
                // Copies the strip's scroll to the row so the two never drift apart.
                overlay.scrollTo(scrollX, 0);
                if (scrollListener != null) {
                    // scrollX is also the row pixel of the reported time, so the hash is of
                    // whatever lies at that time.
                    scrollListener.onScrollChanged(timeStamp, fromUser, findHashAt(scrollX));
                }
            }
        });
    }

    public SqView getSqView() {
        return sqView;
    }

    public void setHorizontalScrollListener(HorizontalScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /** Listener of every area, those shown now and those added later. */
    public void setOnBgViewMoveListener(BgView.OnMoveListener moveListener) {
        this.moveListener = moveListener;
        for (int i = 0; i < areaRow.getChildCount(); i++) {
            if (areaRow.getChildAt(i) instanceof BgView) {
                ((BgView) areaRow.getChildAt(i)).setOnMoveListener(moveListener);
            }
        }
    }

    /**
     * Shows the timeline's clips on the strip. The row is sized to the new sequence and lined up
     * with the strip again, and the listener hears onScrollReset.
     */
    public void setThumbnailSequence(NvsTimeline timeline, long duration,
                                     ArrayList<ThumbnailSequenceDesc> descArray) {
        sqView.setThumbnailSequence(duration, descArray);
        // The sequence is set first so that the widths below come from the new duration.
        startSpacer.getLayoutParams().width = sqView.getStartPadding();
        areaRow.getLayoutParams().width = sqView.getSequenceWidth();
        endSpacer.getLayoutParams().width = sqView.getEndPadding();
        // Changing a width in place does not trigger a new layout by itself, so requestLayout is
        // needed.
        overlay.requestLayout();
        overlay.scrollTo(sqView.getScrollX(), 0);
        if (scrollListener != null) {
            scrollListener.onScrollReset();
        }
    }

    public void addMusicArea(int hash, long inPoint, long outPoint) {
        addArea(hash, inPoint, outPoint, BaseInfo.AUDIO_TYPE_MUSIC);
    }

    public void addRecordArea(int hash, long inPoint, long outPoint) {
        addArea(hash, inPoint, outPoint, BaseInfo.AUDIO_TYPE_RECORD);
    }

    private void addArea(int hash, long inPoint, long outPoint, int track) {
        SqAreaInfo info = new SqAreaInfo();
        // The hash is stored as the area's index, which findArea and findHashAt look up. A
        // duplicate hash is not checked, and findArea then returns the earlier block.
        info.setIndex(hash);
        info.setTrack(track);
        info.setStartTime(inPoint);
        info.setEndTime(outPoint);
        BgView area = new BgView(getContext());
        area.setTag(info);
        area.setOnMoveListener(moveListener);
        info.setBodyView(area);
        // Each edge is rounded on its own, as in placeInRow. For example, at 5.4e-5 px/µs,
        // 2,000,000 to 5,000,000 µs gives left 108 and width 270 - 108 = 162.
        int left = sqView.timeToPixel(inPoint);
        areaRow.addView(area, newRowParams(left, sqView.timeToPixel(outPoint) - left, stripHeight));
    }

    public void updateArea(int hash, long inPoint, long outPoint) {
        BgView area = findArea(hash);
        // An unknown hash is ignored.
        if (area == null) {
            return;
        }
        SqAreaInfo info = (SqAreaInfo) area.getTag();
        info.setStartTime(inPoint);
        info.setEndTime(outPoint);
        placeInRow(area, inPoint, outPoint);
    }

    public void removeArea(int hash) {
        BgView area = findArea(hash);
        if (area != null) {
            areaRow.removeView(area);
        }
    }

    /** Removes every area; the recorded range stays. */
    public void clearAreas() {
        // Walks backwards so a removal never shifts the children still to be checked.
        for (int i = areaRow.getChildCount() - 1; i >= 0; i--) {
            if (areaRow.getChildAt(i) instanceof BgView) {
                areaRow.removeViewAt(i);
            }
        }
    }

    /**
     * Shows the range being recorded on the track with this hash; an end before the start shows
     * it empty.
     */
    public void setTrackRange(int hash, long start, long end) {
        trackRangeHash = hash;
        trackRange.setVisibility(VISIBLE);
        // For example, start 3,000,000 and end 2,000,000 give a 0 px wide range at the start.
        placeInRow(trackRange, start, Math.max(start, end));
    }

    /** Moves the shown range, if it belongs to the track with this hash. */
    public void updateTrackRange(int hash, long start, long end) {
        // Calls for any other track change nothing.
        if (hash == trackRangeHash) {
            setTrackRange(hash, start, end);
        }
    }

    public void clearTrackRange() {
        trackRangeHash = -1;
        trackRange.setVisibility(GONE);
    }

    /** True locks the strip against the finger, false frees it. */
    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public boolean isScrollEnabled() {
        return !touchEnabled;
    }

    /** True while a finger is on the strip. */
    public boolean isBusy() {
        return sqView.isDragging();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchEnabled) {
            // Consumed without reaching the strip or the blocks, so nothing scrolls or gets
            // selected.
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Converts screen x to a row pixel by adding the row's scroll and subtracting the
                // start spacer; for example, x 300, scroll 500 and spacer 540 give 260.
                int rowX = Math.round(ev.getX() + overlay.getScrollX() - startSpacer.getWidth());
                touchedArea = findAreaAt(rowX);
                moved = false;
                downX = ev.getX();
                lastX = ev.getX();
                if (touchedArea != null) {
                    touchedWasSelected = touchedArea.isSelected();
                    // The block's selectRunnable runs after the long-press timeout, unless the
                    // finger first lifts or passes touch slop.
                    touchedArea.postDelayed(touchedArea.selectRunnable,
                            ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchedArea != null && touchedArea.isSelected()) {
                    // A selected area follows the finger; the strip keeps still.
                    touchedArea.dragTo(ev.getX(), lastX);
                    lastX = ev.getX();
                    moved = true;
                    return true;
                }
                // Past the slop the gesture is a scroll: the pending long press is dropped and the
                // lift will not count as a tap.
                if (!moved && Math.abs(ev.getX() - downX) > touchSlop) {
                    moved = true;
                    if (touchedArea != null) {
                        touchedArea.removeCallbacks(touchedArea.selectRunnable);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchedArea != null) {
                    touchedArea.removeCallbacks(touchedArea.selectRunnable);
                    // Only a selected block that was dragged reports the end of a move.
                    if (moved && touchedArea.isSelected()) {
                        touchedArea.notifyMoveFinished();
                    }
                    if (!touchedWasSelected && touchedArea.isSelected()) {
                        // Selected by the long press.
                        select(touchedArea, true);
                    } else if (!moved) {
                        // A tap with no movement toggles the block. A block that was already
                        // selected and then dragged keeps its selection.
                        select(touchedArea, !touchedArea.isSelected());
                    }
                    touchedArea = null;
                }
                break;
            default:
                break;
        }
        // Every event except a block drag still reaches the strip, so the strip scrolls and sees
        // the finger go down and up.
        return super.dispatchTouchEvent(ev);
    }

    /** Selects or deselects one area, deselecting the others, and reports every change. */
    private void select(BgView area, boolean selected) {
        for (int i = 0; i < areaRow.getChildCount(); i++) {
            View child = areaRow.getChildAt(i);
            if (child != area && child instanceof BgView && child.isSelected()) {
                child.setSelected(false);
                if (moveListener != null) moveListener.onSelectionChanged(child, false);
            }
        }
        area.setSelected(selected);
        // The chosen block is reported even when its state did not change.
        if (moveListener != null) moveListener.onSelectionChanged(area, selected);
    }

    private BgView findArea(int hash) {
        for (int i = 0; i < areaRow.getChildCount(); i++) {
            View child = areaRow.getChildAt(i);
            // The first match wins.
            if (child instanceof BgView && ((SqAreaInfo) child.getTag()).getIndex() == hash) {
                return (BgView) child;
            }
        }
        return null;
    }

    private BgView findAreaAt(int rowX) {
        // Walks from the last child, so the most recently added block wins where blocks overlap.
        // Edges are inclusive, so a pixel shared by two neighbours goes to the later one.
        for (int i = areaRow.getChildCount() - 1; i >= 0; i--) {
            View child = areaRow.getChildAt(i);
            if (child instanceof BgView && rowX >= child.getLeft() && rowX <= child.getRight()) {
                return (BgView) child;
            }
        }
        return null;
    }

    /** Hash of the recorded range or else the area under the row pixel rowX; -1 for none. */
    private long findHashAt(int rowX) {
        // The recorded range wins over any block at the same pixel.
        if (trackRangeHash != -1 && rowX >= trackRange.getLeft() && rowX <= trackRange.getRight()) {
            return trackRangeHash;
        }
        BgView area = findAreaAt(rowX);
        return area == null ? -1 : ((SqAreaInfo) area.getTag()).getIndex();
    }

    private void placeInRow(View view, long start, long end) {
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.leftMargin = sqView.timeToPixel(start);
        // Width is the difference of the rounded edges, so views that end and start at the same
        // time meet with no gap.
        params.width = sqView.timeToPixel(end) - sqView.timeToPixel(start);
        view.setLayoutParams(params);
    }

    private static LayoutParams newRowParams(int left, int width, int height) {
        LayoutParams params = new LayoutParams(width, height);
        // Centred in the row's height, so a stripHeight-tall view lines up with the strip.
        params.addRule(CENTER_VERTICAL);
        params.leftMargin = left;
        return params;
    }

    /**
     * Scroll of the strip. onScrollChanged gets the time at the playhead, whether the user moved
     * the strip, and the hash of the recorded range or area at the playhead (-1 for none).
     */
    public interface HorizontalScrollListener {
        void onScrollChanged(long timeStamp, boolean fromUser, long areaHash);

        void onScrollStopped();

        void onScrollStarted();

        /** The strip was filled again, so its position may have jumped. */
        void onScrollReset();
    }
}
