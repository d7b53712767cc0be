/*
 * Shows a paged list of the users one user follows, or of that user's fans, and lets the viewer
 * follow or unfollow people row by row. Each network callback turns its result into a Message
 * code. A static Handler, holding the activity only weakly, then updates the spinner, the refresh
 * layout and the list. Paging state is curPage plus mList, shared by the request builder,
 * refreshUI and the adapter. Follow changes reach the rows through the EventBus actions ADD_FRIEND
 * and CANCEL_FRIEND, which this activity both posts and listens to. onDestroy cancels requests,
 * drops queued messages and unregisters.
 */
package com.solrorel.me.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.bean.FollowersAndFansBean;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.tools.HeadParser;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.ToastUtils2;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.AnalyticsTracker;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.tools.event.EventListener;
import com.solrorel.me.ui.widgets.CircleImageView;
import com.solrorel.me.ui.widgets.CircleProgressBar;
import com.solrorel.me.ui.widgets.DividerLine;
import com.solrorel.me.ui.widgets.MyTextView;
import com.solrorel.me.ui.widgets.TitleBar;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowersAndFansActivity extends SwipeBackActivity implements EventListener {
    /**
     * Rows asked for per page, sent as "rn" next to the page index "pn".
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Codes posted to handler and mapped to UI steps in dispatchMessage. PAGE_ERROR is sent only
     * after a NO_NETWORK or FAILURE on a first load or refresh, so a failed load-more keeps the
     * current list on screen.
     */
    private static final int REFRESH_SUCCESS = 0;
    private static final int LOADMORE_SUCCESS = 1;
    private static final int FAILURE = 2;
    private static final int NO_NETWORK = 3;
    private static final int PAGE_ERROR = 4;

    private TextView tv_followandfan_title;
    private SwipeRefreshLoadMoreLayout swrfl_follower;
    private CircleProgressBar followsandfans_loading;

    /**
     * True for the following list and false for fans. initData sets it once from the fftype extra,
     * and it stays true when fftype is missing or empty. The request, the empty-page tip and the
     * tracking labels all read it.
     */
    private boolean isFollow = true;
    /**
     * Starts as the following endpoint; getFollowersAndFansData switches it to the fans path when
     * isFollow is false, and nothing switches it back.
     */
    private String HttpFFUrl = ApiUrls.baseUrl + ApiUrls.followingPath;

    private String u_id;

    /**
     * Rows behind the adapter: replaced on refresh, appended on load-more, and edited in place by
     * onMsg.
     */
    private List<FollowersAndFansBean.FollowersAndFans> mList = new ArrayList<>();
    /**
     * Does nothing when context or userId is null. showFans true opens the fans list; false
     * opens the following list, passed as "fftype" = "followers".
     */
    public static void start(Context context, String userId, boolean showFans) {
        if (context == null || userId == null) {
            return;
        }
        Intent starter = new Intent(context, FollowersAndFansActivity.class);
        if (showFans) {
            starter.putExtra("fftype", "fans");
        } else {
            starter.putExtra("fftype", "followers");
        }
        // The user whose list is shown, read back in initData and sent as user_id.
        starter.putExtra("u_id", userId);
        context.startActivity(starter);
    }

    /**
     * Zero-based page index sent as pn. A refresh resets it to 0 and every non-empty page raises
     * it by one. For example, a refresh that returns 20 rows leaves curPage at 1, so the next
     * load-more asks for pn=1; an empty refresh leaves it at 0.
     */
    private int curPage = 0;
    /**
     * Latest list request and latest follow request, kept so onDestroy can cancel them; a newer
     * request overwrites the field.
     */
    private RequestHandle call;
    private RequestHandle callFollow;
    private FollowersHandler handler = new FollowersHandler(this);

    private FollowersAndFansAdapter followersAndFansAdapter;

    /**
     * Static, holding the activity through a WeakReference, so queued messages don't keep the
     * activity reachable; messages that arrive after it is gone or cleared are ignored.
     */
    private static class FollowersHandler extends Handler {
        private WeakReference<FollowersAndFansActivity> activityRef;

        private FollowersHandler(FollowersAndFansActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        private void clearActivity() {
            this.activityRef.clear();
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            FollowersAndFansActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case REFRESH_SUCCESS:
                        activity.hideLoading();
                        activity.hideRefresh();
                        activity.refreshUI(msg, false);
                        break;
                    case LOADMORE_SUCCESS:
                        activity.hideRefresh();
                        activity.refreshUI(msg, true);
                        break;
                    case FAILURE:
                        activity.hideLoading();
                        activity.hideRefresh();
                        break;
                    case NO_NETWORK:
                        activity.hideLoading();
                        activity.hideRefresh();
                        activity.showNoNetwork();
                        break;
                    // Only switches to the page-error state; the message sent just before it has
                    // already hidden the spinner and the refresh indicator.
                    case PAGE_ERROR:
                        activity.showPageError();
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData so the views and adapter exist when the first request
        // or the no-network messages are handled.
        initView();
        setStatusT(findViewById(R.id.followfans));
        EventBus.register(this, new String[]{"ADD_FRIEND", "CANCEL_FRIEND"});
        initData();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_followersandfans;
    }

    @Override
    protected void initTitle(TitleBar title) {
        super.initTitle(title);
        // Kept so initData can set the title text once fftype is known.
        tv_followandfan_title = title.getTitleView();
        title.setBackStyle(TitleBar.TitleBarStyle.BACK);
    }

    private void initView() {
        followsandfans_loading = (CircleProgressBar) this.findViewById(R.id.followsandfans_loading);
        swrfl_follower = (SwipeRefreshLoadMoreLayout)this.findViewById(R.id.swrfl_follower);
        followsandfans_loading.setVisibility(View.VISIBLE);

        swrfl_follower.setEnableAutoLoadMore(true);
        swrfl_follower.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from page 0.
                getFollowersAndFansData(isFollow, false);
            }
        });

        swrfl_follower.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more requests the page at the current curPage.
                getFollowersAndFansData(isFollow, true);
            }
        });

        RecyclerView recyclerView = (RecyclerView) this
                .findViewById(R.id.rv_follwandfan);
        DividerLine divider = new DividerLine(1);
        divider.setDividerSize(1);
        int lineColor = getResources().getColor(R.color.divider);
        divider.setColor(lineColor);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(divider);
        followersAndFansAdapter = new FollowersAndFansAdapter(this);
        recyclerView.setAdapter(followersAndFansAdapter);
    }

    private void initData() {
        Intent intent = getIntent();
        String fftype = intent.getStringExtra("fftype");
        u_id = intent.getStringExtra("u_id");
        Logger.log("lrn", "0本人的User_id==  " + u_id);
        Logger.log("lrn", "1本人的User_id==  " + AppSettings.getInstance().getUser().getUser_id());
        // An empty or missing fftype keeps the defaults: following list, no screen view sent,
        // title left unchanged.
        if (!TextUtils.isEmpty(fftype)) {
            if ("followers".equals(fftype)) {
                CommonTools.sendScreenView(this, "following-page");
                isFollow = true;
                tv_followandfan_title.setText(getString(R.string.usercenter_followers));
            } else {
                CommonTools.sendScreenView(this, "followers-page");
                isFollow = false;
                tv_followandfan_title.setText(getString(R.string.usercenter_fans));
            }
        }
        // Without a network, the screen shows the no-network state followed by the page error; no
        // request is made.
        if (CommonTools.isNetworkConnected()) {
            getFollowersAndFansData(isFollow, false);
        } else {
            handler.sendEmptyMessage(NO_NETWORK);
            handler.sendEmptyMessage(PAGE_ERROR);
        }
    }

    /**
     * Builds a paged GET for the chosen list. This network check is separate from the one in
     * initData, so an offline pull or load-more only shows the no-network state, plus the page
     * error on a refresh.
     */
    private void getFollowersAndFansData(boolean isFollow, final boolean isLoadMore) {
        if (!NetworkUtils.isNetworkAvailable()) {
            handler.sendEmptyMessage(NO_NETWORK);
            if (!isLoadMore) {
                handler.sendEmptyMessage(PAGE_ERROR);
            }
            return;
        }
        if (!isFollow) {
            HttpFFUrl = ApiUrls.baseUrl + ApiUrls.fansPath;
        }
        if (!isLoadMore) {
            curPage = 0;
        }
        Map<String, String> params = new HashMap<>();
        // u_id + "" turns a null id into the text "null" instead of throwing.
        params.put("user_id", u_id + "");
        params.put("pn", String.valueOf(curPage));
        params.put("rn", String.valueOf(PAGE_SIZE));
        // The callbacks only post messages; the list and views are changed later, inside
        // dispatchMessage.
        call = ApiClient.get(HttpFFUrl, params, new ResponseCallback() {

            @Override
            public void onSuccess(int statusCode, String content) {
                Message msg = Message.obtain();
                if (isLoadMore) {
                    msg.what = LOADMORE_SUCCESS;
                } else {
                    msg.what = REFRESH_SUCCESS;
                }
                // The raw response text; refreshUI parses it.
                msg.obj = content;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                handler.sendEmptyMessage(FAILURE);
                if (!isLoadMore) {
                    handler.sendEmptyMessage(PAGE_ERROR);
                }

            }
        });
    }

    @Override
    public void onMsg(Object sender, String action, Object... objects) {
        if ("ADD_FRIEND".equals(action)) {
            addOrCancelFriend(true, objects);
        } else if ("CANCEL_FRIEND".equals(action)) {
            addOrCancelFriend(false, objects);
        }
    }

    /**
     * Sets is_followed to "1" or "0" on the first row whose user id equals objects[0] and redraws
     * the list. A null id changes nothing, and an id that isn't in mList is ignored.
     */
    private void addOrCancelFriend(boolean isAdd, Object... objects){
        if (objects[0] != null) {
            for (FollowersAndFansBean.FollowersAndFans fansBean : mList) {
                if (objects[0].equals(fansBean.getUser_id())) {
                    if(isAdd) {
                        fansBean.setIs_followed("1");
                    } else {
                        fansBean.setIs_followed("0");
                    }
                    if (followersAndFansAdapter != null) {
                        followersAndFansAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    private void showPageError() {
        setPageError();
        setPullToRefreshTip();
    }

    private void hideRefresh() {
        if (swrfl_follower != null) {
            // setRefreshing(false) is posted to the layout's queue, while setLoadingMore(true)
            // below runs right away.
            swrfl_follower.post(new Runnable() {
                @Override
                public void run() {
                    swrfl_follower.setRefreshing(false);
                }
            });

            swrfl_follower.setLoadingMore(true);
        }
    }

    protected void hideLoading() {
        if (followsandfans_loading != null && followsandfans_loading.getVisibility() != View.GONE) {
            followsandfans_loading.setVisibility(View.GONE);
        }
    }

    /**
     * Draws mList directly with FanViewHolder rows. The follow request lives here so its callback
     * can redraw a single row.
     */
    private class FollowersAndFansAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private FollowersAndFansAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_followandfans, parent, false);
            return new FanViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FanViewHolder) {
                FanViewHolder fanViewHolder = (FanViewHolder) holder;
                FollowersAndFansBean.FollowersAndFans followersAndFans = mList.get(position);

                String userid = followersAndFans.getUser_id();
                int giftCount = followersAndFans.getGift_count();
                String username = followersAndFans.getUser_name();
                String userpic = followersAndFans.getUser_icon();
                // 有 1,没有 0
                String isFocus = followersAndFans.getIs_followed();
                // Gender 0 shows the male icon; any other value shows the female one.
                if (followersAndFans.getUser_gender() == 0) {
                    fanViewHolder.genderIcon.setBackgroundResource(R.drawable.my_male);
                } else {
                    fanViewHolder.genderIcon.setBackgroundResource(R.drawable.my_female);
                }

                fanViewHolder.nameView.setText(username);
                if (!TextUtils.isEmpty(userpic)) {
                    ImageLoader.getInstance().displayImage(userpic, fanViewHolder.avatarView, ImageOptions.avatarOptions);
                } else {
                    fanViewHolder.avatarView.setImageResource(R.drawable.default_avatar_small);
                }

              
                // A gift count above zero shows the super-fan badge.
                if (giftCount > 0) {
                    fanViewHolder.superFanIcon.setVisibility(View.VISIBLE);
                } else {
                    fanViewHolder.superFanIcon.setVisibility(View.GONE);
                }

                // Only "0" leaves the button unselected; any other value, null included, shows it
                // selected.
                if ("0".equals(isFocus)) {
                    fanViewHolder.followButton.setSelected(false);
                } else {
                    fanViewHolder.followButton.setSelected(true);
                }

                // The viewer's own row gets no follow button.
                if (AppSettings.getInstance().getUser().getUser_id().equals(userid)) {
                    fanViewHolder.followButton.setVisibility(View.GONE);
                } else {
                    fanViewHolder.followButton.setVisibility(View.VISIBLE);
                }

                // Stored so both click handlers know which mList row they act on.
                fanViewHolder.setPosition(position);
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        private class FanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            private int position;
            CircleImageView avatarView;
            ImageView superFanIcon;
            MyTextView nameView;
            ImageView genderIcon;
            ImageButton followButton;

            private FanViewHolder(View itemView) {
                super(itemView);
                avatarView = (CircleImageView) itemView
                        .findViewById(R.id.civ_userpic);
                superFanIcon = (ImageView) itemView
                        .findViewById(R.id.iv_superfan);
                nameView = (MyTextView) itemView
                        .findViewById(R.id.tv_username);
                genderIcon = (ImageView) itemView
                        .findViewById(R.id.iv_usericon);
                followButton = (ImageButton) itemView
                        .findViewById(R.id.iv_followanfan);
                followButton.setOnClickListener(this);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击整个item查看用户详情
                       if (mList != null && mList.size() > position) {
                           UserCenterActivity.start(FollowersAndFansActivity.this, mList.get(position).getUser_id());
                       }
                    }
                });
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_followanfan:
                        // The event label differs between the following list and the fans list.
                        if (isFollow) {
                            CommonTools.trackEventWithLabel("关注点击", "following-follow-click", "关注排行榜页");
                        } else {
                            CommonTools.trackEventWithLabel("关注点击", "followers-follow-click", "粉丝排行榜页");
                        }
                        // With a network, a user without a user id is sent to login. Without one,
                        // only the check-network toast shows.
                        if (CommonTools.isNetworkConnected()) {
                            if (CommonTools.hasUserId()) {
                                String userid = mList.get(position).getUser_id();
                                // The viewer's own row is skipped, matching its hidden button.
                                if (!AppSettings.getInstance().getUser().getUser_id().equals(userid)) {
                                    followUser(position);
                                }
                            } else {
                                go2Login();
                            }
                        } else {
                            ToastUtils2.showToast(FollowersAndFansActivity.this,
                                    getString(R.string.message_checknet));
                        }


                        break;
                }

            }

            public void setPosition(int position) {
                this.position = position;
            }
        }

        /**
         * Sends a follow or unfollow for the row at pos, chosen from its current flag: "0" sends
         * header type=follow, any other value sends type=cancel. An out-of-range pos or a null row
         * sends nothing. The callback doesn't change the bean itself; the flag changes in onMsg,
         * since this activity is registered for both posted actions.
         */
        private void followUser(final int pos) {
            if (pos >= 0 && pos < mList.size()) {
                final FollowersAndFansBean.FollowersAndFans fans = mList.get(pos);
                if (fans != null) {
                    Map<String, String> header = new HashMap<>();
                    final boolean willFollow = fans.getIs_followed().equals("0");
                    if (willFollow) {
                        header.put("type", "follow");
                    } else {
                        header.put("type", "cancel");
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("u_id", fans.getUser_id());
                    callFollow = ApiClient.postForm(ApiUrls.baseUrl
                            + ApiUrls.followPath, header, params, new ResponseCallback() {
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            try {
                                // A refusal in the response head (status other than 0) changes nothing.
                                BaseBean.Head head = HeadParser.parseHead(content);
                                if (head == null || head.getStatus() != 0) {
                                    return;
                                }
                                if (willFollow) {
                                    if (context != null && !isFinishing()) {
                                        //发出添加好友消息
                                        EventBus.post(this, "ADD_FRIEND", fans.getUser_id());
                                        // The analytics page id depends on which list is shown.
                                        String pageid = isFollow ? "following_page" : "follower-page";
                                        AnalyticsTracker.getInstance().trackEvent("ABTest", "点击关注",
                                                pageid, null, "点击关注");
                                    }
                                } else if (context != null && !isFinishing()) {
                                    EventBus.post(this, "CANCEL_FRIEND", fans.getUser_id());
                                }
                                // Redraws only this row; it runs even while finishing, because
                                // only the EventBus posts check isFinishing.
                                notifyItemChanged(pos);
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable error) {
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClickBtnBack(View v) {
        super.onClickBtnBack(v);
        if (isFollow) {
            CommonTools.trackEventWithLabel("", "following-back-click", "关注排行榜页");
        } else {
            CommonTools.trackEventWithLabel("", "followers-back-click", "粉丝排行榜页");
        }
    }

    /**
     * Parses a success payload. A blank body, an unparsable one or a non-zero head status falls
     * through to FAILURE, which hides the spinners and keeps the list. With status 0 and a null
     * body it returns with no change. A refresh replaces mList, while a load-more appends and
     * notifies only the new range.
     */
    private void refreshUI(Message msg, boolean isLoadMore) {
        setPageNormal();
        String content = (String) msg.obj;
        if (!TextUtils.isEmpty(content)) {
            FollowersAndFansBean followersAndFansBean = JsonUtils
                    .fromJson(content, FollowersAndFansBean.class);
            if (followersAndFansBean != null && followersAndFansBean.getHead().getStatus() == 0) {
                List<FollowersAndFansBean.FollowersAndFans> list = followersAndFansBean
                        .getBody();
                if (list != null) {
                    if (!isLoadMore) {
                        mList.clear();
                        // An empty first page shows the empty state with one of three tips: the
                        // viewer's own following list, another user's following list, or a fans
                        // list.
                        if (list.isEmpty()) {
                            setPageEmpty();
                            if (isFollow) {
                                if (AppSettings.getInstance().getUser().getUser_id()
                                        .equals(u_id)) {
                                    setPageTip(getString(R.string.followers_non_attention));
                                } else {
                                    setPageTip(getString(R.string.followers_non_attention_other));
                                }
                            } else {
                                setPageTip(getString(R.string.followers_non_fans));
                            }
                        } else {
                            curPage++;
                            mList.addAll(list);
                        }
                        followersAndFansAdapter.notifyDataSetChanged();
                    } else {
                        // 加载更多
                        if (list.isEmpty()) {
                            // An empty load-more page calls setLoadingMore(false) and leaves
                            // curPage unchanged.
                            if (swrfl_follower != null) {
                                swrfl_follower.setLoadingMore(false);
                            }
                        } else {
                            curPage++;
                            // For example, with 20 rows shown and 20 more arriving, the rows at
                            // positions 20 to 39 are reported as inserted.
                            int startPosition = mList.size();
                            mList.addAll(list);
                            followersAndFansAdapter.notifyItemRangeInserted(startPosition, list.size());
                        }
                    }
                }
                return;
            }
        }
        handler.sendEmptyMessage(FAILURE);
    }

    @Override
    protected void onDestroy() {
        // Cancels in-flight requests, empties the handler queue and clears its reference before
        // unregistering, so callbacks that arrive late find no activity to update.
        if (call != null) {
            call.cancel();
        }
        if (callFollow != null) {
            callFollow.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.clearActivity();
        }
        EventBus.unregister(this);
        super.onDestroy();
    }
}
