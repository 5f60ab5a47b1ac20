/*
 * A plain view used as a movable, selectable block inside its parent. Its height switches between
 * 60dp when selected and 50dp otherwise by editing its RelativeLayout parameters. dragTo shifts
 * both edges by the same offset, clamped to the parent's width, and reports each step to
 * OnMoveListener.onMoving; notifyMoveFinished reports the final edges. selectRunnable can be
 * posted to select the view later, and deselecting cancels it if it is still pending.
 */
package com.mitebex.media.ui.widget.cut.sqview;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.mitebex.media.R;
import com.syrifen.liblibrary.adapter.effect.RvItemHelperCallback;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;

public class BgView extends View {
    private float touchY;
    private float touchX;
    private OnMoveListener moveListener;
    private int selectedHeight = ResourceUtils.dp2px(60f);
    private int normalHeight = ResourceUtils.dp2px(50f);
    /**
     * Public so callers can post it with a delay; setSelected(false) removes it from the queue.
     */
    public Runnable selectRunnable = new Runnable() {
        @Override
        public void run() {
            //选中状态
            setSelected(true);
        }
    };

    public void notifyMoveFinished() {
        if (moveListener != null) {
            moveListener.onMoveFinished(this, getLeft(), getRight());
        }
    }

    private boolean dragging = false;

    /**
     * The edges move by x minus y after both are truncated to int, and the parent must be a View.
     */
    public void dragTo(float x, float y) {
        int ix = (int) x;
        int iy = (int) y;
        //父控件宽度
        int fatherWidth = ((View) getParent()).getWidth();
        // Example: left 10, x 5, y 20 would give left -5, so ix becomes 20 - 10 = 10, the offset
        // becomes 0 and the left edge stops at 0.
        if (getLeft() + ix - iy < 0) {
            ix = iy - getLeft();
        }
        // The same clamp on the right: the offset is cut so that the right edge ends exactly at
        // the parent's width.
        if (getRight() + ix - iy > fatherWidth) {
            ix = fatherWidth + iy - getRight();
        }
        LogUtils.debug("setBGLeftRight ==> " + ix + "   " + iy);
        setLeft(getLeft() + ix - iy);
        setRight(getRight() + ix - iy);
        if (moveListener != null) {
            moveListener.onMoving(this, getLeft(), getRight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setSelected(boolean selected) {
        //状态改变的时候回调
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) getLayoutParams();
        // Layout params are null while the constructor calls setSelected(false), so the height
        // only changes once the view is in a RelativeLayout.
        if (rlParams != null) {
            if (selected) {
                rlParams.height = selectedHeight;
            } else {
                rlParams.height = normalHeight;
            }
            setLayoutParams(rlParams);
        }
        if (!selected) {
            //移除选中定时器
            removeCallbacks(selectRunnable);
        } else {
            // On selection, the current edges are reported through onMoving, and the Activity
            // context is passed to RvItemHelperCallback.
            if (moveListener != null) {
                moveListener.onMoving(this, getLeft(), getRight());
            }
            if (getContext() instanceof Activity) {
                RvItemHelperCallback.onSelected((Activity) getContext());
            }
        }
        super.setSelected(selected);
    }

    public BgView(Context context) {
        this(context, null);
    }

    public BgView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundResource(R.drawable.selector_dub_item_bg);
        //不选中
        setSelected(false);
    }

    public void setOnMoveListener(OnMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public interface OnMoveListener {
        void onMoveFinished(BgView bgView, int left, int right);

        void onMoving(BgView bgView, int left, int right);

        void onSelectionChanged(View bgView, boolean selected);
    }
}
