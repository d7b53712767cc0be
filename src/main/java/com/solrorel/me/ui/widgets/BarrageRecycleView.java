/*
 * RecyclerView that ignores the user: every constructor disables the view and nested scrolling,
 * and onTouchEvent returns false so touches are not consumed here and go back to the parent.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BarrageRecycleView extends RecyclerView {
    public BarrageRecycleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setEnabled(false);
        setNestedScrollingEnabled(false);
    }

    public BarrageRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setEnabled(false);
        setNestedScrollingEnabled(false);
    }

    public BarrageRecycleView(Context context) {
        super(context);
        setEnabled(false);
        setNestedScrollingEnabled(false);
    }

    /**
     * Returning false instead of calling super keeps the list from being dragged or flung by hand.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
