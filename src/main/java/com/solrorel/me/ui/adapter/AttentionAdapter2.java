/*
 * Backs the follow-page feed, which mixes several kinds of rows: plain video rows, which the
 * VideoRecycleListAdapter base class creates and binds, plus a horizontal strip of recommended
 * users, a live-room card and a video-recommendation banner. getItemViewType picks a type code for
 * each row. onCreateViewHolder maps that code to a holder class, and onBindViewHolder branches on
 * the holder's class to fill it. The track* overrides send analytics events labelled for the
 * follow page. The banner's videos come in through setRecommendVideoList, and closing the banner
 * drops the first feed item and clears those videos.
 */
package com.solrorel.me.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.listener.OnItemPositionClickListener;
import com.solrorel.me.listener.OnLongItemClickListener;
import com.solrorel.me.bean.LocalMediaBean;
import com.solrorel.me.bean.VideoInfoBean;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ShareBoard;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.ui.activity.DiscoverFriendActivity;
import com.solrorel.me.ui.activity.LiveActivity;
import com.solrorel.me.ui.activity.UploadActivity;
import com.solrorel.me.ui.activity.VideoClipActivity;
import com.solrorel.me.ui.widgets.BetterRecyclerView;
import com.solrorel.me.ui.widgets.MyTextView;
import com.solrorel.me.ui.widgets.VideoRecommendView;

import java.util.ArrayList;
import java.util.List;

public class AttentionAdapter2 extends VideoRecycleListAdapter {
    private Activity activity;
    private ArrayList<VideoInfoBean> videoList;
    private List<LocalMediaBean> recommendVideos = null;

    public AttentionAdapter2(Activity context, ArrayList<VideoInfoBean> videoList) {
        super(context, videoList);
        this.videoList = videoList;
        this.activity = context;
    }

    /**
     * Uses a range-insert notification instead of a full refresh, so the caller must already have
     * added the items to the feed list at these positions.
     */
    public void notifyItemsAdded(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    protected void trackVideoPlay() {
        CommonTools.trackEventWithLabel("视频播放", "follow-video-play", "follow页");
    }

    @Override
    protected void trackVideoPlayCount() {
        // The label starts with the current network type name, so play counts can be split by
        // connection.
        CommonTools.trackEventWithLabel("视频播放次数", NetworkUtils.getNetworkTypeName() + "-follow-video-play", "follow页");
    }

    @Override
    protected void trackTagClick() {
        CommonTools.trackEventWithLabel("tag打开", "follow-tag-click", "follow页");
    }

    @Override
    protected void trackFirstScreenTime(float time){
        // The label joins network, time and suffix with dashes; a time of 1.5 gives
        // "<network>-1.5-first-screen".
        CommonTools.trackEventWithLabel("首屏时间", NetworkUtils.getNetworkTypeName() + "-" + time + "-first-screen", "follow页");
    }

    @Override
    protected void trackLoadingCount(float count){
        CommonTools.trackEventWithLabel("视频卡顿", NetworkUtils.getNetworkTypeName() + "-" + count + "-loading-count", "follow页");
    }

    @Override
    protected void trackFollowClick() {
    }

    @Override
    protected void trackAvatarClick() {
        CommonTools.trackEventWithLabel("头像点击", "follow-uesrpic-click", "follow页");
    }

    @Override
    protected void trackCommentClick() {
        CommonTools.trackEventWithLabel("留言点击", "follow-comment-click", "follow页");
    }

    @Override
    protected void trackLoveCardClick() {
        CommonTools.trackEventWithLabel("送lovecard", "follow-lovecard-click", "follow页");
    }

    /**
     * Replaces the banner's video list and refreshes every row, so an existing banner row is
     * rebound with the new videos.
     */
    public void setRecommendVideoList(List<LocalMediaBean> recommendVideoList) {
        Logger.debug("FollowFragment", " attentionadapter setmRecommendVideoList  " );
        recommendVideos = recommendVideoList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The banner type 3 is possible only at position 0, when the first item is flagged as a
        // recommendation. Otherwise is_users "1" gives 1, then is_live "1" gives 2, and anything
        // else gives 0. An item with both flags set to "1" therefore shows as users (1).
        return (position == 0 && videoList.get(0).isVideoRecommend()) ? 3 : "1".equals(videoList.get(position).getIs_users()) ? 1 : "1".equals(videoList.get(position).getIs_live()) ? 2 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 0 goes to the base class, 1 is the user strip (inflated without a parent), and 2 is
        // the live card. Any other code, in practice 3, builds the recommendation banner.
        return viewType == 0 ? super.onCreateViewHolder(viewGroup, viewType)
                : viewType == 1 ?
                new UserRecommendHolder(View.inflate(activity, R.layout.follow_users_recommend, null))
                : viewType == 2 ? new LiveRecommendAdapter.LiveViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_live_access, viewGroup, false))
                : new VideoRecommendHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video_recommend_view, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        // Cleared on every bind, so the field only ever holds the adapter made for the most
        // recently bound user row.
        recommendAdapter = null;
        // Branches on the holder's class, not on the view type. VideoListHolder rows fall through
        // to the base binding.
        if (holder instanceof VideoListHolder) {
            super.onBindViewHolder(holder, i);
        } else if (holder instanceof UserRecommendHolder) {
            UserRecommendHolder userRecommendHolder = (UserRecommendHolder) holder;
            // Each bind attaches a fresh horizontal layout manager and, below, a fresh inner
            // adapter.
            userRecommendHolder.recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            // This list belongs to the bean and is changed in place. The "more" entry added below
            // therefore stays in the bean, which is why the check guards against adding it twice
            // on a rebind.
            List<VideoInfoBean.Recommend> rec_users = this.videoList.get(i).getRec_users();
            // the "more" entry is appended once to each list of users
            if (rec_users.isEmpty() || !"more".equals(rec_users.get(rec_users.size() - 1).getUser_name())) {
                rec_users.add(new VideoInfoBean.Recommend("2131231276", "", "more"));
            }
            recommendAdapter = new UserRecommendAdapter2(activity,rec_users);
            userRecommendHolder.recyclerView.setAdapter(recommendAdapter);
            if(recommendAdapter != null ){
                // A tap on any entry of the inner list ignores its position and opens friend
                // discovery, logging the same event as the header's "more" link.
                recommendAdapter.setItemClickListener(new OnItemPositionClickListener() {
                    @Override
                    public void onItemPositionClick(View view, int position) {
                        CommonTools.trackEventWithLabel("", "follow-recommend-more-click", "follow页");
                        activity.startActivity(new Intent(activity, DiscoverFriendActivity.class));
                    }
                });
            }

            if(recommendAdapter != null ){
                recommendAdapter.setFollowListener(new OnLongItemClickListener() {
                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                });
            }

        } else if (holder instanceof LiveRecommendAdapter.LiveViewHolder) {
            LiveRecommendAdapter.LiveViewHolder liveViewHolder = (LiveRecommendAdapter.LiveViewHolder) holder;
            // The cover image uses options chosen by position, and the avatar falls back to a
            // bundled drawable when the icon URL is null or empty.
            liveViewHolder.setPosition(i);
            final VideoInfoBean info = videoList.get(i);
            ImageLoader.getInstance().displayImage(info.getLive_pic(), liveViewHolder.cover, ImageOptions.forPosition(i));
            if (TextUtils.isEmpty(info.getUser_icon())) {
                liveViewHolder.avatar.setImageResource(R.drawable.default_avatar_small);
            } else {
                ImageLoader.getInstance().displayImage(info.getUser_icon(), liveViewHolder.avatar, ImageOptions.avatarOptions);
            }
            liveViewHolder.nameText.setText(info.getLive_intro());
            liveViewHolder.viewersText.setText(info.getViewer());
            // info is final and captured here, so a tap opens LiveActivity with this row's room id
            // and cover, even after the holder is reused.
            liveViewHolder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonTools.trackEventWithLabel("直播观看入口", "follow", "follow-page");
                    LiveActivity.start(activity, info.getRoom_id(), info.getLive_pic());
                }
            });
        } else if (holder instanceof VideoRecommendHolder) {
            VideoRecommendHolder recommendHolder = (VideoRecommendHolder) holder;
            // Passes the banner whatever list setRecommendVideoList last stored, which is null
            // until it is first called and again after the banner is closed.
            recommendHolder.videoRecommendView.setRecommendVideos(recommendVideos);
            recommendHolder.videoRecommendView.setVideoRecommendListener(new VideoRecommendView.VideoRecommendListener() {
                @Override
                public void onRecommendClose() {

                    // Removes item 0 only while it is still the recommendation placeholder, so a
                    // repeated close cannot delete a real feed item. After removal,
                    // getItemViewType no longer returns 3.
                    if (videoList != null && videoList.size() > 0
                            && videoList.get(0).isVideoRecommend()) {
                        videoList.remove(0);
                        recommendVideos = null;
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onRecommendPublish(LocalMediaBean bean) {
                    // Passes the chosen local video to the clip screen under the "localVideo"
                    // extra.
                    Intent intent = new Intent(activity, VideoClipActivity.class);
                    intent.putExtra("localVideo", bean);
                    activity.startActivity(intent);
                }

                @Override
                public void onRecommendItemClick() {
                    Intent intent = new Intent(activity, UploadActivity.class);
                    activity.startActivity(intent);
                }
            });

        }
    }

    /**
     * Page type 3 (follow) labels this list's detail and analytics events.
     */
    @Override
    protected int getPageType() {
        return 3;
    }

    @Override
    protected void bindShareBoard(Activity activity, VideoInfoBean bean , ShareBoard shareBoard) {
        shareBoard.bindVideo(activity, bean, 1);
    }


    private class VideoRecommendHolder extends RecyclerView.ViewHolder {
        private VideoRecommendView videoRecommendView;

        public VideoRecommendHolder(View view) {
            super(view);
            videoRecommendView = (VideoRecommendView) view.findViewById(R.id.vrv_item_follow);
        }
    }

    /**
     * The "more" label and the arrow share one click handler, and both log the recommend-more
     * event and open friend discovery.
     */
    private class UserRecommendHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private MyTextView moreText;
        private BetterRecyclerView recyclerView;
        private ImageView arrowView;

        public UserRecommendHolder(View view) {
            super(view);
            moreText = (MyTextView) view.findViewById(R.id.tv_recommend_more);
            arrowView = (ImageView) view.findViewById(R.id.tv_recommend_arrow);
            recyclerView = (BetterRecyclerView) view.findViewById(R.id.attention_listview);
            moreText.setOnClickListener(this);
            arrowView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_recommend_more:
                case R.id.tv_recommend_arrow: {
                    CommonTools.trackEventWithLabel("", "follow-recommend-more-click", "follow页");
                    activity.startActivity(new Intent(activity, DiscoverFriendActivity.class));
                    break;
                }
            }
        }
    }

    /**
     * Set again on each user-row bind in onBindViewHolder; see the reset at the start of that
     * method.
     */
    private UserRecommendAdapter2 recommendAdapter;
}
