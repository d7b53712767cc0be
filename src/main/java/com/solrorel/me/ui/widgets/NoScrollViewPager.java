/*
 * A ViewPager that, while scrollEnabled is false, neither intercepts nor handles touch events, so
 * a drag does not turn the page.
 */
package com.solrorel.me.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping between pages can be switched off; setCurrentItem still works.
 */
public class NoScrollViewPager extends ViewPager {

    private boolean scrollEnabled = true;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableScroll(boolean enable) {
        scrollEnabled = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because && short-circuits, the superclass never sees the event while scrolling is off,
        // so it cannot start a drag.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When scrolling is off, false is returned and the touch is not consumed here.
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
