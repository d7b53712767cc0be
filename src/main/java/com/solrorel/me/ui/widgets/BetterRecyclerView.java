/*
 * A RecyclerView that takes over a touch gesture only when the movement clearly goes along an axis
 * it can scroll. Pointer down events record which pointer is tracked and where it started; move
 * events measure the distance from that start against a touch slop. The slop is kept in step with
 * the parent class's setting, and the decision to intercept is passed through to the parent class
 * only once the gesture qualifies.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewConfigurationCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class BetterRecyclerView extends RecyclerView{
    /**
     * Start position of the tracked pointer, rounded to the nearest pixel, recorded on every down
     * event.
     */
    private int mInitialTouchX;
    private int mInitialTouchY;
    /**
     * Distance in pixels a pointer must move before a scroll may start; updated whenever the slop
     * constant changes.
     */
    private int mTouchSlop;
    private static final int INVALID_POINTER = -1;
    /**
     * Id of the pointer whose movement is measured; the most recent down event replaces it.
     */
    private int mScrollPointerId = INVALID_POINTER;

    public BetterRecyclerView(Context context) {
        this(context, null);
    }

    public BetterRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BetterRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        mTouchSlop = vc.getScaledTouchSlop();
    }

    /**
     * Mirrors the parent's slop choice into mTouchSlop. Constants other than the default and
     * paging ones leave the previous value in place.
     */
    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                mTouchSlop = vc.getScaledTouchSlop();
                break;

            case TOUCH_SLOP_PAGING:
                mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final int action = MotionEventCompat.getActionMasked(e);
        final int actionIndex = MotionEventCompat.getActionIndex(e);

        switch (action) {
            // Adding 0.5 before the int cast rounds a non-negative coordinate to the nearest
            // pixel, e.g. 10.6 becomes 11.
            case MotionEvent.ACTION_DOWN:
                mScrollPointerId = MotionEventCompat.getPointerId(e, 0);
                mInitialTouchX = (int) (e.getX()+0.5f);
                mInitialTouchY = (int) (e.getY()+0.5f);

                return super.onInterceptTouchEvent(e);

            // A second finger takes over tracking, so later moves are measured from where that
            // finger touched down.
            case MotionEventCompat.ACTION_POINTER_DOWN:
                mScrollPointerId = MotionEventCompat.getPointerId(e, actionIndex);
                mInitialTouchX = (int) (MotionEventCompat.getX(e, actionIndex)+0.5f);
                mInitialTouchY = (int) (MotionEventCompat.getY(e, actionIndex)+0.5f);
                return super.onInterceptTouchEvent(e);

            case MotionEvent.ACTION_MOVE: {
                // When the tracked pointer is no longer in the event, this view does not
                // intercept.
                final int index = MotionEventCompat.findPointerIndex(e, mScrollPointerId);
                if (index < 0) {
                    return false;
                }

                final int x = (int) (MotionEventCompat.getX(e, index)+0.5f);
                final int y = (int) (MotionEventCompat.getY(e, index)+0.5f);
                // Once a drag is already under way, the check below is skipped and the event falls
                // through to the parent class.
                if (getScrollState() != SCROLL_STATE_DRAGGING) {

                    final int dx = x - mInitialTouchX;
                    final int dy = y - mInitialTouchY;
                    boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
                    boolean canScrollVertically = getLayoutManager().canScrollVertically();

                    boolean startScroll = false;
                    // An axis qualifies when it can scroll, its movement exceeds the slop and
                    // either it dominates the other axis or the layout scrolls both ways. With a
                    // horizontal-only list, slop 16, dx 20 and dy 30: 20 > 16 but 20 < 30 and
                    // vertical scrolling is off, so there is no intercept.
                    if (canScrollHorizontally && Math.abs(dx) > mTouchSlop && (Math.abs(dx) >= Math.abs(dy) || canScrollVertically)) {
                        startScroll = true;
                    }
                    if (canScrollVertically && Math.abs(dy) > mTouchSlop && (Math.abs(dy) >= Math.abs(dx) || canScrollHorizontally)) {
                        startScroll = true;
                    }
                    // The layout manager must be set by now. Even a qualifying gesture is
                    // intercepted only if the parent class agrees.
                    return startScroll && super.onInterceptTouchEvent(e);
                }
            }

            default:
                break;
        }

        return super.onInterceptTouchEvent(e);
    }


}
