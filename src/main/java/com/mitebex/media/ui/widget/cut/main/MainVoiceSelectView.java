/*
 * A TextView that can be dragged sideways inside its parent and has a long-press state.
 * moveHorizontally shifts its bounds by the pointer delta, clamped to the parent width, and
 * reports onMove; notifyMoveEnd reports the final bounds. setLoneTouch(true) swaps to a highlight
 * background and fires onMoveStart. setLoneTouch(false) restores the remembered background and
 * cancels loneTouchReset if it is still pending.
 */
package com.mitebex.media.ui.widget.cut.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mitebex.media.R;
import com.syrifen.liblibrary.adapter.effect.RvItemHelperCallback;
import com.syrifen.liblibrary.utils.LogUtils;

@SuppressLint("AppCompatCustomView")
public class MainVoiceSelectView extends TextView {

    public interface OnMoveListener {
        void onMoveStart(MainVoiceSelectView view);

        void onMove(MainVoiceSelectView view, int left, int right);

        void onMoveEnd(MainVoiceSelectView view, int left, int right);
    }

    private OnMoveListener moveListener;
    private boolean loneTouch;
    /**
     * Holds only bg_show_record or bg_show_music, so the highlight variants never overwrite the
     * background to restore. It stays 0 until one of those two is set.
     */
    private int backgroundResId;

    // 执行时进入长按状态
    public Runnable loneTouchReset = new Runnable() {
        @Override
        public void run() {
            setLoneTouch(true);
        }
    };

    public MainVoiceSelectView(@NonNull Context context) {
        this(context, null);
    }

    public MainVoiceSelectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainVoiceSelectView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void notifyMoveEnd() {
        if (moveListener != null) {
            moveListener.onMoveEnd(this, getLeft(), getRight());
        }
    }

    /**
     * 拖拽
     *
     * @param nowX 现在的位置
     * @param prev 上次的移动点
     */
    public void moveHorizontally(float nowX, float prev) {
        int x = (int) nowX;
        int preX = (int) prev;

        int parentWidth = ((View) getParent()).getWidth();

        // Clamps the delta so left stays at or above 0: with left 10, prev 100 and now 80, left
        // would reach -10, so x becomes 90 and left lands on 0.
        if (getLeft() + x - preX < 0) {
            x = preX - getLeft();
        }

        // The right edge works the same way: right 290 in a 300 px parent with prev 100 and now
        // 120 becomes x 110, putting right at 300.
        if (getRight() + x - preX > parentWidth) {
            x = preX + parentWidth - getRight();
        }

        LogUtils.debug("setBGLeftRight ==> " + nowX + "--" + x + "   " + prev + "--" + preX);

        setLeft(getLeft() + x - preX);
        setRight(getRight() + x - preX);

        if (moveListener != null) {
            moveListener.onMove(this, getLeft(), getRight());
        }
    }

    @Override
    public void setBackgroundResource(int resId) {
        if (resId == R.drawable.bg_show_record || resId == R.drawable.bg_show_music) {
            backgroundResId = resId;
        }
        super.setBackgroundResource(resId);
    }

    // 长按表示
    public void setLoneTouch(boolean loneTouch) {
        if (loneTouch) {
            // Any remembered id other than bg_show_record, including 0, selects the music
            // highlight.
            if (backgroundResId == R.drawable.bg_show_record) {
                setBackgroundResource(R.drawable.bg_show_record_tm);
            } else {
                setBackgroundResource(R.drawable.bg_show_music_tm);
            }
            // Entering this state requires setOnMoveListener to have run, because the listener is
            // called directly.
            moveListener.onMoveStart(this);
            if (getContext() instanceof Activity) {
                RvItemHelperCallback.onSelected(((Activity) getContext()));
            }
        } else {
            // With no remembered id this passes 0, which clears the background.
            setBackgroundResource(backgroundResId);
            removeCallbacks(loneTouchReset);
        }
        this.loneTouch = loneTouch;
    }

    public boolean isLoneTouch() {
        return loneTouch;
    }

    public void setOnMoveListener(OnMoveListener listener) {
        this.moveListener = listener;
    }

}
