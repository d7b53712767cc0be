/*
 * Loads the discover screen's two lists, a page of activities and a block of tags, from one server
 * path, showing cached copies first and then refreshing them over the network. initView wires
 * pull-to-refresh, the adapter's load-more callback and a delayed first-load runnable to
 * requestDataFromServer, and initData fills the lists from cache and schedules that runnable.
 * Network callbacks only post Messages to handler. The handler parses the JSON, updates
 * activityList or tagList (shared with the adapter by reference), writes the cache and hides the
 * loading indicators. currPage carries the next activity page across refresh and load-more calls.
 */
package com.solrorel.me.ui.fragment;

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

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;
import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.bean.DiscoverBean;
import com.solrorel.me.bean.DiscoverBean.DiscoverDetailBean;
import com.solrorel.me.http.HttpManager;
import com.solrorel.me.http.HttpUrl;
import com.solrorel.me.http.SimpleNetWorkManager;
import com.solrorel.me.tools.ThemeResources;
import com.solrorel.me.tools.MainThreadUtil;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetWorkTypeUtils;
import com.solrorel.me.tools.ToastTools;
import com.solrorel.me.ui.BaseFragment;
import com.solrorel.me.ui.activity.ActivitiesActivity;
import com.solrorel.me.ui.activity.MainActivity;
import com.solrorel.me.ui.adapter.DiscoverAdapter;
import com.solrorel.me.ui.widgets.TitleView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoverFragment extends BaseFragment implements View.OnClickListener {
    public static final String picasso = "DiscoverFragment";
    private static final String TAG = DiscoverFragment.class.getSimpleName();
    private View discoverView;
    SwipeRefreshLayout swrfl_discover;
    View discover_loading;
    private RecyclerView rv_discover;
    DiscoverAdapter adapter;
    /**
     * Keys under which the raw JSON of the first activity page and of the tag list is stored and
     * later read back by getCache.
     */
    private static final String cacheKeyDiscoverActivity = "discoverActivityJson";
    private static final String cacheKeyDiscoverTag = "discoverTagJson";
    /**
     * Activities per page, sent as the rn parameter; tag requests use a fixed 30 instead.
     */
    private static final String pageSize = "5";
    /**
     * Message codes sent from the network callbacks to handler; every one of them ends in
     * hideLoadingView.
     */
    private final static int TAG_REFRESH_SUCCESS = 400;
    private final static int ACTIVITY_REFRESH_SUCCESS = 401;
    private final static int ACTIVITY_LOADMORE_SUCCESS = 402;
    private final static int FAILURE = 403;
    private final static int NO_NETWORK = 404;

    /**
     * Page number sent as pn for the next activity request; reset to 0 on refresh and raised by
     * one for each non-empty page received.
     */
    private int currPage = 0;// 页

    /**
     * Both lists are handed to DiscoverAdapter and only mutated in place, so the adapter sees
     * every change without being given new lists.
     */
    private List<DiscoverDetailBean> activityList = new ArrayList<>();
    private List<DiscoverDetailBean> tagList = new ArrayList<>();

    /**
     * Kept so onDestroy can cancel requests still in flight.
     */
    private RequestHandle requestActivityHandle;
    private RequestHandle requestTagHandle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        discoverView = inflater.inflate(R.layout.fragment_discover, container, false);

        initView();

        // Must follow initView: getCache calls adapter.notifyDataSetChanged, and the runnable it
        // schedules uses the adapter and the refresh layout.
        initData();

        return discoverView;
    }

    private Runnable runnable;
    /**
     * isPrepared is set once initData has run, and isLoad once the delayed first load has fired;
     * lazyLoad requires both.
     */
    private boolean isPrepared = false;
    boolean isLoad = false;
    /**
     * Bound to the Looper of the thread that creates the fragment. Runnables posted with
     * postDelayed also pass through dispatchMessage; their what is 0, which matches no case.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case TAG_REFRESH_SUCCESS:
                    refreshTagUI(msg);
                    hideLoadingView();
                    break;
                case ACTIVITY_REFRESH_SUCCESS:
                    refreshActivityUI(msg, false);
                    hideLoadingView();
                    break;
                case ACTIVITY_LOADMORE_SUCCESS:
                    refreshActivityUI(msg, true);
                    hideLoadingView();
                    break;
                case FAILURE:
                    hideLoadingView();
                    break;
                case NO_NETWORK:
                    hideLoadingView();
                    // The message can arrive after the fragment is detached, when getResources
                    // would throw.
                    if (isAdded() && getActivity() != null) {
                        ToastTools.showToast(getActivity(),getResources().getString(R.string.network_error));
                    }
                    break;

            }
        }
    };

    private void initView() {
        discover_loading = discoverView.findViewById(R.id.discover_loading);
        discover_loading.setVisibility(View.VISIBLE);

        swrfl_discover = (SwipeRefreshLayout) discoverView.findViewById(R.id.swrfl_discover);
        swrfl_discover.setColorSchemeColors(ThemeResources.colorForId("2"), ThemeResources.colorForId("1"), ThemeResources.colorForId("0"), ThemeResources.colorForId("2"));
        rv_discover = (RecyclerView) discoverView.findViewById(R.id.rv_discover);
        rv_discover.setLayoutManager(new LinearLayoutManager(getActivity()));
        swrfl_discover.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestDataFromServer(false);
            }
        });

        // First network load, posted with a delay by initData; setting isLoad afterwards lets
        // later lazyLoad calls retry.
        runnable = () -> {
            requestDataFromServer(false);
            isLoad = true;
        };

        adapter = new DiscoverAdapter(getActivity(), activityList, tagList);

        adapter.setOnLoadMoreClickListener(new DiscoverAdapter.OnLoadMoreClickListener() {
            @Override
            public void onLoadMore() {
                requestDataFromServer(true);
            }
        });

        rv_discover.setAdapter(adapter);

    }

    /**
     * Shared entry for pull-to-refresh, the delayed first load, lazyLoad and load-more. A refresh
     * resets currPage to 0 and fetches both activities and tags, while load-more fetches only the
     * next activity page. With no network it only sends NO_NETWORK.
     */
    final void requestDataFromServer(boolean isLoadMore) {
        //如果有网络，刷新
        if (NetWorkTypeUtils.isNetAvailable()) {
            // The spinner is switched on only for refreshes when the adapter reports more than two
            // items; posting defers the call to the view's queue.
            if (adapter.getItemCount() > 2 && !isLoadMore) {
                swrfl_discover.post(new Runnable() {
                    @Override
                    public void run() {
                        swrfl_discover.setRefreshing(true);
                    }
                });
            }
            // 加载更多
            if (isLoadMore) {
                loadActivityData(true);
            } else {
                currPage = 0;
                loadActivityData(false);
                loadTagData();
            }

        } else {
            handler.sendEmptyMessage(NO_NETWORK);
        }
    }

    /**
     * Requests one page of activities and hands the raw text to handler. If load-more runs while
     * currPage is still 0, because no non-empty refresh has arrived, it asks for page 1. Example:
     * a refresh returning 5 items leaves currPage at 1, so load-more sends pn=1.
     */
    private void loadActivityData(final boolean isLoadMore) {
        if (isLoadMore && currPage == 0)
            currPage += 1;

        Map<String, String> params = new HashMap<>();
        params.put("pn", String.valueOf(currPage));
        params.put("rn", pageSize);
        params.put("activity_type", "activity");
        params.put("signature", String.valueOf(System.currentTimeMillis()));

        // Callbacks only build Messages; parsing and list changes happen on the handler's thread.
        // Any failure sends FAILURE, which only hides the loaders.
        requestActivityHandle = SimpleNetWorkManager.getWithParams(HttpUrl.host + HttpUrl
                .tagDiscoveryPath, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                handler.sendEmptyMessage(FAILURE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Message msg = Message.obtain();
                msg.obj = response;
                if (isLoadMore)
                    msg.what = ACTIVITY_LOADMORE_SUCCESS;
                else
                    msg.what = ACTIVITY_REFRESH_SUCCESS;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Fetches tags as a single fixed page, pn=0 with up to 30 items, from the same path as
     * activities but with activity_type=common; tags are never paged.
     */
    private void loadTagData() {
        Map<String, String> params = new HashMap<>();
        params.put("pn", "0");
        params.put("rn", "30");
        params.put("activity_type", "common");
        params.put("signature", String.valueOf(System.currentTimeMillis()));

        requestTagHandle = SimpleNetWorkManager.getWithParams(HttpUrl.host + HttpUrl
                .tagDiscoveryPath, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                handler.sendEmptyMessage(FAILURE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Message msg = Message.obtain();
                msg.obj = response;
                msg.what = TAG_REFRESH_SUCCESS;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public Object loadData() {
        return 1;
    }

    @Override
    public void onResume() {
        HttpManager.setEnabled(true);
        super.onResume();
    }

    /**
     * Shows cached content before the network answers, then schedules the first load. The delay is
     * 400 ms per step between MainActivity's current tab and position 3, where FragmentFactory
     * places this fragment. Example: from tab 0 it is 3 * 400 = 1200 ms, from tab 3 it is 0.
     */
    private void initData() {
        getCache(false);
        getCache(true);
        isPrepared = true;
        // 延迟加载
        int delay;
        if (getActivity() instanceof MainActivity) {
            int index = ((MainActivity) getActivity()).getCurrPosition();
            delay = (Math.abs(index - 3)) * 400;
        } else {
            delay = 0;
        }
        handler.postDelayed(runnable, delay);
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        if (!isPrepared || !isVisible || !isLoad || activityList.size() != 0)
            return;
        requestDataFromServer(false);
    }

    /**
     * Appends the cached body to the matching list. An empty string, a null parse result or an
     * empty body leaves the list unchanged and discover_loading still showing.
     */
    private void getCache(boolean isTagInfo) {
        String Json;
        if (isTagInfo) {
            Json = MainApplication.cache.getString(cacheKeyDiscoverTag);
        } else {
            Json = MainApplication.cache.getString(cacheKeyDiscoverActivity);
        }
        if (!TextUtils.isEmpty(Json)) {
            DiscoverBean cacheWrapper = JsonUtils.fromJson(Json, DiscoverBean.class);
            if (cacheWrapper != null) {
                List<DiscoverDetailBean> cacheDataList = cacheWrapper.getBody();
                if (cacheDataList != null && cacheDataList.size() > 0) {
                    hideLoadingView();
                    if (isTagInfo){
                        tagList.addAll(cacheDataList);
                    }else{
                        activityList.addAll(cacheDataList);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void initTitle(TitleView titleView) {
        super.initTitle(titleView);
        if (isAdded()) {
            titleView.getTitle().setText(getResources().getString(R.string.main_discover));
        }
    }

    /**
     * Posted to the main thread so callers on any thread can use it. It stops the spinner, swaps
     * the full-screen loader for the list and ends a pending load-more; each step checks state
     * first, so repeated calls change nothing more.
     */
    final void hideLoadingView() {
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (swrfl_discover != null) {
                    swrfl_discover.setRefreshing(false);
                }
                if (discover_loading != null && discover_loading.getVisibility() != View.GONE) {
                    discover_loading.setVisibility(View.GONE);
                }
                if (swrfl_discover != null && swrfl_discover.getVisibility() != View.VISIBLE) {
                    swrfl_discover.setVisibility(View.VISIBLE);
                }

                if (adapter != null && adapter.isLoading()) {
                    adapter.completeLoadMore();
                }
            }
        });
    }

    /**
     * Replaces tagList with the parsed body and caches the raw response. A missing body keeps the
     * previous tags and cache, while an empty body clears the list.
     */
    protected void refreshTagUI(Message msg) {
        String response = (String) msg.obj;
        if (!TextUtils.isEmpty(response)) {
            Logger.d(TAG, response);
            DiscoverBean discoverBean = JsonUtils.fromJson(response, DiscoverBean.class);
            if (discoverBean != null) {
                List<DiscoverDetailBean> body = discoverBean.getBody();
                if (body != null) {
                    MainApplication.cache.put(DiscoverFragment.cacheKeyDiscoverTag, response);
                    tagList.clear();
                    if (body.size() > 0) {
                        tagList.addAll(body);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * On refresh it replaces activityList and re-enables load-more. On load-more it appends and
     * raises currPage, or turns load-more off when the page is empty. Example: a refresh with 5
     * items moves currPage from 0 to 1, a load-more with 3 items moves it to 2, and a following
     * empty page turns load-more off.
     */
    protected void refreshActivityUI(Message msg, boolean isLoadMore) {
        String response = (String) msg.obj;
        if (!TextUtils.isEmpty(response)) {
            Logger.d(TAG, response);
            DiscoverBean discoverBean = JsonUtils.fromJson(response, DiscoverBean.class);
            if (discoverBean != null) {
                List<DiscoverDetailBean> body = discoverBean.getBody();
                if (body != null) {
                    if (!isLoadMore) {
                        // Only page 0 is cached, which is what getCache restores on the next
                        // start.
                        if (currPage == 0)
                            MainApplication.cache.put(DiscoverFragment.cacheKeyDiscoverActivity, response);
                        activityList.clear();
                        if (body.size() > 0) {
                            currPage += 1;
                            activityList.addAll(body);
                        }
                        // Load-more is re-enabled even when the refreshed page is empty.
                        adapter.setHasLoadMore(true);
                        adapter.notifyDataSetChanged();
                    } else {
                        if (body.size() > 0) {
                            currPage += 1;
                            activityList.addAll(body);
                            adapter.completeLoadMore();
                        } else {
                            adapter.setHasLoadMore(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (swrfl_discover != null) {
            // Turns the spinner off through the view's queue, the same way requestDataFromServer
            // turns it on.
            swrfl_discover.post(new Runnable() {
                @Override
                public void run() {
                    swrfl_discover.setRefreshing(false);
                }
            });
        }
        super.onDestroyView();
    }

    @Override
    public View createSuccessView() {
        return null;
    }

    @Override
    public void onDestroy() {
        // Drops the pending first-load runnable and queued responses, then cancels requests in
        // flight, so no queued result is applied after destroy.
        handler.removeCallbacksAndMessages(null);
        if (requestActivityHandle != null) {
            requestActivityHandle.cancel(true);
        }

        if (requestTagHandle != null) {
            requestTagHandle.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            default:
                break;
        }
    }

    /**
     * Opens ActivitiesActivity with the id as the tag_id extra; does nothing when detached.
     */
    private void go2Activity(String id) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), ActivitiesActivity.class);
            intent.putExtra("tag_id", id);
            startActivity(intent);
        }
    }

}
