/*
 * Draws a time range as a translucent body between two white handles and turns touches on it into
 * changes of inPoint and outPoint. Position and width come from the owning editor's scale and
 * padding through refresh, which every change calls. A gesture picks its kind on the down event: a
 * handle of a selected span trims one end, and otherwise a delayed long-press task may switch it
 * to moving the whole span. Moves are measured from the down position and applied to the points
 * saved then, so each step recomputes the result rather than adding to it; moveBy clamps and
 * reports it.
 */
package com.nv.sdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * One object's time range on a NvsTimelineEditor: a bar from inPoint to outPoint with a handle
 * at each end. Only NvsTimelineEditor.addTimeSpan makes them.
 * <p>
 * A tap reports onSelectChange with the span's selection before the tap. A long press reports
 * onLongSelect and lets the finger drag the whole span (onTrimInOutChange, last flag true while
 * dragging, false on release). While selected, the handles drag the in or out point
 * (onTrimInChange / onTrimOutChange, flag false while dragging, true on release).
 */
@SuppressLint("ViewConstructor")
public class NvsTimelineTimeSpan extends RelativeLayout {

    /** Shortest span: one frame at 25 fps. */
    private static final long MIN_DURATION = 40000;

    private static final int DRAG_NONE = 0;
    private static final int DRAG_IN = 1;
    private static final int DRAG_OUT = 2;
    private static final int DRAG_ALL = 3;

    private final NvsTimelineEditor editor;
    private final View leftHandle;
    private final View rightHandle;
    private final int handleWidth;
    private final int touchSlop;
    private long inPoint;
    private long outPoint;

    private OnTrimInChangeListener trimInListener;
    private OnTrimOutChangeListener trimOutListener;
    private OnTrimInOutChangeListener trimInOutListener;
    private OnSelectChangeListener selectListener;
    private OnLongSelectListener longSelectListener;

    /**
     * One of the DRAG_ values; set on down, possibly switched to DRAG_ALL by the long press, and
     * reset to DRAG_NONE on up or cancel.
     */
    private int drag;
    private boolean moved;
    /**
     * Raw screen x, because the span itself moves while dragged, which would shift a view-relative
     * x.
     */
    private float downRawX;
    /**
     * inPoint and outPoint at the down, the base each move is applied to.
     */
    private long downIn;
    private long downOut;

    /**
     * Runs only if the finger stays down for the long-press timeout without moving past the slop;
     * it reports isSelected false and isLongSelect true.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            drag = DRAG_ALL;
            if (longSelectListener != null) {
                longSelectListener.onLongSelect(NvsTimelineTimeSpan.this, false, true);
            }
        }
    };

    NvsTimelineTimeSpan(Context context, NvsTimelineEditor editor, long inPoint, long outPoint) {
        super(context);
        this.editor = editor;
        this.inPoint = inPoint;
        this.outPoint = outPoint;
        handleWidth = Math.round(8 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        View body = new View(context);
        body.setBackgroundColor(0x40FFFFFF);
        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Margins leave room for the handles, so the body lies between them.
        bodyParams.leftMargin = handleWidth;
        bodyParams.rightMargin = handleWidth;
        addView(body, bodyParams);
        leftHandle = new View(context);
        leftHandle.setBackgroundColor(Color.WHITE);
        addView(leftHandle, new RelativeLayout.LayoutParams(handleWidth, LayoutParams.MATCH_PARENT));
        rightHandle = new View(context);
        rightHandle.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(handleWidth, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightHandle, rightParams);
        // Handles start hidden.
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // INVISIBLE rather than GONE, so the handles keep their space and the body does not shift
        // when selection changes.
        leftHandle.setVisibility(selected ? VISIBLE : INVISIBLE);
        rightHandle.setVisibility(selected ? VISIBLE : INVISIBLE);
    }

    /**
     * Lays the span out again from its in and out points.
     */
    public void refresh() {
        // Params are null before the span is added to the layer, so fresh ones are made then.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        }
        params.leftMargin = editor.getTimeSpanLeftPadding() + editor.timeToPixel(inPoint);
        // Both ends are converted separately and the handles add width on each side; with
        // handleWidth 16, padding 50, scale 0.0001, in 1,000,000 and out 3,000,000, leftMargin is
        // 50 + 100 = 150 and width is 300 - 100 + 32 = 232.
        params.width = editor.timeToPixel(outPoint) - editor.timeToPixel(inPoint) + 2 * handleWidth;
        setLayoutParams(params);
    }

    /**
     * The two setOnChangeListener overloads differ only by listener type, so a null argument needs
     * a cast to pick one.
     */
    public void setOnChangeListener(OnTrimInChangeListener listener) {
        trimInListener = listener;
    }

    public void setOnChangeListener(OnTrimOutChangeListener listener) {
        trimOutListener = listener;
    }

    public void setOnTrimInOutChangeListener(OnTrimInOutChangeListener listener) {
        trimInOutListener = listener;
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        selectListener = listener;
    }

    public void setOnLongSelectListener(OnLongSelectListener listener) {
        longSelectListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downIn = inPoint;
                downOut = outPoint;
                moved = false;
                drag = DRAG_NONE;
                // On a selected span the outer 2 * handleWidth at each end grabs a handle, the
                // left one tested first.
                if (isSelected() && event.getX() < handleWidth * 2) {
                    drag = DRAG_IN;
                } else if (isSelected() && event.getX() > getWidth() - handleWidth * 2) {
                    drag = DRAG_OUT;
                } else {
                    // Anywhere else, and anywhere on an unselected span, a long press is
                    // scheduled; only it makes the whole span movable.
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                // Keeps ancestors, such as a scrolling parent, from taking over the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                // Moves under the touch slop are ignored until the first larger one; after that
                // every move counts.
                if (!moved && Math.abs(dx) < touchSlop) {
                    return true;
                }
                moved = true;
                // Moving first cancels the pending long press; with drag still DRAG_NONE, moveBy
                // then changes nothing.
                removeCallbacks(longPress);
                moveBy(editor.pixelToTime(dx), false);
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (moved) {
                    // The last step is applied again with released true.
                    moveBy(editor.pixelToTime(event.getRawX() - downRawX), true);
                } else if (drag == DRAG_NONE && selectListener != null) {
                    // Only a tap that grabbed no handle is reported; nothing here changes the
                    // selection itself.
                    selectListener.onSelectChange(isSelected(), this);
                }
                drag = DRAG_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                drag = DRAG_NONE;
                return true;
            default:
                return true;
        }
    }

    private void moveBy(long delta, boolean released) {
        long duration = editor.getDuration();
        switch (drag) {
            case DRAG_IN:
                // In point stays at least MIN_DURATION before out and not below 0; e.g. out
                // 2,000,000 and a target of 2,500,000 give 1,960,000.
                inPoint = Math.max(0, Math.min(downIn + delta, outPoint - MIN_DURATION));
                refresh();
                if (trimInListener != null) {
                    trimInListener.onTrimInChange(inPoint, released);
                }
                break;
            case DRAG_OUT:
                // Out point stays at least MIN_DURATION after in and not past the editor's
                // duration.
                outPoint = Math.min(duration, Math.max(downOut + delta, inPoint + MIN_DURATION));
                refresh();
                if (trimOutListener != null) {
                    trimOutListener.onTrimOutChange(outPoint, released);
                }
                break;
            case DRAG_ALL:
                // The shift is clamped so the span keeps its length inside 0..duration; with
                // downIn 500,000, downOut 1,500,000 and duration 2,000,000, delta 800,000 becomes
                // 500,000 and -700,000 becomes -500,000.
                delta = Math.max(-downIn, Math.min(duration - downOut, delta));
                inPoint = downIn + delta;
                outPoint = downOut + delta;
                refresh();
                if (trimInOutListener != null) {
                    // Unlike the trim listeners, the flag here is true while dragging and false on
                    // release.
                    trimInOutListener.onTrimInOutChange(inPoint, outPoint, !released);
                }
                break;
            default:
                break;
        }
    }

    public interface OnTrimInChangeListener {
        /** released: the finger has lifted and trimIn is final. */
        void onTrimInChange(long trimIn, boolean released);
    }

    public interface OnTrimOutChangeListener {
        /** released: the finger has lifted and trimOut is final. */
        void onTrimOutChange(long trimOut, boolean released);
    }

    public interface OnTrimInOutChangeListener {
        /** The whole span moved to inPoint..outPoint; dragging is false once the finger lifts. */
        void onTrimInOutChange(long inPoint, long outPoint, boolean dragging);
    }

    public interface OnSelectChangeListener {
        /** The span was tapped; wasSelected is its selection before the tap. */
        void onSelectChange(boolean wasSelected, NvsTimelineTimeSpan curTimeSpan);
    }

    public interface OnLongSelectListener {
        void onLongSelect(NvsTimelineTimeSpan curTimeSpan, boolean isSelected, boolean isLongSelect);
    }
}
