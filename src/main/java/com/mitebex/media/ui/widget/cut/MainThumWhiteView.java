/*
 * Draws a solid white bar with fully rounded ends over the whole view, at whatever size the
 * parent's layout params give it.
 */
package com.mitebex.media.ui.widget.cut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The white playhead marker at the middle of a thumbnail strip, a rounded bar filling the size
 * its owner gives it.
 */
public class MainThumWhiteView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();

    public MainThumWhiteView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bar.set(0, 0, getWidth(), getHeight());
        // Half the width as the corner radius turns each short end into a semicircle; for example,
        // a 4 px wide bar gets radius 2.
        float radius = getWidth() / 2f;
        canvas.drawRoundRect(bar, radius, radius, paint);
    }
}
