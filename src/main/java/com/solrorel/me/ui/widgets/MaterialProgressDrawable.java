package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.view.View;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/**
 * The spinning material arc of CircleProgressBar: AndroidX's CircularProgressDrawable with the
 * sizing calls of the support library's MaterialProgressDrawable.
 */
public class MaterialProgressDrawable extends CircularProgressDrawable {

    /**
     * The intrinsic size stays 0 until setSizeParameters runs. It is not taken from
     * CircularProgressDrawable.
     */
    private int width;
    private int height;

    public MaterialProgressDrawable(Context context, View parent) {
        super(context);
    }

    /** Sizes in pixels: the drawable, the arc's radius and stroke, and the arrow. */
    public void setSizeParameters(double width, double height, double centerRadius, double strokeWidth,
                                  float arrowWidth, float arrowHeight) {
        // The int casts drop fractions, so for example 40.9 becomes 40.
        this.width = (int) width;
        this.height = (int) height;
        setCenterRadius((float) centerRadius);
        setStrokeWidth((float) strokeWidth);
        setArrowDimensions(arrowWidth, arrowHeight);
    }

    public void showArrow(boolean show) {
        setArrowEnabled(show);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
