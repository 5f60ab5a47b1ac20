/*
 * Gates both touch paths of ViewPager on one flag. With scroll off, neither intercepting nor touch
 * handling reaches the pager, while paging from code is untouched.
 */
package com.syrifen.liblibrary.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off; setCurrentItem works either way.
 */
public class LibViewPager extends ViewPager {

    private boolean scroll = true;

    public LibViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** False stops paging by swipe. */
    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // False lets child views keep every touch, so they still get clicks while paging is off.
        return scroll && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false drops drags that reach the pager, so no swipe turns the page.
        return scroll && super.onTouchEvent(ev);
    }
}
