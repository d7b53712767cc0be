package com.solrorel.me.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.solrorel.me.R;
import com.solrorel.me.bean.ProblemBean;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.ui.adapter.ProblemAdapter;
import com.solrorel.me.ui.widgets.TitleBar;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.solrorel.me.json.JsonUtils;

/**
 * Paged FAQ list; the first page loads on open, and every network result comes back through
 * ProblemHandler so the UI is only touched on the main thread.
 */
public class ProblemActivity extends SwipeBackActivity {
    private static final String TAG = "ProblemActivity";

    private SwipeRefreshLoadMoreLayout swfl_problem;
    private View loading;
    /**
     * Requested as "rn"; with 50 per page, page "pn" starts at item pn * 50.
     */
    private static final int pageSize = 50;
    /**
     * Zero-based index of the next page to fetch. A refresh resets it to 0, and it grows only when
     * a page returned at least one item.
     */
    private int curPn = 0;
    private String type = "";
    private ProblemAdapter mAdapter;
    private static final int REFRESH_SUCCESS = 100;
    private static final int LOADMORE_SUCCESS = 101;
    private static final int FAILURE = 102;
    private static final int NO_NETWORK = 103;
    private RequestHandle call;
    private List<ProblemBean.Problem> problemsList = new ArrayList<>();
    /**
     * Static handler class holding a weak reference, so messages still queued after the activity
     * is gone do not keep it in memory.
     */
    private ProblemHandler handler = new ProblemHandler(this);

    /**
     * Both extras are read back in onCreate, initTitle and initData. A null or empty title skips
     * the screen-view event.
     */
    public static void start(Context context, String title, String type) {
        Intent intent = new Intent(context, ProblemActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_problem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusT(findViewById(R.id.rl_problem));
        initView();
        initData();
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title")))
            CommonTools.sendScreenView(this, getIntent().getStringExtra("title") + "-page");
    }

    @Override
    protected void initTitle(TitleBar titleBar) {
        super.initTitle(titleBar);
        titleBar.setBackStyle(TitleBar.TitleBarStyle.BACK);
        titleBar.setTitle(getIntent().getStringExtra("title"));
    }

    private void initView() {
        loading = findViewById(R.id.loading_problem);
        // Starts with only the spinner showing; the list stays hidden until the first response or
        // error calls hideLoading.
        loading.setVisibility(View.VISIBLE);
        swfl_problem = (SwipeRefreshLoadMoreLayout) findViewById(R.id.swfl_problem);
        swfl_problem.setVisibility(View.GONE);
        ExpandableListView lv_problem = (ExpandableListView) findViewById(R.id.lv_problem);
        lv_problem.setGroupIndicator(null);
        mAdapter = new ProblemAdapter(this, problemsList);
        lv_problem.setAdapter(mAdapter);
        lv_problem.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                Logger.log(TAG, problemsList.get(groupPosition).getTitle());
                try {
                    // An exception from analytics is swallowed so a tap can never crash the list.
                    CommonTools.trackEventWithLabel("questions", problemsList.get(groupPosition).getTitle() + "-click", "questions-item");
                } catch (Exception e) {
                }
                // Returning false lets ExpandableListView expand or collapse the group as usual.
                return false;
            }
        });
        swfl_problem.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestDataFromServer(false);
            }
        });
        swfl_problem.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestDataFromServer(true);
            }
        });
    }

    private void initData() {
        type = getIntent().getStringExtra("type");
        requestDataFromServer(false);
    }

    /**
     * isLoadMore false fetches page 0 and replaces the list; true fetches curPn and appends.
     * Callbacks only post messages and never touch views directly.
     */
    private void requestDataFromServer(final boolean isLoadMore) {
        if (NetworkUtils.isNetworkAvailable()) {
            if (!isLoadMore)
                curPn = 0;
            //请求数据
            HashMap<String, String> params = new HashMap<>();
            params.put("rn", String.valueOf(pageSize));
            params.put("pn", String.valueOf(curPn));
            // String.valueOf turns a missing extra into the text "null" instead of throwing.
            params.put("type", String.valueOf(type));

            call = ApiClient.get(ApiUrls.baseUrl + "/user/guide/qList", params, new ResponseCallback() {
                @Override
                public void onSuccess(int status, String response) {
                    Message message = Message.obtain();
                    if (isLoadMore)
                        message.what = LOADMORE_SUCCESS;
                    else
                        message.what = REFRESH_SUCCESS;
                    message.obj = response;
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    handler.sendEmptyMessage(FAILURE);
                }
            });
        } else {
            // With no network nothing is sent and curPn stays unchanged, so the next pull retries
            // the same page.
            handler.sendEmptyMessage(NO_NETWORK);
        }
    }


    private void showRetryTip() {
        ToastUtils.show(this, getResources().getString(R.string.please_retry_later));
    }

    private void showNetworkTip() {
        ToastUtils.show(this, getResources().getString(R.string.network_error));
    }

    private void hideLoading() {
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }

        if (swfl_problem != null) {
            swfl_problem.setVisibility(View.VISIBLE);
            swfl_problem.setRefreshing(false);
            // Clears both indicators because one handler path ends a refresh and a load-more
            // alike.
            swfl_problem.setLoadingMore(false);
        }
    }

    private void refreshUI(Message msg, boolean isLoadMore) {
        Logger.log(TAG, (String) msg.obj);
        String response = (String) msg.obj;
        // An empty body re-enters the handler as FAILURE, which shows the retry toast.
        if (TextUtils.isEmpty(response)) {
            handler.sendEmptyMessage(FAILURE);
            return;
        }

        ProblemBean problemList = JsonUtils.fromJson(response, ProblemBean.class);
        // If the JSON does not parse, or has no body or list, the current rows stay as they were.
        if (problemList != null && problemList.getBody() != null && problemList.getBody().getList() != null) {
            List<ProblemBean.Problem> problems = problemList.getBody().getList();
            if (!isLoadMore) {
                // A refresh clears old rows only once a usable list arrives; an empty list on
                // refresh still clears the screen.
                problemsList.clear();
            }
            if (problems.size() > 0) {
                problemsList.addAll(problems);
                // An empty page does not advance curPn, so repeated load-more keeps asking for the
                // same page.
                curPn++;
            }
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onDestroy() {
        // Pending messages are removed before the request is cancelled, so a late result cannot
        // update a dying activity.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }

    private static class ProblemHandler extends Handler {
        private WeakReference<ProblemActivity> activityRef;

        private ProblemHandler(ProblemActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The message is handled again here after the default dispatch. That is harmless
            // because this class overrides no handleMessage.
            super.dispatchMessage(msg);
            ProblemActivity activity = activityRef.get();
            if (activity == null) return;

            switch (msg.what) {
                case NO_NETWORK://没有网络
                    activity.hideLoading();
                    activity.showNetworkTip();
                    break;
                case REFRESH_SUCCESS://成功
                    activity.hideLoading();
                    activity.refreshUI(msg, false);
                    break;
                case LOADMORE_SUCCESS://成功
                    activity.hideLoading();
                    activity.refreshUI(msg, true);
                    break;
                case FAILURE://失败
                    activity.hideLoading();
                    activity.showRetryTip();
                    break;
            }
        }
    }
}
