/*
 * Shows a paged gift ranking list from the server, with pull-to-refresh and load-more.
 * createSuccessView wires the swipe layout and RecyclerView, then asks for the first page. Each
 * request's outcome comes back to the handler as a message code. The handler hides both loading
 * indicators and passes the JSON to refreshUI, which replaces or extends mRankList, the list the
 * adapter was given. The page counter curPn is reset on refresh and moves forward only when a page
 * brings data.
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
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.bean.UserGiftRankingBean;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.ui.BaseFragment;
import com.solrorel.me.ui.adapter.MyGiftRankingAdapter;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 礼物榜绑定数据的fragment
 */
public class MyGiftRankingFragment extends BaseFragment {
    /**
     * Message codes for the handler; the two success codes decide whether refreshUI clears the
     * list before adding to it.
     */
    private static final int REFRESH_SUCCESS = 0;// 刷新成功
    private static final int LOADMORE_SUCCESS = 1;// 加载更多成功
    private static final int FAILURE = 2;// 失败
    private static final int NO_NETWORK = 3;// 无网络


    /**
     * Rows asked for per page, sent as "rn".
     */
    private static final int PAGE_SIZE = 20;
    private SwipeRefreshLoadMoreLayout swrfl_top;
    private View loading_top;
    private MyGiftRankingAdapter mAdapter;
    /**
     * Zero-based page sent as "pn"; after each non-empty page it points at the next page to fetch.
     */
    private int curPn = 0;// 当前页码
    /**
     * Handed to the adapter in initViews; refreshUI changes it in place with clear and addAll,
     * then notifies the adapter.
     */
    private ArrayList<UserGiftRankingBean.UserGiftRanking> mRankList;
    /**
     * Only the latest request is kept, so onDestroy cancels just that one.
     */
    private RequestHandle call;
    private String TAG = getClass().getSimpleName();

    public MyGiftRankingFragment() {
        super ();
        mRankList = new ArrayList<>();
    }



    @Override
    public View createSuccessView() {
        // initViews must run before initData, because the request and its handler use swrfl_top
        // and loading_top.
        View view = View.inflate(getActivity(), R.layout.gift_ranking_fragment, null);
        initViews(view);
        initData();
        setRootView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonTools.sendScreenView(getActivity(), "income-rank-page");

    }

    @Override
    public Object loadData() {
        return 1;
    }

    private void initData() {
        requestDataFromServer(false);// 初始化数据
    }

    private void initViews(View myAttentionView) {
        swrfl_top = (SwipeRefreshLoadMoreLayout) myAttentionView.findViewById(R.id.swrfl_top);
        RecyclerView rv_top = (RecyclerView) myAttentionView.findViewById(R.id.rv_top);

        loading_top = myAttentionView.findViewById(R.id.loading_top);
        // Stays visible until the first response of any kind arrives, since every handler case
        // hides it.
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

        mAdapter = new MyGiftRankingAdapter(getActivity(), mRankList);
        rv_top.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_top.setAdapter(mAdapter);
    }

    private void requestDataFromServer(final boolean loadMore) {
        if (!NetworkUtils.isNetworkAvailable ()) {
            handler.sendEmptyMessage(NO_NETWORK);
        } else {
            // The swipe spinner is only shown when rows already exist; on the first load the full
            // loading view is shown instead. post defers the call until the layout can take it.
            if (!loadMore) {// 如果不是加载更多，将当前页码设置为0，并且展示下拉刷新动画。
                curPn = 0;
                if (mRankList != null && mRankList.size() > 0) {
                    swrfl_top.post(new Runnable() {
                        @Override
                        public void run() {
                            swrfl_top.setRefreshing(true);
                        }
                    });
                }
            } else {
                // If items are shown while curPn is still 0, for example a load-more fired while a
                // refresh that reset curPn has not returned, page 1 is asked for, not page 0
                // again.
                if (curPn == 0) {
                    if (mRankList != null && mRankList.size() > 0) {
                        ++curPn;
                    }
                }
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("pn", String.valueOf(curPn));
            params.put("rn", String.valueOf(PAGE_SIZE));
            // The callback touches no views; it forwards the body under the code chosen by
            // loadMore.
            call = ApiClient.request(ApiUrls.baseUrl+"/user/getGiftList", params, new ResponseCallback() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    Logger.info(TAG, "USER_RANKING_GIFT  " + content);
                    Message msg = Message.obtain();
                    if (loadMore) {
                        msg.what = LOADMORE_SUCCESS;
                    } else {
                        msg.what = REFRESH_SUCCESS;
                    }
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
     * An empty body, a failed parse or a null body list leaves everything as it was. A refresh
     * clears the list and shows the empty page when no rows came back, but only while the fragment
     * is attached, because getResources is used. Any non-empty page is appended and advances
     * curPn. For example, a refresh that returns 20 rows moves curPn from 0 to 1, so the next
     * load-more asks for pn=1. An empty load-more page leaves curPn unchanged, so a later
     * load-more asks for the same page again.
     */
    protected void refreshUI(Message msg, boolean loadMore) {
        setPageNormal();
        String result = (String) msg.obj;
        if (!TextUtils.isEmpty(result)) {
            UserGiftRankingBean list = JsonUtils.fromJson(result, UserGiftRankingBean.class);
            if (list != null) {
                List<UserGiftRankingBean.UserGiftRanking> data = list.getBody();
                if (data != null) {
                    if (!loadMore) {
                        mRankList.clear();
                        if (data.isEmpty() && isAdded()) {
                            setPageEmpty();
                            setPageTitleTip(getResources().getString(R.string.top_empty_tip_title));
                            setPageTip(getResources().getString(R.string.top_empty_tip_context));
                        }
                    }

                    if (data.size() > 0) {
                        mRankList.addAll(data);
                        ++curPn;
                    }
                    // Runs even for an empty page, so a refresh that cleared the list still
                    // redraws.
                    mAdapter.notifyDataChanged();
                }
            }
        }
    }

    private void hideLoading() {
        if (loading_top.getVisibility() != View.GONE) {
            loading_top.setVisibility(View.GONE);
        }
    }

    /**
     * setRefreshing is posted like the call that started it. setLoadingMore is reset right away.
     */
    private void hideRefrsh() {
        if (swrfl_top != null) {
            swrfl_top.post(new Runnable() {
                @Override
                public void run() {
                    swrfl_top.setRefreshing(false);
                }
            });
            swrfl_top.setLoadingMore(false);
        }
    }

    /**
     * Every case hides both indicators before anything else, so no outcome leaves a spinner
     * running. Only the two success codes reach refreshUI.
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

    @Override
    public void onDestroy() {
        // Pending messages are dropped and the open request is cancelled, so no result reaches
        // views after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        if (call != null){
            call.cancel();
        }
        super.onDestroy();
    }
}
