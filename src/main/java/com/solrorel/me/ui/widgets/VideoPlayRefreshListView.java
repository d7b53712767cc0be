/*
 * Stops the video that VideoViewManager reports as playing once its row scrolls outside the
 * visible range. On every scroll-state change it also tells an optional listener whether the last
 * row is visible. All of this work runs in onScrollStateChanged after LoadMoreListView has handled
 * the event; onScroll only delegates.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.VideoViewManager;

public class VideoPlayRefreshListView extends LoadMoreListView {
    public static final boolean isAutoPlay = false;//是否自动播放
    private static final String TAG = "play";
    /**
     * Receives last-row callbacks; while it is null, onScrollStateChanged skips them.
     */
    private OnLastPostionListener listener;

    public VideoPlayRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoPlayRefreshListView(Context context) {
        super(context);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The parent's own handling of the state change runs first, before any playback check.
        super.onScrollStateChanged(view, scrollState);

        int shouldStopIndex = VideoViewManager.getInstance().getmCurrentPlayingItemIndex();

        // -1 means no row is playing, so nothing is stopped. Example: playing index 3 with first
        // visible 5 stops on the upward check; index 12 with last visible 10 stops on the downward
        // check.
        if (shouldStopIndex != -1) {
            if (shouldStopIndex < getFirstVisiblePosition()) {//上滑停止
                VideoViewManager.getInstance().stopPlayback();
                Logger.err(
                        "VideoPlayRefreshListView line:38  上滑停止 index = " + shouldStopIndex + " ; FirstVisiblePosition = " + getFirstVisiblePosition() + " ; LastVisiblePosition = " + getLastVisiblePosition());
            }

            // The > 0 guard skips the downward check while the last visible position is 0 or
            // negative.
            if (getLastVisiblePosition() > 0 && shouldStopIndex > getLastVisiblePosition()) {//下滑停止
                VideoViewManager.getInstance().stopPlayback();
                Logger.err(
                        "VideoPlayRefreshListView line:38  下滑停止 index = " + shouldStopIndex + " ; FirstVisiblePosition = " + getFirstVisiblePosition() + " ; LastVisiblePosition = " + getLastVisiblePosition());
            }
        }

        if (listener != null) {
            // With 20 rows, a last visible position of 19 counts as the end. This runs on every
            // state change, idle included, so listeners can get repeated calls for the same
            // position.
            if (getLastVisiblePosition() == getCount() - 1) {
                Logger.d(TAG, "滑到最后一个了");
                listener.onLastPosition();
            } else {
                listener.onOtherPosition();
            }
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

    }


    public void setLastPostionListener(OnLastPostionListener listener) {
        this.listener = listener;
    }

    public interface OnLastPostionListener {
        void onLastPosition();

        void onOtherPosition();
    }
}
