/*
 * Lists users from a search, one row each with avatar, name, follower and heart counts and a
 * follow toggle. A tap on the toggle calls ApiClient.followUser for that row's user; the shared
 * requesting flag lets only one such request run at a time across all rows, and later taps are
 * ignored until a callback clears it. On success the user's is_followed is flipped and every row
 * rebinds, which sets each toggle's selected state from that field; the failure callbacks restore
 * the selection seen at tap time. A tap on the row root opens that user's profile page.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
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
import com.solrorel.me.network.FollowCallback;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.bean.UserRankBean;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.AnalyticsTracker;
import com.solrorel.me.ui.activity.LoginActivity;
import com.solrorel.me.ui.activity.UserCenterActivity;

import java.util.ArrayList;

public class SearchUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<UserRankBean.UserRank> users;
    private Context context;
    /**
     * True while a follow request is in flight; cleared by onSuccess, onFailure and
     * onLoginRequired.
     */
    private boolean requesting = false;

    public SearchUserAdapter(Context context, ArrayList<UserRankBean.UserRank> data) {
        this.context = context;
        this.users = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_discoverfriend, parent, false);
        return new UserViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        holder.itemView.setBackgroundResource(R.drawable.selector_item_whiteto_gray);
        final UserViewHolder vh = (UserViewHolder)holder;
        final UserRankBean.UserRank user = users.get(position);
        ImageLoader.getInstance().displayImage(user.getUser_icon(), vh.avatar, ImageOptions.DEFAULT_OPTIONS);
        vh.username.setText(user.getUser_name());
        // Counts are joined to fixed English labels, for example "12 followers" and "340 hearts".
        vh.followersCount.setText(user.getFans_count()+" followers");
        vh.heartsCount.setText(user.getHearts()+" hearts");

        // Only "0" means not followed; anything else, null included, shows the toggle as selected.
        if ("0".equals(user.getIs_followed())) {
            vh.followButton.setSelected(false);
        } else {
            vh.followButton.setSelected(true);
        }
        // Position and user are stored on the holder so its click handler acts on this row.
        vh.bind(position, user);
        vh.itemView.setTag(user);
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    public void navigateToLogin() {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Sends a follow request for the user at position. A tap while another request is running is
     * dropped, though the analytics event above is still sent.
     */
    private void onFollowClick(final ImageButton button, final int position) {
        CommonTools.trackEventWithLabel("关注点击","search-follow-click","个人中心页");

        if (!requesting) {
            requesting = true;
            final UserRankBean.UserRank user = users.get(position);
            // Selection captured before the request. It gives the state to restore on failure and
            // decides the new is_followed value on success.
            final boolean selected = button.isSelected();
            Logger.debug("GATrackTools","selected  "+selected);

            ApiClient.followUser(user.getUser_id(), new FollowCallback() {
                @Override
                public void onSuccess(int statusCode, String rawResponse) {
                    requesting = false;
                    // Was selected (followed) gives "0", was unselected gives "1"; the rebind that
                    // follows sets every toggle from is_followed.
                    user.setIs_followed(selected?"0":"1");
                    notifyDataSetChanged();
                    Logger.debug("GATrackTools","selected  "+selected);
                    // Logged only for a new follow, not for an unfollow.
                    if (!selected){
                        AnalyticsTracker.getInstance().trackEvent("ABTest","点击关注","search-user-page",null,"点击关注");
                    }
                }
                @Override
                public void onFailure(int statusCode, Throwable error) {
                    requesting = false;
                    button.setSelected(selected);
                }

                // A network error is followed by onFailure, which clears requesting; a required
                // login clears it itself.
                @Override
                public void onNetworkError() {
                    ToastUtils.show(context,context.getResources().getString(R.string.network_error));
                }

                @Override
                public void onLoginRequired() {
                    // Cleared before going to the login screen so a later tap can send a new
                    // request.
                    requesting = false;
                    navigateToLogin();
                }

                @Override
                public void onRevertSelection() {
                    button.setSelected(selected);
                }
            });
        }
    }

    private class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private UserRankBean.UserRank user;
        private int position;
        TextView followersCount;
        TextView heartsCount;
        TextView followText;
        RelativeLayout followLayout;
        ImageView avatar;
        TextView username;
        ImageButton followButton;
        RelativeLayout rootLayout;

        public UserViewHolder(View itemView) {
            super(itemView);
            followersCount = (TextView)itemView.findViewById(R.id.tv_userranking_followerscount);
            heartsCount = (TextView)itemView.findViewById(R.id.tv_userranking_heartscount);
            followText = (TextView)itemView.findViewById(R.id.tv_usercenter_follow);
            followLayout = (RelativeLayout)itemView.findViewById(R.id.fl_usercenter_follow);
            avatar = (ImageView)itemView.findViewById(R.id.civ_userranking_avatar);
            username = (TextView)itemView.findViewById(R.id.tv_userranking_username);
            followButton = (ImageButton)itemView.findViewById(R.id.cb_userranking_follow);
            rootLayout = (RelativeLayout)itemView.findViewById(R.id.ll_userranking_root);
            followButton.setOnClickListener(this);
            followLayout.setOnClickListener(this);
            rootLayout.setOnClickListener(this);
        }

        /**
         * Called on every bind, so a recycled holder acts on its current row.
         */
        public void bind(int position, UserRankBean.UserRank user) {
            this.position = position;
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            // The follow button starts a follow request; a tap on the row root sends an analytics
            // event and opens the user's profile page when a context is present.
            switch (v.getId()) {
                case R.id.cb_userranking_follow:
                    onFollowClick(followButton, position);
                    break;
                case R.id.ll_userranking_root:{
                    CommonTools.trackEventWithLabel("头像点击","search-userpic-click","个人中心页");

                    if (context != null) UserCenterActivity.start(context, user.getUser_id());
                }
                break;
                case R.id.civ_userranking_avatar:
                    CommonTools.trackEventWithLabel("头像点击","search-userpic-click","个人中心页");

                    if (context != null) UserCenterActivity.start(context, user.getUser_id());
            }
        }
    }

    /**
     * Full rebind of every row, for callers that changed the users list.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }
}
