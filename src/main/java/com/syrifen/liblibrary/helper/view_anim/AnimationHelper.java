/*
 * Plays a show animation on a view: it becomes visible and, over 250 ms, slides up from one full
 * height below its place while fading from transparent to opaque.
 */
package com.syrifen.liblibrary.helper.view_anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * View animations.
 */
public class AnimationHelper {

    private static final long SHOW_DURATION_MS = 250;

    /** Makes the view visible, sliding up from its own height and fading in. */
    public static void showWithAnim(View view) {
        view.setVisibility(View.VISIBLE);
        // true makes both animations share the set's interpolator.
        AnimationSet set = new AnimationSet(true);
        // The Y values are fractions of the view's own height, from 1 (one height down) to 0 (its
        // place); X stays 0.
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0));
        set.addAnimation(new AlphaAnimation(0f, 1f));
        // The duration set on the AnimationSet applies to both child animations.
        set.setDuration(SHOW_DURATION_MS);
        view.startAnimation(set);
    }
}
