/*
 * Shows a paged gift ranking for one video, whose id is read from the hosting activity's intent
 * extra "vid". Requests go to the giftList endpoint with that id, a page index and the page size.
 * Results and failures come back as Message codes to an anonymous Handler, which hides the loading
 * view and refresh spinner and passes the JSON to refreshUI. refreshUI parses on that thread and
 * updates mRankList in place. If no vid is present, no first request is made and the loading view
 * stays visible.
 */
package com.solrorel.me.ui.fragment;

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

import com.solrorel.me.R;
import com.solrorel.me.bean.VideoGiftRankingBean;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.ui.BaseFragment;
import com.solrorel.me.ui.adapter.VideoGiftRankingAdapter;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 礼物排行榜
 */
public class VideoGiftRankingFragment extends BaseFragment {

    /**
     * Visible from view creation until the first response, failure or offline result reaches the
     * handler.
     */
    private View loading_top;

    private SwipeRefreshLoadMoreLayout swrfl_top;


    private static final int REFRESH_SUCCESS = 0;
    private static final int LOADMORE_SUCCESS = 1;
    private static final int FAILURE = 2;
    private static final int NO_NETWORK = 3;

    private static final int pageSize = 20;
    private int curPn = 0;
    private RequestHandle call;

    private String vid;

    private VideoGiftRankingAdapter mAdapter;
    private List<VideoGiftRankingBean.VideoGiftItem> mRankList = new ArrayList<VideoGiftRankingBean.VideoGiftItem>();

    @Override
    public View createSuccessView() {
        return null;
    }

    @Override
    public Object loadData() {
        return 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent; initViews runs before initData because the handler callbacks
        // use loading_top, swrfl_top and mAdapter.
        View view = View.inflate(getActivity(), R.layout.gift_ranking_fragment, null);
        initViews(view);
        initData();
        setRootView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonTools.sendScreenView(getActivity(), "gift-page");
    }

    private void initData() {

        // A null or empty vid skips the initial request.
        vid = getActivity().getIntent().getStringExtra("vid");
        if (!CommonTools.isNullOrEmpty(vid)) {
            requestDataFromServer(false);
        }

    }

    private void initViews(View view) {
        swrfl_top = (SwipeRefreshLoadMoreLayout) view.findViewById(R.id.swrfl_top);
        RecyclerView rv_top = (RecyclerView) view.findViewById(R.id.rv_top);

        loading_top = view.findViewById(R.id.loading_top);
        loading_top.setVisibility(View.VISIBLE);
        swrfl_top.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestDataFromServer(false);
            }
        });
        swrfl_top.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestDataFromServer(true);
            }
        });
        mAdapter = new VideoGiftRankingAdapter(getActivity(), mRankList);
        rv_top.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_top.setAdapter(mAdapter);
    }

    /**
     * 请求网络
     */
    private void requestDataFromServer(final boolean loadMore) {

        if (!NetworkUtils.isNetworkAvailable()) {
            handler.sendEmptyMessage(NO_NETWORK);
            return;
        }

        if (!loadMore) {
            // A refresh resets the page to 0 before sending, so it always asks for the first page.
            curPn = 0;

            // The refresh spinner is shown only when rows already exist; the first load relies on
            // loading_top instead.
            if (null != mRankList && mRankList.size() > 0) {
                swrfl_top.post(new Runnable() {
                    @Override
                    public void run() {
                        swrfl_top.setRefreshing(true);
                    }
                });
            }

        } else {
            // Load-more with curPn still 0 but rows present moves to page 1, so page 0 is not
            // fetched twice.
            if (curPn == 0) {
                if (mRankList != null && mRankList.size() > 0) {
                    curPn++;
                }
            }
        }
        HashMap<String, String> map = new HashMap<>();

        map.put("vid", vid);
        map.put("pn", String.valueOf(curPn));
        map.put("rn", String.valueOf(pageSize));
        // The handle is kept so onDestroy can cancel a request that is still pending.
        call = ApiClient.fetchWithParams(ApiUrls.baseUrl + "/data/giftList",
                map, new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, String obj) {
                        Message msg = Message.obtain();
                        if (loadMore) {
                            msg.what = LOADMORE_SUCCESS;
                        } else {
                            msg.what = REFRESH_SUCCESS;
                        }
                        msg.obj = obj;
                        handler.sendMessage(msg);

                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        handler.sendEmptyMessage(FAILURE);
                    }

                });

    }

    /**
     * Every case hides both the loading view and the refresh spinner; only success codes reach
     * refreshUI.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {

                case REFRESH_SUCCESS:
                    hideLoading();
                    hideRefrsh();
                    refreshUI(msg, false);
                    break;
                case LOADMORE_SUCCESS:
                    hideLoading();
                    hideRefrsh();
                    refreshUI(msg, true);
                    break;

                case FAILURE:
                    hideLoading();
                    hideRefrsh();
                    break;
                case NO_NETWORK:
                    hideLoading();
                    hideRefrsh();
                    ToastUtils.show(getActivity(), getActivity().getResources().getString(R.string.network_error));
                    break;
            }
        }

    };

    /**
     * 刷新ui
     */
    protected void refreshUI(Message msg, boolean loadMore) {
        // Parses on the calling handler thread; the loadMore flag decides whether the list is
        // cleared first.
        setPageNormal();
        String resultStr = (String) msg.obj;
        if (!TextUtils.isEmpty(resultStr)) {
            VideoGiftRankingBean vg = JsonUtils.fromJson(resultStr, VideoGiftRankingBean.class);
            if (null != vg && null != vg.getBody()) {
                // A response with no body is skipped by the check above.
                List<VideoGiftRankingBean.VideoGiftItem> data_List = vg.getBody().getData_List();
                if (data_List != null) {
                    // A refresh clears the list, and an empty page then shows the empty state with
                    // its title and tip, but only while attached.
                    if (!loadMore) {
                        mRankList.clear();
                        if (data_List.isEmpty() && isAdded()) {
                            setPageEmpty();
                            setPageTitleTip(getResources().getString(R.string.top_empty_tip_2title));
                            setPageTip(getResources().getString(R.string.top_empty_tip_2context));
                        }
                    }
                    // Rows are appended and the page advanced only when the page has data: a
                    // refresh returning 20 rows leaves curPn at 1 for the next load-more.
                    if (data_List.size() > 0) {
                        mRankList.addAll(data_List);
                        curPn++;
                    }
                    // Notified even for an empty page, so a cleared list is redrawn.
                    mAdapter.notifyDataChanged();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the pending request before the superclass teardown.
        if (null != call) {
            call.cancel();
        }
        super.onDestroy();
    }

    /**
     * 隐藏加载
     */
    private void hideLoading() {
        if (loading_top.getVisibility() != View.GONE) {
            loading_top.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏刷新控件
     */
    private void hideRefrsh() {

        if (swrfl_top != null) {
            // Posted so it runs after any setRefreshing(true) that requestDataFromServer has
            // already posted; load-more is turned off immediately.
            swrfl_top.post(new Runnable() {
                @Override
                public void run() {
                    swrfl_top.setRefreshing(false);
                }
            });
            swrfl_top.setLoadingMore(false);
        }
    }

}
