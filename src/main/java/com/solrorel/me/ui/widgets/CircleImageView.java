package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A round avatar: hdodenhof's CircleImageView under the app's name.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    /**
     * Only the layout-XML constructor exists, so this view is made by inflation.
     */
    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
