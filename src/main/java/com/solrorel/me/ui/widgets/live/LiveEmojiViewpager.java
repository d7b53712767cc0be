/*
 * A ViewPager that, on every touch, asks a ViewPager three levels up not to intercept, so swipes
 * page this pager instead of the outer one.
 */
package com.solrorel.me.ui.widgets.live;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

public class LiveEmojiViewpager extends ViewPager {
    public LiveEmojiViewpager(Context context) {
        super(context);
    }

    public LiveEmojiViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Throws when fewer than three ancestors exist; the exception is swallowed and the
            // touch is dispatched as usual.
            ViewParent p = getParent().getParent().getParent();
            if (p != null && p instanceof ViewPager) {
                p.requestDisallowInterceptTouchEvent(true);
            }
        } catch (Exception e) {
        }
        return super.dispatchTouchEvent(ev);
    }

}
