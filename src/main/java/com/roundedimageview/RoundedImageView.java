/*
 * Rounded image view whose measured size follows a width-to-height ratio. In onMeasure,
 * RatioMeasureHelper first derives measure specs from the ratio and the incoming specs, then the
 * parent class measures with those specs. setMeasuredDimension2 lets the helper set a size
 * directly.
 */
package com.roundedimageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.solrorel.me.ui.widgets.RatioDatumMode;
import com.solrorel.me.ui.widgets.RatioMeasureHelper;
import com.solrorel.me.ui.widgets.SizeMeasurable;

/**
 * makeramen's RoundedImageView with the app's ratio kit (see RatioRelativeLayout).
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView implements SizeMeasurable {

    private final RatioMeasureHelper ratioDelegate;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratioDelegate = RatioMeasureHelper.attach(this, attrs);
    }

    @SuppressLint("WrongCall")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The helper must run first, because getWidth and getHeight return the specs it has just
        // derived.
        ratioDelegate.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(ratioDelegate.getWidth(), ratioDelegate.getHeight());
    }

    @Override
    public void setMeasuredDimension2(int width, int height) {
        // Passes the helper's size to setMeasuredDimension, which the helper cannot call itself
        // because it is protected.
        setMeasuredDimension(width, height);
    }

    public void setRatio(RatioDatumMode datumMode, float w, float h) {
        ratioDelegate.setRatio(datumMode, w, h);
    }
}
