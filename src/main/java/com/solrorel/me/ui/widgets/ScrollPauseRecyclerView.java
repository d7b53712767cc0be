/*
 * A RecyclerView that pauses the shared ImageLoader while the list moves and resumes it when
 * scrolling stops. After each scroll step, it tells listeners whether the list shows its first, a
 * middle or its last position, and how much of the last visible item is on screen. A single scroll
 * listener added in init drives all of this, and the position helpers handle linear, grid and
 * staggered layout managers. The visible-height figure assumes an item is as tall as the screen is
 * wide, using the display size read once at construction.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.graphics.Point;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 滑动时暂停加载图片，并监听首尾位置和最后一个item的可见高度
 */
public class ScrollPauseRecyclerView extends RecyclerView {
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * mPauseOnScroll starts false, so dragging leaves loading running, while settling after a
     * fling pauses it.
     */
    private boolean mPauseOnScroll;// 用户滑动时暂停加载图片
    private boolean mPauseOnFling;// 用户快速滑动时暂停加载图片

    /**
     * Display width, used as the assumed height of an item's video surface. The display height
     * goes in screenDefaultHeight.
     */
    private int videoSurfaceDefaultHeight = 0;
    private int screenDefaultHeight = 0;

    private PositionListener listener;
    private ItemViewListener lastItemViewListener;

    public ScrollPauseRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollPauseRecyclerView(Context context) {
        this(context, null);
    }

    public ScrollPauseRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        videoSurfaceDefaultHeight = size.x;
        screenDefaultHeight = size.y;

        mPauseOnFling = true;
        super.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                switch (newState) {
                    // IDLE always resumes, so a pause from dragging or settling ends when the list
                    // comes to rest.
                    case SCROLL_STATE_IDLE:
                        mImageLoader.resume();
                        break;
                    case SCROLL_STATE_DRAGGING:
                        if (mPauseOnScroll) {
                            mImageLoader.pause();
                        }
                        break;
                    case SCROLL_STATE_SETTLING:
                        if (mPauseOnFling) {
                            mImageLoader.pause();
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (listener != null) {
                    // Tested before the first position, so a list showing both its first and last
                    // items reports onLastPosition.
                    if (getLastVisiblePosition() == getAdapter().getItemCount() - 1) {
                        listener.onLastPosition();
                    } else {
                        // 第一个可见的item位置
                        if (getFirstVisiblePosition() == 0) {
                            listener.onFirstPosition();
                        } else {
                            listener.onMiddlePosition();
                        }
                    }
                }

                // The visible height is computed on every scroll step, whether or not a position
                // listener is set.
                int position = getLastVisiblePosition();
                int surfaceViewHeight = getVisibleVideoSurfaceHeight(position);

                if (lastItemViewListener != null) {
                    lastItemViewListener.onItemViewVisible(getLastVisiblePosition(), surfaceViewHeight);
                }
            }
        });
    }

    // 若未找到相对应的item，则返回0
    private int getVisibleVideoSurfaceHeight(int playPosition) {
        // getChildAt only indexes laid-out children, so the index counts from the first visible
        // item. A position outside them yields null and a height of 0.
        int itemIndex = playPosition - getFirstVisiblePosition();
        View at = getChildAt(itemIndex);

        if (at == null) {
            return 0;
        }

        int[] location = new int[2];
        at.getLocationInWindow(location);
        int surfaceViewTopMargin = location[1];
        // A negative top means the item starts above the window: top -300 with width 1080 leaves
        // 780 visible. Otherwise the rest of the screen counts: top 1500 on a 1920 screen gives
        // 420.
        return surfaceViewTopMargin < 0 ? surfaceViewTopMargin + videoSurfaceDefaultHeight : screenDefaultHeight
                - surfaceViewTopMargin;
    }

    public void setLastItemViewListener(ItemViewListener listener) {
        this.lastItemViewListener = listener;
    }

    /**
     * Uses the same test that makes onScrolled call onLastPosition.
     */
    public boolean getIsLastPosition() {
        return getLastVisiblePosition() == getAdapter().getItemCount() - 1;
    }

    public boolean getIsFirstPosition() {
        return getFirstVisiblePosition() == 0;
    }

    public void setLastPostionListener(PositionListener listener) {
        this.listener = listener;
    }
    // 兼容GridLayoutManager
    protected int getLastVisiblePosition() {
        int position;
        // With an unrecognised layout manager, the last item's index is assumed to be visible.
        if (getLayoutManager() instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else if (getLayoutManager() instanceof GridLayoutManager) {
            position = ((GridLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) getLayoutManager();
            int[] lastPositions = new int[layoutManager.getSpanCount()];
            // A staggered grid reports one last position per span, and the largest stands for the
            // list.
            position = getMaxPosition(layoutManager.findLastVisibleItemPositions(lastPositions));
        } else {
            position = getLayoutManager().getItemCount() - 1;
        }
        return position;
    }
    // 兼容GridLayoutManager
    protected int getFirstVisiblePosition() {
        // Stays 0 for any layout manager that is neither linear nor staggered.
        int position = 0;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        } else if (getLayoutManager() instanceof GridLayoutManager) {
            position = ((GridLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) getLayoutManager();
            int[] lastPositions = new int[layoutManager.getSpanCount()];
            position = getMinPositions(layoutManager.findFirstVisibleItemPositions(lastPositions));
        }
        return position;
    }

    private int getMinPositions(int[] lastPositions) {
        int size = lastPositions.length;
        // Starting at Integer.MAX_VALUE, an empty array returns that value. Otherwise the smallest
        // span position wins.
        int minPosition = Integer.MAX_VALUE;
        for (int i = 0; i < size; i++) {
            minPosition = Math.min(minPosition, lastPositions[i]);
        }
        return minPosition;
    }

    private int getMaxPosition(int[] positions) {
        // Mirrors getMinPositions: an empty array returns Integer.MIN_VALUE, otherwise the largest
        // entry.
        int maxPosition = Integer.MIN_VALUE;
        for (int position : positions) {
            maxPosition = Math.max(maxPosition, position);
        }
        return maxPosition;
    }

    /*
     * 监听 第一、中间、尾部 位置
     */
    public interface PositionListener {
        void onLastPosition();

        void onMiddlePosition();

        void onFirstPosition();
    }

    /*
     * 监听当前最后一个item中的surfaceView 的可见高度
     */
    public interface ItemViewListener {
        /**
         * Called with the last visible position and the height computed from the item's window
         * top, or 0 when its view is not found.
         */
        void onItemViewVisible(int lastVisiblePosition, int surfaceViewVisibleHeight);
    }
}
