/*
 * Shows the timeline's recordings and music as a vertical stack of rows, one per clip, each placed
 * by a left margin and sized by its trimmed length at the current pixels-per-microsecond scale.
 * reloadVoiceViews rebuilds the rows from the shared TimelineData, and half-screen spacers sit on
 * both sides of them. dispatchTouchEvent hit-tests touches by hand. A still tap toggles a row's
 * selection and reports it through OnMainVoiceShowClick, a row in lone touch state is dragged
 * horizontally, and a scroll past 5 px cancels dragging. The selected clip is held by reference in
 * selectedInfo and reapplied after reloads or by updateSelection.
 */
package com.mitebex.media.ui.widget.cut.main;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitebex.media.R;
import com.syrifen.liblibrary.click.LibDoubleClickListener;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.media.BaseInfo;
import com.syrifen.liblibrary.utils.media.MusicInfo;
import com.nv.sdk.dataInfo.RecordAudioInfo;
import com.nv.sdk.dataInfo.TimelineData;

import java.util.ArrayList;
import java.util.List;

/**
 * 声音轨，每个素材占一行，通过leftMargin确定横向位置
 */
public class MainVoiceShowView extends MainHVScrollView {

    /**
     * Vertical column of clip rows placed between two half-screen spacers, so its x = 0 lies at
     * screen centre when scrollX is 0; every hit test subtracts screenWidth / 2 for that reason.
     */
    private LinearLayout container;
    private int screenWidth = ResourceUtils.getScreenWidth();
    /**
     * Toggles the tapped row: a row that was already selected is cleared and reported as null, and
     * any other row becomes the selection and is reported with its clip. selectedInfo only changes
     * when a click listener is set, but the highlight loop below runs either way.
     */
    private LibDoubleClickListener doubleClickListener = new LibDoubleClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag == null) return;


            //声音轨：录音、音乐

            if (clickListener != null) {
                if (tag instanceof RecordAudioInfo) {
                    //如果本来已经是选中状态
                    if (v.isSelected()) {
                        selectedInfo = null;
                        clickListener.onRecordClick(null);
                    } else {
                        selectedInfo = tag;
                        clickListener.onRecordClick((RecordAudioInfo) tag);
                    }
                } else if (tag instanceof MusicInfo) {
                    if (v.isSelected()) {
                        selectedInfo = null;
                        clickListener.onMusicClick(null);
                    } else {
                        selectedInfo = tag;
                        clickListener.onMusicClick((MusicInfo) tag);
                    }
                }
            }


            //重刷view的状态
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child == v) {
                    // isSelected here is still the state before the tap, so the tapped row flips
                    // while every other row is cleared, leaving at most one highlighted row.
                    v.setSelected(!v.isSelected());
                } else {
                    child.setSelected(false);
                }
            }
        }
    });
    /**
     * Horizontal scale used by reloadVoiceViews; for example 0.0001 px/µs puts a clip starting at
     * 2,000,000 µs at 200 px. Zero makes every row zero width at left 0.
     */
    private double pixelPerMicrosecond;
    private OnMainVoiceShowClick clickListener;
    /**
     * Outer listener that receives the row drag callbacks forwarded by selectMoveListener.
     */
    private MainVoiceSelectView.OnMoveListener moveListener;
    /**
     * Set on every row. A drag start first clears any highlighted row and reports null for it, so
     * a dragged row is not left selected. Move and end positions are passed through unchanged to
     * moveListener when it is set.
     */
    private MainVoiceSelectView.OnMoveListener selectMoveListener = new MainVoiceSelectView.OnMoveListener() {
        @Override
        public void onMoveStart(MainVoiceSelectView view) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                //把选中的view取消选中
                if (child.isSelected()) {
                    BaseInfo baseInfo = (BaseInfo) child.getTag();
                    // The click listener may be unset, as in the tap handler above.
                    if (baseInfo != null) {
                        if (baseInfo instanceof RecordAudioInfo) {
                            selectedInfo = null;
                            if (clickListener != null) clickListener.onRecordClick(null);
                        } else if (baseInfo instanceof MusicInfo) {
                            selectedInfo = null;
                            if (clickListener != null) clickListener.onMusicClick(null);
                        }
                    } else {
                        // A selected row without a tag reports null to both callbacks, since its
                        // kind can't be told.
                        selectedInfo = null;
                        if (clickListener != null) {
                            clickListener.onRecordClick(null);
                            clickListener.onMusicClick(null);
                        }
                    }
                    child.setSelected(false);
                }
            }
        }

        @Override
        public void onMove(MainVoiceSelectView view, int left, int right) {
            if (moveListener != null) {
                moveListener.onMove(view, left, right);
            }
        }


        @Override
        public void onMoveEnd(MainVoiceSelectView view, int left, int right) {
            if (moveListener != null) {
                moveListener.onMoveEnd(view, left, right);
            }
        }
    };

    /**
     * 当前选中的信息
     */
    private Object selectedInfo;
    /**
     * Receives scroll start, end and horizontal position changes. onScrollStart and onScrollEnd
     * are called from dispatch, intercept and onTouchEvent, so one gesture can report them more
     * than once.
     */
    private OnScrollChangeListener scrollChangeListener;

    public MainVoiceShowView(Context context) {
        this(context, null);
    }

    public MainVoiceShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the content as spacer, container, spacer in a horizontal LinearLayout, so the first
     * and last clip can be scrolled to screen centre.
     */
    public MainVoiceShowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        {
            LinearLayout ll = new LinearLayout(context);

            View v1 = new View(context);
            ll.addView(v1, new LinearLayout.LayoutParams(screenWidth / 2, 1));

            ll.addView(container);

            View v2 = new View(context);
            ll.addView(v2, new LinearLayout.LayoutParams(screenWidth / 2, 1));

            this.addView(ll);
        }
    }

    /**
     * Only stored; rows keep their old positions until reloadVoiceViews runs again.
     */
    public void setPixelPerMicrosecond(double pixelPerMicrosecond) {
        this.pixelPerMicrosecond = pixelPerMicrosecond;
    }

    /**
     * Rebuilds every row from scratch, so drag offsets on old rows are dropped. Recordings and
     * music are merged, sorted by BaseInfo.sortByTimeRepoListDescend, then added top to bottom in
     * that order.
     */
    public void reloadVoiceViews() {
        container.removeAllViews();
        List<BaseInfo> voiceData = new ArrayList<>();
        voiceData.addAll(TimelineData.instance().getRecordAudioData());
        voiceData.addAll(TimelineData.instance().getMusicData());

        BaseInfo.sortByTimeRepoListDescend(voiceData);
        // Numbers recordings in sorted order for their labels: the first recording row shows the
        // record string followed by 1, the next by 2. Music rows don't advance it.
        int recordCount = 0;

        for (BaseInfo s : voiceData) {
            MainVoiceSelectView tv = new MainVoiceSelectView(getContext());
            tv.setMaxLines(1);
            tv.setTextSize(10);
            tv.setPadding(10, 0, 0, 0);
            tv.setTextColor(Color.WHITE);
            tv.setOnMoveListener(selectMoveListener);
            tv.setTag(s);       //设置携带信息

            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setCompoundDrawablePadding(3);


            // A BaseInfo that is neither kind keeps these zeros and becomes a zero-width row at
            // the container's left edge.
            int length = 0;
            int left = 0;
            if (s instanceof RecordAudioInfo) {
                recordCount++;

                RecordAudioInfo d = (RecordAudioInfo) s;
                tv.setBackgroundResource(R.drawable.bg_show_record);

                // floor(x + 0.5) rounds to the nearest pixel: an in point of 1,234,567 µs at
                // 0.0001 px/µs gives 123.46 + 0.5 = 123.96, so left is 123.
                left = (int) Math.floor(d.getInPoint() * pixelPerMicrosecond + 0.5);
                // Width comes from the trimmed span trimOut - trimIn; a trim of 500,000 to
                // 3,500,000 µs at 0.0001 px/µs gives 300 px.
                length = (int) Math.floor((d.getTrimOut() - d.getTrimIn()) * pixelPerMicrosecond + 0.5);

                tv.setText(TextUtils.concat(getContext().getString(R.string.clip_voice_record), String.valueOf(recordCount)));
                tv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_clip_record_show, 0, 0, 0);
            } else if (s instanceof MusicInfo) {
                MusicInfo d = (MusicInfo) s;
                tv.setBackgroundResource(R.drawable.bg_show_music);

                left = (int) Math.floor(d.getInPoint() * pixelPerMicrosecond + 0.5);
                length = (int) Math.floor((d.getTrimOut() - d.getTrimIn()) * pixelPerMicrosecond + 0.5);

                tv.setText(d.getTitle());
                tv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_clip_music_show, 0, 0, 0);
            }


            // Reference comparison: the highlight is restored only if the stored selection is the
            // same object that TimelineData returned this time.
            if (selectedInfo == s) {
                tv.setSelected(true);
            }

            // Each row is 30 dp tall with a 4 dp gap above; leftMargin places it on the time axis
            // inside the container.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(length, ResourceUtils.dp2px(30.0F));
            lp.leftMargin = left;
            lp.topMargin = ResourceUtils.dp2px(4.0F);


            container.addView(tv, lp);
        }
    }

    /**
     * Reapplies selectedInfo to the rows by reference, highlighting the matching row and clearing
     * all others; a null selection clears every row. Call it after setSelectInfo, which only
     * stores the value.
     */
    public void updateSelection() {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (selectedInfo == null) {
                child.setSelected(false);
            } else {
                BaseInfo tag = (BaseInfo) child.getTag();
                if (selectedInfo == tag) {
                    child.setSelected(true);
                } else {
                    child.setSelected(false);
                }
            }
        }
    }

    /**
     * Removes the rows but keeps selectedInfo, so a later reloadVoiceViews can highlight the same
     * clip again.
     */
    public void clearVoiceViews() {
        if (container != null) {
            container.removeAllViews();

        }
    }

    public void setOnMainVoiceShowClick(OnMainVoiceShowClick clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnMoveListener(MainVoiceSelectView.OnMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public void setScrollChangeListener(OnScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    /**
     * Stores the selection without touching the rows; updateSelection or reloadVoiceViews makes it
     * visible.
     */
    public void setSelectInfo(Object info) {
        this.selectedInfo = info;
    }

    /**
     * Gesture state for dispatchTouchEvent. moved marks a scroll beyond 5 px, downX is the last x
     * used for row dragging, downScrollX and downScrollY hold the scroll position at touch down,
     * and dragging marks that a row moved in this gesture. moved and dragging are reset on up or
     * cancel.
     */
    private boolean moved = false;
    private float downX;
    private int downScrollX;
    private int downScrollY;
    private boolean dragging = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scrollChangeListener != null) {
                    scrollChangeListener.onScrollStart();
                }
                moved = false;
                downX = ev.getX();
                downScrollX = getScrollX();
                downScrollY = getScrollY();

                // Converts the touch into container coordinates: on a 1080 px screen with scrollX
                // 300 and x 400, touchX is 400 + 300 - 540 = 160.
                int touchX = (int) (ev.getX() + getScrollX() - screenWidth / 2);
                int touchY = (int) (ev.getY() + getScrollY());
                for (int i = 0; i < container.getChildCount(); i++) {
                    MainVoiceSelectView row = (MainVoiceSelectView) container.getChildAt(i);
                    boolean inX = touchX >= row.getLeft() && touchX <= row.getRight();
                    boolean inY = touchY >= row.getTop() && touchY <= row.getBottom();
                    if (inX && inY) {
                        // Schedules the hit row's loneTouchReset to run after 1000 ms. A later
                        // move checks that row's lone touch flag to decide whether to drag it
                        // instead of scrolling. Only the first hit row is used.
                        row.postDelayed(row.loneTouchReset, 1000);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the scroll position has changed by more than 5 px on either axis since
                // down, the rest of the gesture counts as a scroll, and lone touch is cleared on
                // every row.
                if (!moved && (Math.abs(getScrollX() - downScrollX) > 5 || Math.abs(getScrollY() - downScrollY) > 5)) {
                    moved = true;
                }
                if (moved) {
                    for (int i = 0; i < container.getChildCount(); i++) {
                        MainVoiceSelectView selectView = (MainVoiceSelectView) container.getChildAt(i);
                        selectView.setLoneTouch(false);
                    }
                    break;
                }
                float x = ev.getX();
                int i = 0;
                for (; i < container.getChildCount(); i++) {
                    MainVoiceSelectView selectView = (MainVoiceSelectView) container.getChildAt(i);
                    // The first row in lone touch takes the move. Its delta is measured from
                    // downX, which is then advanced so each move is incremental: a down at 100
                    // followed by moves to 112 and 118 gives deltas of 12 and 6.
                    if (selectView.isLoneTouch()) {
                        dragging = true;
                        selectView.moveHorizontally(x, downX);
                        downX = ev.getX();
                        // Returning true without calling super keeps the scroll view from handling
                        // this move while a row is dragged.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (scrollChangeListener != null) {
                    scrollChangeListener.onScrollEnd();
                }
                if (!moved) {
                    if (!dragging) {
                        // Same coordinate conversion as on down; a still release that dragged
                        // nothing is handed to the click handler as a tap on the row under it.
                        int tapX = (int) (ev.getX() + getScrollX() - screenWidth / 2);
                        int tapY = (int) (ev.getY() + getScrollY());
                        for (int i2 = 0; i2 < container.getChildCount(); i2++) {
                            TextView row = (MainVoiceSelectView) container.getChildAt(i2);
                            boolean inX = tapX >= row.getLeft() && tapX <= row.getRight();
                            boolean inY = tapY >= row.getTop() && tapY <= row.getBottom();
                            if (inX && inY) {
                                doubleClickListener.onClick(row);
                                break;
                            }
                        }
                    } else {
                        // After a drag, the dragged row reports its move end and leaves lone
                        // touch.
                        for (int i1 = 0; i1 < container.getChildCount(); i1++) {
                            MainVoiceSelectView selectView = (MainVoiceSelectView) container.getChildAt(i1);
                            if (selectView.isLoneTouch()) {
                                selectView.notifyMoveEnd();
                                selectView.setLoneTouch(false);
                            }
                        }
                    }
                }
                // A release falls through to the cancel of a gesture taken over by a parent, which
                // reports no tap and no move end. Every gesture ends with lone touch cleared on all
                // rows and both flags reset.
            case MotionEvent.ACTION_CANCEL:
                for (int j = 0; j < container.getChildCount(); j++) {
                    MainVoiceSelectView selectView = (MainVoiceSelectView) container.getChildAt(j);
                    selectView.setLoneTouch(false);
                }
                moved = false;
                dragging = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Reports scroll start and end on touch down and up; super decides whether the scroll view
        // takes the gesture.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scrollChangeListener != null)
                    scrollChangeListener.onScrollStart();
                break;
            case MotionEvent.ACTION_UP:
                if (scrollChangeListener != null)
                    scrollChangeListener.onScrollEnd();
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Only the horizontal positions are passed on, new first, then old.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrolled(l, oldl);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scrollChangeListener != null)
                    scrollChangeListener.onScrollStart();
                break;
            case MotionEvent.ACTION_UP:
                if (scrollChangeListener != null)
                    scrollChangeListener.onScrollEnd();
                break;
            default:
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Sets the width of the row column, which together with the two spacers sets how far the view
     * can scroll. The cast holds because the constructor placed the container in a LinearLayout.
     */
    public void setWidthToParent(int width) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        layoutParams.width = width;
        container.setLayoutParams(layoutParams);
    }

    /**
     * Receives the clip of the row just selected, or null when the selection was cleared by a tap
     * or by a drag start.
     */
    public interface OnMainVoiceShowClick {
        void onRecordClick(RecordAudioInfo recordAudioInfo);

        void onMusicClick(MusicInfo musicInfo);
    }

    public interface OnScrollChangeListener {
        void onScrollStart();

        /**
         * Gets the new and previous horizontal scroll positions from onScrollChanged.
         */
        void onScrolled(int curX, int oldX);

        void onScrollEnd();
    }


}
