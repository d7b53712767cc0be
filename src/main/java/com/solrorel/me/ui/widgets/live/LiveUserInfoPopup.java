/*
 * Shows a small card for a user in a live room: name, avatar, follower count, either following
 * count or gifts received, and a follow button. bindUser fills placeholders, registers with the
 * event bus and requests the profile. The profile callback then fills real values, enables the
 * follow button and schedules an automatic dismiss after 3 seconds. Follow state travels as
 * FollowUser events, which this popup both posts and receives through updateFollow. dismiss
 * unregisters and cancels the timer, and release detaches the timer handler for good.
 */
package com.solrorel.me.ui.widgets.live;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.FollowUser;
import com.solrorel.me.bean.LiveMsgUserInfo;
import com.solrorel.me.bean.UserProfileBean;
import com.solrorel.me.global.EventBusHolder;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.FollowCallback;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.ui.activity.LoginActivity;
import com.solrorel.me.ui.activity.UserCenterActivity;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import com.solrorel.me.json.JsonUtils;

public class LiveUserInfoPopup extends PopupWindow implements View.OnClickListener {

    private String tag = "LiveUserInfoPopupWindow";
    private boolean fromLiveRoom;
    private Context context;

    private boolean liveGiftMode;
    private LiveMsgUserInfo userInfo;
    private String roomId;

    private ImageView avatarView;
    private TextView usernameView;
    private TextView followersView;
    private TextView followingView;
    private TextView addFollowText;
    private View addFollowLayout;

    /**
     * Set from a follow request's onStart until its success, failure or finish, so repeated taps
     * while a request runs send nothing more.
     */
    private boolean followPending = false;

    /**
     * Builds a fixed 262 by 103 dp card. The handler uses Handler's default constructor, so the
     * popup must be built on a thread that has a Looper.
     */
    public LiveUserInfoPopup(Context context) {
        final View contentView = View.inflate(context, R.layout.layout_live_userinfo, null);
        setContentView(contentView);
        setWidth(DensityUtils.dp2px(context, 262));
        setHeight(DensityUtils.dp2px(context, 103));
        setFocusable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setAnimationStyle(R.style.LiveUserInfoAnimation);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.context = context;
        initViews(contentView);
        update();
        dismissHandler = new UserInfoHandler(this);
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

    private UserInfoHandler dismissHandler;

    /**
     * Unregistering stops follow events from reaching a hidden card, and removing message 101
     * keeps a queued auto-dismiss from firing later. Both calls sit inside a try, so super.dismiss
     * still runs if they throw.
     */
    @Override
    public void dismiss() {
        try {
            EventBusHolder.getEventBus().unregister(this);
            dismissHandler.removeMessages(101);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.dismiss();
    }

    /**
     * Call this before showing the card. greenrobot EventBus throws when an object registers
     * twice, so rebinding without a dismiss in between only prints the exception. The follow
     * button stays invisible and the counts read zero until the profile arrives. liveGiftMode
     * chooses whether the second count shows gifts received or users followed.
     */
    public void bindUser(boolean liveGiftMode, String roomId, LiveMsgUserInfo userInfo, boolean fromLiveRoom) {
        try {
            EventBusHolder.getEventBus().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.fromLiveRoom = fromLiveRoom;
        this.roomId = roomId;
        this.liveGiftMode = liveGiftMode;
        this.userInfo = userInfo;
        // Clears any follow icon left from an earlier user.
        addFollowText.setCompoundDrawables(null, null, null, null);
        addFollowText.setVisibility(View.INVISIBLE);
        usernameView.setText(userInfo.getUser_name());
        ImageLoader.getInstance().displayImage(userInfo.getUser_pic(), avatarView, ImageOptions.AVATAR);
        String userId = userInfo.getU_id();
        Logger.info(tag, "用户id：" + userId);
        // userInfoCallback handles the answer. A failed request keeps the placeholders and
        // schedules no auto-dismiss.
        ApiClient.requestUserProfile(userInfo.getU_id(), roomId, userInfoCallback);
        followersView.setText("0 Followers");
        if (this.liveGiftMode) {
            followingView.setText("0 gifts to me");
        } else {
            followingView.setText("0 Following");
        }
    }

    private void initViews(View contentView) {
        addFollowLayout = contentView.findViewById(R.id.rl_live_add_follow);
        addFollowText = (TextView) contentView.findViewById(R.id.tv_live_add_follow);
        avatarView = (ImageView) contentView.findViewById(R.id.iv_live_user_avatar);
        usernameView = (TextView) contentView.findViewById(R.id.tv_live_username);
        followersView = (TextView) contentView.findViewById(R.id.tv_live_followers);
        followingView = (TextView) contentView.findViewById(R.id.tv_live_following);
        // Only the avatar gets a listener here. The follow area gets one only after a profile
        // loads, so taps on it before then do nothing.
        avatarView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_live_add_follow: {
                // Any tap on the follow area cancels the pending auto-dismiss, so the card stays
                // open.
                dismissHandler.removeMessages(101);
                // is_follow mirrors the button state written by updateFollowState. When it is "1",
                // the tap opens the user's page instead of following, but not in gift mode or
                // without a user id.
                if ("1".equals(userInfo.getIs_follow())) {
                    // 跳转到个人主页
                    if (!liveGiftMode && !TextUtils.isEmpty(userInfo.getU_id())) {
                        UserCenterActivity.start(context, userInfo.getU_id());
                        dismiss();
                    }
                } else {
                    if (!followPending) {
                        // 关注主播
                        final String userId = userInfo.getU_id();
                        // The room id is sent only when the card was opened from a live room.
                        String bindId = fromLiveRoom ? roomId : null;
                        CommonTools.trackEventWithLabel("关注点击", "live-follow-click", "直播间页");
                        ApiClient.followUser(userId, bindId, new FollowCallback() {
                            @Override
                            public void onLoginRequired() {
                                LoginActivity.start(context);
                            }

                            @Override
                            public void onFinish() {
                                followPending = false;
                            }

                            @Override
                            public void onStart() {
                                followPending = true;
                            }

                            @Override
                            public void onSuccess(int statusCode, String content) {
                                followPending = false;
                                // This popup's own updateFollow also receives the success event
                                // and switches the button to its followed look.
                                EventBusHolder.getEventBus().post(new FollowUser(true, userId));
                            }

                            @Override
                            public void onFailure(int statusCode, Throwable error) {
                                followPending = false;
                            }
                        });
                    }
                }
                break;
            }
            case R.id.iv_live_user_avatar: {
                // In gift mode, avatar taps do nothing.
                if (liveGiftMode) {
                    return;
                }
                if (!TextUtils.isEmpty(userInfo.getU_id())) {
                    CommonTools.trackEventWithLabel("头像点击", "live-userpic-click", "直播间页");
                    UserCenterActivity.start(context, userInfo.getU_id());
                    dismiss();
                }
                break;
            }
        }
    }

    private ResponseCallback userInfoCallback = new ResponseCallback() {

        @Override
        public void onSuccess(int statusCode, String content) {
            try {
                Logger.info(tag, "response:" + content);
                if (context == null) {
                    return;
                }
                // Auto-dismiss 3 seconds after a successful response, unless a follow tap or
                // dismiss removes the message first.
                dismissHandler.sendEmptyMessageDelayed(101, 3000);
                if (!TextUtils.isEmpty(content)) {
                    UserProfileBean response = JsonUtils.fromJson(content, UserProfileBean.class);
                    if (response != null) {
                        UserProfileBean.UserDetail body = response.getBody();
                        if (body != null) {
                            usernameView.setText(body.getUser_name());
                            boolean isFollowed = "1".equals(body.getIs_followed());
                            String userId = userInfo.getU_id();
                            // The viewer's own card counts as followed, so the button offers the
                            // homepage instead of a follow action.
                            if (CommonTools.hasUserId() && AppSettings.getInstance().getUser().getUser_id().equals(userId)) {
                                // 自己的资料按已关注处理
                                userInfo.setIs_follow("1");
                                isFollowed = true;
                            }
                            updateFollowState(isFollowed);
                            addFollowText.setVisibility(View.VISIBLE);
                            followersView.setText(CommonTools.formatCompactCount(body.getFans_count()) + " Followers");
                            if (liveGiftMode) {
                                followingView.setText(CommonTools.formatCompactCount(body.getLive_gift()) + " gifts to me");
                            } else {
                                followingView.setText(CommonTools.formatCompactCount(body.getFollow_count()) + " Following");
                            }
                            // Attached only here, so the follow area responds only after a profile
                            // has loaded.
                            addFollowLayout.setOnClickListener(LiveUserInfoPopup.this);
                            // Broadcasts the loaded state so other views of this user match it.
                            // This popup receives it too and applies the same state again.
                            EventBusHolder.getEventBus().post(new FollowUser(isFollowed, userId));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Throwable error) {

        }

    };

    private String getUserId() {
        return userInfo.getU_id();
    }

    /**
     * Three looks. Followed in gift mode is selected, not clickable and shows the followed label.
     * Followed otherwise is clickable and links to the homepage. Not followed shows the follow
     * icon and label. Each look also writes is_follow back to userInfo, which onClick reads.
     */
    private void updateFollowState(boolean isFollow) {
        try {
            if (context != null) {
                if (isFollow) {
                    userInfo.setIs_follow("1");
                    addFollowText.setCompoundDrawables(null, null, null, null);
                    if (liveGiftMode) {
                        addFollowLayout.setClickable(false);
                        addFollowLayout.setSelected(true);
                        addFollowText.setText(context.getResources().getString(R.string.live_followed));
                    } else {
                        addFollowLayout.setClickable(true);
                        addFollowLayout.setSelected(false);
                        addFollowText.setText(context.getResources().getString(R.string.live_homepage));
                    }
                } else {
                    addFollowLayout.setClickable(true);
                    addFollowLayout.setSelected(false);
                    userInfo.setIs_follow("0");
                    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.live_userinfo_follow);
                    // setCompoundDrawables draws nothing without bounds, so the drawable is sized
                    // to its minimum width and height.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    addFollowText.setCompoundDrawables(drawable, null, null, null);
                    addFollowText.setText(context.getResources().getString(R.string.live_follow));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives FollowUser events from any poster, this popup included. Only events for the user
     * shown on the card change the button.
     */
    @Subscribe
    public void updateFollow(FollowUser followUser) {
        try {
            if (followUser != null && followUser.getUserId().equals(getUserId())) {
                updateFollowState(followUser.isFollow());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every pending message and drops the handler's reference, so a queued dismiss can no
     * longer reach this popup.
     */
    public void release() {
        if (dismissHandler != null) {
            dismissHandler.removeCallbacksAndMessages(null);
            dismissHandler.clearOwner();
        }
    }

    /**
     * Holds the popup weakly so a queued auto-dismiss does not keep it alive; message 101
     * dismisses it.
     */
    private static class UserInfoHandler extends Handler {

        private WeakReference<LiveUserInfoPopup> ownerRef;

        private UserInfoHandler(LiveUserInfoPopup owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        private void clearOwner() {
            this.ownerRef.clear();
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            LiveUserInfoPopup owner = ownerRef.get();
            if (owner != null) {
                switch (msg.what) {
                    case 101:
                        owner.dismiss();
                        break;
                }
            }
        }
    }
}
