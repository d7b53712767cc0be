package com.solrorel.me.ui.widgets;

import android.util.AttributeSet;
import android.view.View;

/**
 * Turns a view's measure specs into exact specs of a given width:height ratio. The datum side
 * keeps the size the parent offers; without a ratio the specs pass through unchanged.
 */
public class RatioMeasureHelper {

    private final View view;
    private RatioDatumMode datumMode = RatioDatumMode.DATUM_WIDTH;
    private float ratioWidth;
    private float ratioHeight;
    private int widthSpec;
    private int heightSpec;

    private RatioMeasureHelper(View view) {
        this.view = view;
    }

    public static RatioMeasureHelper attach(View view, AttributeSet attrs) {
        return create(view, attrs, 0, 0);
    }

    public static RatioMeasureHelper attach(View view, AttributeSet attrs, int defStyleAttr) {
        return create(view, attrs, defStyleAttr, 0);
    }

    public static RatioMeasureHelper create(View view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return new RatioMeasureHelper(view);
    }

    public void setRatio(RatioDatumMode datumMode, float width, float height) {
        this.datumMode = datumMode;
        this.ratioWidth = width;
        this.ratioHeight = height;
        // The new ratio only takes effect on the next measure pass.
        view.requestLayout();
    }

    /**
     * Call this before getWidth and getHeight; they return the specs it stored.
     */
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthSpec = widthMeasureSpec;
        heightSpec = heightMeasureSpec;
        // A ratio side of zero (the unset default) or below leaves the parent's specs as they
        // came.
        if (ratioWidth <= 0 || ratioHeight <= 0) {
            return;
        }
        if (datumMode == RatioDatumMode.DATUM_WIDTH) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            // Example: width 300 at ratio 4:3 gives height round(300 * 3 / 4) = 225, both EXACTLY.
            heightSpec = View.MeasureSpec.makeMeasureSpec(Math.round(width * ratioHeight / ratioWidth), View.MeasureSpec.EXACTLY);
        } else {
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            // Example: height 300 at ratio 16:9 gives width round(300 * 16 / 9) = 533.
            widthSpec = View.MeasureSpec.makeMeasureSpec(Math.round(height * ratioWidth / ratioHeight), View.MeasureSpec.EXACTLY);
        }
    }

    /** The width measure spec worked out by the last onMeasure. */
    public int getWidth() {
        return widthSpec;
    }

    /** The height measure spec worked out by the last onMeasure. */
    public int getHeight() {
        return heightSpec;
    }
}
