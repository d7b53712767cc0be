/*
 * Shows the super-star ranking as a single refresh-only list: each request asks for page 0 with
 * 100 rows, and load-more is switched off. On creation a PriorityExecutor task shows the cached
 * JSON of the last refresh, then sends LOAD_DATA so TopStarHandler starts a network refresh.
 * Request callbacks only post messages; the handler hides the loading indicators and passes the
 * body to refreshUI. refreshUI parses it on a background task and applies it through
 * MainThreadUtil.post. A refresh replaces mList, which the adapter shares, and rewrites the cache;
 * an empty refresh shows the empty page.
 */
package com.solrorel.me.ui.fragment;

import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.solrorel.me.R;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.bean.StarBean;
import com.solrorel.me.executor.priority.PriorityExecutor;
import com.solrorel.me.executor.priority.PriorityTask;
import com.solrorel.me.tools.CacheUtil;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.MainThreadUtil;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.ui.BaseFragment;
import com.solrorel.me.ui.adapter.TopStarAdapter;
import com.solrorel.me.ui.widgets.DividerLine;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.solrorel.me.json.JsonUtils;

public class TopStarFragment extends BaseFragment {
    private static final String TAG = "StarFragment";

    private static final int REFRESH_SUCCESS = 0;
    private static final int LOADMORE_SUCCESS = 1;
    private static final int FAILURE = 2;
    private static final int NO_NETWORK = 3;
    private static final int PAGE_ERROR = 4;
    private static final int LOAD_DATA = 5;

    /**
     * Root view kept as a field, because initView looks up its children through it.
     */
    private View view;
    private SwipeRefreshLoadMoreLayout swrfl_star;
    private TopStarAdapter mAdapter;
    private View mLoadingStar;

    /**
     * Shared with TopStarAdapter as the same instance, so changes must be followed by
     * mAdapter.notifyDataChanged().
     */
    private ArrayList<StarBean.Star> mList = new ArrayList<StarBean.Star>();

    /**
     * The last request started, cancelled in onDestroy.
     */
    private RequestHandle callTopStar;
    private String cacheKeyStar = "starbyJson";

    /**
     * Holds the fragment only weakly, so pending messages do not keep a destroyed fragment
     * reachable.
     */
    private TopStarHandler mHandler = new TopStarHandler(this);

    @Override
    public View createSuccessView() {
        // view must be assigned before initView, which reads the field instead of taking a
        // parameter.
        view = View.inflate(getActivity(), R.layout.fragment_star, null);
        setRootView(view);
        initView();
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonTools.sendScreenView(getActivity(), "superstar-page");
    }

    private void initView() {
        swrfl_star = (SwipeRefreshLoadMoreLayout) view.findViewById(R.id.swrfl_star);
        swrfl_star.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData(false);
            }
        });
        // With load-more off, pull-to-refresh is the only gesture that starts a fetch.
        swrfl_star.setEnableLoadMore(false);
        RecyclerView rv_star = (RecyclerView) view.findViewById(R.id.rv_star);
        DividerLine divider = new DividerLine(1);
        divider.setDividerSize(1);
        divider.setColor(getResources().getColor(R.color.divider));
        divider.setLeftOffset(DensityUtils.dp2px(getActivity(), 16));
        divider.setRightOffset(DensityUtils.dp2px(getActivity(), 16));

        rv_star.addItemDecoration(divider);
        rv_star.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new TopStarAdapter(getActivity(), mList);
        rv_star.setAdapter(mAdapter);

        mLoadingStar = view.findViewById(R.id.loading_star);
        // The loading view stays visible until cached rows are shown or hideLoadingView runs.
        mLoadingStar.setVisibility(View.VISIBLE);
    }

    private void initData() {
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
     * once. Otherwise cached rows are appended and LOAD_DATA is sent from the posted runnable.
     */
    private void displayCache() {

        String jsonFromCache = CacheUtil.readCache(cacheKeyStar);

        if (TextUtils.isEmpty(jsonFromCache)) {
            mHandler.sendEmptyMessage(LOAD_DATA);
            return;
        }

        StarBean responseBean = JsonUtils.fromJson(jsonFromCache, StarBean.class);
        if (responseBean == null) {
            mHandler.sendEmptyMessage(LOAD_DATA);
            return;
        }

        final List<StarBean.Star> list = responseBean.getBody();
        if (list == null || list.isEmpty()) {
            mHandler.sendEmptyMessage(LOAD_DATA);
            return;
        }

        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                // If the fragment is no longer added when this runs, nothing is shown and
                // LOAD_DATA is not sent, so no refresh starts from this path.
                if (isAdded()) {
                    setPageNormal();
                    mList.addAll(list);
                    mAdapter.notifyDataChanged();
                    if (mLoadingStar != null) {
                        mLoadingStar.setVisibility(View.GONE);
                    }
                    mHandler.sendEmptyMessage(LOAD_DATA);
                }
            }
        });

    }

    /**
     * 拉取数据
     *
     * @param hasFooter true表示加载更多，false表示刷新
     */
    private void fetchData(final boolean hasFooter) {

        // Without a connection, NO_NETWORK hides loading and shows the no-network notice; a
        // refresh also sends PAGE_ERROR, which replaces the screen only when mList is empty.
        if (!NetworkUtils.isNetworkAvailable()) {
            mHandler.sendEmptyMessage(NO_NETWORK);
            if (!hasFooter) {
                mHandler.sendEmptyMessage(PAGE_ERROR);
            }
            return;
        }

        // 不是进入Fragment时的第一次下拉刷新,而且page已经是第一页
        if (mList.size() > 0 && swrfl_star != null) {
            // The spinner is forced on only when rows are already listed.
            swrfl_star.post(new Runnable() {
                @Override
                public void run() {
                    swrfl_star.setRefreshing(true);
                }
            });
        }

        Map<String, String> params = new HashMap<>();
        // One fixed request, page 0 with 100 rows, so the whole list comes back in a single
        // response.
        params.put("pn", "0");
        params.put("rn", "100");

        callTopStar = ApiClient.fetchWithParams(ApiUrls.BASE_URL + "/user/getSuperStarList", params, new ResponseCallback() {
            @Override
            public void onFailure(int statusCode, Throwable error) {
                mHandler.sendEmptyMessage(FAILURE);
                if (!hasFooter) {
                    mHandler.sendEmptyMessage(PAGE_ERROR);
                }
            }

            @Override
            public void onSuccess(int statusCode, String resp) {
                Message msg = Message.obtain();
                msg.obj = resp;
                if (hasFooter) {
                    msg.what = LOADMORE_SUCCESS;
                } else {
                    msg.what = REFRESH_SUCCESS;
                }
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 显示错误页面
     */
    private void showErrorPage() {
        // Existing rows stay visible after a failure; the error page and pull-down tip appear only
        // when there are none.
        if (mList.isEmpty() && isAdded()) {
            setPageError();
            setPageTip(R.string.pull_down_refresh_tip);
        }
    }

    /**
     * 隐藏loading view
     */
    private void hideLoadingView() {
        if (mLoadingStar != null) {
            mLoadingStar.setVisibility(View.GONE);
        }
        if (swrfl_star != null) {
            // Posting queues this behind the setRefreshing(true) that fetchData posted on the same
            // view. A fast response therefore cannot be followed by the spinner being turned back
            // on.
            swrfl_star.post(new Runnable() {
                @Override
                public void run() {
                    swrfl_star.setRefreshing(false);
                }
            });
        }
    }

    /**
     * 解析结果
     */
    private void refreshUI(final Message msg, final boolean hasFooter) {
        // setPageNormal clears any error page right away. An empty body changes nothing else, and
        // a non-empty one is parsed on a HIGH priority task.
        setPageNormal();
        final String body = (String) msg.obj;

        if (!TextUtils.isEmpty(body)) {
            PriorityTask refreshUITask = new PriorityTask(PriorityTask.Priority.HIGH) {
                @Override
                public void run() {

                    StarBean responseBean = JsonUtils.fromJson(body, StarBean.class);
                    // A null bean or body returns without touching the cache or mList, so the old
                    // rows stay visible.
                    if (responseBean == null) {
                        return;
                    }
                    final List<StarBean.Star> list = responseBean.getBody();
                    if (list == null) {
                        return;
                    }
                    Logger.debug("StarFragment", "BodySize:" + list.size());
                    if (!hasFooter) {
                        // 下拉刷新的数据
                        CacheUtil.writeCache(cacheKeyStar, body);
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {

                                mList.clear();
                                // A refresh replaces mList. When it is empty, the empty page is
                                // shown, but only while the fragment is still added.
                                if (list.size() > 0) {
                                    mList.addAll(list);
                                } else if (isAdded()) {
                                    setPageEmpty();
                                }
                                mAdapter.notifyDataChanged();
                            }
                        });
                    } else {
                        // A load-more response is appended and is not cached.
                        if (list.size() > 0) {
                            mList.addAll(list);
                            MainThreadUtil.post(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.notifyDataChanged();
                                }
                            });
                        }
                    }

                }
            };
            PriorityExecutor.getInstance().execute(refreshUITask);
        }

    }

    @Override
    public void onDestroy() {
        // Cancels the request and clears queued messages and the weak reference before calling
        // super.onDestroy(). Any late callback then reaches a handler with no fragment and is
        // dropped.
        if (callTopStar != null) {
            callTopStar.cancel();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.releaseFragment();
        }
        super.onDestroy();
    }

    @Override
    public Object loadData() {
        return 1;
    }

    /**
     * Delivers network and cache events to the fragment on the looper this Handler was created on.
     * Each message id maps to one fixed set of fragment calls.
     */
    private static class TopStarHandler extends Handler {
        private WeakReference<TopStarFragment> fragmentRef;

        private TopStarHandler(TopStarFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        private void releaseFragment() {
            fragmentRef.clear();
        }

        @Override
        public void dispatchMessage(Message message) {
            // The base dispatch runs first; messages are ignored once the fragment reference is
            // gone.
            super.dispatchMessage(message);
            TopStarFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (message.what) {
                case FAILURE:
                    fragment.hideLoadingView();
                    break;
                case REFRESH_SUCCESS:
                    // Loading is hidden before parsing starts; the list itself changes later, when
                    // refreshUI's posted runnable runs.
                    fragment.hideLoadingView();
                    fragment.refreshUI(message, false);
                    break;
                case LOADMORE_SUCCESS:
                    fragment.hideLoadingView();
                    fragment.refreshUI(message, true);
                    break;
                case NO_NETWORK:
                    fragment.hideLoadingView();
                    fragment.showNoNetwrok();
                    break;
                // Loading is not hidden here, because PAGE_ERROR only follows NO_NETWORK or
                // FAILURE, and both already hide it.
                case PAGE_ERROR:
                    fragment.showErrorPage();
                    break;
                case LOAD_DATA:
                    // LOAD_DATA always means a refresh of page 0.
                    fragment.fetchData(false);
                    break;
                default:
                    break;
            }
        }
    }
}
