/*
 * Registers itself as its own scroll listener in the three-argument constructor, which the other
 * two chain to, so every instance receives scroll callbacks. Both callbacks are empty here.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that listens to its own scrolling; subclasses override the two callbacks and call
 * super.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A later setOnScrollListener call replaces this one, and the callbacks then stop.
        setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
