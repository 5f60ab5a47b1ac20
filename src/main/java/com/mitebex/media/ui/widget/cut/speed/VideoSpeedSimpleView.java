/*
 * Acts as a single-choice selector over five tappable frames numbered 1 to 5, each paired with an
 * indicator view and a label. Taps on a frame reach onClick through a LibDoubleClickListener
 * wrapper, and onClick maps the frame id to a position. selectOption then shows only the matching
 * indicator, marks only the matching label selected and tells the listener. setPosition applies
 * the same visual state without calling the listener, so setting a position from code is not
 * reported back.
 */
package com.mitebex.media.ui.widget.cut.speed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mitebex.media.R;
import com.syrifen.liblibrary.click.LibDoubleClickListener;

/**
 * 简单的切换速度view
 */
public class VideoSpeedSimpleView extends FrameLayout implements View.OnClickListener {

    /**
     * Indicator n and label n belong to frame fl_n, and position n selects that trio.
     */
    private View indicator1;
    private View indicator2;
    private View indicator3;
    private View indicator4;
    private View indicator5;

    private TextView label1;
    private TextView label2;
    private TextView label3;
    private TextView label4;
    private TextView label5;

    private OnSpeedPositionChangeListener positionListener;

    public VideoSpeedSimpleView(@NonNull Context context) {
        this(context, null);
    }

    public VideoSpeedSimpleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSpeedSimpleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context)
                .inflate(R.layout.view_speed_simple, this, true);

        indicator1 = findViewById(R.id.v_1);
        indicator2 = findViewById(R.id.v_2);
        indicator3 = findViewById(R.id.v_3);
        indicator4 = findViewById(R.id.v_4);
        indicator5 = findViewById(R.id.v_5);

        label1 = findViewById(R.id.tv_1);
        label2 = findViewById(R.id.tv_2);
        label3 = findViewById(R.id.tv_3);
        label4 = findViewById(R.id.tv_4);
        label5 = findViewById(R.id.tv_5);

        // One wrapper around this view's onClick is shared by all five frames.
        LibDoubleClickListener clickListener = new LibDoubleClickListener(this);
        findViewById(R.id.fl_1).setOnClickListener(clickListener);
        findViewById(R.id.fl_2).setOnClickListener(clickListener);
        findViewById(R.id.fl_3).setOnClickListener(clickListener);
        findViewById(R.id.fl_4).setOnClickListener(clickListener);
        findViewById(R.id.fl_5).setOnClickListener(clickListener);
    }

    /**
     * Use this to set a position from code; the listener is not notified.
     */
    public void setPosition(int position) {
        selectOption(position, false);
    }

    /**
     * Any position outside 1 to 5, such as 0, hides every indicator and deselects every label.
     */
    private void selectOption(int position, boolean callback) {
        indicator1.setVisibility(position == 1 ? VISIBLE : GONE);
        indicator2.setVisibility(position == 2 ? VISIBLE : GONE);
        indicator3.setVisibility(position == 3 ? VISIBLE : GONE);
        indicator4.setVisibility(position == 4 ? VISIBLE : GONE);
        indicator5.setVisibility(position == 5 ? VISIBLE : GONE);

        label1.setSelected(position == 1);
        label2.setSelected(position == 2);
        label3.setSelected(position == 3);
        label4.setSelected(position == 4);
        label5.setSelected(position == 5);

        // Only tap-driven selections pass true, so the listener sees user choices alone.
        if (callback && positionListener != null) {
            positionListener.onPositionChanged(position);
        }
    }

    @Override
    public void onClick(View v) {
        // Views other than the five frames fall to default and change nothing.
        switch (v.getId()) {
            case R.id.fl_1:
                selectOption(1, true);
                break;
            case R.id.fl_2:
                selectOption(2, true);
                break;
            case R.id.fl_3:
                selectOption(3, true);
                break;
            case R.id.fl_4:
                selectOption(4, true);
                break;
            case R.id.fl_5:
                selectOption(5, true);
                break;
            default:
                break;
        }
    }

    public void setOnSpeedPositionChangeListener(OnSpeedPositionChangeListener listener) {
        positionListener = listener;
    }

    public interface OnSpeedPositionChangeListener {
        void onPositionChanged(int position);
    }
}
