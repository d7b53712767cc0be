/*
 * Grid view whose height covers every row, so it never needs to scroll itself.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 高度按内容全部展开、自身不滚动的GridView
 */
public class ExpandGridView extends GridView {
    public ExpandGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandGridView(Context context) {
        super(context);
    }

    @Override

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec's 30-bit size field holds; with
        // AT_MOST the grid measures all its rows.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(

                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);


        super.onMeasure(widthMeasureSpec, expandSpec);

    }

}
