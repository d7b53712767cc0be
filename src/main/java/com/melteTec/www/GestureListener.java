/*
 * Turns single taps into integer view coordinates for an IGestureListener, and claims down and
 * fling events so the gesture keeps being tracked.
 */
package com.melteTec.www;

import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureListener extends GestureDetector.SimpleOnGestureListener {

    private IGestureListener mListen;

    GestureListener(IGestureListener listen) {
        mListen = listen;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Returning true on down is what lets GestureDetector go on to report the tap.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2,
                           float velocityX, float velocityY) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps are reported as unhandled at ICE_CREAM_SANDWICH or below, or when no listener is
        // set. Coordinates are truncated, so 12.9 becomes 12.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            int x = (int)e.getX();
            int y = (int)e.getY();
            if (mListen != null) {
                return mListen.onListen(x, y);
            }
        }
        return false;
    }

}
