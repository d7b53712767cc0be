/*
 * A ListView that acts as its own scroll listener and adds three behaviours. An upward drag of
 * more than 50 dp slides a bottom view in from below, unless notifyPull has blocked it. When
 * scrolling stops near the end, it asks a LoadMoreListener for more, then waits for finishLoadMore
 * before asking again. After each scroll state change, it tells an InterceptListener whether the
 * list rests at its very top. dispatchTouchEvent records the down position that onTouchEvent
 * measures drags from.
 */
package com.solrorel.me.ui.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.solrorel.me.tools.DensityUtils;

public class VideoDetailListView extends ListView implements AbsListView.OnScrollListener {

    private boolean canShowBottom = true;
    /**
     * Set once the slide-in runs; nothing in this class clears it, so the slide runs at most once
     * per instance.
     */
    private boolean bottomShowing = false;
    /**
     * Blocks further load requests until finishLoadMore or onLoadMoreComplete is called.
     */
    private boolean loadingMore = false;
    private View bottomView;
    private View emojiInputView;
    private float lastTouchY;
    private LoadMoreListener loadMoreListener;
    private InterceptListener interceptListener;
    private ObjectAnimator slideAnimator;
    private boolean atTop = true;

    public void setView(View view) {
        bottomView = view;
    }

    public void setEmojiInput(View view) {
        emojiInputView = view;
    }

    public VideoDetailListView(Context context) {
        super(context);
        initScrollListener();
    }

    public VideoDetailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public VideoDetailListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener();
    }

    private void initScrollListener() {
        setOnScrollListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float curTouchY = event.getY();
                if (curTouchY - lastTouchY > DensityUtils.dp2px(getContext(), 50)) {

                }
                // The finger moved up by more than 50 dp from lastTouchY; on a 3x screen that is
                // 150 px, so a move from y 800 to y 600 qualifies.
                if (lastTouchY - curTouchY > DensityUtils.dp2px(getContext(), 50)) {
                    if (!bottomShowing && canShowBottom && bottomView != null) {
                        bottomView.setVisibility(VISIBLE);
                        bottomView.setEnabled(true);
                        bottomView.setFocusable(true);
                        bottomView.setFocusableInTouchMode(true);
                        // Animates from one full view height below its place up to its laid-out
                        // position.
                        slideAnimator = ObjectAnimator.ofFloat(bottomView, "translationY", bottomView.getHeight(), 0);
                        slideAnimator.start();
                        bottomShowing = true;
                        // Moves the baseline so the distance check starts again from here.
                        lastTouchY = curTouchY;
                        bottomView.clearFocus();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_DOWN:
                break;
        }
        // Always passes the event on, so the list still scrolls during the drag.
        return super.onTouchEvent(event);
    }

    public boolean isInterceptEnabled() {
        return false;
    }

    public void resetBottomState() {
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void finishLoadMore() {
        loadingMore = false;
    }

    public void onLoadMoreComplete() {
        finishLoadMore();
    }

    /** The video was pulled open over the list: the bottom view no longer slides in. */
    public void notifyPull() {
        canShowBottom = false;
    }

    /** The video was pushed back: the bottom view may slide in again. */
    public void notifyPush() {
        canShowBottom = true;
    }

    public void setOnInterceptListener(InterceptListener listener) {
        interceptListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Recorded here rather than in onTouchEvent because dispatch sees the down event even
            // when a child consumes it.
            lastTouchY = event.getY();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                // Triggers when the last visible row is within ten of the end; with 50 items, last
                // visible position 40 qualifies.
                if (getLastVisiblePosition() >= getAdapter().getCount() - 10 && !loadingMore) {
                    loadingMore = true;
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
        }
        atTop = false;
        // At top only when idle, the first row is position 0 and its top is flush with the list's
        // top edge.
        if (scrollState == SCROLL_STATE_IDLE && getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == 0) {
            atTop = true;
        }

        // Called for every scroll state change, so it also receives false while the list is
        // moving.
        if(interceptListener != null){
            interceptListener.onIntercept(atTop);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface InterceptListener{
        void onIntercept(boolean intercept);
    }

}
