/*
 * Ranking list built on VideoRecycleListAdapter. Each item's is_live string picks a view type: 0
 * for ordinary videos, which the parent creates, 1 for a live-room card, and 2 for a horizontal
 * strip of recommended lives. Ordinary video rows get a first, second or third place icon at
 * adapter positions 0 to 2 and a hot tag everywhere else. The strip's inner adapter is built once
 * and reused until resetLiveLoaded clears the flag, so new recommendation data is picked up only
 * after that call. The track methods are hooks that report this page's analytics events through
 * CommonTools.
 */
package com.solrorel.me.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.LiveRecommendBean;
import com.solrorel.me.bean.VideoInfoBean;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ShareBoard;
import com.solrorel.me.ui.activity.LiveActivity;
import com.solrorel.me.ui.activity.LiveRecommendActivity;
import com.solrorel.me.ui.widgets.BetterRecyclerView;
import com.solrorel.me.ui.widgets.MyTextView;

import java.util.ArrayList;
import java.util.List;

public class RankingProAdapter extends VideoRecycleListAdapter {

    /**
     * Shared across every bind of the strip row. Together with liveListLoaded, it keeps the strip
     * from rebuilding its adapter on each scroll.
     */
    private LiveRecomendHotAdapter liveAdapter;
    private boolean liveListLoaded = false;

    public RankingProAdapter(Activity context, ArrayList<VideoInfoBean> datas) {
        super(context, datas);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void resetLiveLoaded()
    {
        liveListLoaded = false;
    }

    @Override
    public int getItemViewType(int position) {
        // equals is called on the literal, so a null is_live is safe. Example: "1" gives 1, "2"
        // gives 2, and null or any other value gives 0.
        return "1".equals(videoList.get(position).getIs_live()) ? 1 : "2".equals(videoList.get(position).getIs_live()) ? 2 :0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == 0) {
            // Ordinary videos use the parent's holder and layout.
            return super.onCreateViewHolder(viewGroup,i);
        }else if (i == 2) {
            return new RecommendHolder(View.inflate(activity, R.layout.follow_users_recommend, null));
        }
        return new LiveRecommendAdapter.LiveViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_live_access, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recycleHolder, int i) {
        // The parent binds first for every holder, and the video branch below then adjusts the
        // rank and hot-tag icons.
        super.onBindViewHolder(recycleHolder, i);
        if (recycleHolder instanceof VideoRecycleListAdapter.VideoListHolder) {
            VideoRecycleListAdapter.VideoListHolder holder = (VideoRecycleListAdapter.VideoListHolder) recycleHolder;
            // Both icons are reset to visible first because holders are recycled between ranked
            // and unranked positions.
            holder.hotTagIcon.setVisibility(View.VISIBLE);
            holder.rankingIcon.setVisibility(View.VISIBLE);

            // Positions count every row, including live and recommendation rows, so such a row
            // near the top shifts which videos get the medals.
            if (i == 0) {
                holder.hotTagIcon.setVisibility(View.GONE);
                holder.rankingIcon.setImageResource(R.drawable.rankinglist_hot_first);
            } else if (i == 1) {
                holder.hotTagIcon.setVisibility(View.GONE);
                holder.rankingIcon.setImageResource(R.drawable.rankinglist_hot_second);
            } else if (i == 2) {
                holder.hotTagIcon.setVisibility(View.GONE);
                holder.rankingIcon.setImageResource(R.drawable.rankinglist_hot_third);
            } else {
                holder.rankingIcon.setVisibility(View.GONE);
                holder.hotTagIcon.setImageResource(R.drawable.hot_tag_bg);
            }
        } else if (recycleHolder instanceof RecommendHolder) {
            RecommendHolder holder = (RecommendHolder) recycleHolder;
            // A fresh horizontal layout manager is attached on every bind of the strip.
            holder.recommendList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

            List<LiveRecommendBean.LiveItemBean> datas = videoList.get(i).getRec_live();
            // The adapter is built only on the first bind after creation or after resetLiveLoaded,
            // from this row's rec_live list. Later binds reuse it even if the list has changed.
            if (!liveListLoaded) {
                liveAdapter = new LiveRecomendHotAdapter(activity, datas);
                holder.recommendList.setAdapter(liveAdapter);
                liveListLoaded = true;
            }

            // A recycled strip holder may carry no adapter or an older one, so the cached adapter
            // is attached again.
            if (liveAdapter != null && holder.recommendList.getAdapter() != liveAdapter) {
                holder.recommendList.setAdapter(liveAdapter);
            }
        } else if (recycleHolder instanceof LiveRecommendAdapter.LiveViewHolder) {
            LiveRecommendAdapter.LiveViewHolder holder = (LiveRecommendAdapter.LiveViewHolder) recycleHolder;
            final VideoInfoBean info = videoList.get(i);
            holder.setPosition(i);
            ImageLoader.getInstance().displayImage(info.getLive_pic(), holder.cover, ImageOptions.forPosition(i));
            ImageLoader.getInstance().displayImage(info.getUser_icon(), holder.avatar, ImageOptions.avatarOptions);
            holder.nameText.setText(info.getLive_intro());
            holder.viewersText.setText(info.getViewer());
            // The listener is replaced on each bind so the captured info matches the row now
            // shown.
            holder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LiveActivity.start(activity, info.getRoom_id(), info.getLive_pic());
                }
            });
        }
    }

    /**
     * These overrides report the parent's events with this page's action names; the network type
     * and measured values are folded into the labels where given.
     */
    @Override
    protected void trackTagClick() {
        CommonTools.trackEventWithLabel("tag打开", "hot-tag-click", "排行榜页");
    }

    @Override
    protected void trackVideoPlay() {
        CommonTools.trackEventWithLabel("视频播放", "hot-video-play", "排行榜页");
    }

    @Override
    protected void trackVideoPlayCount() {
        CommonTools.trackEventWithLabel("视频播放次数", NetworkUtils.getNetworkTypeName()+"-hot-video-play", "排行榜页");
    }

    @Override
    protected void trackFirstScreenTime(float time) {
        CommonTools.trackEventWithLabel("首屏时间", NetworkUtils.getNetworkTypeName()+"-"+time+"-first-screen", "排行榜页");
    }

    @Override
    protected void trackLoadingCount(float count) {
        CommonTools.trackEventWithLabel("视频卡顿", NetworkUtils.getNetworkTypeName()+"-"+count+"-loading-count", "排行榜页");
    }

    @Override
    protected void trackFollowClick() {
        CommonTools.trackEventWithLabel("关注点击", "hot-follow-click", "排行榜页");
    }

    @Override
    protected void trackAvatarClick() {
        CommonTools.trackEventWithLabel("头像点击", "hot-userpic-click", "排行榜页");
    }

    @Override
    protected void trackCommentClick() {
        CommonTools.trackEventWithLabel("留言点击", "hot-comment-click", "排行榜页");
    }

    @Override
    protected void trackLoveCardClick() {
        CommonTools.trackEventWithLabel("送lovecard", "hot-lovecard-click", "排行榜页");
    }

    @Override
    protected int getPageType() {
        return 2;
    }

    /**
     * Passes the same page value that getPageType returns to the share board.
     */
    @Override
    protected void bindShareBoard(Activity context, VideoInfoBean videoInfoBean, ShareBoard shareBoard) {
        shareBoard.bindVideo(context, videoInfoBean, 2);
    }

    private class RecommendHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private MyTextView moreText;
        private ImageView arrow;
        private BetterRecyclerView recommendList;

        public RecommendHolder(View itemView) {
            super(itemView);

            moreText = (MyTextView) itemView.findViewById(R.id.tv_recommend_more);
            arrow = (ImageView) itemView.findViewById(R.id.tv_recommend_arrow);
            recommendList = (BetterRecyclerView) itemView.findViewById(R.id.attention_listview);

            moreText.setOnClickListener(this);
            arrow.setOnClickListener(this);
        }

        /**
         * The arrow and the "more" text share one path: record the click, then open
         * LiveRecommendActivity.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_recommend_arrow:
                case R.id.tv_recommend_more:
                    CommonTools.trackEventWithLabel("", "follow-recommend-more-click", "follow页");
                    activity.startActivity(new Intent(activity, LiveRecommendActivity.class));
                    break;
            }
        }
    }
}
