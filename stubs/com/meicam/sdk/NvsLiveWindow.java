// Stand-in for the native video engine's NvsLiveWindow (com.meicam.sdk): the preview view of a
// connected timeline. It draws nothing; it maps between view pixels and the timeline's canonical
// coordinates (origin at the frame centre, y pointing up) by the fill mode.
package com.meicam.sdk;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class NvsLiveWindow extends View {
    public static final int FILLMODE_PRESERVEASPECTCROP = 0;
    public static final int FILLMODE_PRESERVEASPECTFIT = 1;
    public static final int FILLMODE_STRETCH = 2;

    private int fillMode = FILLMODE_PRESERVEASPECTCROP;
    /** The connected timeline, or null. */
    NvsTimeline timeline;

    public NvsLiveWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFillMode(int fillMode) {
        this.fillMode = fillMode;
    }

    public PointF mapCanonicalToView(PointF canonical) {
        float[] scale = scale();
        return new PointF(getWidth() / 2f + canonical.x * scale[0], getHeight() / 2f - canonical.y * scale[1]);
    }

    public PointF mapViewToCanonical(PointF view) {
        float[] scale = scale();
        return new PointF((view.x - getWidth() / 2f) / scale[0], (getHeight() / 2f - view.y) / scale[1]);
    }

    /** View pixels per timeline pixel, x and y; 1 without a timeline or a size. */
    private float[] scale() {
        if (timeline == null || getWidth() == 0 || getHeight() == 0) {
            return new float[]{1, 1};
        }
        float sx = getWidth() / (float) timeline.videoRes.imageWidth;
        float sy = getHeight() / (float) timeline.videoRes.imageHeight;
        if (fillMode == FILLMODE_STRETCH) {
            return new float[]{sx, sy};
        }
        float s = fillMode == FILLMODE_PRESERVEASPECTFIT ? Math.min(sx, sy) : Math.max(sx, sy);
        return new float[]{s, s};
    }
}
