/*
 * Puts a ratio measure helper in front of RelativeLayout's measuring. Any constructor that takes
 * attributes attaches the helper, which measures first and supplies the specs RelativeLayout then
 * measures with. setRatio passes a new ratio to that helper. Without one it is ignored.
 */
package com.solrorel.me.ui.widgets;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RatioRelativeLayout extends RelativeLayout implements SizeMeasurable {

    private RatioMeasureHelper ratioDelegate;

    /**
     * Built without attributes, ratioDelegate stays null, so onMeasure is plain RelativeLayout and
     * setRatio does nothing.
     */
    public RatioRelativeLayout(Context context) {
        super(context);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratioDelegate = RatioMeasureHelper.attach(this, attrs);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ratioDelegate = RatioMeasureHelper.attach(this, attrs, defStyleAttr);
    }

    /**
     * Unlike the other constructors, this one obtains its helper from RatioMeasureHelper.create
     * and also passes the default style resource.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        ratioDelegate = RatioMeasureHelper.create(this, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The helper runs first, and its getWidth and getHeight results replace both specs before
     * RelativeLayout measures its children.
     */
    @SuppressLint("WrongCall")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratioDelegate != null) {
            ratioDelegate.onMeasure(widthMeasureSpec, heightMeasureSpec);
            widthMeasureSpec = ratioDelegate.getWidth();
            heightMeasureSpec = ratioDelegate.getHeight();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Gives code holding this view as a SizeMeasurable a public route to the protected
     * setMeasuredDimension.
     */
    @Override
    public void setMeasuredDimension2(int width, int height) {
        setMeasuredDimension(width, height);
    }

    /**
     * @see RatioMeasureHelper#setRatio(RatioDatumMode, float, float)
     */
    public void setRatio(RatioDatumMode datumMode, float w, float h) {
        if (ratioDelegate != null) {
            ratioDelegate.setRatio(datumMode, w, h);
        }
    }

}
