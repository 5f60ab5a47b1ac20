/*
 * Carries the p.IjkVideoView player under this package's name, adding only a constructor that
 * passes its arguments on.
 */
package com.mitebex.media.ui.widget.player.ijk;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video player of the preview screens; the same player as p.IjkVideoView.
 */
public class IjkVideoView extends com.mitebex.media.ui.widget.player.p.IjkVideoView {

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
