/*
 * Shows a two-column staggered grid of discover activity items, paged from a GET request with pull
 * to refresh and load more. At creation, a background thread reads the cached first page. A usable
 * cache reaches the main thread through LOAD_CACHE_SUCCESS. Unless the fragment was detached
 * during the read, LOAD_DATA then starts a network refresh. Network callbacks build messages for
 * DiscoverHandler, which applies them to mList and the adapter on the main thread while its weak
 * reference is set. The SEND_DISCOVER_TOP event scrolls the grid back to the top.
 */
package com.solrorel.me.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrorel.me.R;
import com.solrorel.me.bean.DiscoverBean;
import com.solrorel.me.executor.ExecutorHolder;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.tools.CacheUtil;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils2;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.tools.event.EventListener;
import com.solrorel.me.ui.BaseFragment;
import com.solrorel.me.ui.adapter.NewDiscoverAdapter;
import com.solrorel.me.ui.widgets.HomeItemDecoration;
import com.solrorel.me.ui.widgets.refresh.SafeStaggeredGridLayoutManager;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.solrorel.me.json.JsonUtils;

public class NewDiscoverFragment extends BaseFragment implements EventListener {
    private static final String TAG = NewDiscoverFragment.class.getSimpleName();

    /**
     * Message codes for DiscoverHandler; each network or cache step sends one or two of these.
     */
    private static final int REFRESH_SUCCESS = 100;
    private static final int LOADMORE_SUCCESS = 101;
    private static final int FAILURE = 102;
    private static final int NO_NETWORK = 103;
    private static final int REFRESH_FAILURE = 104;
    private static final int LOAD_DATA = 105;
    private static final int LOAD_CACHE_SUCCESS = 106;
    /**
     * Number of items per page, sent as rn.
     */
    private static final int PAGE_SIZE = 20;

    private RequestHandle call;

    private RecyclerView rv_discover;
    private NewDiscoverAdapter mAdapter;
    private DiscoverHandler handler;
    private final String cacheKeyDiscoverActivity = "newDiscoverActivityJson";
    private SwipeRefreshLoadMoreLayout swrfl_discover;
    /**
     * Next page index: set to 0 when a refresh starts, then one higher for each non-empty page
     * received.
     */
    private int curPn = 0;
    /**
     * This list is shared with the adapter. The cache read in displayCache is handed to the main
     * thread, where the list is filled and the adapter is notified.
     */
    private List<DiscoverBean.DiscoverDetailBean> mList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        // Unregistered in onDestroy. The handler is created before initData because the cache
        // thread sends messages to it.
        EventBus.register(this, "SEND_DISCOVER_TOP");
        handler = new DiscoverHandler(this);
        initView(view);
        initData();
        setRootView(view);
        return view;
    }

    /**
     * The view is built in onCreateView instead, so this method and loadData return null.
     */
    @Override
    public View createSuccessView() {
        return null;
    }

    @Override
    public Object loadData() {
        return null;
    }

    private void initView(View view) {
        swrfl_discover = (SwipeRefreshLoadMoreLayout) view.findViewById(R.id.swrfl_discover);
        rv_discover = (RecyclerView) view.findViewById(R.id.rv_discover);

        // Two vertical columns whose items take their own heights.
        StaggeredGridLayoutManager manager = new SafeStaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        rv_discover.setLayoutManager(manager);
        // If dp2px turns 3 dp into 9 px, the side padding is 9 / 2 = 4 px each, because integer
        // division drops the remainder.
        int spacing = DensityUtils.dp2px(getActivity(), 3);
        HomeItemDecoration itemDecoration = new HomeItemDecoration(spacing);
        rv_discover.addItemDecoration(itemDecoration);
        rv_discover.setVisibility(View.VISIBLE);
        swrfl_discover.setEnableAutoLoadMore(true);
        swrfl_discover.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData(false);
            }
        });
        swrfl_discover.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                fetchData(true);
            }
        });
        mAdapter = new NewDiscoverAdapter(getActivity(), mList);
        rv_discover.setAdapter(mAdapter);
        int halfSpacing = spacing / 2;
        rv_discover.setPadding(halfSpacing, 0, halfSpacing, 0);
    }

    private void initData() {
        // The cache read runs on an executor thread; displayCache only sends messages and leaves
        // changes to the list to the main thread.
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                displayCache();
            }
        });

    }

    private void displayCache() {
        Logger.debug(TAG, "display cache");
        String cacheStr = CacheUtil.readCache(cacheKeyDiscoverActivity);
        // An empty cache goes straight to LOAD_DATA. A non-empty one is parsed, and nothing at all
        // is sent if the fragment was detached in the meantime.
        if (TextUtils.isEmpty(cacheStr)) {
            handler.sendEmptyMessage(LOAD_DATA);
        } else {
            DiscoverBean bean = JsonUtils.fromJson(cacheStr, DiscoverBean.class);
            if (isAdded()) {
                if (null == bean) {
                    handler.sendEmptyMessage(LOAD_DATA);
                } else {
                    List<DiscoverBean.DiscoverDetailBean> list = bean.getBody();
                    if (null == list || list.isEmpty()) {
                        handler.sendEmptyMessage(LOAD_DATA);
                    } else {
                        // LOAD_CACHE_SUCCESS fills the list on the main thread, notifies the adapter
                        // and sends LOAD_DATA for fresh data.
                        handler.obtainMessage(LOAD_CACHE_SUCCESS, list).sendToTarget();
                    }
                }
            }

        }

    }

    private void fetchData(final boolean more) {
        if (NetworkUtils.isNetworkAvailable()) {
            if (!more) {
                // A refresh always shows the spinner and restarts at page 0.
                swrfl_discover.post(new Runnable() {
                    @Override
                    public void run() {
                        swrfl_discover.setRefreshing(true);
                    }
                });
                curPn = 0;
            } else {
                // While only cached items are shown, curPn is still 0, so load more asks for page
                // 1 instead of the page already on screen.
                if (mList.size() > 0 && curPn == 0) {
                    curPn++;
                }
            }
            Map<String, String> params = new HashMap<>();
            params.put("pn", String.valueOf(curPn));
            params.put("rn", String.valueOf(PAGE_SIZE));
            params.put("activity_type", "activity");
            // The signature value is the current time in milliseconds.
            params.put("signature", String.valueOf(System.currentTimeMillis()));
            call = ApiClient.get(ApiUrls.activityPath, params, true, new ResponseCallback() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    // If the status is not 0 or the body cannot be parsed, msg.what stays FAILURE
                    // and the spinner stops.
                    Message msg = Message.obtain();
                    msg.what = FAILURE;

                    try {
                        DiscoverBean discoverBean = JsonUtils.fromJson(content, DiscoverBean.class);
                        if (discoverBean != null) {
                            if (discoverBean.head.status == 0) {
                                msg.obj = discoverBean;
                                if (more) {
                                    msg.what = LOADMORE_SUCCESS;
                                } else {
                                    msg.what = REFRESH_SUCCESS;
                                }
                            }
                        }
                        // The raw response is cached for any refresh that parses, whatever its
                        // head status.
                        if (!more && discoverBean != null) {
                            CacheUtil.writeCache(cacheKeyDiscoverActivity, content);
                        }
                    } catch (Exception e) {
                        msg.what = FAILURE;
                    }
                    // REFRESH_FAILURE is queued before FAILURE, so the error page check runs
                    // before the second hideLoadingView.
                    if (!more && msg.what == FAILURE) {
                        handler.sendEmptyMessage(REFRESH_FAILURE);
                    }
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    Message msg = Message.obtain();
                    msg.what = FAILURE;
                    handler.sendMessage(msg);
                    if (!more) {
                        handler.sendEmptyMessage(REFRESH_FAILURE);
                    }
                }
            });
        } else {
            // Without a network, only a refresh reports a failure; load more shows the toast
            // alone.
            ToastUtils2.showNetworkError(getActivity());
            if (!more) {
                handler.sendEmptyMessage(REFRESH_FAILURE);
            }
        }
    }

    /**
     * Runs after LOAD_CACHE_SUCCESS has filled mList. The cached items are shown, then LOAD_DATA
     * asks the network for a fresh first page.
     */
    private void loadCacheSuccess() {
        setPageNormal();
        if (mAdapter != null)
            mAdapter.notifyDataChanged();
        handler.sendEmptyMessage(LOAD_DATA);
    }

    /**
     * Called only from the handler on the main thread, so the spinner is set directly. For an
     * empty load-more page, refreshUI then sets load more back to false.
     */
    private void hideLoadingView() {
        swrfl_discover.setRefreshing(false);
        swrfl_discover.setLoadingMore(true);
    }

    /**
     * curPn grows only for a non-empty page. A load-more page is appended and only its range is
     * notified: with 20 shown and 20 new, positionStart is 20. A refresh replaces the list. A null
     * body throws on isEmpty, and the catch leaves mList as it was.
     */
    private void refreshUI(Message msg, boolean isloadMore) {
        try {
            setPageNormal();
            List<DiscoverBean.DiscoverDetailBean> discoverList = ((DiscoverBean) msg.obj).getBody();

            if (!discoverList.isEmpty()) {
                curPn++;
            }
            if (isloadMore) {
                if (discoverList.isEmpty()) {
                    swrfl_discover.setLoadingMore(false);
                }
                int positionStart = mList.size();
                mList.addAll(discoverList);
                mAdapter.notifyItemsAdded(positionStart, discoverList.size());
            } else {
                mList.clear();
                mList.addAll(discoverList);
                mAdapter.notifyDataChanged();
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
        // Pending messages are dropped and the weak reference cleared, so a callback that arrives
        // after the cancel changes nothing.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.clearFragment();
        }
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * The error page appears only when the fragment is attached and the grid is empty, so items
     * already shown stay visible after a failed refresh.
     */
    private void showPageError() {
        if (!isAdded()) {
            return;
        }
        if (mList.isEmpty()) {
            setPageError();
            setPageTip(R.string.pull_down_refresh_tip);
        }

    }

    @Override
    public void onMsg(Object sender, String hashCode, Object... args) {
        // Scrolls to the first item when the event arrives after the grid exists.
        if ("SEND_DISCOVER_TOP".equals(hashCode) && rv_discover != null) {
            rv_discover.getLayoutManager().scrollToPosition(0);
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not hold the fragment. After
     * clearFragment or garbage collection, every message is ignored.
     */
    private static class DiscoverHandler extends Handler {
        private WeakReference<NewDiscoverFragment> fragmentRef;

        private DiscoverHandler(NewDiscoverFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        private void clearFragment() {
            fragmentRef.clear();
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            NewDiscoverFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case REFRESH_SUCCESS:
                        fragment.hideLoadingView();
                        fragment.refreshUI(msg, false);
                        break;
                    case FAILURE:
                        fragment.hideLoadingView();
                        break;
                    case LOADMORE_SUCCESS:
                        fragment.hideLoadingView();
                        fragment.refreshUI(msg, true);
                        break;
                    case REFRESH_FAILURE:
                        fragment.hideLoadingView();
                        fragment.showPageError();
                        break;
                    case LOAD_DATA:
                        fragment.fetchData(false);
                        break;
                    // The cached list is copied in here on the main thread; loadCacheSuccess then
                    // notifies the adapter and starts the refresh.
                    case LOAD_CACHE_SUCCESS:
                        fragment.mList.clear();
                        fragment.mList.addAll((List<DiscoverBean.DiscoverDetailBean>) msg.obj);
                        fragment.loadCacheSuccess();
                        break;
                }
            }
        }
    }

}
