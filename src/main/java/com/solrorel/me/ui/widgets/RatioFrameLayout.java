/*
 * A FrameLayout measured at a width:height ratio. onMeasure lets its RatioMeasureHelper rewrite
 * the incoming specs, then measures the frame and its children with the rewritten ones. setRatio
 * and setVideoSize store a ratio in the helper, which requests a new layout.
 */
package com.solrorel.me.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout version of the ratio layouts (see RatioRelativeLayout).
 */
public class RatioFrameLayout extends FrameLayout implements SizeMeasurable {

    private final RatioMeasureHelper ratioDelegate;

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratioDelegate = RatioMeasureHelper.attach(this, attrs);
    }

    @SuppressLint("WrongCall")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ratioDelegate.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getWidth and getHeight return measure specs, not pixel sizes, from the helper call just
        // above. Without a positive ratio they are the parent's specs unchanged.
        super.onMeasure(ratioDelegate.getWidth(), ratioDelegate.getHeight());
    }

    @Override
    public void setMeasuredDimension2(int width, int height) {
        setMeasuredDimension(width, height);
    }

    /**
     * @see RatioMeasureHelper#setRatio(RatioDatumMode, float, float)
     */
    public void setRatio(RatioDatumMode datumMode, float w, float h) {
        ratioDelegate.setRatio(datumMode, w, h);
    }

    /** Sizes the layout to a video of w x h. */
    public void setVideoSize(RatioDatumMode datumMode, float w, float h) {
        // w and h only set the ratio, so a 1920 x 1080 video gives the same size as 16 x 9.
        setRatio(datumMode, w, h);
    }
}
