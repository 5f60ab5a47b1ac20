/*
 * Draws a seconds ruler whose label interval follows a zoom given in pixels per microsecond.
 * drawTicks turns a quarter of the screen width into seconds and rounds that up to a whole or
 * tenth of a second. It converts the result back into pixel spacing, then steps ticks from the
 * screen's horizontal centre across totalWidth. drawTick labels every tenth tick, with a number
 * format chosen by that interval. setPixelPerMicrosecond and setTotalWidth supply the inputs for
 * drawing.
 */
package com.mitebex.media.ui.widget.cut.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.mitebex.media.R;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;

import java.text.DecimalFormat;

/**
 * Time ruler whose tick spacing comes from pixelPerMicrosecond. Tick 0 sits at half the
 * ResourceUtils.getScreenWidth() value, which is also held in screenWidth.
 */
public class CutRulerView2 extends View {


    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    public static final int MODE_5 = 5;



    private int longTickLength = 15;
    private int midTickLength = 12;
    private int shortTickLength = 10;

    public float longTickRatio = 0.3f;
    public float midTickRatio = 0.2f;
    public float shortTickRatio = 0.1f;

    private int pixelSpacing = 500;
    /**
     * Width in px the ticks cover from their start. Only setTotalWidth changes it, and that setter
     * also redraws.
     */
    private int totalWidth;

    public float longTickWidth = 4f, midTickWidth = 4f, shortTickWidth = 4f;

    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint textPaint;
    private DecimalFormat timeFormat;
    private DecimalFormat shortTimeFormat;
    private int textHeight;

    /**
     * Must be set before drawing. The setter does not invalidate, so a new value shows on the next
     * redraw, for example via setTotalWidth.
     */
    private double pixelPerMicrosecond = 0;
    /**
     * Seconds between two labelled ticks. Every draw recomputes it before any tick uses it, so the
     * default of 5 is never shown.
     */
    private float secondsPerTick = 5;
    private int model = MODE_1;
    /**
     * Cached for the quarter-screen time span in drawTicks.
     */
    private int screenWidth;


    public CutRulerView2(Context context) {
        this(context, null);
    }

    public CutRulerView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutRulerView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        screenWidth = ResourceUtils.getScreenWidth();

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(ResourceUtils.getColor(R.color.color_scale));
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ResourceUtils.getColor(R.color.color_txt10));
        textPaint.setTextSize(30);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textHeight = (int) textPaint.getTextSize();
        timeFormat = new DecimalFormat("#.##");
        shortTimeFormat = new DecimalFormat("#.#");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTicks(canvas);
    }

    private void drawTicks(Canvas canvas) {
        //总宽度对应的秒数
        float showScreenSecond = (float) (totalWidth / (pixelPerMicrosecond * 1000000));

        LogUtils.debug("setTotalWidth ==> " + timeFormat.format(showScreenSecond));

        //显示（一页ruler中时间值）
        float showSecond = (float) (screenWidth / (pixelPerMicrosecond * 1000000));
        // A quarter of the screen's time span sets the label interval, and since the interval is
        // rounded up, at most four labelled intervals fit across one screen.
        showSecond = showSecond / 4;

        LogUtils.debug("setTotalWidth ==> " + timeFormat.format(showSecond));

        // Rounds up to a whole second when the value is at least 1 s, up to a tenth when it is at
        // least 0.1 s, and otherwise keeps it as is. Example: a 1080 px screen at 0.0001 px per
        // microsecond spans 10.8 s, a quarter is 2.7 s, and the result is 3. A quarter of 0.27 s
        // would give 0.3.
        int intShowSecond = (int) showSecond;
        if (intShowSecond >= 1) {
            // An exact whole number is kept, so 3.0 stays 3.
            if (showSecond % intShowSecond != 0) {
                secondsPerTick = (intShowSecond + 1);
            } else {
                secondsPerTick = intShowSecond;
            }
        } else {
            float tenthSeconds = showSecond * 10;
            int intTenthSeconds = (int) tenthSeconds;
            if (intTenthSeconds >= 1) {
                if (tenthSeconds % intTenthSeconds != 0) {
                    secondsPerTick = (intTenthSeconds + 1) / 10f;
                } else {
                    secondsPerTick = intTenthSeconds / 10f;
                }
            } else {
                secondsPerTick = showSecond;
            }
        }

        // Converts back to pixels, rounded to the nearest px: 3 s at 0.0001 px per microsecond
        // gives 300, so ticks fall 30 px apart.
        float ruleSpace = (float) Math.floor(secondsPerTick * 1000000 * pixelPerMicrosecond + 0.5f);

        // Tick 0, the 0s label, starts at the horizontal screen centre, halved in integer
        // arithmetic.
        float curPos = ResourceUtils.getScreenWidth() / 2;

        float step = ruleSpace / 10f;

        // Because cnt + 2 ticks are drawn, the last one lands past totalWidth by at most one step
        // from the start.
        int cnt = (int) (totalWidth / step);

        LogUtils.debug("CutRulerView2 ==> " + step + "      " + cnt);
        for (int i = 0; i <= cnt + 1; i++) {
            // Lines start 10 px below the label baseline at textHeight.
            drawTick(canvas, i, curPos, textHeight + 10);
            curPos += step;
        }
    }

    private void drawStrokeLine(Canvas canvas, float strokeWidth, float start, float up, float stop, float down) {
        linePaint.setStrokeWidth(strokeWidth);
        canvas.drawLine(start, up, stop, down, linePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w == 0 || h == 0) {
            return;
        }

        int expectHeight = h - getPaddingTop() - getPaddingBottom();

        // Content height times each ratio. Until the first non-zero size, the defaults 15, 12 and
        // 10 hold.
        longTickLength = (int) (expectHeight * longTickRatio);
        midTickLength = (int) (expectHeight * midTickRatio);
        shortTickLength = (int) (expectHeight * shortTickRatio);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureHeight(int heightMeasureSpec) {
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        int result = specSize;
        // Non-exact specs ask for padding plus text height, capped by AT_MOST. The 40 dp floor
        // then applies regardless.
        if (specMode != MeasureSpec.EXACTLY) {
            result = getPaddingTop() + getPaddingBottom() + textHeight;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        int min = ResourceUtils.dp2px(40.0f);
        if (result < min) {
            result = min;
        }
        return result;
    }

    private int measureWidth(int widthMeasureSpec) {
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        int result = specSize;
        if (specMode != MeasureSpec.EXACTLY) {
            // 400 px when unconstrained, capped by an AT_MOST size.
            result = 400;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        LogUtils.debug("measureWidthSize ==> " + result);
        return result;
    }


    public void drawTick(Canvas canvas, int i, float cur, int initOffset) {
        if (i % 5 == 0) {
            if (i % 10 == 0) {
                drawStrokeLine(canvas, longTickWidth, cur, initOffset, cur, initOffset + longTickLength);
                // Tick 10 shows one label interval, tick 20 shows two, and so on.
                float value = i * 1f / 10 * secondsPerTick;
                String text;
                // The format follows the interval. Whole-second intervals give whole values, so
                // the int cast loses nothing. Intervals from 0.2 up to 1 get one decimal, and
                // smaller ones get two: 0.3 at tick 20 prints 0.6s, and 0.1 at tick 10 prints
                // 0.1s.
                if (secondsPerTick >= 1) {
                    text = (int) value + "s";
                } else {
                    if (secondsPerTick >= 0.2f) {
                        text = shortTimeFormat.format(value) + "s";
                    } else {
                        text = timeFormat.format(value) + "s";
                    }
                }
                canvas.drawText(text, cur, textHeight, textPaint);
            } else {
                drawStrokeLine(canvas, midTickWidth, cur, initOffset, cur, initOffset + midTickLength);
            }
        } else {
            drawStrokeLine(canvas, shortTickWidth, cur, initOffset, cur, initOffset + shortTickLength);
        }
    }


    public void setTotalWidth(int totalWidth) {
        this.totalWidth = totalWidth;
        invalidate();
    }

    public void setModel(int model) {
        this.model = model;
    }

    public void setPixelPerMicrosecond(double pixelPerMicrosecond) {
        this.pixelPerMicrosecond = pixelPerMicrosecond;
    }
}
