/*
 * RecyclerView decoration that gives the first adapter item no offsets. Every other item gets half
 * the spacing on its left and right and bottom spacing rounded down to an even number.
 */
package com.solrorel.me.ui.widgets;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class SpacesActivitiesItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private boolean zeroFirstItem;

    public SpacesActivitiesItemDecoration(int spacing) {
        this.spacing = spacing;
        // Always true here, so the first item is always left without offsets.
        this.zeroFirstItem = true;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0 && zeroFirstItem) {
            outRect.top = 0;
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = 0;
        } else {
            outRect.top = 0;
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
            // Integer division rounds an odd spacing down. For example, 15 gives sides of 7 and a
            // bottom of 14.
            outRect.bottom = spacing / 2 * 2;
        }
    }
}
