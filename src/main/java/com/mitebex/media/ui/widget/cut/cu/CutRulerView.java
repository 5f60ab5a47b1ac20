/*
 * Draws a horizontal seconds ruler. configureDefault, configureScale or configureRuler set the
 * tick span, the length to draw and the label scale, then request a redraw. onDraw steps left to
 * right, and drawTick picks a short, mid or long line from the tick index. onSizeChanged turns the
 * content height into the three tick lengths, and onMeasure falls back to a 400 px width and a
 * text-based height.
 */
package com.mitebex.media.ui.widget.cut.cu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.mitebex.media.R;
import com.syrifen.liblibrary.utils.ResourceUtils;

import java.text.DecimalFormat;

/**
 * Horizontal time ruler. Ticks are drawn every rulerSpan / 10 px, starting ResourceUtils.dp2px(8.0f)
 * from the left edge. Every fifth tick is mid length, and every tenth is long and carries a
 * seconds label.
 */
public class CutRulerView extends View {

    public static final int MAJOR_TICK_STEP = 5;

    /**
     * Tick lengths in px. These defaults hold until onSizeChanged sees a non-zero size and
     * replaces them with the content height times the matching ratio.
     */
    private int longTickLength = 15;
    private int midTickLength = 12;
    private int shortTickLength = 10;

    /**
     * Read only in onSizeChanged, so a changed ratio applies at the next size change, not at the
     * next draw.
     */
    public float longTickRatio = 0.3f;
    public float midTickRatio = 0.2f;
    public float shortTickRatio = 0.1f;

    /**
     * Pixels between two labelled ticks. totalLength stays 0 until a configure method runs, and at
     * 0 only ticks 0 and 1 are drawn.
     */
    private int rulerSpan = 500;
    private int totalLength;

    public float longTickWidth = 4f, midTickWidth = 4f, shortTickWidth = 4f;


    /* 1为1s, 0.1代表0.1s */
    private float timeScale = 1;

    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint textPaint;
    private DecimalFormat timeFormat;
    private int textHeight;

    public CutRulerView(Context context) {
        this(context, null);
    }

    public CutRulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(ResourceUtils.getColor(R.color.color_scale));
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ResourceUtils.getColor(R.color.color_txt10));
        textPaint.setTextSize(30);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Text size 30 is also the label baseline y, and 30 plus 10 is the top y of every tick
        // line.
        textHeight = (int) textPaint.getTextSize();
        timeFormat = new DecimalFormat("#.##");
    }

    public void configureDefault(int length, int textHeight) {
        configureScale(length, textHeight, 1);
    }

    /**
     * Multiplies the span by timeScale, so spacing and labels grow together: length 500 with
     * timeScale 2 gives a 1000 px span and a 2s label at tick 10. The textHeight argument only
     * lengthens totalLength, and labels keep using the field.
     */
    public void configureScale(int length, int textHeight, int timeScale) {
        this.rulerSpan = length * timeScale;
        this.totalLength = rulerSpan + textHeight;
        this.timeScale = timeScale;
        invalidate();
    }

    /**
     * Unlike configureScale, this keeps the span at length and scales only the labels: length 500
     * with timeScale 0.1 keeps 50 px steps and labels tick 10 as 0.1s.
     */
    public void configureRuler(int length, int textHeight, float timeScale) {
        this.rulerSpan = length;
        this.totalLength = rulerSpan + textHeight;
        this.timeScale = timeScale;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTicks(canvas);
    }

    private void drawTicks(Canvas canvas) {
        float curPos = ResourceUtils.dp2px(8.0f);

        float step = rulerSpan / 10f;

        // The loop runs to cnt + 1. Span 500 and totalLength 530 give step 50, cnt 10 and ticks 0
        // to 11, labelled 0s and 1s.
        int cnt = (int) (totalLength / step);

        for (int i = 0; i <= cnt + 1; i++) {
            drawTick(canvas, i, curPos, textHeight + 10);
            curPos += step;
        }
    }

    public void drawTick(Canvas canvas, int i, float cur, int initOffset) {
        if (i % MAJOR_TICK_STEP == 0) {
            if (i % (MAJOR_TICK_STEP * 2) == 0) {
                drawStrokeLine(canvas, longTickWidth, cur, initOffset, cur, initOffset + longTickLength);
                // Tick 10 equals one timeScale, and #.## drops trailing zeros, so 1.0 prints as 1s
                // and 0.5 as 0.5s.
                float value = i * 1f / 10 * timeScale;
                canvas.drawText(timeFormat.format(value) + "s", cur, textHeight, textPaint);
            } else {
                drawStrokeLine(canvas, midTickWidth, cur, initOffset, cur, initOffset + midTickLength);
            }
        } else {
            drawStrokeLine(canvas, shortTickWidth, cur, initOffset, cur, initOffset + shortTickLength);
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

        // Example: height 120 with no padding gives lengths 36, 24 and 12.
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
        // Any mode other than EXACTLY asks for padding plus text height, capped by an AT_MOST
        // size. The 40 dp floor below then applies even above the spec size.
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
            // An unconstrained width defaults to 400 px, capped by an AT_MOST size.
            result = 400;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

}
