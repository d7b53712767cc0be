package com.solrorel.me.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solrorel.me.R;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.bean.ConsumeHistoryBean;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.ui.adapter.DiamondConsumeHistoryAdapter;
import com.solrorel.me.ui.widgets.DividerLine;
import com.solrorel.me.ui.widgets.TitleBar;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.solrorel.me.json.JsonUtils;

/**
 * Paged list of the user's consume history, queried with cstype "gt" against the shared
 * consumeList endpoint.
 */
public class DiamondConsumeHistoryActivity extends SwipeBackActivity {

    private static final int REFRESH_SUCCESS = 0;
    private static final int LOADMORE_SUCCESS = 1;
    private static final int FAILURE = 2;
    private static final int NO_NETWORK = 3;

    //当前页数
    private int curPage = 0;
    private SwipeRefreshLoadMoreLayout swrfl_diamond_consume_history;
    private View root_empty_tip;
    private View loading_diamond_consume_history;
    private RecyclerView rv_diamond_consume_history;

    private ArrayList<ConsumeHistoryBean.ConsumeHistory> mList = new ArrayList<>();

    private DiamondConsumeHistoryAdapter mAdapterDiamondConsumeHistory;

    private HistoryHandler mHandler;

    private RequestHandle call;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_diamond_consume_history;
    }

    @Override
    protected void initTitle(TitleBar titleBar) {
        super.initTitle(titleBar);
        titleBar.setBackStyle(TitleBar.TitleBarStyle.BACK);
        titleBar.setTitleRes(this, R.string.record);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusT(findViewById(R.id.diamond_consume_history_root));

        // The handler has to exist before initView, because initView sends the first request and
        // its callbacks post to this handler.
        mHandler = new HistoryHandler(this);

        initView();
    }

    private void initView() {
        root_empty_tip = findViewById(R.id.root_empty_tip);
        TextView content = (TextView) findViewById(R.id.tv_empty_tip_content);
        content.setText(getResources().getString(R.string.consume_diamond_no_records));

        loading_diamond_consume_history = findViewById(R.id.loading_diamond_consume_history);
        swrfl_diamond_consume_history = (SwipeRefreshLoadMoreLayout) findViewById(R.id.swrfl_diamond_consume_history);
        swrfl_diamond_consume_history.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestFormServer(false);
            }
        });
        swrfl_diamond_consume_history.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestFormServer(true);
            }
        });
        rv_diamond_consume_history = (RecyclerView) findViewById(R.id.rv_diamond_consume_history);
        rv_diamond_consume_history.setLayoutManager(new LinearLayoutManager(this));
        DividerLine divider = new DividerLine();
        divider.setDividerSize(DensityUtils.dp2px(this, 1));
        divider.setColor(getResources().getColor(R.color.bg_color_gray));
        rv_diamond_consume_history.addItemDecoration(divider);
        mAdapterDiamondConsumeHistory = new DiamondConsumeHistoryAdapter(mList,this);
        rv_diamond_consume_history.setAdapter(mAdapterDiamondConsumeHistory);
        // Posting delays the spinner until the layout is attached; calling setRefreshing earlier
        // may not show the indicator.
        swrfl_diamond_consume_history.post(new Runnable() {
            @Override
            public void run() {
                swrfl_diamond_consume_history.setRefreshing(true);
            }
        });
        requestFormServer(false);
    }

    /**
     * loadMore false restarts from page 0; true asks for the page after the rows already loaded,
     * 30 rows per page.
     */
    private void requestFormServer(final boolean loadMore){
        if(!NetworkUtils.isNetworkAvailable()){
            mHandler.sendEmptyMessage(NO_NETWORK);
        } else {
            if(!loadMore)
                curPage = 0;
            HashMap<String,String> params = new HashMap<>();
            params.put("cstype","gt");
            params.put("pn",String.valueOf(curPage));
            params.put("rn","30");
            // Callbacks only post messages, so every UI change runs on the handler's thread, and a
            // destroyed activity can drop them all.
            call = ApiClient.getWithParams(ApiUrls.baseUrl + "/user/consumeList", params, new ResponseCallback() {
                @Override
                public void onFailure(int statusCode, Throwable error) {
                    mHandler.sendEmptyMessage(FAILURE);
                }

                @Override
                public void onSuccess(int statusCode, String rawJsonResponse) {
                    Message msg = Message.obtain();
                    if(loadMore){
                        msg.what = LOADMORE_SUCCESS;
                    } else {
                        msg.what = REFRESH_SUCCESS;
                    }
                    msg.obj = rawJsonResponse;
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Pending messages are dropped and the request cancelled first, so no late response reaches a
     * finished activity.
     */
    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }

    private void showNoNetWorkTip(){
        hideLoading();
        if(!isFinishing())
            ToastUtils.show(this,getResources().getString(R.string.network_error));
    }

    private void hideLoading(){
        if(swrfl_diamond_consume_history != null){
            swrfl_diamond_consume_history.setRefreshing(false);
            swrfl_diamond_consume_history.setLoadingMore(false);
        }
    }

    /**
     * An empty or unparsable response leaves both list and page index unchanged.
     */
    private void refreshUI(Message msg,boolean loadMore){
        String responseStr = (String) msg.obj;
        if(TextUtils.isEmpty(responseStr)){
            return;
        }
        ConsumeHistoryBean consumeBean = JsonUtils.fromJson(responseStr,ConsumeHistoryBean.class);
        if(consumeBean != null){
            List<ConsumeHistoryBean.ConsumeHistory> tempList = consumeBean.getBody();
            if(tempList != null){
                // A refresh replaces the list; a load-more appends to it.
                if(!loadMore)
                    mList.clear();
                // The page index moves on only when rows came back, so an empty page is asked for
                // again on the next load-more, e.g. pn 2 is requested again after an empty pn 2.
                if(tempList.size() > 0){
                    mList.addAll(tempList);
                    curPage ++;
                }
                // The empty tip is only ever made visible here, never hidden again when later data
                // arrives.
                if(mList.size() == 0)
                    root_empty_tip.setVisibility(View.VISIBLE);
                mAdapterDiamondConsumeHistory.refreshData();
            }
        }
    }

    /**
     * Static with a weak reference so queued messages do not keep a destroyed activity alive;
     * messages after collection are ignored.
     */
    private static final class HistoryHandler extends Handler {
        private final WeakReference<DiamondConsumeHistoryActivity> activityRef;

        private HistoryHandler(DiamondConsumeHistoryActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DiamondConsumeHistoryActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case REFRESH_SUCCESS:
                        activity.refreshUI(msg,false);
                        activity.hideLoading();
                        break;
                    case LOADMORE_SUCCESS:
                        activity.refreshUI(msg,true);
                        activity.hideLoading();
                        break;
                    case FAILURE:
                        activity.hideLoading();
                        break;
                    case NO_NETWORK:
                        activity.hideLoading();
                        activity.showNoNetWorkTip();
                        break;
                }
            }
        }
    }

}
