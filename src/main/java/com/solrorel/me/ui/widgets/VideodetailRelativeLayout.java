/*
 * Watches vertical drags over a layout tagged "big" or "small" and turns them into push and pull
 * callbacks. dispatchTouchEvent measures each move from the down point; once a drag passes a
 * threshold, it fires onPush at most once per gesture and can keep events from the children.
 * onInterceptTouchEvent separately takes over a drag that passes the system touch slop and calls
 * onPull for downward drags. It does so unless interception is switched off or an InterceptChecker
 * asks to skip.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.Logger;

public class VideodetailRelativeLayout extends RelativeLayout {
    private float downY;
    private boolean canTrigger = true;
    /**
     * Replaced in init by dp2px of 30, so the 20 here is never used for a touch.
     */
    private int moveThreshold = 20;
    private PullZoomListener pullZoomListener;
    private float downX;
    private int touchSlop;
    private boolean handled = false;
    private boolean interceptEnabled = true;

    public VideodetailRelativeLayout(Context context) {
        super(context);
        init();
    }

    public VideodetailRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        moveThreshold = DensityUtils.dp2px(getContext(), 30);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        Logger.debug("VideodetailRelativeLayout", "scaledTouchSlop:" + touchSlop + "touchMove:" + moveThreshold);
    }

    public void setOnPullZoomListener(PullZoomListener listener) {
        this.pullZoomListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                handled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves within the touch slop change nothing. Beyond it, a finger that rose more
                // than moveThreshold fires onPush once under a "big" tag, and one that dropped
                // more than moveThreshold is claimed under a "small" tag with no callback. With a
                // threshold of 60 px, down at 500 and a move to 430 gives 70, a rise.
                if (!(Math.abs(downY - ev.getY()) < touchSlop)) {
                    if (downY - ev.getY() > moveThreshold) {
                        if ("big".equals(getTag()) && canTrigger) {
                            if (pullZoomListener != null) {
                                pullZoomListener.onPush();
                            }
                            handled = true;
                            // canTrigger stays false until ACTION_UP, so later moves in the same
                            // gesture take the else branch and clear handled again.
                            canTrigger = false;
                        } else {
                            handled = false;
                        }
                    }

                    if (downY - ev.getY() < -moveThreshold) {
                        if ("small".equals(getTag()) && canTrigger) {
                            handled = true;
                            canTrigger = false;
                        } else {
                            handled = false;
                        }
                    }
                }
                break;
            // Resets the trigger for the next gesture. handled is not reset here; it is reset on
            // the next down event, so a new gesture reaches the children again.
            case MotionEvent.ACTION_UP:
                canTrigger = true;
                break;
        }
        // When handled is true the || short-circuits and super is skipped, so that event never
        // reaches the children.
        return handled || super.dispatchTouchEvent(ev);
    }

    public void setOnIntercept(boolean interceptEnabled) {
        this.interceptEnabled = interceptEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Logger.debug("VideodetailRelativeLayout", "rl_video_detail onInterceptTouchEvent ");
        // A checker that asks to skip makes this method return false, which leaves the
        // events to the children.
        if (interceptChecker != null && interceptChecker.shouldSkipIntercept()) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                interceptDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A rise beyond the slop is taken over only under a "big" tag, while a drop beyond
                // it is taken over under any tag after calling onPull. Returning true sends later
                // events of the gesture to this layout and a cancel to the children, as ViewGroup
                // does.
                if (interceptDownY - ev.getY() > touchSlop && "big".equals(getTag()) && interceptEnabled) {
                    return true;
                } else if (interceptDownY - ev.getY() < -touchSlop && interceptEnabled) {
                    if (pullZoomListener != null) {
                        pullZoomListener.onPull();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Otherwise the handled flag set in dispatchTouchEvent still forces interception.
        return this.handled || super.onInterceptTouchEvent(ev);
    }

    private float interceptDownY;
    private InterceptChecker interceptChecker;

    public void setOnInterceptTouchListener(InterceptChecker interceptChecker) {
        this.interceptChecker = interceptChecker;
    }

    public interface PullZoomListener {
        void onPush();

        void onPull();
    }

    public interface InterceptChecker {
        boolean shouldSkipIntercept();
    }
}
