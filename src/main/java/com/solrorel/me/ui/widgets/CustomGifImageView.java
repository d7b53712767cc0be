/*
 * GIF image view whose measured size comes from a RatioMeasureHelper. onMeasure asks the helper
 * for a width and height worked out from the incoming specs and passes those to the parent
 * measure. setRatio changes the reference dimension and factors the helper uses.
 */
package com.solrorel.me.ui.widgets;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import pl.droidsonroids.gif.GifImageView;

public class CustomGifImageView extends GifImageView implements SizeMeasurable {
    private RatioMeasureHelper delegate;

    public CustomGifImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomGifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.delegate = RatioMeasureHelper.attach(this, attrs, defStyle);
    }

    /**
     * Only for API 21 and later, matching the four-argument parent constructor.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomGifImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.delegate = RatioMeasureHelper.create(this, attrs, defStyle, defStyleRes);
    }

    @SuppressLint("WrongCall")
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int thisWidth = widthSpec;
        int thisHeight = heightSpec;
        // Without a helper, the incoming specs reach the parent unchanged.
        if (null != this.delegate) {
            this.delegate.onMeasure(widthSpec,heightSpec);
            thisWidth = this.delegate.getWidth();
            thisHeight = this.delegate.getHeight();
        }
        super.onMeasure(thisWidth, thisHeight);
    }

    @Override
    public void setMeasuredDimension2(int width, int height) {
        super.setMeasuredDimension(width, height);
    }

    public void setRatio(RatioDatumMode refer, float xFactor, float yFactor) {
        if (null != this.delegate) {
            this.delegate.setRatio(refer, xFactor, yFactor);
        }
    }
}
