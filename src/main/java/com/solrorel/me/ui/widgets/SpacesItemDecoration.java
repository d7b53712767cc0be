/*
 * RecyclerView decoration that adds half the spacing to each side of every item and a top offset
 * equal to the spacing rounded down to an even number.
 */
package com.solrorel.me.ui.widgets;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;


    public SpacesItemDecoration(int spacing) {
        this.spacing = spacing;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // For example, spacing 9 gives top 8, and left and right 4 each.
        outRect.top = spacing / 2 * 2;
        outRect.left = spacing / 2;
        outRect.right = spacing / 2;
    }
}
