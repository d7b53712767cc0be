/*
 * A RecyclerView adapter that lists Facebook friends from a list of rank entries, one row per
 * entry, with no header. A tap on the avatar or the row opens that user's profile. A tap on the
 * follow button calls toggleFollow, which flips the button when the request starts, puts it back
 * if the request fails, and on success writes the new follow state into the rank and rebinds the
 * list. The requesting flag allows only one follow request at a time.
 */
package com.solrorel.me.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.UserRankBean;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.FollowCallback;
import com.solrorel.me.tools.AnalyticsTracker;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.ui.activity.LoginActivity;
import com.solrorel.me.ui.activity.UserCenterActivity;

import java.util.ArrayList;

public class FacebookFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<UserRankBean.UserRank> rankList;

    /**
     * Set while a follow request is pending; further taps on follow buttons are ignored until a
     * callback clears it.
     */
    private boolean requesting = false;

    public FacebookFriendAdapter(Activity activity, ArrayList<UserRankBean.UserRank> rankList) {
        this.activity = activity;
        this.rankList = rankList;
    }

    @Override
    public int getItemCount() {

        if (rankList == null) {
            return 0;
        }

        // There is no header, so the item count equals the list size and adapter positions equal
        // list indices.
        return rankList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Reuses the discover-friend row layout; this holder looks up only part of its views.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discoverfriend, parent, false);
        return new FacebookFriendViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof FacebookFriendViewHolder) {

            FacebookFriendViewHolder userRankHolder = (FacebookFriendViewHolder) holder;
            UserRankBean.UserRank object = rankList.get(position);

            ImageLoader.getInstance().displayImage(object.getUser_icon(), userRankHolder.avatar, ImageOptions.avatarOptions);
            userRankHolder.usernameText.setText(object.getUser_name());

            // A null or empty count is shown as "0 followers" instead of "null followers"; hearts
            // below follow the same rule.
            if (CommonTools.isNullOrEmpty(object.getFans_count())) {

                userRankHolder.followersText.setText("0 followers");

            } else {

                userRankHolder.followersText.setText(object.getFans_count() + " followers");

            }

            if (CommonTools.isNullOrEmpty(object.getHearts())) {

                userRankHolder.heartsText.setText("0 hearts");

            } else {

                userRankHolder.heartsText.setText(object.getHearts() + " hearts");

            }

            // Only "0" means not followed. Unlike the discover list, the button stays visible in
            // both states and only its selected state changes.
            if ("0".equals(object.getIs_followed())) {

                userRankHolder.followButton.setSelected(false);

            } else {
                userRankHolder.followButton.setSelected(true);

            }

            // Stores the rank and position so the click handlers act on this row's data.
            userRankHolder.bind(position, object);
        }
    }

    private class FacebookFriendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout rootLayout;
        ImageView avatar;
        TextView usernameText;
        TextView followersText;
        TextView heartsText;
        ImageButton followButton;

        private UserRankBean.UserRank rank;
        private int position;

        public FacebookFriendViewHolder(View itemView) {
            super(itemView);

            rootLayout = (RelativeLayout) itemView.findViewById(R.id.ll_userranking_root);
            avatar = (ImageView) itemView.findViewById(R.id.civ_userranking_avatar);
            usernameText = (TextView) itemView.findViewById(R.id.tv_userranking_username);
            followersText = (TextView) itemView.findViewById(R.id.tv_userranking_followerscount);
            heartsText = (TextView) itemView.findViewById(R.id.tv_userranking_heartscount);

            followButton = (ImageButton) itemView.findViewById(R.id.cb_userranking_follow);

            rootLayout.setOnClickListener(this);
            avatar.setOnClickListener(this);
            followButton.setOnClickListener(this);
        }

        public void bind(int position, UserRankBean.UserRank rank) {

            this.position = position;
            this.rank = rank;
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.ll_userranking_root:

                    CommonTools.trackEventWithLabel("头像点击", "facebook-userpic-click", "FB好友页");

                    if (activity != null) {

                        UserCenterActivity.start(activity,
                                rank.getUser_id());
                    }
                    break;
                case R.id.civ_userranking_avatar:

                    CommonTools.trackEventWithLabel("头像点击", "facebook-userpic-click", "FB好友页");

                    if (activity != null) {

                        UserCenterActivity.start(activity,
                                rank.getUser_id());
                    }
                    break;
                case R.id.cb_userranking_follow:

                    CommonTools.trackEventWithLabel("关注点击", "facebook-follow-click", "FB好友页");

                    // Passes the button itself so the request callbacks can flip and restore its
                    // selected state directly.
                    toggleFollow(rank, followButton);
                    break;
            }
        }
    }

    /**
     * 跳转到登陆
     */
    public void startLoginActivity() {
        Intent loginIntent = new Intent(activity, LoginActivity.class);
        activity.startActivity(loginIntent);
    }

    /**
     * Toggles follow state via followUser. The button state captured at tap time decides the new
     * value. Every callback path clears requesting, so later taps are accepted again.
     */
    private void toggleFollow(final UserRankBean.UserRank rank, final ImageButton button) {

        // A second tap while a request is pending does nothing.
        if (!requesting) {

            requesting = true;

            // Captures the state shown at tap time. Both the value written on success and the
            // state restored on failure come from this, not from the button's live state.
            final boolean selected = button.isSelected();

            // The same follow call is made whether the button was selected or not.
            ApiClient.followUser(rank.getUser_id(), new FollowCallback() {

                @Override
                public void onLoginRequired() {

                    requesting = false;

                    startLoginActivity();
                }

                @Override
                public void onNetworkError() {

                    requesting = false;

                    ToastUtils.show(activity, activity.getResources().getString(R.string.network_error));
                }

                @Override
                public void onRequestStart() {

                    // Flips the button as soon as the request starts, before any reply arrives.
                    button.setSelected(!selected);
                }

                @Override
                public void onSuccess(int statusCode, String response) {

                    requesting = false;

                    // The stored value is the opposite of the captured state, e.g. a button that
                    // was selected (followed) stores "0".
                    rank.setIs_followed(selected ? "0" : "1");

                    // A full rebind makes every button match its rank's stored value.
                    notifyDataSetChanged();

                    // Only a new follow, where the button was not selected before the tap, is
                    // reported to analytics.
                    if (!selected) {

                        AnalyticsTracker.getInstance().trackEvent("ABTest",
                                "点击关注",
                                "facebook-friend-page",
                                null,
                                "点击关注");
                    }

                }

                @Override
                public void onFailure(int statusCode, Throwable throwable) {
                    requesting = false;

                    // Puts back the state captured at tap time, undoing the flip made in
                    // onRequestStart.
                    button.setSelected(selected);
                }

            });

        }
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * With no header row, positions here are plain list indices.
     */
    public void notifyItemsInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
    }
}
