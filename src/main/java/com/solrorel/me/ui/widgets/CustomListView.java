/*
 * Subclass of LoadMoreListView with no behaviour of its own; both constructors only forward to the
 * parent.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class CustomListView extends LoadMoreListView {

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context) {
        super(context);
    }

}
