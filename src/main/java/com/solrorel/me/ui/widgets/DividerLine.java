/*
 * Item decoration that paints divider rectangles in onDrawOver, so they are drawn on top of the
 * children and take up no space of their own. In vertical mode a strip dividerSize pixels tall
 * goes below each attached child except the last. In any other orientation a strip is drawn to the
 * right of every child. Size, colour, side insets and the first-divider rule come from the
 * setters.
 */
package com.solrorel.me.ui.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

/**
 * recyclerview 的分割线
 */
public class DividerLine extends RecyclerView.ItemDecoration {

    //分割线的宽（水平时指的是高）
    private int dividerSize;
    //分割线的颜色
    private Paint paint;
    //方向
    private int orientation;
    //左右偏移
    private int leftOffset;
    private int rightOffset;
    //开头是否绘制
    private boolean drawFirst=true;

    public DividerLine() {
        this(LinearLayoutManager.VERTICAL);
    }

    public DividerLine(int orientation) {
        this.orientation = orientation;
        paint = new Paint();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        //判断当前是水平或垂直
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * Passes the value straight to Paint, so it must be a resolved ARGB colour int.
     */
    public void setColor(int colorId) {
        paint.setColor(colorId);
    }

    /**
     * Starts at 0, which draws empty rectangles until set.
     */
    public void setDividerSize(int dividerSize) {
        this.dividerSize = dividerSize;
    }

    public void setLeftOffset(int leftOffset) {
        this.leftOffset = leftOffset;
    }

    public void setRightOffset(int rightOffset) {
        this.rightOffset = rightOffset;
    }

    protected void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The strip starts after the child's right margin and is widened by its left margin;
            // leftOffset, rightOffset and drawFirst have no effect in this mode.
            int left = child.getRight() + params.rightMargin;
            int right = left + dividerSize;
            c.drawRect(left, top, right + params.leftMargin, bottom, paint);
        }
    }

    public void setDrawFirst(boolean drawFirst) {
        this.drawFirst = drawFirst;
    }

    protected void drawVertical(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft()+leftOffset;
        int right = parent.getWidth() - parent.getPaddingRight()-rightOffset;
        int childCount = parent.getChildCount();
        // Indexes count attached children only, so the skipped last one is the last visible row,
        // not the last adapter item.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerSize;
            //最后一条不添加分割线
            if (i == childCount - 1 || (!drawFirst&&i==0)) {
                continue;
            }
            c.drawRect(left, top, right, bottom, paint);
        }
    }

}
