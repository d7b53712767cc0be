/*
 * The listener gets onAnimationStart and onAnimationEnd for each add animation and for the
 * incoming holder of each change animation. There is one call per holder, so several rows
 * animating together give several starts before their ends.
 */
package com.solrorel.me.ui.widgets.live;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item animator of the live gift rows: DefaultItemAnimator that reports when a row's add or change
 * animation starts and ends.
 */
public class LiveGiftItemAnimator extends DefaultItemAnimator {

    public interface GiftAnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    private GiftAnimatorListener listener;

    public void setGiftAnimatorListener(GiftAnimatorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAddStarting(RecyclerView.ViewHolder item) {
        if (listener != null) {
            listener.onAnimationStart();
        }
    }

    @Override
    public void onAddFinished(RecyclerView.ViewHolder item) {
        if (listener != null) {
            listener.onAnimationEnd();
        }
    }

    @Override
    public void onChangeStarting(RecyclerView.ViewHolder item, boolean oldItem) {
        // oldItem is true for the outgoing holder of a change, so only the incoming one is
        // reported. It goes through onAddStarting, which does the null check.
        if (!oldItem) {
            onAddStarting(item);
        }
    }

    @Override
    public void onChangeFinished(RecyclerView.ViewHolder item, boolean oldItem) {
        if (!oldItem) {
            onAddFinished(item);
        }
    }
}
