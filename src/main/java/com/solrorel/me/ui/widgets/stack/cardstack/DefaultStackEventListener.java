/*
 * A card-stack event listener that lets a swipe end count only when its distance is past a fixed
 * threshold; every other callback declines or does nothing.
 */
package com.solrorel.me.ui.widgets.stack.cardstack;

public class DefaultStackEventListener implements CardStack.CardEventListener {
    private float mThreshold;

    public DefaultStackEventListener(int SwipeThresholds) {
        mThreshold = SwipeThresholds;
    }

    @Override
    public boolean swipeEnd(int section, float distance) {
        // The comparison is strict, so with a threshold of 200 a distance of exactly 200 returns
        // false.
        return distance > mThreshold;
    }

    @Override
    public boolean swipeStart(int section, float distance) {
        return false;
    }

    @Override
    public boolean swipeContinue(int section, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void discarded(int mIndex, int direction) {
    }

    @Override
    public void topCardTapped() {
    }
}
