/*
 * A LinearLayoutManager whose smoothScrollToPosition runs a LinearSmoothScroller with its own
 * speed, MILLISECONDS_PER_INCH divided by screen density, per pixel. refreshSpeedFactor rewrites
 * that field, so scrolls started after it use the new speed.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.graphics.PointF;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;

import com.solrorel.me.tools.Logger;

public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {
    private float MILLISECONDS_PER_INCH = 0.3f;
    private Context context;

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, final RecyclerView.State state, final int position) {
        LinearSmoothScroller smoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        return ScrollSpeedLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);
                    }

                    //This returns the milliseconds it takes to
                    //scroll one pixel.
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        Logger.log("ScrollSpeedLinearLayoutManger", ScrollSpeedLinearLayoutManger.this.MILLISECONDS_PER_INCH + "##" + displayMetrics.density);
                        // With the default 0.3 at density 3 this gives 0.1 ms per pixel, so 1000
                        // px take 100 ms.
                        return ScrollSpeedLinearLayoutManger.this.MILLISECONDS_PER_INCH / displayMetrics.density;
                        //返回滑动一个pixel需要多少毫秒
                    }

                };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    public void refreshSpeedFactor() {
        // Density cancels in calculateSpeedPerPixel: at density 3 the field becomes 0.9, giving
        // 0.3 ms per pixel, the same on every screen.
        MILLISECONDS_PER_INCH = context.getResources().getDisplayMetrics().density * 0.3f;
    }
}
