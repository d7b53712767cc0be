package com.solrorel.me.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solrorel.me.R;
import com.solrorel.me.bean.RechargeHistoryBean;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.ui.adapter.RechargeHistoryAdapter;
import com.solrorel.me.ui.widgets.CustomListView;
import com.solrorel.me.ui.widgets.TitleBar;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.util.HashMap;
import java.util.List;
import com.solrorel.me.json.JsonUtils;

/**
 * Screen listing the phone recharge history; one request with an empty parameter map, no paging,
 * results passed to the UI thread through mHandler.
 */
public class RechargeHistoryActivity extends SwipeBackActivity {
    private static final int WHAT_NO_NETWORK = 1;
    private static final int WHAT_GET_HISTORY_SUCCESS = 2;
    private static final int WHAT_GET_HISTORY_FAIL = 3;
    
    private String TAG = "RechargeHistoryActivity";

    private SwipeRefreshLoadMoreLayout swrfl_recharge_history;
    private CustomListView lv_recharge_history;
    private TextView tv_recharge_history_empty_tip;
    private TextView tv_recharge_history_empty_info;
    private RechargeHistoryAdapter mAdapter;
    private RequestHandle call;

    /**
     * Network callbacks post here so every view change runs on the main thread; each outcome first
     * stops the pull-to-refresh spinner started in initViews or by a swipe.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_NO_NETWORK:
                    swrfl_recharge_history.setRefreshing(false);
                    Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
                case WHAT_GET_HISTORY_FAIL:
                    swrfl_recharge_history.setRefreshing(false);
                    Toast.makeText(getApplicationContext(), "Get recharge history failed!", Toast.LENGTH_SHORT).show();
                    break;
                case WHAT_GET_HISTORY_SUCCESS:
                    swrfl_recharge_history.setRefreshing(false);
                    // Safe cast only because WHAT_GET_HISTORY_SUCCESS is sent with getBody() as
                    // obj; the list may still be null and refreshUi handles that.
                    List<RechargeHistoryBean.RechargeItemBean> historyBeans = (List<RechargeHistoryBean.RechargeItemBean>) msg.obj;
                    refreshUi(historyBeans);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusT(findViewById(R.id.rl_recharge_history_root));

        initViews();

        requestHistoryData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonTools.sendScreenView(this, "income_history_page");
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_recharge_history;
    }

    @Override
    protected void initTitle(TitleBar titleBar) {
        Logger.debug(TAG, "initTitle ");
        super.initTitle(titleBar);
        titleBar.setBackStyle(TitleBar.TitleBarStyle.BACK);
        titleBar.setTitleRes(this, R.string.phone_recharge_history_titlle);
    }

    private void initViews() {
        swrfl_recharge_history = (SwipeRefreshLoadMoreLayout) findViewById(R.id.swrfl_recharge_history);
        lv_recharge_history = (CustomListView) findViewById(R.id.lv_recharge_history);
        tv_recharge_history_empty_tip = (TextView) findViewById(R.id.tv_recharge_history_empty_tip);
        tv_recharge_history_empty_info = (TextView) findViewById(R.id.tv_recharge_history_empty_info);
        // Starts with no items; the empty-state views stay as laid out until the first response.
        mAdapter = new RechargeHistoryAdapter(null, this);
        lv_recharge_history.setAdapter(mAdapter);
        swrfl_recharge_history.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestHistoryData();
            }
        });
        // Load-more is disabled and its listener just clears the loading state, since the endpoint
        // returns the whole history in one call.
        swrfl_recharge_history.setEnableLoadMore(false);
        swrfl_recharge_history.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                swrfl_recharge_history.setLoadingMore(false);
            }
        });
        // Shows the spinner for the request fired right after initViews in onCreate.
        swrfl_recharge_history.setRefreshing(true);
    }

    @Override
    public void onClickBtnBack(View v) {
        super.onClickBtnBack(v);
        CommonTools.trackEventWithLabel("提现操作", "indome-history-back-click", "个人中心页");
    }

    private void requestHistoryData() {
        if (!NetworkUtils.isNetworkAvailable()) {
            mHandler.sendEmptyMessage(WHAT_NO_NETWORK);
        } else {
            HashMap<String, String> params = new HashMap<>();
            // Only the latest handle is kept, so onDestroy cancels just the most recent request if
            // a refresh overlapped an earlier one.
            call = ApiClient.request(ApiUrls.phoneRechargeHistory, params, new ResponseCallback() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    Logger.debug(TAG, "PHONE_RECHARGE_HISTORY onSuccess  " + content + "  " + System.currentTimeMillis());
                    Message msg = new Message();
                    // Defaults to failure so an empty body, unparsable JSON or a non-zero head
                    // status all report the same error toast.
                    msg.what = WHAT_GET_HISTORY_FAIL;
                    if (!TextUtils.isEmpty(content)) {
                        RechargeHistoryBean rechargeHistoryBean = JsonUtils.fromJson(content, RechargeHistoryBean.class);
                        // Status 0 in the head is the only success case; getHead() is dereferenced
                        // without a null check.
                        if (rechargeHistoryBean != null && rechargeHistoryBean.getHead().getStatus() == 0) {
                            msg.what = WHAT_GET_HISTORY_SUCCESS;
                            msg.obj = rechargeHistoryBean.getBody();
                        }
                    }
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    mHandler.sendEmptyMessage(WHAT_GET_HISTORY_FAIL);
                }
            });
        }
    }

    /**
     * A null or empty list hides the list view and shows both empty-state texts; the adapter is
     * cleared so stale rows do not reappear later.
     */
    private void refreshUi(List<RechargeHistoryBean.RechargeItemBean> historyBeans) {
        if (historyBeans != null && historyBeans.size() != 0) {
            Log.d(TAG, "refreshUi  " + historyBeans.size());
            lv_recharge_history.setVisibility(View.VISIBLE);
            tv_recharge_history_empty_tip.setVisibility(View.GONE);
            tv_recharge_history_empty_info.setVisibility(View.GONE);
            mAdapter.setItems(historyBeans);
        } else {
            mAdapter.setItems(null);
            lv_recharge_history.setVisibility(View.GONE);
            tv_recharge_history_empty_tip.setVisibility(View.VISIBLE);
            tv_recharge_history_empty_info.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onDestroy() {
        // Pending messages are dropped before cancelling so no queued result touches views after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }

}
