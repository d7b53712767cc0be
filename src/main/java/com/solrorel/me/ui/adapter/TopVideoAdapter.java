/*
 * Adapts the shared video list adapter for the video ranking page. After the parent binds a row,
 * it hides that row's upload time. It fills the parent's tracking hooks with this page's labels
 * for tag, play, follow, avatar, comment and love-card events. It leaves the play-count,
 * first-screen and loading hooks empty. It also supplies the page-type value and the argument
 * passed to the share board.
 */
package com.solrorel.me.ui.adapter;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.solrorel.me.bean.VideoInfoBean;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.ShareBoard;

import java.util.ArrayList;

public class TopVideoAdapter extends VideoRecycleListAdapter {


    public TopVideoAdapter(Activity activity, ArrayList<VideoInfoBean> videoData) {
        super(activity, videoData);

    }

    /**
     * Lets a caller that appends items to the shared video list refresh only the new rows. For
     * example, after 10 items are added to a list of 20, call it with (20, 10).
     */
    public void notifyRangeInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        // Only rows built as the parent's VideoListHolder have an uploadTimeView. Other holder
        // types the parent may create are left as the parent bound them.
        if (viewHolder instanceof VideoRecycleListAdapter.VideoListHolder) {
            VideoRecycleListAdapter.VideoListHolder holder = (VideoRecycleListAdapter.VideoListHolder) viewHolder;

            // This runs after super binds the row, so it overrides whatever visibility the parent
            // set for uploadTimeView.
            holder.uploadTimeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void trackTagClick() {
        CommonTools.trackEventWithLabel("tag打开","topvideo-tag-click","视频排行页");
    }

    @Override
    protected void trackVideoPlay() {
        CommonTools.trackEventWithLabel("视频播放","topvideo-video-play","视频排行页");
    }

    /**
     * Play-count, first-screen and stall tracking are left empty on this page.
     */
    @Override
    protected void trackVideoPlayCount(){}

    @Override
    protected void trackFirstScreenTime(float x) {
    }

    @Override
    protected void trackLoadingCount(float x) {
    }

    @Override
    protected void trackFollowClick() {
        CommonTools.trackEventWithLabel("关注点击","topvideo-follow-click","视频排行页");
    }

    @Override
    protected void trackAvatarClick() {
        CommonTools.trackEventWithLabel("头像点击","topvideo-userpic-click","视频排行页");
    }

    @Override
    protected void trackCommentClick() {
        CommonTools.trackEventWithLabel("留言点击","topvideo-comment-click","视频排行页");
    }

    @Override
    protected void trackLoveCardClick() {
        CommonTools.trackEventWithLabel("送lovecard","topvideo-lovecard-click","视频排行页");
    }

    @Override
    protected int getPageType() {
        // Page identifier handed to the parent adapter, which uses it in its own logic.
        return 6;
    }

    @Override
    protected void bindShareBoard(Activity activity, VideoInfoBean item, ShareBoard board) {
        // Binds the selected video to the share board, passing this page's fixed value 5 along
        // with it.
        board.bindVideo(activity, item, 5);
    }
}
