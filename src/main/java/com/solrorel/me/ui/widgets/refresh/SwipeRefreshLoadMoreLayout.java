/*
 * Adds pull-up load-more to the swipe-down refresh layout, in a manual or an auto mode chosen by
 * setEnableAutoLoadMore before the first attach. In manual mode, onInterceptTouchEvent claims an
 * upward drag once the child cannot scroll further down, onTouchEvent moves the child and a
 * FooterView up by a damped distance, and a release past the footer height calls the listener;
 * setLoadingMore then animates them back. In auto mode, a scroll listener on a ListView or
 * RecyclerView calls the listener when the last row is visible, and a RecyclerView adapter is
 * wrapped in AutoLoadAdapter to append a footer row. isLoadingMore blocks repeat requests until
 * setLoadingMore clears it.
 */
package com.solrorel.me.ui.widgets.refresh;

import android.content.Context;
import android.os.Build;
import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;

import com.solrorel.me.R;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.ThemeResources;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.ui.widgets.CircleProgressBar;

public class SwipeRefreshLoadMoreLayout extends SwipeRefreshLayout {
    private static final String TAG = SwipeRefreshLoadMoreLayout.class.getSimpleName();

    /**
     * The header and footer view types sit at the top of the int range so they are unlikely to
     * collide with view types from the wrapped adapter.
     */
    public static final int TYPE_HEADER = Integer.MAX_VALUE;
    public static final int TYPE_FOOTER = Integer.MAX_VALUE - 1;

    public interface OnLoadMoreListener {

        void onLoadMore();
    }

    private boolean loadMoreEnable = true;
    /**
     * Damping divisor for drag distance: a 180px upward drag moves the child and footer by 100px.
     */
    private static final float OFFSET_RADIO = 1.8f;
    // 控件被按下点的Y位置
    private float mTouchY;
    // 当前手指位置的Y值
    private float mCurrentY;

    private View mChildView;
    // 按下时子控件能否向上滚动
    private boolean mUp;
    // 按下时子控件能否向下滚动
    private boolean mDown;
    // 当前是否为上拉加载
    private boolean mIsLoadMore;
    private FooterView mFooterView;
    /**
     * Footer height in pixels, recomputed as 50dp on every measure; it is both the release
     * threshold and the resting offset while loading.
     */
    private int mFooterHeight = 0;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Set when a load is requested and cleared by setLoadingMore or startScaleDownAnimation; while
     * true, no new request fires and manual drags are not handled.
     */
    private boolean isLoadingMore;
    private boolean loadNoFull = false;
    private boolean isAutoLoadMore = false;
    private ListView mListView;
    /**
     * Minimum item count, footer included, before the RecyclerView footer row is made visible.
     */
    private int pageSize = 20;
    private RecyclerView mRecyclerView;
    /**
     * Set to false through setLoadingMore(false) to stop auto requests; an upward RecyclerView
     * scroll away from the end sets it true again.
     */
    private boolean isHasLoadMore = true;

    public SwipeRefreshLoadMoreLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLoadMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void createFooterView() {
        mFooterView = new FooterView(getContext());
        // In manual mode the footer becomes a hidden extra child of this layout, placed just below
        // its bottom edge by onLayout.
        if (!isAutoLoadMore) {
            mFooterView.setVisibility(View.GONE);
            addView(mFooterView);
        } else if (mChildView instanceof ListView) {
            mListView = (ListView) mChildView;
            if (loadMoreEnable) {
                // INVISIBLE keeps the footer's height reserved at the end of the list, which GONE
                // would not.
                mFooterView.setVisibility(View.INVISIBLE);
                mListView.addFooterView(mFooterView);
            }

            // A ListView holds one scroll listener, so this replaces any listener the list already
            // had.
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (loadMoreEnable && !isLoadingMore && isLastItemVisible()) {
                        if (isHasLoadMore) {
                            isLoadingMore = true;
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                        }
                    }

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                        int totalItemCount) {
                    if (loadMoreEnable && !isLoadingMore && isHasLoadMore) {
                        // While the list still has content below, the footer is switched to its
                        // loading look; posting runs the change after the current scroll callback.
                        if (canChildScrollDown()) {
                            if (mFooterView.getVisibility() != View.VISIBLE) {
                                mFooterView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mFooterView.showLoading();
                                        mFooterView.setVisibility(View.VISIBLE);
                                    }
                                });

                            }
                        }
                    }
                }

                private boolean isLastItemVisible() {
                    // With a footer added, ListView's adapter count includes the footer, so this
                    // holds when the footer row itself is on screen.
                    return mListView.getAdapter() != null && mListView.getLastVisiblePosition() ==
                            mListView.getAdapter().getCount
                                    () - 1;
                }
            });
        } else if (mChildView instanceof RecyclerView) {
            addRecycleViewListener();
        } else if (getChildCount() > 0 && getChildAt(0) instanceof RecyclerView) {
            mChildView = getChildAt(0);
            addRecycleViewListener();
        }
    }

    /**
     * Wraps whatever adapter the RecyclerView holds now, for adapters set after attach; it also
     * wraps an adapter that is already an AutoLoadAdapter.
     */
    public void setAdapter() {
        if (mRecyclerView != null) {
            RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
            if (adapter != null) {
                AutoLoadAdapter loadAdapter = new AutoLoadAdapter(adapter);
                mRecyclerView.setAdapter(loadAdapter);
            }
        }
    }

    private void addRecycleViewListener() {
        mRecyclerView = (RecyclerView) mChildView;
        // Only an adapter present at attach gets wrapped here; one set later needs setAdapter.
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter != null) {
            AutoLoadAdapter loadAdapter = new AutoLoadAdapter(adapter);
            mRecyclerView.setAdapter(loadAdapter);
        }

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (loadMoreEnable && !isLoadingMore && isHasLoadMore) {
                    // The count includes the footer row when wrapped, so with load-more on at
                    // least two real items are needed before a request fires.
                    if (isLastItemVisible() && mRecyclerView.getAdapter().getItemCount() > 2) {
                        isLoadingMore = true;
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (loadMoreEnable && !isLoadingMore) {
                    // Scrolling toward the top (dy < 0) while away from the end lets a later
                    // scroll to the bottom request more again.
                    if (dy < 0 && !isLastItemVisible()) {
                        isHasLoadMore = true;
                    }
                }
            }

            private boolean isLastItemVisible() {
                // When the adapter is wrapped, the last index belongs to the footer row.
                return mRecyclerView.getAdapter() != null &&
                        getLastVisiblePosition() == mRecyclerView.getAdapter().getItemCount() - 1;
            }

        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // When enabled, the content is taken as the second child, past the spinner view
        // SwipeRefreshLayout adds first; when disabled, the first child is used.
        if (mChildView == null) {
            if (isEnabled()) {
                mChildView = getChildAt(1);
            } else {
                mChildView = getChildAt(0);
            }
        }
        // The footer and colours are set up once, on the first attach that finds content, so mode
        // flags set after this point do not change which footer setup was made.
        if (mChildView != null && mFooterView == null) {
            createFooterView();
            setColorSchemeColors(
                    ThemeResources.colorForId("2"),
                    ThemeResources.colorForId("1"),
                    ThemeResources.colorForId("0"),
                    ThemeResources.colorForId("2")
            );
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mFooterHeight = DensityUtils.dp2px(getContext(), 50);
        // Only the manual-mode footer, a direct child here, is measured to exactly the footer
        // height.
        if (mFooterView != null && !isAutoLoadMore) {
            // 指定footllayout的宽高
            mFooterView.measure(
                    MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mFooterHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        try {
            super.onLayout(changed, left, top, right, bottom);
            // 如果viewgroup要正常显示，那么就要给child指定正确的位置
            if (mFooterView != null && !isAutoLoadMore) {
                // 获取本身的宽高
                int currentWidth = getMeasuredWidth();
                int currentHeight = getMeasuredHeight();
                // 指定位置
                mFooterView.layout(0, currentHeight,
                        currentWidth, currentHeight + mFooterView.getMeasuredHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // The footer background follows this layout's colour so the strip under the pulled-up
        // content matches.
        if (mFooterView != null) {
            mFooterView.setBackgroundColor(color);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a manual load is running, every event is intercepted, so the child gets no touches
        // until loading ends.
        boolean result = true;
        if (isAutoLoadMore) {
            result = super.onInterceptTouchEvent(ev);
        } else if (!isLoadingMore) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchY = ev.getY();
                    mCurrentY = mTouchY;
                    // The child's scroll abilities are recorded at finger down and used for the
                    // rest of the gesture.
                    mUp = canChildScrollUp();
                    mDown = canChildScrollDown();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveY = ev.getY();
                    // Distance is measured from the finger-down point, not from the previous move.
                    float dy = moveY - mTouchY;
                    // Moves within 5px are ignored, so a tap or slight jitter never starts
                    // load-more.
                    if (Math.abs(dy) > 5) {// 防抖
                        if (mUp || mDown) {// 子控件可以滑动
                            // 上拉且子控件已滚到底部时拦截事件
                            if (mChildView != null && dy < 0 && !canChildScrollDown()) {
                                if (loadMoreEnable) {
                                    mIsLoadMore = true;
                                    mFooterView.showReady();
                                    return result;
                                }
                            }
                            mIsLoadMore = false;
                        } else {
                            // A child that cannot scroll either way never starts load-more from
                            // this gesture.
                            mIsLoadMore = false;
                        }
                    } else {
                        mIsLoadMore = false;
                    }
                    break;
                default:
                    break;
            }
            result = super.onInterceptTouchEvent(ev);
        }
        return result;
    }

    public void setEnableLoadMore(boolean enable) {
        loadMoreEnable = enable;
    }

    public void setEnableAutoLoadMore(boolean enable) {
        this.isAutoLoadMore = enable;
    }

    public void setPageSize(int size) {
        this.pageSize = size;
    }

    /**
     * True when the child can still scroll toward later content; on current platforms this is
     * canScrollVertically with a positive direction.
     */
    private boolean canChildScrollDown() {
        boolean result = false;
        if (mChildView != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (mChildView instanceof AbsListView) {
                    final AbsListView lv = (AbsListView) mChildView;
                    final int childCount = lv.getChildCount();
                    if (childCount > 0) {
                        final int position = lv.getLastVisiblePosition();
                        final int adjustedBottom = lv.getChildAt(childCount - 1).getBottom();
                        boolean isLastItem = position == lv.getAdapter().getCount() - 1;
                        boolean scrollFull = adjustedBottom <= lv.getMeasuredHeight();
                        result = isLastItem && scrollFull;
                    }
                } else {
                    result = ViewCompat.canScrollVertically(mChildView, 1)
                            || mChildView.getScrollY() > 0;
                }
            } else {
                result = ViewCompat.canScrollVertically(mChildView, 1);
            }
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        // Refreshing, an active load or auto mode hands the event straight to SwipeRefreshLayout.
        if (isRefreshing() || isLoadingMore || isAutoLoadMore) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (mChildView != null && mIsLoadMore) {
                    if (loadMoreEnable) {
                        mCurrentY = ev.getY();
                        float dy = mCurrentY - mTouchY;
                        float absDy = dy;
                        if (mIsLoadMore) {// 上拉
                            // Downward movement gives 0. Example: down at y=600, now at 420, so
                            // dy=-180, absDy=180, and after damping 100px.
                            absDy = dy > 0 ? 0 : Math.max(0, Math.abs(absDy));
                        }
                        absDy /= OFFSET_RADIO;
                        if (mFooterView != null) {
                            mFooterView.setVisibility(View.VISIBLE);
                            // With a 100px footer height, the 100px from the example keeps the
                            // ready text; one more damped pixel switches to release.
                            if (absDy > mFooterHeight) {
                                mFooterView.showRelease();
                            } else {
                                mFooterView.showReady();
                            }
                            // Footer and child move up by the same amount, so the footer stays
                            // attached to the child's bottom edge.
                            ViewCompat.setTranslationY(mFooterView, -absDy);
                        }
                        ViewCompat.setTranslationY(mChildView, -absDy);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mChildView != null && mIsLoadMore) {
                    if (loadMoreEnable) {
                        if (mFooterView != null) {
                            // Past the threshold, both settle at one footer height up with the
                            // footer showing and the load is requested; otherwise both slide back
                            // to zero.
                            if (Math.abs(ViewCompat.getTranslationY(mChildView)) >= mFooterHeight) {
                                createAnimatorTranslationLoadMoreY(mChildView, -mFooterHeight,
                                        mFooterView);

                                notifyLoadMoreListener();
                            } else {
                                mFooterView.hideProgressShowReady();
                                createAnimatorTranslationLoadMoreY(mChildView, 0, mFooterView);
                            }
                        }
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        result = super.onTouchEvent(ev);
        return result;
    }

    public void notifyLoadMoreListener() {
        // The flag is set before the listener runs, so a call made from inside the listener
        // already sees loading in progress.
        isLoadingMore = true;
        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
        if (mFooterView != null) {
            mFooterView.showLoading();
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Both views animate to the same offset with the same 250ms timing, which keeps the footer
     * aligned with the child.
     */
    private void createAnimatorTranslationLoadMoreY(View view1, float translate, View view2) {
        ViewCompat.animate(view1).translationY(translate).setInterpolator(new
                DecelerateInterpolator())
                .setDuration(250).start();
        ViewCompat.animate(view2).translationY(translate).setInterpolator(new
                DecelerateInterpolator()).setDuration(250).start();
    }

    /**
     * Adapter that forwards to the wrapped adapter and appends one footer row at the last position
     * while load-more is on. hasHeader starts false, so every position other than the footer maps
     * directly to the same position in the wrapped adapter.
     */
    public class AutoLoadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private RecyclerView.Adapter<RecyclerView.ViewHolder> wrappedAdapter;
        private boolean hasHeader;
        private int headerLayoutRes = 0;

        private AutoLoadAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
            wrappedAdapter = adapter;
            // 被包装的适配器数据变化时同步通知本适配器
            wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    AutoLoadAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                    AutoLoadAdapter.this.notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    AutoLoadAdapter.this.notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    AutoLoadAdapter.this.notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                    AutoLoadAdapter.this.notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                    // Only the from and to positions are forwarded, as a single-item move.
                    AutoLoadAdapter.this.notifyItemMoved(fromPosition, toPosition);
                }

            });
            hasHeader = false;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            // A header row needs both the flag and a layout resource.
            if (type == TYPE_HEADER && hasHeader && headerLayoutRes > 0) {
                return new HeaderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate
                        (headerLayoutRes, viewGroup, false));
            } else if (type == TYPE_FOOTER) {
                return new FooterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.recycle_foot_loading, viewGroup, false));
            } else {
                return wrappedAdapter.onCreateViewHolder(viewGroup, type);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == TYPE_FOOTER) {
                if (holder instanceof FooterViewHolder) {
                    CircleProgressBar cpb = (CircleProgressBar) (((FooterViewHolder) holder)
                            .footView);
                    cpb.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    Logger.log(TAG, "canChildScrollDown():" + canChildScrollDown());
                    // The footer row is hidden when there are too few rows, load-more is off, no
                    // more data is expected, or the list cannot scroll further. Example: pageSize
                    // 20 with 15 items gives a count of 16, so it stays GONE.
                    if (getItemCount() < pageSize || !loadMoreEnable || !isHasLoadMore
                            || !canChildScrollDown()) {
                        holder.itemView.setVisibility(View.GONE);
                    } else {
                        holder.itemView.setVisibility(View.VISIBLE);
                    }

                }
            } else {
                wrappedAdapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // With load-more on, the last index is always the footer, so the wrapped adapter is
            // never asked about that position.
            int lastIndex = getItemCount() - 1;
            if (0 == position && hasHeader && headerLayoutRes > 0) {
                return TYPE_HEADER;
            } else if (lastIndex == position && loadMoreEnable) {
                return TYPE_FOOTER;
            } else {
                return wrappedAdapter.getItemViewType(position);
            }
        }

        @Override
        public int getItemCount() {
            int count = wrappedAdapter.getItemCount();
            if (loadMoreEnable) {
                count++;
            }
            // Example: 10 wrapped items with load-more on and no header give 11.
            return hasHeader ? count + 1 : count;
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
            super.onViewAttachedToWindow(viewHolder);
            // Under a staggered grid, header and footer rows are made to span every column; the
            // LayoutParams type is only known once the view is attached.
            if (isFullSpanHolder(viewHolder)) {
                setFullSpan(viewHolder, viewHolder.getItemViewType());
            }
        }

        private boolean isFullSpanHolder(RecyclerView.ViewHolder viewHolder) {
            ViewGroup.LayoutParams lp = viewHolder.itemView.getLayoutParams();
            return lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams;
        }

        private void setFullSpan(RecyclerView.ViewHolder holder, int viewType) {
            if (TYPE_FOOTER == viewType || TYPE_HEADER == viewType) {
                StaggeredGridLayoutManager.LayoutParams lp
                        = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                lp.setFullSpan(true);
            }
        }

        private class HeaderViewHolder extends RecyclerView.ViewHolder {
            private HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }

        private class FooterViewHolder extends RecyclerView.ViewHolder {
            private View footView;

            private FooterViewHolder(View view) {
                super(view);
                // The bind step casts this view to CircleProgressBar, so the footer layout must
                // use that type for this id.
                footView = view.findViewById(R.id.pw_recycle_foot);
            }
        }

    }

    /**
     * Called when a load finishes; passing false stops further auto requests. Manual mode posts
     * the collapse animation, the auto ListView path resets and hides the footer, and the
     * RecyclerView path rebinds the last row so the footer sees the new state.
     */
    public void setLoadingMore(boolean hasLoadMore) {
        isHasLoadMore = hasLoadMore;
        if (!isAutoLoadMore) {
            post(new Runnable() {
                @Override
                public void run() {
                    startScaleDownAnimation();
                }
            });
        } else {
            if (mListView != null) {
                if (mFooterView != null) {
                    mFooterView.hideProgressShowReady();
                    mFooterView.setVisibility(View.INVISIBLE);
                }
                isLoadingMore = false;
            } else if (mRecyclerView != null) {
                isLoadingMore = false;
                RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
                if (adapter != null && !hasLoadMore) {
                    // Rebinding the footer row reruns its visibility check, which now hides it.
                    adapter.notifyItemChanged(adapter.getItemCount() - 1);
                }
            }
        }
    }

    public void startScaleDownAnimation() {
        if (mChildView != null) {
            // The views are animated back only if a load was in progress; isLoadingMore is cleared
            // either way.
            if (isLoadingMore && mFooterView != null) {
                ViewCompat.animate(mChildView).setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .y(ViewCompat.getTranslationY(mChildView))
                        .translationY(0).start();
                ViewCompat.animate(mFooterView).setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .y(ViewCompat.getTranslationY(mChildView))
                        .translationY(0).start();
                // The 250ms delay lets the 200ms animation finish before the footer is hidden and
                // its text reset.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mFooterView != null) {
                            mFooterView.setVisibility(View.GONE);
                            mFooterView.hideProgressShowReady();
                        }
                    }
                }, 250);
            }
        }
        isLoadingMore = false;
    }

    private int getLastVisiblePosition() {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        int position;
        // GridLayoutManager extends LinearLayoutManager, so grids take this branch too.
        if (layoutManager instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) mRecyclerView
                    .getLayoutManager()).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager)
                    layoutManager;
            int[] lastPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(new int[staggeredGridLayoutManager
                    .getSpanCount()]);
            // In a staggered grid each span reports its own last visible row; the largest counts
            // as the last visible.
            position = getMaxPosition(lastPositions);
        } else {
            // Any other layout manager reports its last index, so the last item is always treated
            // as visible.
            position = layoutManager.getItemCount() - 1;
        }
        return position;
    }

    private int getMaxPosition(int[] positions) {
        int size = positions.length;
        // An empty array returns Integer.MIN_VALUE. Example: spans reporting 7, 9 and 8 give 9.
        int maxPosition = Integer.MIN_VALUE;
        for (int i = 0; i < size; i++) {
            maxPosition = Math.max(maxPosition, positions[i]);
        }
        return maxPosition;
    }

}
