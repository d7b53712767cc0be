/*
 * Shows a friend-discovery list in a RecyclerView: a search header row at adapter position 0, then
 * one row per ranked user. Rank rows open the user's profile or send a follow request, and header
 * taps open the Facebook friends screen or an invite dialog. A follow request runs through
 * followUser, guarded by the shared requesting flag. On success it marks the rank as followed and
 * triggers a payload refresh of that single row, so only the follow button is rebound.
 */
package com.solrorel.me.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.FollowUser;
import com.solrorel.me.bean.UserRankBean;
import com.solrorel.me.global.EventBusHolder;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.FollowCallback;
import com.solrorel.me.tools.AnalyticsTracker;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.FacebookLoginFacade;
import com.solrorel.me.tools.FacebookLoginManager;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.InviteHelper;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.ui.activity.DiscoverFriendActivity;
import com.solrorel.me.ui.activity.FacebookFriendActivity;
import com.solrorel.me.ui.activity.LoginActivity;
import com.solrorel.me.ui.activity.UserCenterActivity;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Tag passed to Logger when a partial bind throws.
     */
    private String logTag = "DiscoverFriendAdapter";

    /**
     * Host screen used to inflate rows, start activities and show toasts; most paths check it for
     * null first, but the header holder casts it to DiscoverFriendActivity.
     */
    private Activity activity;
    /**
     * The caller's list is stored by reference, not copied, so a caller that changes it must then
     * call notifyDataChanged or notifyItemsInserted.
     */
    private ArrayList<UserRankBean.UserRank> rankList;

    /**
     * Guards against overlapping follow requests; while true, further follow taps are ignored.
     * onSuccess, onFailure and onLoginRequired clear it; a network error is followed by onFailure.
     */
    private boolean requesting = false;

    public DiscoverFriendAdapter(Activity activity, ArrayList<UserRankBean.UserRank> rankList) {
        this.activity = activity;
        this.rankList = rankList;

    }

    /**
     * Only position 0 gets the header type; every other row falls through to the default type 0
     * from the superclass, so the two types never collide.
     */
    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            return Integer.MAX_VALUE - 100;
        }

        return super.getItemViewType(position);

    }

    /**
     * Counts one extra row for the header, e.g. 3 ranks give 4 rows: header at 0 and ranks at 1 to
     * 3. A null list gives 0 rows, so the header is hidden too.
     */
    @Override
    public int getItemCount() {

        if (rankList == null) {
            return 0;
        }

        return rankList.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        // The constant must match the one returned by getItemViewType, or the header would be
        // inflated as a rank row.
        if (viewType == Integer.MAX_VALUE - 100) {

            View viewHead = LayoutInflater.from(activity).inflate(R.layout.layout_search_head, parent, false);
            holder = new SearchHeadHolder(viewHead);

        } else {

            View view = LayoutInflater.from(activity).inflate(R.layout.item_discoverfriend, parent, false);
            holder = new UserRankHolder(view);

        }

        return holder;
    }

    /**
     * 只有请求粉丝状态，并且是有改动的情况下，拦截请求，通过payload进行局部刷新
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {

        // An empty payload list means a full rebind, so it is handed to the superclass, which
        // calls the two-argument onBindViewHolder.
        if (payloads.isEmpty()) {

            super.onBindViewHolder(holder, position, payloads);

        } else {

            if (holder instanceof UserRankHolder) {

                // Position 0 is the header, so rank rows begin at 1 and map to list index position
                // - 1.
                if (position > 0) {

                    try {

                        UserRankHolder userRankHolder = ((UserRankHolder) holder);
                        UserRankBean.UserRank object = rankList.get(position - 1);
                        // Visibility is reset first because a recycled holder may have been hidden
                        // for a followed user.
                        userRankHolder.followButton.setVisibility(View.VISIBLE);

                        // Only the exact string "0" counts as not followed; any other value,
                        // including null, hides the button and marks it selected.
                        if ("0".equals(object.getIs_followed())) {

                            userRankHolder.followButton.setSelected(false);

                        } else {

                            userRankHolder.followButton.setVisibility(View.GONE);
                            userRankHolder.followButton.setSelected(true);

                        }

                    } catch (Exception e) {

                        // Errors such as an out-of-range index are logged, not thrown, so the
                        // partial refresh cannot crash the list.
                        Logger.debug(logTag, e.getLocalizedMessage());

                    }

                }
            }
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The header row needs no data binding; its content is fixed by its layout and listeners.
        if (holder instanceof UserRankHolder) {

            if (position > 0) {

                UserRankHolder userRankHolder = (UserRankHolder) holder;
                UserRankBean.UserRank object = rankList.get(position - 1);
                // Image loading is asynchronous; the loader places the avatar URL into the view
                // when it arrives.
                ImageLoader.getInstance().displayImage(object.getUser_icon(), userRankHolder.avatar, ImageOptions.avatarOptions);

                userRankHolder.usernameText.setText(object.getUser_name());
                userRankHolder.followersText.setText(object.getFans_count() + " followers");
                userRankHolder.heartsText.setText(object.getHearts() + " hearts");

                // Same visibility reset and follow rule as in the payload bind, so both bind paths
                // show the same button state.
                userRankHolder.followButton.setVisibility(View.VISIBLE);

                if ("0".equals(object.getIs_followed())) {

                    userRankHolder.followButton.setSelected(false);

                } else {

                    userRankHolder.followButton.setVisibility(View.GONE);
                    userRankHolder.followButton.setSelected(true);

                }

                // The holder keeps the list index, not the adapter position; followUser adds 1
                // back when it refreshes the row.
                userRankHolder.bind(position - 1, object);
                // The item view carries its current rank as its tag.
                userRankHolder.itemView.setTag(object);
            }
        } else if (holder instanceof SearchHeadHolder) {


        }
    }


    /**
     * Holds one rank row's views together with the rank and list index last bound to it, so click
     * handling uses the data for the row it now shows, even after recycling.
     */
    private class UserRankHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private UserRankBean.UserRank rank;

        private int position;

        RelativeLayout rootLayout;
        RelativeLayout followLayout;
        ImageView avatar;
        TextView usernameText;
        TextView followersText;
        TextView heartsText;
        TextView followLabel;
        ImageButton followButton;

        UserRankHolder(View itemView) {
            super(itemView);

            rootLayout = (RelativeLayout) itemView.findViewById(R.id.ll_userranking_root);
            followLayout = (RelativeLayout) itemView.findViewById(R.id.fl_usercenter_follow);
            avatar = (ImageView) itemView.findViewById(R.id.civ_userranking_avatar);
            usernameText = (TextView) itemView.findViewById(R.id.tv_userranking_username);
            followersText = (TextView) itemView.findViewById(R.id.tv_userranking_followerscount);
            heartsText = (TextView) itemView.findViewById(R.id.tv_userranking_heartscount);
            followLabel = (TextView) itemView.findViewById(R.id.tv_usercenter_follow);

            followButton = (ImageButton) itemView.findViewById(R.id.cb_userranking_follow);

            // The root and avatar clicks both open the profile; the follow button starts a follow
            // request.
            rootLayout.setOnClickListener(this);
            avatar.setOnClickListener(this);
            followButton.setOnClickListener(this);
            followLayout.setOnClickListener(this);

        }


        public void bind(int position, UserRankBean.UserRank rank) {

            this.position = position;
            this.rank = rank;
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.ll_userranking_root:

                    CommonTools.trackEventWithLabel("头像点击", "search-userpic-click", "搜索页");

                    if (activity != null) {

                        UserCenterActivity.start(activity,
                                rank.getUser_id());
                    }

                    break;
                case R.id.civ_userranking_avatar:

                    CommonTools.trackEventWithLabel("头像点击", "search-userpic-click", "搜索页");

                    if (activity != null) {

                        UserCenterActivity.start(activity,
                                rank.getUser_id());
                    }

                    break;
                case R.id.cb_userranking_follow:

                    CommonTools.trackEventWithLabel("关注点击", "search-follow-click", "搜索页");
                    followUser(rank, position);

                    break;
            }
        }
    }

    /**
     * 关注该用户
     */
    private void followUser(final UserRankBean.UserRank user, final int position) {

        // A tap that arrives while a request is pending is ignored, not queued.
        if (!requesting) {

            requesting = true;

            // The id is captured once so that both event posts in onSuccess refer to the same
            // user.
            final String userId = user.getUser_id();
            ApiClient.followUser(userId, new FollowCallback() {

                @Override
                public void onRequestStart() {

                }

                @Override
                public void onLoginRequired() {

                    requesting = false;
                    // Clears the guard before leaving for the login screen, so a follow tap made
                    // after returning is accepted.
                    startLoginActivity();
                }

                @Override
                public void onNetworkError() {

                    if (activity != null) {
                        ToastUtils.show(activity, activity.getResources().getString(R.string.network_error));
                    }

                }

                @Override
                public void onFailure(int statusCode, Throwable throwable) {
                    requesting = false;
                }

                @Override
                public void onSuccess(int statusCode, String response) {

                    // Cleared before the UI work so that an exception in the block below still
                    // leaves follows enabled.
                    requesting = false;

                    try {

                        if (activity != null) {

                            // Announces the follow on both event channels with the user id: a
                            // FollowUser event on the EventBusHolder bus and an "ADD_FRIEND" post
                            // on EventBus.
                            EventBusHolder.getEventBus().post(new FollowUser(true, userId));
                            EventBus.post(this, "ADD_FRIEND", userId);

                            // Set before the notify so that the payload bind reads a non-"0" value
                            // and hides the button.
                            user.setIs_followed("1");

                            // Adds 1 for the header row, e.g. list index 2 becomes adapter row 3.
                            // The non-empty "follow" payload sends the bind to the partial
                            // overload.
                            notifyItemChanged(position + 1, "follow");

                            AnalyticsTracker.getInstance().trackEvent("ABTest",
                                    "点击关注",
                                    "discover-friend-page",
                                    null,
                                    "点击关注");

                        }

                    } catch (Exception e) {
                    }

                }
            });
        }

    }


    /**
     * 跳转到登陆
     */
    public void startLoginActivity() {
        // Requires a non-null activity; unlike most other paths, this method does not check it.
        Intent loginIntent = new Intent(activity, LoginActivity.class);
        activity.startActivity(loginIntent);
    }

    /**
     * Header row with the Facebook-friends and invite entries; it builds its invite helper once,
     * when the holder is created.
     */
    private class SearchHeadHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private FrameLayout facebookLayout;
        private FrameLayout inviteLayout;

        private TextView facebookText;
        private TextView inviteText;

        private View facebookLine;
        private View inviteLine;

        InviteHelper inviteManager = null;

        private SearchHeadHolder(View itemView) {

            super(itemView);

            facebookLayout = (FrameLayout) itemView.findViewById(R.id.rl_facebookrecommed_root);
            inviteLayout = (FrameLayout) itemView.findViewById(R.id.rl_inviterecommed_root);

            facebookText = (TextView) itemView.findViewById(R.id.tv_facebook);
            inviteText = (TextView) itemView.findViewById(R.id.tv_invite);

            facebookLine = itemView.findViewById(R.id.facebook_line);
            inviteLine = itemView.findViewById(R.id.invite_line);

            // The host activity must be a DiscoverFriendActivity, or this cast throws; its
            // callback manager is passed to the invite helper.
            inviteManager = new InviteHelper(((DiscoverFriendActivity) activity).getCallbackManager());

            facebookLayout.setOnClickListener(this);
            facebookText.setOnClickListener(this);
            inviteText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.rl_facebookrecommed_root:
                // The container and its text label share one action, so a tap anywhere on the
                // Facebook entry behaves the same.
                case R.id.tv_facebook:

                    CommonTools.trackEventWithLabel("FB好友", "facebook-friends-click", "搜索页");

                    // The label view is handed on to the Facebook login call in case login is
                    // needed.
                    openFacebookFriends(facebookText);
                    break;

                case R.id.tv_invite:
                    CommonTools.trackEventWithLabel("好友邀请", "invite-friends-click", "搜索页");

                    if (inviteManager != null) {
                        // The activity is set again on every tap, before the dialog is shown.
                        inviteManager.setActivity(activity);

                        inviteManager.showInviteDialog();

                        // Success and failure each log an analytics event and show a toast taken
                        // from the host's string resources.
                        inviteManager.setInviteCallback(new InviteHelper.InviteCallback() {
                            @Override
                            public void onInviteSuccess() {

                                CommonTools.trackEventWithLabel("好友邀请", "invite-facebook-success", "搜索页");

                                com.solrorel.me.tools.ToastUtils2.showToast(activity, activity.getResources().getString(R.string.invite_sucess));
                            }

                            @Override
                            public void onInviteFailed() {

                                CommonTools.trackEventWithLabel("好友邀请", "invite-facebook-failed", "搜索页");

                                com.solrorel.me.tools.ToastUtils2.showToast(activity, activity.getResources().getString(R.string.invite_faile));
                            }
                        });
                    }
                    break;
            }

        }

    }

    /**
     * 打开Facebook好友页，未登录时先进行fb登录
     */
    private void openFacebookFriends(final View view) {

        //已经登录过的判断
        if (AccessToken.getCurrentAccessToken() != null) {

            // An existing access token means the user is already logged in to Facebook, so the
            // friends screen opens straight away.
            if (activity != null) {

                FacebookFriendActivity.start(activity);

            }

        } else {

            // With no token, a login is started; the friends screen opens only from
            // onLoginSuccess.
            FacebookLoginFacade.login(activity, view, null, new FacebookLoginManager.LoginListener() {

                @Override
                public void onAlreadyLoggedIn() {
                    Logger.debug("TAG", "授权Facebook.....正在");
                }

                @Override
                public void onLoginSuccess() {
                    Logger.debug("TAG", "授权Facebook.....成功");

                    if (activity != null) {

                        // The token is checked again after login, and the screen opens only if one
                        // is now present.
                        if (AccessToken.getCurrentAccessToken() != null) {

                            FacebookFriendActivity.start(activity);

                        }
                    }
                }

                @Override
                public void onLoginFailure(String error) {
                    Logger.debug("TAG", "授权Facebook....失败" + error);
                }

            });

        }

    }

    /**
     * Full refresh for callers that replaced or reordered the contents of rankList.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * Positions are adapter positions, which include the header, so list index i is adapter
     * position i + 1.
     */
    public void notifyItemsInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
    }
}
