/*
 * Shows a list of recommended users: first from cached JSON, then from the network, with
 * pull-to-refresh and load-more paging. initData reads the cache on an executor thread and posts
 * any cached rows to the main thread. Whether or not cache existed, it then sends LOAD_DATA so the
 * handler starts fetchData(false). Request callbacks become handler messages that hide the loading
 * views and merge rows through refreshUI. The fragment also listens on an event bus for follow
 * changes and rewrites the matching rows' follow flag. A refresh also calls getAttentionData,
 * which posts a page-change event when the followed-videos feed has any entry.
 */
package com.solrorel.me.ui.fragment;

import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.solrorel.me.R;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.bean.FollowUser;
import com.solrorel.me.bean.UserRankBean;
import com.solrorel.me.bean.VideoInfoBean;
import com.solrorel.me.bean.VideoRankBean;
import com.solrorel.me.executor.ExecutorHolder;
import com.solrorel.me.global.EventBusHolder;
import com.solrorel.me.tools.CacheUtil;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.MainThreadUtil;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.ui.BaseFragment;
import com.solrorel.me.ui.activity.DiscoverFriendActivity;
import com.solrorel.me.ui.adapter.DiscoverFriendAdapter;
import com.solrorel.me.ui.widgets.CircleProgressBar;
import com.solrorel.me.ui.widgets.DividerLine;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import com.solrorel.me.json.JsonUtils;

public class DiscoverFriendFragment extends BaseFragment {

    private SwipeRefreshLoadMoreLayout swipeRefreshLayout;
    private ArrayList<UserRankBean.UserRank> mRankList = new ArrayList<>();
    /**
     * Next page index sent as "pn". Showing cached rows does not advance it, which fetchData makes
     * up for on load-more.
     */
    private int currPn = 0;
    private DiscoverFriendAdapter recommendAdapter;
    /**
     * Page size sent as "rn", kept as a String because it goes straight into the parameter map.
     */
    private static final String rowsPerPage = "30";
    private static final int REFRESH_SUCCESS = 0;
    private static final int LOAD_MORE_SUCCESS = 1;
    private static final int FAILURE = 2;
    private static final int NO_NETWORK = 3;
    private static final int LOAD_DATA = 5;
    /**
     * Cache key for the raw JSON of the last successful first-page response. displayCache reads it
     * back.
     */
    public static final String cachekeyUser = "userRecommendJson";
    /**
     * All network and cache results pass through this handler. It holds the fragment weakly, and
     * onDestroy clears it.
     */
    private DiscoverFriendHandler handler = new DiscoverFriendHandler(this);
    private CircleProgressBar loading;

    private String TAG = DiscoverFriendActivity.class.getSimpleName();

    private static class DiscoverFriendHandler extends Handler {

        private WeakReference<DiscoverFriendFragment> fragmentRef;

        private DiscoverFriendHandler(DiscoverFriendFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        private void clearFragment() {
            fragmentRef.clear();
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            DiscoverFriendFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case REFRESH_SUCCESS:
                        fragment.hideLoadingView();
                        fragment.refreshUI(msg, false);
                        break;
                    case LOAD_MORE_SUCCESS:
                        fragment.hideLoadingView();
                        fragment.refreshUI(msg, true);
                        break;
                    case FAILURE:
                        fragment.hideLoadingView();
                        break;
                    case NO_NETWORK:
                        fragment.hideLoadingView();
                        fragment.showNoNetwrok();
                        break;
                    // LOAD_DATA comes from displayCache, so the first network refresh runs on the
                    // handler's thread and not on the executor thread.
                    case LOAD_DATA:
                        fragment.fetchData(false);
                        break;
                }
            }
        }
    }


    @Override
    public Object loadData() {
        return 1;
    }

    @Override
    public View createSuccessView() {
        View contentView = View.inflate(getActivity(), R.layout.discoverfriend_fragment, null);
        EventBusHolder.getEventBus().register(this);
        initViews(contentView);
        initData();
        return contentView;
    }

    private void initViews(View contentView) {

        loading = (CircleProgressBar) contentView.findViewById(R.id.discover_friend_loading);
        // The full-screen progress bar is shown until the first data or the first failure arrives.
        // Later refreshes use the swipe indicator instead.
        loading.setVisibility(View.VISIBLE);

        swipeRefreshLayout = (SwipeRefreshLoadMoreLayout) contentView.findViewById(R.id.swrfl_recommend_user);
        swipeRefreshLayout.setEnableAutoLoadMore(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads page 0 and also checks the followed-videos feed.
                fetchData(false);
                getAttentionData();
            }
        });
        swipeRefreshLayout.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                fetchData(true);
            }
        });
        RecyclerView rv = (RecyclerView) contentView.findViewById(R.id.lv_recommend_user);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerLine dividerLine = new DividerLine(1);
        dividerLine.setColor(getResources().getColor(R.color.divider));
        dividerLine.setDividerSize(1);
        dividerLine.setLeftOffset(DensityUtils.dp2px(getActivity(), 12));
        dividerLine.setRightOffset(DensityUtils.dp2px(getActivity(), 12));
        rv.addItemDecoration(dividerLine);
        recommendAdapter = new DiscoverFriendAdapter(getActivity(), mRankList);
        rv.setAdapter(recommendAdapter);
        // Returning false leaves the touch unconsumed, so the list still scrolls while the host's
        // soft keyboard is hidden.
        rv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() instanceof DiscoverFriendActivity) {
                    ((DiscoverFriendActivity) getActivity()).hideSoftKeyBorad();
                }
                return false;
            }
        });
    }

    private void initData() {
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                displayCache();
            }
        });
    }

    /**
     * Runs on the executor thread. A missing cache, an unparsable cache or an empty body each go
     * straight to LOAD_DATA.
     */
    private void displayCache() {
        String cache = CacheUtil.getCache(cachekeyUser);
        if (TextUtils.isEmpty(cache)) {
            handler.sendEmptyMessage(LOAD_DATA);
        } else {
            final UserRankBean userRankBean = JsonUtils.fromJson(cache, UserRankBean.class);
            if (userRankBean == null) {
                handler.sendEmptyMessage(LOAD_DATA);
            } else {
                final List<UserRankBean.UserRank> body = userRankBean.getBody();
                if (body == null || body.isEmpty()) {
                    handler.sendEmptyMessage(LOAD_DATA);
                } else {
                    // List and adapter changes are posted to the main thread because this method
                    // runs off it.
                    MainThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            mRankList.clear();
                            mRankList.addAll(body);
                            recommendAdapter.notifyDataChanged();
                            hideLoadingView();
                            // Sent after cached rows are shown, so fresh data always replaces the
                            // cache afterwards.
                            handler.sendEmptyMessage(LOAD_DATA);
                        }
                    });
                }
            }
        }
    }

    /**
     * Clears the swipe refresh, sets load-more back to true and hides the full-screen progress
     * bar. refreshUI runs after this and may set load-more to false.
     */
    private void hideLoadingView() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setLoadingMore(true);
        }
        if (loading != null) {
            if (loading.getVisibility() != View.GONE)
                loading.setVisibility(View.GONE);
        }
    }

    /**
     * With no network, NO_NETWORK goes to the handler instead of a request. That hides the loading
     * views and shows the no-network state.
     */
    private void fetchData(final boolean loadMore) {
        if (NetworkUtils.isNetworkAvailable()) {
            if (!loadMore) {
                currPn = 0;
                // The swipe indicator is shown only when rows are already on screen. The first
                // load with an empty list relies on the progress bar instead.
                if (!swipeRefreshLayout.isRefreshing() && mRankList.size() > 0) {
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(true);
                        }
                    });
                }
            } else if (currPn == 0 && mRankList.size() > 0) {
                // Rows on screen with currPn still 0 means they came from cache. Load-more then
                // asks for page 1 instead of fetching page 0 again.
                currPn++;
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("pn", String.valueOf(currPn));
            map.put("rn", rowsPerPage);
            // The current time in milliseconds is sent as "signature", so every request carries a
            // different value.
            map.put("signature", String.valueOf(System.currentTimeMillis()));
            callRecommend = ApiClient.get(ApiUrls.BASE_URL + ApiUrls.RECOMMEND_USERS,
                    map,
                    true,
                    new ResponseCallback() {
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            UserRankBean userRankBean = JsonUtils.fromJson(content, UserRankBean.class);
                            Message message = Message.obtain();
                            message.obj = userRankBean;
                            if (loadMore) {
                                message.what = LOAD_MORE_SUCCESS;
                            } else {
                                message.what = REFRESH_SUCCESS;
                                // Only first-page responses that parse are cached, and the raw
                                // content string is what gets stored. An empty body is cached too,
                                // and displayCache then treats it as no cache.
                                if (userRankBean != null) {
                                    CacheUtil.putCache(cachekeyUser, content);
                                }
                            }
                            // A response that fails to parse overrides either success code with
                            // FAILURE, which only hides the loading views.
                            if (userRankBean == null) {
                                message.what = FAILURE;
                            }
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable error) {
                            handler.sendEmptyMessage(FAILURE);
                        }
                    });
        } else {
            handler.sendEmptyMessage(NO_NETWORK);
        }
    }

    @Subscribe
    public void updateFollow(FollowUser fu) {
        try {
            if (fu != null && mRankList != null) {
                for (int i = 0; i < mRankList.size(); i++) {
                    UserRankBean.UserRank ur = mRankList.get(i);
                    if (fu.getUserId().equals(ur.getUser_id())) {
                        ur.setIs_followed(fu.isFollow() ? "1" : "0");
                    }
                }
                if (recommendAdapter != null) {
                    recommendAdapter.notifyDataChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private RequestHandle callRecommend;

    @Override
    public void onDestroy() {
        // Unregisters first so no follow events reach a fragment that is being torn down. Then it
        // cancels the request and clears the handler.
        EventBusHolder.getEventBus().unregister(this);
        if (callRecommend != null)
            callRecommend.cancel();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.clearFragment();
        }
        super.onDestroy();
    }

    /**
     * Runs on the handler after hideLoadingView. A null body changes nothing, and exceptions are
     * logged.
     */
    protected void refreshUI(final Message msg, boolean loadMore) {
        try {
            if (msg.obj instanceof UserRankBean) {
                UserRankBean homeListBean = (UserRankBean) msg.obj;
                List<UserRankBean.UserRank> array = homeListBean.getBody();
                if (array != null) {
                    if (!loadMore) {
                        // A refresh replaces the list. Only a non-empty page moves currPn on, so
                        // after an empty refresh the next load-more asks for page 0.
                        if (isAdded()) {
                            mRankList.clear();
                            if (!array.isEmpty()) {
                                mRankList.addAll(array);
                                currPn++;
                            }
                            recommendAdapter.notifyDataChanged();
                        }
                    } else {
                        if (isAdded()) {
                            if (!array.isEmpty()) {
                                // The start position is taken before addAll. For example, 30 rows
                                // plus a new page of 30 gives notifyItemsInserted(30, 30).
                                int insertStart = recommendAdapter.getItemCount();
                                mRankList.addAll(array);
                                recommendAdapter.notifyItemsInserted(insertStart, array.size());
                                currPn++;
                            } else {
                                // An empty load-more page turns load-more off. hideLoadingView has
                                // already set it to true, so this false is the value that stays.
                                swipeRefreshLayout.setLoadingMore(false);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Asks for a single entry of the followed-videos feed, page 0 with rn 1, only to see whether
     * the feed has any entry.
     */
    private void getAttentionData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("pn", "0");
        map.put("rn", "1");
        map.put("signature", String.valueOf(System.currentTimeMillis()));
        ApiClient.get(ApiUrls.BASE_URL + ApiUrls.FOLLOW_VIDEOS,
                map,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        if (TextUtils.isEmpty(content)) return;
                        Logger.debug(TAG, content);
                        VideoRankBean videoRankBean = JsonUtils.fromJson(content, VideoRankBean.class);
                        if (videoRankBean == null) return;
                        List<VideoInfoBean> videoInfoBeen = videoRankBean.getBody();
                        if (videoInfoBeen == null || videoInfoBeen.size() <= 0) return;
                        // Posts the page-change event with 0 only when that one-row request
                        // returns a non-empty body. Empty, unparsable or failed replies post
                        // nothing.
                        EventBus.post(this, "FOLLOW_CHANGE_PAGE", 0);
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                    }
                });
    }

}
