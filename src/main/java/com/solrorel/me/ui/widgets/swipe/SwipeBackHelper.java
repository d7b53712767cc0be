package com.solrorel.me.ui.widgets.swipe;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

/**
 * Gives an activity a SwipeBackLayout: init() in onCreate, onPostCreate() once the content is
 * set.
 */
public class SwipeBackHelper {

    private final Activity activity;
    private SwipeBackLayout swipeBackLayout;

    public SwipeBackHelper(Activity activity) {
        this.activity = activity;
    }

    /** The window turns see-through, so the screen below shows while this one is dragged. */
    public void init() {
        // The see-through window lets the screen below show while this one is dragged;
        // attachToActivity gives the content the theme background back.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        activity.getWindow().getDecorView().setBackground(null);
        swipeBackLayout = new SwipeBackLayout(activity);
    }

    public void onPostCreate() {
        // The content must already be set, since the decor's first child is moved.
        swipeBackLayout.attachToActivity(activity);
    }

    public View findViewById(int id) {
        // Null before init().
        return swipeBackLayout == null ? null : swipeBackLayout.findViewById(id);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
