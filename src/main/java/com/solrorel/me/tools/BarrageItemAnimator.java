/*
 * Turns RecyclerView add animations into start and end signals: DefaultItemAnimator calls
 * onAddStarting and onAddFinished for each added row, and both hooks forward to whichever of the
 * two listeners is set.
 */
package com.solrorel.me.tools;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The barrage list's item animator: each new comment fades in, and the listeners hear when its
 * animation starts and ends.
 */
public class BarrageItemAnimator extends DefaultItemAnimator {

    public interface AnimationCallback {
        void onStart();

        void onEnd();
    }

    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    private AnimationCallback callback;
    private AnimationListener listener;

    public void setAnimationCallback(AnimationCallback callback) {
        this.callback = callback;
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    /**
     * Fires once per added row, so adding three rows at once gives three start calls and three end
     * calls; the callback is told before the listener, and either may be null.
     */
    @Override
    public void onAddStarting(RecyclerView.ViewHolder item) {
        if (callback != null) {
            callback.onStart();
        }
        if (listener != null) {
            listener.onAnimationStart();
        }
    }

    @Override
    public void onAddFinished(RecyclerView.ViewHolder item) {
        if (callback != null) {
            callback.onEnd();
        }
        if (listener != null) {
            listener.onAnimationEnd();
        }
    }
}
