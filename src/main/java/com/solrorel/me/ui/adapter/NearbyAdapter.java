/*
 * Adapts the shared video list for the nearby page, mixing plain video rows handled by the parent
 * list adapter with live-room rows that reuse LiveRecommendAdapter's holder. The view type chosen
 * for each item decides which holder is created. Binding runs the parent's logic first, then adds
 * nearby-specific content: distances in kilometres, and a cover tap that opens the live room. The
 * remaining overrides give the parent page-specific analytics labels, a page type and a
 * share-board setting.
 */
package com.solrorel.me.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.VideoInfoBean;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ShareBoard;
import com.solrorel.me.ui.activity.LiveActivity;

import java.util.ArrayList;

public class NearbyAdapter extends VideoRecycleListAdapter {

    public NearbyAdapter(Activity activity, ArrayList<VideoInfoBean> list) {
        super(activity, list);
    }

    /**
     * Announces appended items without a full refresh; after adding 10 items to a list of 20, pass
     * 20 and 10.
     */
    public void notifyItemsInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
    }

    // live rooms use view type 1, plain videos view type 0
    @Override
    public int getItemViewType(int position) {
        VideoInfoBean bean = videoList.get(position);
        // Any value other than the exact string "1", including null, counts as a plain video.
        return "1".equals(bean.getIs_live()) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 comes from the parent and every other type gets the live layout, so these
        // branches must stay in step with getItemViewType.
        if (viewType == 0) {
            return super.onCreateViewHolder(parent, viewType);
        } else {
            return new LiveRecommendAdapter.LiveViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_live_access, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The parent binds both row types before the overrides below, so whatever is set here wins
        // over what it set.
        super.onBindViewHolder(holder, position);
        final VideoInfoBean videoInfo = videoList.get(position);
        if (holder instanceof VideoListHolder) {
            VideoListHolder listHolder = (VideoListHolder) holder;
            // Nearby rows show distance instead of upload time. The distance is treated as metres
            // and shown with two decimals, so 1234 becomes "1.23 km"; it is left unset when the
            // item is null.
            listHolder.uploadTimeView.setVisibility(View.GONE);
            listHolder.distanceView.setVisibility(View.VISIBLE);
            if (videoInfo != null) {
                listHolder.distanceView.setText(String.format("%.2f", videoInfo.getDistance() * 0.001f) + " km");
            }
            listHolder.distanceView.setVisibility(View.VISIBLE);
        } else if (holder instanceof LiveRecommendAdapter.LiveViewHolder) {
            LiveRecommendAdapter.LiveViewHolder liveViewHolder = (LiveRecommendAdapter.LiveViewHolder) holder;
            liveViewHolder.setPosition(position);
            ImageLoader.getInstance().displayImage(videoInfo.getLive_pic(), liveViewHolder.cover, ImageOptions.forPosition(position));

            // An empty or null icon URL shows the bundled small default avatar instead of loading
            // an image.
            if (TextUtils.isEmpty(videoInfo.getUser_icon())) {
                liveViewHolder.avatar.setImageResource(R.drawable.default_avatar_small);
            } else {
                ImageLoader.getInstance().displayImage(videoInfo.getUser_icon(), liveViewHolder.avatar, ImageOptions.avatarOptions);
            }

            liveViewHolder.nameText.setText(videoInfo.getLive_intro());
            // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
            // intrinsic size first, or the icon would not show. The viewer-count field is reused
            // here for distance.
            Drawable drawable = activity.getResources().getDrawable(R.drawable.nearby_distance_icon);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            liveViewHolder.viewersText.setCompoundDrawables(drawable, null, null, null);
            liveViewHolder.viewersText.setText(String.format("%.2f", videoInfo.getDistance() * 0.001f) + " km");

            // A new listener is set on each bind and captures this row's videoInfo, so a recycled
            // holder opens the room it currently shows.
            liveViewHolder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonTools.trackEventWithLabel("直播观看入口", "nearby", "nearby-page");
                    LiveActivity.start(activity, videoInfo.getRoom_id(), videoInfo.getLive_pic());
                }
            });
        }
    }

    /**
     * Each of these analytics-hook overrides sends a fixed event with nearby-page labels.
     */
    @Override
    protected void trackTagClick() {
        CommonTools.trackEventWithLabel("tag打开", "nearby-tag-click", "附近人页");
    }

    @Override
    protected void trackVideoPlay() {
        CommonTools.trackEventWithLabel("视频播放", "nearby-video-play", "附近人页");
    }

    @Override
    protected void trackVideoPlayCount() {
        // The label starts with the current network type name, so play counts can be split by
        // network.
        CommonTools.trackEventWithLabel("视频播放次数", NetworkUtils.getNetworkTypeName() + "-nearby-video-play", "附近人页");
    }

    @Override
    protected void trackFirstScreenTime(float val) {
        // val is embedded as text, giving labels shaped like network-1.5-first-screen.
        CommonTools.trackEventWithLabel("首屏时间", NetworkUtils.getNetworkTypeName() + "-" + val + "-first-screen", "附近人页");
    }

    @Override
    protected void trackLoadingCount(float val) {
        CommonTools.trackEventWithLabel("视频卡顿", NetworkUtils.getNetworkTypeName() + "-" + val + "-loading-count", "附近人页");
    }

    @Override
    protected void trackFollowClick() {
        CommonTools.trackEventWithLabel("关注点击", "nearby-follow-click", "附近人页");
    }

    @Override
    protected void trackAvatarClick() {
        CommonTools.trackEventWithLabel("头像点击", "nearby-userpic-click", "附近人页");
    }

    @Override
    protected void trackCommentClick() {
        CommonTools.trackEventWithLabel("留言点击", "nearby-comment-click", "附近人页");
    }

    @Override
    protected void trackLoveCardClick() {
        CommonTools.trackEventWithLabel("送lovecard", "nearby-lovecard-click", "附近人页");
    }

    @Override
    protected int getPageType() {
        return 4;
    }

    @Override
    protected void bindShareBoard(Activity activity, VideoInfoBean bean, ShareBoard shareBoard) {
        shareBoard.bindVideo(activity, bean, 3);
    }
}
