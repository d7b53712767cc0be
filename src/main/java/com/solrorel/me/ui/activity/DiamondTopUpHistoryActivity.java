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
import com.solrorel.me.bean.TopUpHistoryBean;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.ui.adapter.DiamondTopUpHistoryAdapter;
import com.solrorel.me.ui.widgets.DividerLine;
import com.solrorel.me.ui.widgets.TitleBar;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.solrorel.me.json.JsonUtils;

/**
 * Paged list of diamond top-ups, using the same consumeList endpoint with cstype "dm".
 */
public class DiamondTopUpHistoryActivity extends SwipeBackActivity {

    private static final int REFRESH_SUCCESS = 0;
    private static final int LOADMORE_SUCCESS = 1;
    private static final int FAILURE = 2;
    private static final int NO_NETWORK = 3;

    //当前页数
    private int curPage = 0;
    private SwipeRefreshLoadMoreLayout swrfl_diamond_top_up_history;
    private View root_empty_tip;
    private View loading_diamond_top_up_history;
    private RecyclerView rv_diamond_top_up_history;

    private ArrayList<TopUpHistoryBean.TopUpHistory> mList = new ArrayList<>();

    private DiamondTopUpHistoryAdapter mAdapterDiamondTopUpHistory;

    private HistoryHandler mHandler;

    private RequestHandle call;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_diamond_top_up_history;
    }

    @Override
    protected void initTitle(TitleBar titleBar) {
        super.initTitle(titleBar);
        titleBar.setBackStyle(TitleBar.TitleBarStyle.BACK);
        titleBar.setTitleRes(this, R.string.recharge_my_diamond);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusT(findViewById(R.id.root_diamond_top_up_history));

        // Must be created before initView, which fires the first request whose callbacks post to
        // this handler.
        mHandler = new HistoryHandler(this);

        initView();
    }

    private void initView() {
        root_empty_tip = findViewById(R.id.root_empty_tip);
        TextView content = (TextView) findViewById(R.id.tv_empty_tip_content);
        content.setText(getResources().getString(R.string.top_up_diamond_no_records));
        swrfl_diamond_top_up_history = (SwipeRefreshLoadMoreLayout) findViewById(R.id.swrfl_diamond_top_up_history);
        swrfl_diamond_top_up_history.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestFormServer(false);
            }
        });
        swrfl_diamond_top_up_history.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestFormServer(true);
            }
        });
        loading_diamond_top_up_history = findViewById(R.id.loading_diamond_top_up_history);
        rv_diamond_top_up_history = (RecyclerView) findViewById(R.id.rv_diamond_top_up_history);
        DividerLine divider = new DividerLine();
        divider.setColor(getResources().getColor(R.color.bg_color_gray));
        divider.setDividerSize(DensityUtils.dp2px(this, 1));
        // Insets the divider 16dp on each side, unlike the consume history list.
        divider.setLeftOffset(DensityUtils.dp2px(this, 16));
        divider.setRightOffset(DensityUtils.dp2px(this, 16));
        rv_diamond_top_up_history.addItemDecoration(divider);
        rv_diamond_top_up_history.setLayoutManager(new LinearLayoutManager(this));
        mAdapterDiamondTopUpHistory = new DiamondTopUpHistoryAdapter(mList,this);
        rv_diamond_top_up_history.setAdapter(mAdapterDiamondTopUpHistory);
        // Posted so the spinner is set once the layout is attached.
        swrfl_diamond_top_up_history.post(new Runnable() {
            @Override
            public void run() {
                swrfl_diamond_top_up_history.setRefreshing(true);
            }
        });
        requestFormServer(false);
    }

    /**
     * loadMore false starts over at page 0; true fetches the next 30-row page after what is
     * loaded.
     */
    private void requestFormServer(final boolean loadMore){
        if(!NetworkUtils.isNetworkAvailable()){
            mHandler.sendEmptyMessage(NO_NETWORK);
        } else {
            if(!loadMore)
                curPage = 0;
            HashMap<String,String> params = new HashMap<>();
            params.put("cstype","dm");
            params.put("pn",String.valueOf(curPage));
            params.put("rn","30");
            // Results go through the handler so list and views change on its thread and stop once
            // the activity is gone.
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
     * Clears queued messages and cancels the request before teardown so no late result touches the
     * destroyed views.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }

    private void showNoNetWorkTip(){
        hideLoading();
        if(!isFinishing()){
            ToastUtils.show(this,getResources().getString(R.string.network_error));
        }
    }

    private void hideLoading(){
        if(swrfl_diamond_top_up_history != null){
            swrfl_diamond_top_up_history.setRefreshing(false);
            swrfl_diamond_top_up_history.setLoadingMore(false);
        }
    }

    /**
     * A missing or unparsable body keeps the current list and page index as they are.
     */
    private void refreshUI(Message msg,boolean loadMore){
        String responseStr = (String) msg.obj;
        if(TextUtils.isEmpty(responseStr)){
            return;
        }
        TopUpHistoryBean consumeBean = JsonUtils.fromJson(responseStr,TopUpHistoryBean.class);
        if(consumeBean != null){
            List<TopUpHistoryBean.TopUpHistory> tempList = consumeBean.getBody();
            if(tempList != null){
                // Refresh replaces the rows, load-more appends them.
                if(!loadMore)
                    mList.clear();
                // An empty page does not advance the index, so the next load-more repeats the same
                // page number.
                if(tempList.size() > 0){
                    mList.addAll(tempList);
                    curPage ++;
                }
                // The empty tip is shown here but never hidden again by this class.
                if(mList.size() == 0)
                    root_empty_tip.setVisibility(View.VISIBLE);
                mAdapterDiamondTopUpHistory.refreshData();
            }
        }
    }

    /**
     * Holds the activity weakly so pending messages cannot keep it in memory; messages arriving
     * after collection do nothing.
     */
    private static final class HistoryHandler extends Handler {
        private final WeakReference<DiamondTopUpHistoryActivity> activityRef;

        private HistoryHandler(DiamondTopUpHistoryActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DiamondTopUpHistoryActivity activity = activityRef.get();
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
