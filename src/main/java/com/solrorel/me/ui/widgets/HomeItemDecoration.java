/*
 * Gives every item a top gap and equal half-gaps on both sides. Integer division rounds the top
 * gap down to an even number: spacing 5 gives top 4, left 2 and right 2.
 */
package com.solrorel.me.ui.widgets;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class HomeItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public HomeItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        outRect.top = spacing / 2 * 2;
        outRect.left = spacing / 2;
        outRect.right = spacing / 2;
    }
}
