/*
 * Fills its whole measured area with a vertical black gradient that is built on the first draw and
 * cached. By default the gradient runs from half-opaque black at the bottom to transparent at the
 * top. After invert() it runs from transparent at the bottom to half-opaque black at the top.
 */
package com.mitebex.media.ui.widget.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

public class ShadowView extends View {

    private Drawable shadowDrawable;
    private boolean inverted;

    public ShadowView(Context context) {
        super(context);
    }

    public void invert() {
        inverted = true;
        // Dropping the cached drawable makes onDraw rebuild it with the inverted colors.
        shadowDrawable = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (shadowDrawable == null) {
            if (inverted) {
                // BOTTOM_TOP puts the first color at the bottom edge.
                shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                        new int[]{0x00000000, 0x40000000, 0x80000000});
            } else {
                shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                        new int[]{0x80000000, 0x40000000, 0x00000000});
            }
        }

        // Bounds are reset on every draw so the gradient follows size changes.
        shadowDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
        shadowDrawable.draw(canvas);
    }

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
