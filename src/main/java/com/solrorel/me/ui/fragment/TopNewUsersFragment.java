/*
 * Shows a paged list of new-user rankings with pull-to-refresh and automatic load-more. On
 * creation a PriorityExecutor task reads the cached JSON of the last refresh and shows it if it
 * parses to a non-empty list. Every path through that step then sends LOAD_DATA to start a network
 * refresh. Request callbacks do no UI work: they post messages to TopNewUsersHandler, which calls
 * hideLoading, refreshUI, the error page or the network toast. refreshUI parses the body on
 * another priority task and applies list changes through MainThreadUtil.post. mNewUserList is
 * shared with the adapter, and pageNumber tracks the next page that load-more will request.
 */
package com.solrorel.me.ui.fragment;

import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.solrorel.me.R;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.bean.NewUserRankingBean;
import com.solrorel.me.executor.priority.PriorityExecutor;
import com.solrorel.me.executor.priority.PriorityTask;
import com.solrorel.me.tools.CacheUtil;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.MainThreadUtil;
import com.solrorel.me.tools.MyItemAnimator;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.ui.BaseFragment;
import com.solrorel.me.ui.adapter.TopNewUsersAdapter;
import com.solrorel.me.ui.widgets.DividerLine;
import com.solrorel.me.ui.widgets.ScrollPauseRecyclerView;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.solrorel.me.json.JsonUtils;

public class TopNewUsersFragment extends BaseFragment {
    /**
     * IDs for message to communicate with handler
     */
    private static final int REFRESH_SUCCESS = 0;
    private static final int LOADMORE_SUCCESS = 1;
    private static final int FAILURE = 2;
    private static final int NO_NETWORK = 3;
    private static final int PAGE_ERROR = 4;
    /**
     * LOAD_DATA makes the handler call fetchData(false), a page-0 refresh; displayCache sends it
     * whether or not the cache could be shown.
     */
    private static final int LOAD_DATA = 5;

    private static final String TAG = TopNewUsersFragment.class.getSimpleName();

    private TopNewUsersAdapter mAdapter;
    private SwipeRefreshLoadMoreLayout swfl_top_new_users;
    private View loading_top_new_users;

    /**
     * Holds only the most recent request, because each fetchData call overwrites it; onDestroy
     * cancels this one.
     */
    private RequestHandle callNewUser;
    /**
     * The page a load-more will request next. Example: a refresh that returns 20 rows sets it to
     * 1; load-more then sends pn=1, and 20 more rows move it to 2.
     */
    private int pageNumber = 0; // 从0页开始
    /**
     * Sent as "rn", the row count requested per page.
     */
    private final static int pageSize = 20;
    /**
     * Keeps only a weak reference to the fragment, so messages still queued after destruction do
     * not keep it reachable.
     */
    private TopNewUsersHandler handler = new TopNewUsersHandler(this);
    /**
     * The same instance is handed to TopNewUsersAdapter, so every change here is followed by
     * mAdapter.notifyDataChanged(); changes are made only inside MainThreadUtil.post runnables.
     */
    private List<NewUserRankingBean.NewUserRanking> mNewUserList = new ArrayList<>();

    /**
     * The cache entry holds the raw JSON of the last refresh response with a usable body;
     * refreshUI writes it and displayCache reads it.
     */
    private String cacheKey = "TopNewUsersbyJson";

    @Override
    public View createSuccessView() {
        View view = View.inflate(getActivity(), R.layout.fragment_top_new_users, null);
        setRootView(view);
        // initView must run before initData, because the cached rows are pushed through mAdapter,
        // which initView creates.
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonTools.sendScreenView(getActivity(), "newusers-page");
    }

    private void initView(View rootView) {
        loading_top_new_users = rootView.findViewById(R.id.loading_top_new_users);
        swfl_top_new_users = (SwipeRefreshLoadMoreLayout) rootView.findViewById(R.id.swfl_top_new_users);

        // With auto load-more on, reaching the end of the list calls onLoadMore, which calls
        // fetchData(true).
        swfl_top_new_users.setEnableAutoLoadMore(true);
        ScrollPauseRecyclerView rv_top_new_users = (ScrollPauseRecyclerView) rootView.findViewById(R.id.rv_top_new_users);

        // The loading view stays visible until cached rows are shown or hideLoading runs after the
        // first network result.
        loading_top_new_users.setVisibility(View.VISIBLE);
        swfl_top_new_users.setVisibility(View.VISIBLE);

        swfl_top_new_users.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                fetchData(true);
            }
        });
        swfl_top_new_users.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData(false);
            }
        });

        DividerLine divider = new DividerLine(1);
        divider.setDividerSize(1);
        divider.setColor(getResources().getColor(R.color.divider));
        divider.setLeftOffset(DensityUtils.dp2px(getActivity(), 16));
        divider.setRightOffset(DensityUtils.dp2px(getActivity(), 16));
        rv_top_new_users.addItemDecoration(divider);
        rv_top_new_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter reads mNewUserList directly rather than a copy of it.
        mAdapter = new TopNewUsersAdapter(getActivity(), mNewUserList);
        rv_top_new_users.setAdapter(mAdapter);
        rv_top_new_users.setItemAnimator(new MyItemAnimator());

    }

    private void initData() {
        // The cache read and JSON parse run as an IMMEDIATE PriorityExecutor task rather than
        // inline in createSuccessView.
        PriorityTask initDataTask = new PriorityTask(PriorityTask.Priority.IMMEDIATE) {
            @Override
            public void run() {
                displayCache();
            }
        };
        PriorityExecutor.getInstance().execute(initDataTask);
    }

    /**
     * An empty cache string, an unparseable one, or a null or empty body each send LOAD_DATA at
     * once. Otherwise the rows replace the list in a posted runnable, and LOAD_DATA is sent only
     * after that, so cached rows are shown before the refresh request starts.
     */
    private void displayCache() {
        String jsonFromCache = CacheUtil.readCache(cacheKey);
        if (TextUtils.isEmpty(jsonFromCache)) {
            handler.sendEmptyMessage(LOAD_DATA);
            return;
        }

        NewUserRankingBean responseBean = JsonUtils.fromJson(jsonFromCache, NewUserRankingBean.class);
        if (responseBean == null) {
            handler.sendEmptyMessage(LOAD_DATA);
            return;
        }
        final List<NewUserRankingBean.NewUserRanking> list = responseBean.getBody();
        if (list == null || list.isEmpty()) {
            handler.sendEmptyMessage(LOAD_DATA);
            return;
        }
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                mNewUserList.clear();
                mNewUserList.addAll(list);
                mAdapter.notifyDataChanged();
                if (loading_top_new_users != null) {
                    loading_top_new_users.setVisibility(View.GONE);
                }
                handler.sendEmptyMessage(LOAD_DATA);
            }
        });
    }

    /**
     * 分页拉取数据
     *
     * @param loadMore true表示加载更多，false表示刷新
     */
    private void fetchData(final boolean loadMore) {
        // Without a connection, NO_NETWORK hides the spinners and shows a toast. A refresh also
        // sends PAGE_ERROR, which shows the error page only if no rows are displayed.
        if (!NetworkUtils.isNetworkAvailable()) {
            handler.sendEmptyMessage(NO_NETWORK);
            if (!loadMore) {
                handler.sendEmptyMessage(PAGE_ERROR);
            }
            return;
        }
        if (!loadMore) {
            // A refresh always asks for page 0 again. pageNumber is reset only when its response
            // is applied.
            // 不是进入Fragment时的第一次下拉刷新,而且page已经是第一页
            if (mNewUserList != null && mNewUserList.size() > 0) {
                // The spinner is forced on only when rows are already listed. Posting defers the
                // call to the view's message queue.
                swfl_top_new_users.post(new Runnable() {
                    @Override
                    public void run() {
                        swfl_top_new_users.setRefreshing(true);
                    }
                });
            }
        } else { // loadMore
            // Handles rows that exist while pageNumber is still 0, as after showing the cache.
            // Example: 20 cached rows and pageNumber 0; the first load-more moves it to 1 and asks
            // for pn=1 instead of fetching page 0 again.
            if (pageNumber == 0 && mNewUserList != null && mNewUserList.size() > 0) {
                pageNumber++;
            }
        }

        Map<String, String> params = new HashMap<>();
        params.put("rn", String.valueOf(pageSize));
        // Load-more asks for pageNumber; a refresh always asks for page 0.
        params.put("pn", String.valueOf(loadMore ? pageNumber : 0));

        callNewUser = ApiClient.fetchWithParams(ApiUrls.BASE_URL + "/user/newRec", params, new ResponseCallback() {
            @Override
            public void onFailure(int statusCode, Throwable error) {
                handler.sendEmptyMessage(FAILURE);
                if (!loadMore) {
                    Logger.debug(TAG, "onFailure");
                    handler.sendEmptyMessage(PAGE_ERROR);
                }

            }

            @Override
            public void onSuccess(int statusCode, String resp) {
                // msg.obj carries the raw response string, which refreshUI reads back as its body.
                Message msg = Message.obtain();
                if (loadMore) {
                    msg.what = LOADMORE_SUCCESS;
                } else {
                    msg.what = REFRESH_SUCCESS;
                }
                msg.obj = resp;
                handler.sendMessage(msg);
            }
        });

    }

    /**
     * show error page
     */
    private void showPageError() {
        // A failed refresh keeps any rows already shown; the error page with the pull-down tip
        // replaces the screen only when the list is empty.
        if (mNewUserList.isEmpty() && isAdded()) {
            setPageError();
            setPageTip(R.string.pull_down_refresh_tip);
        }
    }

    /**
     * show network error tip
     */
    private void showNotNetworkTip() {
        if (isAdded()) {
            String networkError = getActivity().getResources().getString(R.string.network_error);
            ToastUtils.show(getActivity(), networkError);
        }
    }

    /**
     * 隐藏loading view
     */
    private void hideLoading() {
        if (loading_top_new_users != null) {
            loading_top_new_users.setVisibility(View.GONE);
        }

        // In dispatchMessage this runs right after refreshUI. refreshUI applies its list changes
        // through a background task and a later post, so an empty load-more page's
        // setLoadingMore(false) comes after the setLoadingMore(true) set here.
        if (swfl_top_new_users != null) {
            swfl_top_new_users.setRefreshing(false);
            swfl_top_new_users.setLoadingMore(true);
        }
    }

    /**
     * 解析结果
     */
    private void refreshUI(final Message msg, final boolean isLoadMore) {
        // setPageNormal runs at once on the handler's thread. An empty body is ignored, and
        // parsing runs on a HIGH priority task.
        setPageNormal();
        final String body = (String) msg.obj;

        if (!TextUtils.isEmpty(body)) {
            PriorityTask refreshUITask = new PriorityTask(PriorityTask.Priority.HIGH) {
                @Override
                public void run() {

                    NewUserRankingBean responseBean = JsonUtils.fromJson(body, NewUserRankingBean.class);
                    // An unparseable response or a null body returns before the cache or the list
                    // is touched, so the old rows and cache stay.
                    if (responseBean == null || responseBean.getBody() == null) {
                        return;
                    }
                    final List<NewUserRankingBean.NewUserRanking> list = responseBean.getBody();
                    if (list == null) {
                        return;
                    }

                    if (!isLoadMore) {
                        // 下拉刷新的数据
                        CacheUtil.writeCache(cacheKey, body);
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                mNewUserList.clear();
                                pageNumber = 0;
                                // An empty refresh clears the list and sets pageNumber to 0. A
                                // non-empty one moves pageNumber to 1, so the next load-more asks
                                // for page 1.
                                if (list.size() > 0) {
                                    mNewUserList.addAll(list);
                                    pageNumber++;
                                }
                                mAdapter.notifyDataChanged();
                            }
                        });

                    } else {
                        // 加载更多的数据
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty load-more page turns load-more off and leaves
                                // pageNumber unchanged; a non-empty page is appended and advances
                                // it.
                                if (list.isEmpty()) {
                                    if (swfl_top_new_users != null) {
                                        swfl_top_new_users.setLoadingMore(false);
                                    }
                                } else {
                                    mNewUserList.addAll(list);
                                    pageNumber++;
                                }
                                mAdapter.notifyDataChanged();
                            }
                        });
                    }
                }
            };
            PriorityExecutor.getInstance().execute(refreshUITask);
        }

    }

    @Override
    public Object loadData() {
        return 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the last request, drops any queued messages, then clears the weak reference. A
        // callback that still fires afterwards finds no fragment and does nothing.
        if (callNewUser != null) {
            callNewUser.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.releaseFragment();
        }
        Logger.debug(TAG, "onDestroy");
    }

    /**
     * Routes network and cache events back to the fragment on the looper this Handler was created
     * on. Each message id maps to one fixed set of fragment calls.
     */
    private static class TopNewUsersHandler extends Handler {
        private WeakReference<TopNewUsersFragment> fragmentRef;

        private TopNewUsersHandler(TopNewUsersFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        private void releaseFragment() {
            fragmentRef.clear();
        }

        @Override
        public void dispatchMessage(Message message) {
            // The base dispatch runs first. Messages are dropped once the fragment has been
            // collected or releaseFragment has cleared the reference.
            super.dispatchMessage(message);
            TopNewUsersFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (message.what) {
                case FAILURE:
                    fragment.hideLoading();
                    break;
                // refreshUI runs before hideLoading; the order this sets up is described at
                // hideLoading.
                case REFRESH_SUCCESS:
                    fragment.refreshUI(message, false);
                    fragment.hideLoading();
                    break;
                case LOADMORE_SUCCESS:
                    fragment.refreshUI(message, true);
                    fragment.hideLoading();
                    break;
                case NO_NETWORK:
                    fragment.hideLoading();
                    fragment.showNotNetworkTip();
                    break;
                // Loading is not hidden here, because PAGE_ERROR is only ever sent right after
                // NO_NETWORK or FAILURE, and both of those already hide it.
                case PAGE_ERROR:
                    fragment.showPageError();
                    break;
                case LOAD_DATA:
                    fragment.fetchData(false);
                    break;
                default:
                    break;
            }
        }
    }
}
