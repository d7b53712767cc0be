/*
 * Gives every item the same top offset and leaves its other sides at zero.
 */
package com.solrorel.me.ui.widgets;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class ChallengeTopItemDecoration extends RecyclerView.ItemDecoration {

    private int topSpacing;

    public ChallengeTopItemDecoration(int topSpacing) {
        this.topSpacing = topSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer division rounds an odd spacing down to even, e.g. 7 / 2 = 3, then 3 * 2 = 6
        // pixels.
        outRect.top = (topSpacing / 2) * 2;
    }

}
