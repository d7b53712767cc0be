/*
 * Shows the ranking for one activity tag, read from the "tag_id" intent extra, in a
 * pull-to-refresh list, with a share button once the server returns a share page. fetchData starts
 * a request whose callbacks only send message codes to a static handler. That handler holds the
 * fragment weakly and drives the spinner, toast and error page. A successful body is parsed on a
 * background priority executor, then the list, title and adapter are updated in a runnable posted
 * to the main thread. onDestroy clears the handler and cancels the request so late callbacks find
 * no fragment.
 */
package com.solrorel.me.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.solrorel.me.R;
import com.solrorel.me.bean.ActivityRankBean;
import com.solrorel.me.executor.priority.PriorityExecutor;
import com.solrorel.me.executor.priority.PriorityTask;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.MainThreadUtil;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ShareBoard;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.ui.BaseFragment;
import com.solrorel.me.ui.activity.TopRankingActivity;
import com.solrorel.me.ui.adapter.TopActivityAdapter;
import com.solrorel.me.ui.widgets.DividerLine;
import com.solrorel.me.ui.widgets.ScrollPauseRecyclerView;
import com.solrorel.me.ui.widgets.TitleBar;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import com.solrorel.me.json.JsonUtils;

public class TopActivityFragment extends BaseFragment {

    private static final String TAG = "TopActivityFragment";
    /**
     * Message codes for RefreshHandler. Failure paths send two codes in turn: FAILURE or
     * NO_NETWORK to stop the spinner, then REFRESH_FAILURE to show the error page.
     */
    private static final int REFRESH_SUCCESS = 0;
    private static final int FAILURE = 2;
    private static final int NO_NETWORK = 3;
    private static final int REFRESH_FAILURE = 4;

    private SwipeRefreshLoadMoreLayout swrfl_top_activity;

    /**
     * Holds only the latest request, which onDestroy cancels; each refresh overwrites it.
     */
    private RequestHandle call;
    private String tagId;
    /**
     * Handed to the adapter once and refilled in place rather than replaced, with
     * notifyListChanged telling the adapter.
     */
    private ArrayList<ActivityRankBean.RankInfo> mList = new ArrayList<ActivityRankBean.RankInfo>();
    private TopActivityAdapter mAdapter;
    private RefreshHandler mHandler;

    private CallbackManager callbackManager;
    private ActivityRankBean.ActivityInfo activityInfo;
    private ShareBoard shareTool;
    private TitleBar titleView;
    private TextView tv_title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_activity, container, false);
        setRootView(view);
        // The handler must exist before initData, because fetchData can send NO_NETWORK at once.
        mHandler = new RefreshHandler(this);
        initView(view);
        initData();
        // Assumes the host is TopRankingActivity; any other host throws ClassCastException here.
        // shareTool is created after initData, and sharing needs both it and activityInfo.
        callbackManager = ((TopRankingActivity) getActivity()).getCallbackManager();
        shareTool = new ShareBoard(callbackManager);
        return view;
    }

    private void initView(View rootView) {

        View root = rootView.findViewById(R.id.titlebar);
        // This local shadows the field; the field is filled in initTitle instead.
        TitleBar titleView = null;
        if (root != null) {
            titleView = new TitleBar();
            titleView.setListener(this);
            titleView.bindViews(root);
            initTitle(titleView);
        }

        swrfl_top_activity = (SwipeRefreshLoadMoreLayout) rootView.findViewById(R.id.swrfl_top_activity);
        // Only pull-to-refresh is used; the ranking comes from one request with no paging.
        swrfl_top_activity.setEnableLoadMore(false);

        swrfl_top_activity.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                fetchData();
            }
        });

        ScrollPauseRecyclerView rv_top_activity = (ScrollPauseRecyclerView) rootView.findViewById(R.id.rv_top_activity);
        //分割线
        DividerLine dl_top = new DividerLine(1);
        dl_top.setDividerSize(1);
        dl_top.setColor(getResources().getColor(R.color.divider));
        // No divider above the first row, and each divider is inset 16 dp on both sides, converted
        // to pixels for this screen.
        dl_top.setDrawFirst(false);
        dl_top.setLeftOffset(DensityUtils.dp2px(getActivity(), 16));
        dl_top.setRightOffset(DensityUtils.dp2px(getActivity(), 16));

        rv_top_activity.addItemDecoration(dl_top);
        rv_top_activity.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new TopActivityAdapter(getActivity(), mList);
        rv_top_activity.setAdapter(mAdapter);
    }

    @Override
    protected void initTitle(TitleBar titleView) {
        super.initTitle(titleView);
        // Kept so refreshUI can fill in the title and set the share icon once data arrives.
        tv_title = titleView.getTitleView();
        this.titleView = titleView;
        titleView.setBackStyle(TitleBar.TitleBarStyle.BACK);
    }

    @Override
    public void onClickBtnRight() {
        super.onClickBtnRight();
        // Does nothing until a successful response has set activityInfo.
        if (shareTool != null && activityInfo != null) {
            shareTool.bindRank(getActivity(), activityInfo);
            shareTool.showShareDialog();
        }
    }

    @Override
    public void onClickBtnBack(View v) {
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info(TAG, "onActivityResult  " + resultCode);
        if (null != shareTool) {
            // Passes the result on to the Facebook CallbackManager shared with the share board.
            callbackManager.onActivityResult(requestCode, resultCode, data);
            if (119 == requestCode && 4 != AppSettings.getInstance().getUser().getLoginType() && CommonTools.hasUserId() && !TextUtils.isEmpty(AppSettings.getInstance().getPathVsuss())) {
            }
        }
    }

    @Override
    public View createSuccessView() {
        return null;
    }

    @Override
    public Object loadData() {
        return 1;
    }


    private void initData() {
        // A missing extra leaves tagId null, and that null goes into the request parameters.
        tagId = getActivity().getIntent().getStringExtra("tag_id");
        fetchData();
    }

    private void showErrorPage() {
        // The error page appears only while nothing is listed. After one good load, a failed
        // refresh keeps the old rows, and a detached fragment is left alone.
        if (mList.isEmpty() && isAdded()) {
            setPageError();
            setPullToRefreshTip();
        }
    }

    private void showNoNerWork() {
        if (isAdded()) {
            ToastUtils.showToast(getActivity(), getResources().getString(R.string.network_error));
        }
    }

    private void hideLoadingView() {
        if (swrfl_top_activity != null) {
            // setRefreshing(false) is posted to the view's queue, so it runs after the
            // setRefreshing(true) that fetchData posted earlier. setLoadingMore is applied at
            // once.
            swrfl_top_activity.post(new Runnable() {
                @Override
                public void run() {
                    swrfl_top_activity.setRefreshing(false);
                }
            });
            swrfl_top_activity.setLoadingMore(false);
        }
    }

    private void fetchData() {
        // With no network, no request is made. NO_NETWORK stops the spinner and shows a toast, and
        // REFRESH_FAILURE shows the error page if the list is empty.
        if (NetworkUtils.isNetworkAvailable()) {
            swrfl_top_activity.post(new Runnable() {
                @Override
                public void run() {
                    swrfl_top_activity.setRefreshing(true);
                }
            });

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("tag_id", tagId);

            // The callbacks touch no views; they only send messages, leaving all view work to the
            // handler.
            call = ApiClient.requestWithParams(ApiUrls.ACTIVITY_RANK,
                    params, new ResponseCallback() {
                        @Override
                        public void onFailure(int statusCode, Throwable error) {
                            mHandler.sendEmptyMessage(FAILURE);
                            mHandler.sendEmptyMessage(REFRESH_FAILURE);
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            // The raw response body rides in obj for refreshUI.
                            Message msg = Message.obtain();
                            msg.obj = content;
                            msg.what = REFRESH_SUCCESS;
                            mHandler.sendMessage(msg);
                        }
                    });
        } else {
            mHandler.sendEmptyMessage(NO_NETWORK);
            mHandler.sendEmptyMessage(REFRESH_FAILURE);
        }
    }

    private void refreshUI(Message msg) {
        // The normal page is restored before parsing, even if the body turns out empty or
        // unparseable.
        setPageNormal();

        final String body = (String) msg.obj;
        if (!TextUtils.isEmpty(body)) {
            // JSON parsing runs on the priority executor, off the main thread. An empty body skips
            // parsing and any update, and a result that is null or has no body changes nothing. In
            // every case the handler then calls hideLoadingView to stop the spinner.
            PriorityExecutor.getInstance().execute(new PriorityTask(PriorityTask.Priority.HIGH) {
                @Override
                public void run() {
                    final ActivityRankBean bean = JsonUtils.fromJson(body, ActivityRankBean.class);
                    if (null != bean && null != bean.getBody()) {
                        activityInfo = bean.getBody().getActivityInfo();
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                if (activityInfo != null) {
                                    if(tv_title != null && !TextUtils.isEmpty(activityInfo.getTitle())) {
                                        tv_title.setVisibility(View.VISIBLE);
                                        tv_title.setText(activityInfo.getTitle());
                                    }
                                    mAdapter.setActivity(activityInfo);
                                }
                                ArrayList<ActivityRankBean.RankInfo> list = bean.getBody().getRankInfo();
                                // Cleared even when the new rank list is null, so a response
                                // without rankings leaves the list empty.
                                mList.clear();
                                if (list != null) {
                                    Logger.info(TAG, "BodySize:" + list.size());
                                    if (list.size() > 0) {
                                        mList.addAll(list);
                                    }
                                }
                                mAdapter.notifyListChanged();

                                // The right button gets the share icon only when the response
                                // names a share page.
                                if(activityInfo != null && !TextUtils.isEmpty(activityInfo.getShare_page())) {
                                    if (titleView != null) {
                                        titleView.getRightButton().setImageResource(R.drawable.img_page_share);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            // Drops queued messages and the weak reference, so anything arriving later finds no
            // fragment to update.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.clearFragment();
        }
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            // Row video playback is reset when the screen resumes, matching releaseVideo in
            // onPause.
            mAdapter.resetVideo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdapter != null) {
            mAdapter.releaseVideo();
        }
    }

    /**
     * Static and holding the fragment through a weak reference, so pending messages do not keep
     * the fragment alive.
     */
    private static class RefreshHandler extends Handler {

        private WeakReference<TopActivityFragment> fragmentRef;

        private RefreshHandler(TopActivityFragment fragment) {
            fragmentRef = new WeakReference<TopActivityFragment>(fragment);
        }

        private void clearFragment() {
            fragmentRef.clear();
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            TopActivityFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case REFRESH_SUCCESS:
                        fragment.refreshUI(msg);
                        fragment.hideLoadingView();
                        break;
                    case FAILURE:
                        fragment.hideLoadingView();
                        break;
                    case NO_NETWORK:
                        fragment.hideLoadingView();
                        fragment.showNoNerWork();
                        break;
                    case REFRESH_FAILURE:
                        fragment.showErrorPage();
                        break;

                }
            }
        }
    }
}
