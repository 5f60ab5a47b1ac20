/*
 * Draws only a rectangular outline, in the app's main colour, inside its own bounds. The owner
 * sets its position and size through layout parameters, so the view's size is the marked range.
 */
package com.mitebex.media.ui.widget.cut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.mitebex.media.R;
import com.syrifen.liblibrary.utils.ResourceUtils;

/**
 * Frame laid over the thumbnail strip to mark a time range; its owner sets its margin and width.
 */
public class MainThumTopView extends View {

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MainThumTopView(Context context) {
        super(context);
        framePaint.setColor(ContextCompat.getColor(context, R.color.color_main));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(ResourceUtils.dp2px(2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the stroke so the line is not cut off at the view's bounds.
        float half = framePaint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, framePaint);
    }
}
