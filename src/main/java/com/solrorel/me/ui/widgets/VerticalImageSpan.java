/*
 * A CenteredImageSpan under another class name, built from a bitmap and a vertical alignment
 * passed straight through.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The second name of CenteredImageSpan.
 */
public class VerticalImageSpan extends CenteredImageSpan {

    public VerticalImageSpan(Context context, Bitmap bitmap, int verticalAlignment) {
        super(context, bitmap, verticalAlignment);
    }
}
