/*
 * Shows a horizontal strip of recommended users and a "more" entry, each in its own row layout.
 * The view type comes from the entry's user name. User rows load an avatar and draw a follow or
 * followed button from the entry's is_follow flag. Tapping the follow button starts a follow
 * toggle request: the button flips as the request starts, the old state returns on failure, and
 * the list item is toggled and every row re-bound on success. An adapter-wide loading flag allows
 * only one toggle request at a time. The "more" row opens the friend discovery screen.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.VideoInfoBean;
import com.solrorel.me.listener.OnItemPositionClickListener;
import com.solrorel.me.listener.OnLongItemClickListener;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.FollowCallback;
import com.solrorel.me.tools.AnalyticsTracker;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.ui.activity.DiscoverFriendActivity;
import com.solrorel.me.ui.activity.LoginActivity;
import com.solrorel.me.ui.activity.UserCenterActivity;
import com.solrorel.me.ui.widgets.MyTextView;

import java.util.List;

public class UserRecommendAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<VideoInfoBean.Recommend> recommends;
    /**
     * Shared by every UserHolder, so one row's pending follow request blocks follow taps on all
     * rows until a callback clears it.
     */
    private boolean loading = false;
    private OnItemPositionClickListener itemClickListener = null;
    private OnLongItemClickListener followListener = null;
    /**
     * 8dp in pixels, computed once. It is added to the left of every row, and also to the right of
     * the "more" row.
     */
    private int padding;

    protected UserRecommendAdapter2(Context context, List<VideoInfoBean.Recommend> recommends) {
        this.context = context;
        this.recommends = recommends;
        padding = DensityUtils.dp2px(context,8);
    }

    public void setItemClickListener(OnItemPositionClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    protected void setFollowListener(OnLongItemClickListener followListener) {
        this.followListener = followListener;
    }

    // The entry named "more" is shown with its own layout
    @Override
    public int getItemViewType(int position) {
        // Type 0 selects the "more" layout and type 1 the user layout. An entry with a null user
        // name would throw here.
        if(recommends.get(position).getUser_name().equals("more"))
            return 0;
        else
            return 1;
    }

    @Override
    public int getItemCount() {
        return recommends == null ? 0 : recommends.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==0){
            return new MoreHolder(View.inflate(context, R.layout.item_morerecommend, null));
        }else{
            return new UserHolder(View.inflate(context, R.layout.item_horizontallrecommend, null));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserHolder) {
            VideoInfoBean.Recommend recommend = recommends.get(position);
            UserHolder userHolder = (UserHolder) holder;
            ImageLoader.getInstance().displayImage(recommend.getUser_icon(), userHolder.avatar, ImageOptions.recommendOptions);
            userHolder.usernameText.setText(recommend.getUser_name());

            // The layout's selected state mirrors is_follow, and follow() later reads it as the
            // state before a tap.
            userHolder.followLayout.setSelected(recommend.is_follow());
            if (recommend.is_follow()) {
                userHolder.followButton.setVisibility(View.GONE);
                userHolder.followLayout.setBackgroundResource(R.drawable.shape_item_follow_bg_pressed2);
                userHolder.followText.setText(context.getResources().getString(R.string.followers_followed));
                userHolder.followText.setTextColor(context.getResources().getColor(R.color.textcolor_a3));
            } else {
                userHolder.followButton.setVisibility(View.VISIBLE);
                userHolder.followLayout.setBackgroundResource(R.drawable.selector_item_follow_bg);
                userHolder.followButton.setBackgroundResource(R.drawable.follow_false);
                userHolder.followText.setText(context.getResources().getString(R.string.followers_follow));
                userHolder.followText.setTextColor(context.getResources().getColor(R.color.white_color));
            }
            userHolder.bind(position, recommends);
            ((UserHolder)holder).rootLayout.setPadding(padding,0,0,0);
        }else if(holder instanceof MoreHolder){
            MoreHolder moreHolder = (MoreHolder) holder;
            VideoInfoBean.Recommend recommend = recommends.get(position);
            // For the "more" entry, user_icon holds a numeric drawable resource id rather than a
            // URL. A non-numeric value throws NumberFormatException.
            moreHolder.avatar.setImageResource(Integer.valueOf(recommend.getUser_icon()));
            moreHolder.bind(position, recommend);
            ((MoreHolder)holder).rootLayout.setPadding(padding,0,padding,0);
        }
    }

    private class  MoreHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private int position;
        private ImageView avatar;
        private FrameLayout followMoreLayout;
        private TextView followMoreText;
        private TextView moreRankingText;
        private RelativeLayout rootLayout;

        private VideoInfoBean.Recommend recommend;

        private MoreHolder(View itemView) {
            super(itemView);
            avatar = (ImageView)itemView.findViewById(R.id.iv_ranking_user_conver_more);
            followMoreLayout = (FrameLayout)itemView.findViewById(R.id.fl_usercenter_follow_more);
            followMoreText = (TextView)itemView.findViewById(R.id.tv_usercenter_follow_more);
            moreRankingText = (TextView)itemView.findViewById(R.id.tv_userranking_more);
            rootLayout = (RelativeLayout)itemView.findViewById(R.id.rl_root_more);
            avatar.setOnClickListener(this);
            followMoreLayout.setOnClickListener(this);

            // Row taps report the adapter position at the time of the click, not the position
            // stored by bind, and only when a listener has been set.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onItemPositionClick(v, getAdapterPosition());
                }
            });
        }

        private void bind(int position, VideoInfoBean.Recommend recommend) {
            this.position = position;
            this.recommend = recommend;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                // A tap on the cover image lands here and opens the friend discovery screen after
                // sending an analytics event.
                case R.id.iv_ranking_user_conver_more:
                case R.id.tv_userranking_more:
                    CommonTools.trackEventWithLabel("","follow-recommend-more-click","follow页");
                    context.startActivity(new Intent(context, DiscoverFriendActivity.class));
                    break;
            }
        }
    }

    private class UserHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView avatar;
        private MyTextView usernameText;
        private FrameLayout followLayout;
        private ImageButton followButton;
        private MyTextView followText;
        private RelativeLayout rootLayout;

        private int position;
        private List<VideoInfoBean.Recommend> recommends;

        public void bind(int position, List<VideoInfoBean.Recommend> recommends) {
            this.position = position;
            this.recommends = recommends;
        }

        private UserHolder(View itemView) {
            super(itemView);
            avatar = (ImageView)itemView.findViewById(R.id.iv_ranking_user_conver);
            usernameText = (MyTextView)itemView.findViewById(R.id.tv_userranking_username);
            followLayout = (FrameLayout)itemView.findViewById(R.id.fl_usercenter_follow);
            followButton = (ImageButton)itemView.findViewById(R.id.iv_usercenter_follow);
            followText = (MyTextView)itemView.findViewById(R.id.tv_usercenter_follow);
            rootLayout = (RelativeLayout)itemView.findViewById(R.id.rl_root);
            avatar.setOnClickListener(this);
            followLayout.setOnClickListener(this);
            // The empty click listener and the long-click listener that returns true make the row
            // consume both gestures, so taps outside the avatar and follow button do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_ranking_user_conver:
                    // Both actions read recommends at the position stored by bind. The size check
                    // only skips work when the list is empty or null.
                    if (recommends != null && recommends.size() > 0) {
                        CommonTools.trackEventWithLabel("", "follow-recommend-userpic-click", "follow页");
                        openUserCenter(recommends.get(position).getUser_id());
                    }
                    break;
                case R.id.fl_usercenter_follow:
                    if (recommends != null && recommends.size() > 0) {
                        CommonTools.trackEventWithLabel("", "follow-recommend-follow-click", "follow页");
                        follow(followLayout, recommends, position);
                    }
                    break;
            }
        }

        public void openLogin(){
            context.startActivity(new Intent(context, LoginActivity.class));
        }

        /**
         * 个人中心
         */
        private void openUserCenter(String userId) {
            if (context != null) {
                Intent intent = new Intent(context, UserCenterActivity.class);
                intent.putExtra("u_id", userId);
                context.startActivity(intent);
            }
        }

        /**
         * The starting state isSelect is captured before the request. Example for a row not yet
         * followed: isSelect is false and onStart shows it as selected. onSuccess then flips
         * is_follow from false to true, logs the follow event and re-binds, which draws the
         * followed style. If a failure callback fires instead, the button goes back to unselected.
         */
        private void follow(final FrameLayout followLayout, final List<VideoInfoBean.Recommend> recommends, final int position) {
            // The flag is cleared in every callback that ends the request.
            if (loading) return;
            loading = true;
            final boolean isSelect = followLayout.isSelected();
            VideoInfoBean.Recommend recommend = recommends.get(position);
            ApiClient.toggleFollow(recommend.getUser_id(), new FollowCallback() {

                @Override
                public void onNotLogin() {
                    loading = false;
                    followLayout.setSelected(isSelect);
                    openLogin();
                }

                @Override
                public void onNetworkUnavailable() {
                    loading = false;
                    followLayout.setSelected(isSelect);
                    ToastUtils.showToast(context,context.getResources().getString(R.string.network_error));
                }

                @Override
                public void onStart() {
                    // Optimistic update: the button flips as the request starts, before any reply
                    // arrives.
                    followLayout.setSelected(!isSelect);
                }

                @Override
                public void onSuccess(int rescode, String message) {
                    loading = false;
                    // The model is toggled from its own stored value rather than from isSelect.
                    // notifyDataSetChanged then redraws every row from the model.
                    Boolean followStatus = recommends.get(position).is_follow();
                    recommends.get(position).setIs_follow(!followStatus);

                    // The analytics event is logged only when the tap was a follow (not selected
                    // before), never on an unfollow.
                    if (!isSelect) {
                        Logger.debug("GATrackTools", "followed  " + isSelect);
                        AnalyticsTracker.getInstance().trackEvent("ABTest", "点击关注", "recommend-pager", null, "点击关注");
                    }
                    UserRecommendAdapter2.this.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int status, Throwable e) {
                    loading = false;
                    // Restores the pre-tap state, so a failed request leaves both the button and
                    // the model unchanged.
                    followLayout.setSelected(isSelect);
                }

            });
        }
    }
}
