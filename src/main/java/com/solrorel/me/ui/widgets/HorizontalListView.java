/*
 * Lays out adapter views left to right and scrolls them by touch. Touches feed a GestureDetector
 * whose listener moves nextX or starts a Scroller fling and then requests layout. onLayout clamps
 * nextX to 0..maxX, recycles children that leave the screen, adds new ones on each side from the
 * adapter, and places them from displayOffset. While a fling runs, onLayout reposts a layout
 * request each frame to animate it.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that lays its items out left to right and scrolls sideways by drag and fling, reusing the
 * views that leave the screen. Scroll positions are in pixels from the start of the first item.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * Scroll events. onScrollChanged and onScroll report every new position; smoothScroll is true
     * while the finger or a fling moves the list and false after scrollToX.
     */
    public interface OnScrollListener {
        default void onScrollStarted() {
        }

        default void onScrollChanged(int scrollX, boolean smoothScroll) {
        }

        default void onScroll(int scrollX, boolean backward) {
        }

        default void onScrollIdle() {
        }
    }

    /** Taps, with their x inside the list. */
    public interface OnTapListener {
        default void onSingleTap(int startX) {
        }

        default void onTap(int tapX) {
        }

        default void onLongTap(int tapX) {
        }

        default void onTapEnd(int endX) {
        }
    }

    private ListAdapter adapter;
    /**
     * Adapter position just before the first child, where -1 means nothing lies before it;
     * rightViewIndex is the next position to add on the right.
     */
    private int leftViewIndex = -1;
    private int rightViewIndex = 0;
    private int currentX;
    /**
     * Target scroll position; currentX is the position the children are laid out for.
     */
    private int nextX;
    /**
     * The right limit is unknown until the last item is added, so there is no limit until then.
     */
    private int maxX = Integer.MAX_VALUE;
    /**
     * Left x of the first child in view coordinates; it is zero or negative.
     */
    private int displayOffset;
    private boolean dataChanged;
    private boolean userScroll;
    private boolean flinging;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final LinkedList<View> recycledViews = new LinkedList<>();
    private OnScrollListener scrollListener;
    private OnTapListener tapListener;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Keeps the scroll position; onLayout rebuilds the children at the same x.
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // An invalidated adapter sends the list back to its start.
            reset();
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnTapListener(OnTapListener listener) {
        tapListener = listener;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old adapter so its changes no longer relayout this list.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        reset();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /** The laid-out scroll position. */
    public int getCurrentX() {
        return currentX;
    }

    /** Jumps to scroll position x (kept within the list). */
    public void scrollToX(int x) {
        // Stops any fling so onLayout does not overwrite nextX with the scroller's position.
        // userScroll false makes onScrollChanged report false.
        scroller.forceFinished(true);
        userScroll = false;
        nextX = x;
        requestLayout();
    }

    private void reset() {
        leftViewIndex = -1;
        rightViewIndex = 0;
        displayOffset = 0;
        currentX = 0;
        nextX = 0;
        maxX = Integer.MAX_VALUE;
        scroller.forceFinished(true);
        // Drops the children without putting them in the recycle queue.
        removeAllViewsInLayout();
    }

    private void addAndMeasureChild(View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, viewPos, params, true);
        // An explicit height is exact, MATCH_PARENT is exactly the list's height, and anything
        // else is at most that height. The width is exact when explicit and otherwise at most the
        // list's width.
        int heightSpec = params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getHeight(), params.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            // Rebuilds the children at the same scroll position.
            int oldX = currentX;
            reset();
            nextX = oldX;
            dataChanged = false;
        }
        // While a fling runs, its current position drives the layout.
        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        if (nextX <= 0) {
            nextX = 0;
            scroller.forceFinished(true);
        }
        if (nextX >= maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
        }
        // Pixels the children shift: currentX 100 and nextX 130 give -30, so the children move 30
        // px left.
        int dx = currentX - nextX;
        // Removal and filling use dx to test where the children will be after the shift, before
        // positionItems applies it.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        // With dx 0 this drops any child that lies fully outside the view once it is placed.
        removeNonVisibleItems(0);
        int oldX = currentX;
        currentX = nextX;
        // Listeners hear only real moves, and backward means the position decreased.
        if (oldX != currentX && scrollListener != null) {
            scrollListener.onScrollChanged(currentX, userScroll);
            scrollListener.onScroll(currentX, currentX < oldX);
        }
        // A running scroller asks for another layout on the next frame. When a fling ends, idle is
        // reported once here.
        if (!scroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        } else if (flinging) {
            flinging = false;
            if (scrollListener != null) {
                scrollListener.onScrollIdle();
            }
        }
    }

    private void fillList(int dx) {
        int edge = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : 0;
        fillListRight(edge, dx);
        edge = getChildCount() > 0 ? getChildAt(0).getLeft() : 0;
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, int dx) {
        // Adds items until the predicted right edge reaches the view's width or the adapter runs
        // out.
        while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
            View child = adapter.getView(rightViewIndex, recycledViews.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            if (rightViewIndex == adapter.getCount() - 1) {
                // The scroll position at which the last item's right edge meets the view's right
                // edge, floored at 0 for short content. For example, currentX 0, edge 1500 and
                // width 1080 give maxX 420.
                maxX = Math.max(currentX + rightEdge - getWidth(), 0);
            }
            rightViewIndex++;
        }
    }

    private void fillListLeft(int leftEdge, int dx) {
        while (leftEdge + dx > 0 && leftViewIndex >= 0) {
            View child = adapter.getView(leftViewIndex, recycledViews.poll(), this);
            // Inserted at index 0, and displayOffset moves left by its width so positionItems
            // places it before the old first child.
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            leftViewIndex--;
            displayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        // A child fully left of 0 is recycled, displayOffset grows by its width so the remaining
        // children keep their place, and the left index advances.
        while (child != null && child.getRight() + dx <= 0) {
            displayOffset += child.getMeasuredWidth();
            recycledViews.offer(child);
            removeViewInLayout(child);
            leftViewIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            recycledViews.offer(child);
            removeViewInLayout(child);
            rightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(int dx) {
        if (getChildCount() > 0) {
            // Applies the shift and places the children side by side from the top.
            displayOffset += dx;
            int left = displayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see each touch first, and the gesture detector always sees it too.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (tapListener != null) {
                tapListener.onTapEnd((int) ev.getX());
            }
            // A drag that ends without a fling is idle now; a fling's idle is reported by onLayout
            // when the scroller finishes.
            if (!flinging && userScroll && scrollListener != null) {
                scrollListener.onScrollIdle();
            }
        }
        return handled;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Any touch stops a running fling.
            scroller.forceFinished(true);
            flinging = false;
            userScroll = false;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // onScrollStarted fires once per drag, before userScroll is set.
            if (!userScroll && scrollListener != null) {
                scrollListener.onScrollStarted();
            }
            userScroll = true;
            // distanceX is the old x minus the new x, so dragging left gives a positive distance
            // and scrolls forward.
            nextX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            userScroll = true;
            flinging = true;
            // The velocity is negated because a leftward swipe, with negative velocityX, must
            // scroll forward; the fling is bounded to 0..maxX.
            scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (tapListener != null) {
                tapListener.onSingleTap((int) e.getX());
                tapListener.onTap((int) e.getX());
            }
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                    // Child i shows adapter item leftViewIndex + 1 + i. For example, leftViewIndex
                    // 4 makes the third child item 7.
                    int position = leftViewIndex + 1 + i;
                    if (getOnItemClickListener() != null) {
                        getOnItemClickListener().onItemClick(HorizontalListView.this, child, position, adapter.getItemId(position));
                    }
                    break;
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (tapListener != null) {
                tapListener.onLongTap((int) e.getX());
            }
        }
    }
}
