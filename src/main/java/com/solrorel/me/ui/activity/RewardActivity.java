/*
 * Lists the users attached to a love card, identified by the v_id intent extra, in a paged list
 * with pull-to-refresh, load-more and a follow button per row. requestDataFromServer resets the
 * page index on refresh and posts the raw response to handler; handler hides the loading
 * indicators and calls refreshUI, which parses the JSON, replaces or appends rows and advances
 * mCurrPn. Follow state in mRewardUserList is updated from two sources: ADD_FRIEND/CANCEL_FRIEND
 * events delivered through onMsg, and the callbacks of toggleFollow, where mIsFollowing stops a
 * second follow request while one is running. onDestroy clears pending messages, cancels the last
 * request and unregisters the event keys.
 */
package com.solrorel.me.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.LoveCardDetailBean;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.FollowCallback;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.tools.AnalyticsTracker;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.tools.event.EventListener;
import com.solrorel.me.ui.widgets.CircleProgressBar;
import com.solrorel.me.ui.widgets.TitleBar;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.solrorel.me.json.JsonUtils;

public class RewardActivity extends SwipeBackActivity implements EventListener {

    private SwipeRefreshLoadMoreLayout swrl_reward;
    private RewardUserAdapter mRewardUserAdapter;
    /**
     * Backing list for the adapter; refreshUI fills it, onMsg and the follow callbacks change
     * is_followed on its entries, and row clicks read it by position.
     */
    private List<LoveCardDetailBean.LoveCard> mRewardUserList = new ArrayList<>();

    private static final int REFRESH_SUCCESS = 0;
    private static final int LOADMORE_SUCCESS = 1;
    private static final int FAILURE = 2;
    private static final int NO_NETWORK = 3;
    private RequestHandle call;
    /**
     * Sent as rn; mCurrPn is sent as pn and counts non-empty pages received, so after two full
     * pages the next load-more asks for pn=2.
     */
    private static final int PAGE_SIZE = 20;
    private int mCurrPn = 0;
    private String v_id;
    private CircleProgressBar reward_loading;
    /**
     * Set in onRequestStart and cleared in onSuccess or onFailure; toggleFollow starts no request
     * while it is true.
     */
    private boolean mIsFollowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusT(findViewById(R.id.rl_reward));

        // The same two keys are unregistered in onDestroy.
        EventBus.register(this, new String[]{"ADD_FRIEND", "CANCEL_FRIEND"});
        v_id = getIntent().getStringExtra("v_id");
        initView();
        requestDataFromServer(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonTools.sendScreenView(this, "reward-page");
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_reward;
    }

    @Override
    protected void initTitle(TitleBar titleBar) {
        super.initTitle(titleBar);
        titleBar.setBackStyle(TitleBar.TitleBarStyle.BACK);
        titleBar.setTitleRes(this, R.string.reward_title);
    }

    @Override
    public void onClickBtnBack(View v) {
        CommonTools.trackEventWithLabel("", "reward-back-click", "lovecard排行榜页");
        onBackPressed();
    }

    private void initView() {
        swrl_reward = (SwipeRefreshLoadMoreLayout) findViewById(R.id.swrl_reward);
        ListView lv_reward_user = (ListView) findViewById(R.id.lv_reward_user);
        reward_loading = (CircleProgressBar) findViewById(R.id.reward_loading);
        // The full-screen loader stays visible until the first handler message arrives.
        reward_loading.setVisibility(View.VISIBLE);
        swrl_reward.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestDataFromServer(false);
            }
        });
        swrl_reward.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestDataFromServer(true);
            }
        });
        mRewardUserAdapter = new RewardUserAdapter();
        lv_reward_user.setAdapter(mRewardUserAdapter);
    }

    @Override
    public void onMsg(Object sender, String eventId, Object... args) {
        if ("ADD_FRIEND".equals(eventId)) {
            addOrCancelFriend(true, args);
        } else if ("CANCEL_FRIEND".equals(eventId)) {
            addOrCancelFriend(false, args);
        }
    }

    /**
     * args[0] is expected to be a user id; every entry whose user id equals it gets is_followed
     * "1" for add or "0" for cancel, and the adapter is notified after each match so the rows
     * rebind.
     */
    private void addOrCancelFriend(boolean isAdd, Object... args) {
        if (args[0] != null) {
            for (LoveCardDetailBean.LoveCard bean : mRewardUserList) {
                if (args[0].equals(bean.getUser_id())) {
                    if (isAdd) {
                        bean.setIs_followed("1");
                    } else {
                        bean.setIs_followed("0");
                    }
                    if (mRewardUserAdapter != null) {
                        mRewardUserAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * dispatchMessage is overridden instead of handleMessage; super.dispatchMessage still runs the
     * default no-op handleMessage, then the switch runs.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case LOADMORE_SUCCESS:
                    hideRefresh();
                    // Load-more results are appended to the current rows rather than replacing
                    // them.
                    refreshUI(msg, true);
                    break;
                case REFRESH_SUCCESS:
                    hideRefresh();
                    // The full-screen loader is hidden by hideRefresh once any result arrives.
                    if (reward_loading != null && reward_loading.getVisibility() != View.GONE) {
                        reward_loading.setVisibility(View.GONE);
                    }
                    refreshUI(msg, false);
                    break;
                case FAILURE:
                    // A failure only stops the indicators and logs; rows already shown stay in
                    // place.
                    hideRefresh();
                    Logger.error("-------------------- RewardActivity request HttpUrl.LOVECARD_DETAIL error !");
                    break;
                case NO_NETWORK:
                    hideRefresh();
                    ToastUtils.showToast(RewardActivity.this, getResources().getString(R.string.network_error));
                    break;
                default:
                    break;
            }
        }
    };

    private void requestDataFromServer(final boolean isLoadMore) {
        if (!NetworkUtils.isNetworkAvailable()) {
            handler.sendEmptyMessage(NO_NETWORK);
        } else {
            // A refresh restarts at page 0; load-more keeps the current mCurrPn so the next page
            // is requested.
            if (!isLoadMore) mCurrPn = 0;
            Map<String, String> params = new HashMap<>();
            params.put("v_id", v_id);
            params.put("pn", String.valueOf(mCurrPn));
            params.put("rn", String.valueOf(PAGE_SIZE));
            // The signature value is just the current time in milliseconds as a string.
            params.put("signature", String.valueOf(System.currentTimeMillis()));
            call = ApiClient.request(ApiUrls.baseUrl + ApiUrls.lovecardDetail, params, new ResponseCallback() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    // isLoadMore is captured when the request starts, so the reply is routed to
                    // append or replace accordingly.
                    Message msg = Message.obtain();
                    if (isLoadMore) {
                        msg.what = LOADMORE_SUCCESS;
                    } else {
                        msg.what = REFRESH_SUCCESS;
                    }
                    // Only the raw text is passed on; parsing happens later in refreshUI on the
                    // main thread.
                    msg.obj = content;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    handler.sendEmptyMessage(FAILURE);
                }
            });
        }
    }

    /**
     * Both the refresh and load-more indicators are cleared because any reply ends whichever
     * gesture started the request.
     */
    private void hideRefresh() {
        if (swrl_reward != null) {
            swrl_reward.setRefreshing(false);
            swrl_reward.setLoadingMore(false);
        }
        if (reward_loading != null) {
            reward_loading.setVisibility(View.GONE);
        }
    }

    /**
     * On refresh the list is cleared first; a non-empty page then increments mCurrPn and appends.
     * Example: refresh with 20 items gives 20 rows and mCurrPn 1, load-more with 5 gives 25 rows
     * and mCurrPn 2, and a later empty page leaves both unchanged so the same page is requested
     * again. Empty content, unparseable JSON or a null body fall through to a FAILURE message.
     */
    private void refreshUI(Message msg, boolean isLoadMore) {
        String content = (String) msg.obj;
        if (!TextUtils.isEmpty(content)) {
            LoveCardDetailBean rewardUserBean = JsonUtils.fromJson(content, LoveCardDetailBean.class);
            if (rewardUserBean != null) {
                List<LoveCardDetailBean.LoveCard> rewardUsers = rewardUserBean.getBody();
                if (rewardUsers != null) {
                    if (!isLoadMore) {
                        mRewardUserList.clear();
                    }
                    if (rewardUsers.size() > 0) {
                        mCurrPn++;
                        mRewardUserList.addAll(rewardUsers);
                    }
                    // The adapter is notified even for an empty result, so a refresh that cleared
                    // the list shows no rows.
                    mRewardUserAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
        handler.sendEmptyMessage(FAILURE);
    }


    @Override
    protected void onDestroy() {
        // Pending messages are removed and the request cancelled before teardown so no reply
        // updates destroyed views.
        handler.removeCallbacksAndMessages(null);
        if (call != null) {
            call.cancel();
        }
        EventBus.unregisterKeys(this, "ADD_FRIEND", "CANCEL_FRIEND");
        super.onDestroy();
    }

    private class RewardUserAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRewardUserList == null ? 0 : mRewardUserList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new view gets a holder stored in its tag, and a reused view
            // gets its holder back from the tag.
            RewardItemHolder rewardItemHolder = null;
            if (convertView == null) {
                convertView = View.inflate(RewardActivity.this, R.layout.item_reward_layout, null);
                rewardItemHolder = new RewardItemHolder(convertView);
                convertView.setTag(rewardItemHolder);
            } else {
                rewardItemHolder = (RewardItemHolder) convertView.getTag();
            }

            LoveCardDetailBean.LoveCard rewardUser = mRewardUserList.get(position);
            ImageLoader.getInstance().displayImage(rewardUser.getUser_icon(), rewardItemHolder.avatarView, ImageOptions.defaultAvatar);
            rewardItemHolder.nicknameView.setText(rewardUser.getUsername());
            rewardItemHolder.lovecardCountView.setVisibility(View.GONE);
            // Only "0" counts as not followed and shows an unselected button; any other value,
            // null included, hides the button.
            if ("0".equals(rewardUser.getIs_followed())) {
                rewardItemHolder.followButton.setSelected(false);
                rewardItemHolder.followButton.setVisibility(View.VISIBLE);
            } else {
                rewardItemHolder.followButton.setSelected(true);
                rewardItemHolder.followButton.setVisibility(View.GONE);
            }
            // no follow button on the current user's own entry
            String userId = AppSettings.getInstance().getUser().getUser_id();
            if (userId != null && rewardUser.getUser_id().equals(userId)) {
                rewardItemHolder.followButton.setVisibility(View.GONE);
            }
            // The holder keeps the row's current position so a click resolves to the entry bound
            // last, not the one the view was created for.
            rewardItemHolder.setPosition(position);
            return convertView;
        }
    }

    /**
     * One holder per row view acts as the click listener for both the row root and its follow
     * button.
     */
    private class RewardItemHolder implements View.OnClickListener {
        ImageView avatarView;
        TextView nicknameView;
        TextView lovecardCountView;
        ImageButton followButton;
        View itemRoot;
        private int position;

        private RewardItemHolder(View convertView) {
            avatarView = (ImageView) convertView.findViewById(R.id.civ_reward_avatar);
            nicknameView = (TextView) convertView.findViewById(R.id.tv_reward_nickname);
            lovecardCountView = (TextView) convertView.findViewById(R.id.tv_reward_lovecardcount);
            followButton = (ImageButton) convertView.findViewById(R.id.ib_reward_follow);
            itemRoot = convertView.findViewById(R.id.ll_reward_item_root);
            itemRoot.setOnClickListener(this);
            followButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is checked against the list size because a refresh can shrink the list
            // before this row is rebound.
            if (position < mRewardUserList.size()) {
                LoveCardDetailBean.LoveCard user = mRewardUserList.get(position);
                switch (v.getId()) {
                    case R.id.ll_reward_item_root:
                        // Tapping the row opens the user's profile page, passing the user id as
                        // the u_id extra.
                        CommonTools.trackEventWithLabel("头像点击", "reward-uesrpic-click", "lovecard排行榜页");
                        Intent intent = new Intent(RewardActivity.this, UserCenterActivity.class);
                        intent.putExtra("u_id", user.getUser_id());
                        startActivity(intent);
                        break;
                    case R.id.ib_reward_follow:
                        toggleFollow(user, followButton);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * The button's selected state is flipped as soon as the request starts and flipped back on
         * failure; on success the entry's is_followed is inverted and the list rebinds, which
         * hides the button for followed users.
         */
        private void toggleFollow(final LoveCardDetailBean.LoveCard user, final ImageButton followButton) {
            CommonTools.trackEventWithLabel("关注点击", "reward-follow-click", "lovecard排行榜页");
            if (!mIsFollowing) {

                final String u_id = user.getUser_id();
                ApiClient.followUser(u_id, new FollowCallback() {
                    @Override
                    public void onLoginRequired() {
                        go2Login();
                    }

                    @Override
                    public void onError() {
                        ToastUtils.showToast(RewardActivity.this,
                                getResources().getString(R.string.network_error));
                    }

                    @Override
                    public void onRequestStart() {
                        mIsFollowing = true;
                        followButton.setSelected(!followButton.isSelected());
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        mIsFollowing = false;
                        // The old value is read once before the loop, so every matching entry gets
                        // the same new value even when user is one of the entries being changed.
                        String isFollowed = user.getIs_followed();
                        for (LoveCardDetailBean.LoveCard bean : mRewardUserList) {
                            if (u_id.equals(bean.getUser_id())) {
                                if ("0".equals(isFollowed)) {
                                    bean.setIs_followed("1");
                                    AnalyticsTracker.getInstance().trackEvent("ABTest", "点击关注", "reward-page", null, "点击关注");
                                } else {
                                    bean.setIs_followed("0");
                                }
                                if (mRewardUserAdapter != null) {
                                    mRewardUserAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        mIsFollowing = false;
                        followButton.setSelected(!followButton.isSelected());
                        // The toast is skipped while the activity is finishing.
                        if (!isFinishing()) {
                            ToastUtils.showToast(RewardActivity.this,
                                    getResources().getString(R.string.network_error));
                        }
                    }
                });
            }
        }

        /**
         * Called on every getView so the holder tracks the row it currently shows.
         */
        public void setPosition(int position) {
            this.position = position;
        }
    }
}
