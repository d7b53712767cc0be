/*
 * Puts a ratio measure helper in front of LinearLayout's own measuring. When the layout is built
 * with attributes, the helper measures first, and its width and height are handed to
 * LinearLayout.onMeasure as the two specs.
 */
package com.solrorel.me.ui.widgets;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RatioLinearLayout extends LinearLayout implements SizeMeasurable {

    private RatioMeasureHelper ratioDelegate;

    /**
     * With no attributes, no helper is attached, so measuring is plain LinearLayout.
     */
    public RatioLinearLayout(Context context) {
        super(context);
    }

    public RatioLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratioDelegate = RatioMeasureHelper.attach(this, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RatioLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ratioDelegate = RatioMeasureHelper.attach(this, attrs, defStyle);
    }

    /**
     * Without a helper, both specs reach LinearLayout unchanged. With one, the helper's getWidth
     * and getHeight results replace them before the children are measured.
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
     * Lets code holding this view as a SizeMeasurable set its measured size, which the protected
     * setMeasuredDimension does not allow from outside.
     */
    @Override
    public void setMeasuredDimension2(int width, int height) {
        setMeasuredDimension(width, height);
    }

}
