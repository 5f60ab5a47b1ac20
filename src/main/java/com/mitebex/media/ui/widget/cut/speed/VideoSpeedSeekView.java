/*
 * Lays out a seek bar with a floating text label and turns seek progress, treated as a percentage,
 * into a speed between 0.1 and maxSpeed rounded to one decimal. While the user drags, updateLabel
 * moves the label along with the thumb and shows the speed. On release the same speed is computed
 * again and posted through HanderUtils to the listener. setSpeed runs the other way, turning a
 * speed into progress and updating both widgets.
 */
package com.mitebex.media.ui.widget.cut.speed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitebex.media.R;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;

/**
 * desc  : 变速百分比选择view
 */
public class VideoSpeedSeekView extends FrameLayout {

    /**
     * Pixel length the label can travel; progress 50 gives a left margin of half this width.
     */
    private int trackWidth = ResourceUtils.getScreenWidth()
            - ResourceUtils.dp2px(50f);
    private float maxSpeed = 8.f;

    private TextView timeLabel;
    private SeekBar seekBar;

    private OnSpeedSeekChangeListener speedSeekListener;

    public VideoSpeedSeekView(@NonNull Context context) {
        this(context, null);
    }

    public VideoSpeedSeekView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSpeedSeekView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context)
                .inflate(R.layout.view_speed_seek, this, true);

        seekBar = findViewById(R.id.seek_speed);
        timeLabel = findViewById(R.id.tv_seek_time);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) updateLabel(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (speedSeekListener != null) {
                    // Example: progress 37 gives 8 * 37 / 100 = 2.96, times 10 is 29.6, rounded to
                    // 30, divided by 10 is 3.0; progress 0 gives 0, which the next line raises to
                    // 0.1.
                    float speed = (float) (Math.round(maxSpeed * seekBar.getProgress() / 100.f * 10) / 10.0);
                    if (speed <= 0.1) speed = 0.1f;
                    final float finalSpeed = speed;
                    HanderUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            speedSeekListener.onSpeedSeek(finalSpeed);
                        }
                    });
                }
            }
        });
    }

    private void updateLabel(int progress) {
        // The cast needs the label's parent in the layout to be a RelativeLayout, or this throws
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) timeLabel.getLayoutParams();
        layoutParams.leftMargin = progress * trackWidth / 100;
        timeLabel.setLayoutParams(layoutParams);

        float speed = (float) (Math.round(maxSpeed * progress / 100.f * 10) / 10.0);
        if (speed <= 0.1) speed = 0.1f;
        timeLabel.setText(String.valueOf(speed));
    }

    public void setSpeed(float speed) {
        // Truncates rather than rounds: speed 2.5 gives 31.25, so progress 31, which maps back to
        // 2.48 and shows as 2.5.
        final int progress = (int) (100f * speed / maxSpeed);
        updateLabel(progress);
        // setProgress from code reports fromUser false, so the seek listener does not call
        // updateLabel again.
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                seekBar.setProgress(progress);
            }
        });
        // Replaces the rounded text from updateLabel with the exact speed that was passed in.
        timeLabel.setText(String.valueOf(speed));
    }

    public void setOnSpeedSeekChangeListener(OnSpeedSeekChangeListener speedSeekChangeListener) {
        this.speedSeekListener = speedSeekChangeListener;
    }

    public interface OnSpeedSeekChangeListener {
        void onSpeedSeek(float speed);
    }
}
