package com.solrorel.me.ui.widgets;

/**
 * A view measured through a RatioMeasureHelper; lets the helper set its measured size.
 */
public interface SizeMeasurable {

    /**
     * This needs its own name because View.setMeasuredDimension is protected final, so an
     * interface cannot make it public.
     */
    void setMeasuredDimension2(int width, int height);
}
