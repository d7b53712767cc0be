/*
 * Supplies item gaps for a RecyclerView from one spacing value given at construction. RecyclerView
 * calls getItemOffsets for each child during layout. The method maps the child to its adapter
 * position and view type, then writes all four sides of outRect.
 */
package com.solrorel.me.ui.widgets;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class MusicItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public MusicItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Offsets follow the value adapter.getItemViewType gives for the position: 1 gets side and bottom gaps,
        // any other value only a top gap.
        int spanType = adapter.getItemViewType(pos);
        if (spanType == 1) {
            if (pos < 4) {
                // Halving and then doubling rounds an odd spacing down, so 15 gives a top of 14,
                // sides of 7 and a bottom of 15. Only positions 0 to 3 get this top gap.
                outRect.top = (spacing / 2) * 2;
            }else{
                outRect.top = 0;
            }
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
            outRect.bottom = spacing;
        } else {
            outRect.top = (spacing / 2) * 2;
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = 0;
        }

    }
}
