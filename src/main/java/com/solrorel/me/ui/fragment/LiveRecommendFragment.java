/*
 * Shows a paged list of recommended live items, filling it first from a cached JSON response and
 * then from the network. initData reads the cache on an executor thread and then posts LOAD_DATA,
 * which starts a first-page fetch. Refresh and load-more gestures call fetchData, whose network
 * callbacks send result codes to FragmentHandler; the handler then calls refreshUI or the
 * error-page helpers. mVideoList and curPn are shared between these paths: mVideoList is the
 * adapter's backing list, and curPn is the next page to request. When a refresh returns no items,
 * checkLivePermission decides whether the empty page offers a live button or a shoot button.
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
import android.widget.Button;

import com.solrorel.me.R;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.bean.LivePermissionBean;
import com.solrorel.me.bean.LiveRecommendBean;
import com.solrorel.me.executor.ExecutorHolder;
import com.solrorel.me.tools.CacheUtil;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.ui.BaseFragment;
import com.solrorel.me.ui.activity.LiveActivity;
import com.solrorel.me.ui.activity.ShootActivity;
import com.solrorel.me.ui.adapter.LiveRecommendAdapter;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.solrorel.me.json.JsonUtils;

public class LiveRecommendFragment extends BaseFragment {
    private String TAG = getClass().getSimpleName();
    /**
     * Key under which the raw JSON of the latest successful first-page fetch is stored, and from
     * which displayCache reads it at startup.
     */
    private static final String cachekeyLive = "recommendLiveListJson";
    private SwipeRefreshLoadMoreLayout swrfl_live_recommend;
    private LiveRecommendAdapter mAdapter;
    /**
     * The adapter receives this same instance, so the list is changed in place and the adapter is
     * then told to refresh or insert.
     */
    private ArrayList<LiveRecommendBean.LiveItemBean> mVideoList = new ArrayList<>();
    /**
     * Index of the next page to request; a refresh resets it to 0 and each non-empty page that
     * arrives adds one.
     */
    private int curPn = 0;
    /**
     * Holds only the latest list request so that onDestroy can cancel it; the permission request
     * is not kept.
     */
    private RequestHandle call;
    /**
     * Set only by checkLivePermission; it decides whether the button opens LiveActivity as host or
     * opens ShootActivity.
     */
    private boolean canLive = false;
    private Button btn_hot_live_shoot;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * fragment, and messages sent from executor or network threads are handled there.
     */
    private FragmentHandler handler = new FragmentHandler(this);
    private static final int REFRESH_SUCCESS = 200;
    private static final int LOADMORE_SUCCESS = 201;
    private static final int FAILURE = 202;
    private static final int NO_NETWORK = 203;
    private static final int REFRESH_FAILURE = 204;
    private static final int LOAD_DATA = 206;
    /**
     * Sent as the request's "rn" parameter next to the page index "pn".
     */
    private static final int PAGE_SIZE = 50;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_live_recommend, container, false);
        setRootView(root_view);
        // initView must run before initData, because the cache path uses mAdapter and the fetch it
        // triggers uses swrfl_live_recommend.
        initView(root_view);
        initData();
        return root_view;
    }

    @Override
    public View createSuccessView() {
        return null;
    }

    @Override
    public Object loadData() {
        return null;
    }

    private void initView(View v) {
        btn_hot_live_shoot = (Button) v.findViewById(R.id.btn_hot_live_shoot);
        swrfl_live_recommend = (SwipeRefreshLoadMoreLayout) v.findViewById(R.id.swrfl_live_recommend);
        swrfl_live_recommend.setEnableAutoLoadMore(true);
        swrfl_live_recommend.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData(false);
            }
        });
        swrfl_live_recommend.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                fetchData(true);
            }
        });
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.lv_live_recommend);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is built over mVideoList itself, not over a copy.
        mAdapter = new LiveRecommendAdapter(getActivity(), mVideoList);
        recyclerView.setAdapter(mAdapter);

        // Stays hidden until checkLivePermission shows it over an empty list.
        btn_hot_live_shoot.setVisibility(View.GONE);
        btn_hot_live_shoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // canLive holds the result of the last permission check; false, the default,
                    // sends the user to the shoot screen.
                    if (canLive) {
                        //可以进行直播
                        Intent i = new Intent(getActivity(), LiveActivity.class);
                        i.putExtra("isHost", true);
                        startActivity(i);
                        // The host activity finishes after the new screen starts; if getActivity()
                        // returns null, the exception is caught here.
                        getActivity().finish();
                    } else {
                        //去拍摄
                        startActivity(new Intent(getActivity(), ShootActivity.class));
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Reading the cache happens off the UI thread; whatever its outcome, displayCache ends by
     * queuing a network refresh.
     */
    private void initData() {
        /** 取缓存，直接显示 */
        ExecutorHolder.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                displayCache();
            }
        });
    }

    /**
     * Hides the pull-to-refresh spinner through post, so the call also works before layout has
     * run.
     */
    private void hideLoadingView() {
        if (swrfl_live_recommend != null) {
            swrfl_live_recommend.post(new Runnable() {
                @Override
                public void run() {
                    swrfl_live_recommend.setRefreshing(false);
                }
            });
            // This runs before refreshUI, so an empty load-more page that sets it back to false
            // keeps the false value.
            swrfl_live_recommend.setLoadingMore(true);
        }

    }

    /**
     * The error page replaces the list only when no items are shown; with items already on screen,
     * they stay and only the button is hidden.
     */
    private void showPageError() {
        btn_hot_live_shoot.setVisibility(View.GONE);
        if (mVideoList.isEmpty()) {
            if (isAdded()) {
                setPageError();
                setPullToRefreshTip();
            }
        }
    }

    /**
     * Used when the permission request fails or the response is not a LiveRecommendBean; it has no
     * effect while items are shown.
     */
    private void showPageEmpty() {
        btn_hot_live_shoot.setVisibility(View.GONE);
        if (isAdded()) {
            if (mVideoList.isEmpty()) {
                setPageTip(R.string.no_live_show_tip);
                setPageEmpty();
            }
        }
    }

    /**
     * Called only after a refresh returns an empty list. Without a user id it goes straight to the
     * shoot prompt. With one, it posts that id and reads body.live from the response.
     */
    private void checkLivePermission() {
        if (!CommonTools.hasUserId()) {
            if (isAdded()) {
                if (mVideoList.isEmpty()) {
                    setPageTip(R.string.invite_shoot_video_tip);
                    setPageEmpty();
                    btn_hot_live_shoot.setText(getResources().getString(R.string.shoot_video));
                    btn_hot_live_shoot.setVisibility(View.VISIBLE);
                }
            }
            canLive = false;
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("user_id", AppSettings.getInstance().getUser().getUser_id());
            ApiClient.postForm(ApiUrls.LIVE_PERMISSION, map, new ResponseCallback() {
                @Override
                public void onFailure(int code, Throwable e) {
                    showPageEmpty();
                }

                @Override
                public void onSuccess(int code, String json) {
                    Logger.debug(TAG, "LIVE_PERMISSION  " + json);
                    try {
                        if (!TextUtils.isEmpty(json)) {
                            LivePermissionBean livePermissionBean = JsonUtils.fromJson(json, LivePermissionBean.class);
                            if (livePermissionBean != null && livePermissionBean.getBody() != null && !TextUtils.isEmpty(livePermissionBean.getBody().getLive())) {
                                // Only the exact string "1" grants live; any other non-empty value
                                // shows the shoot prompt.
                                if ("1".equals(livePermissionBean.getBody().getLive())) {
                                    canLive = true;
                                    if (isAdded()) {
                                        if (mVideoList.isEmpty()) {
                                            btn_hot_live_shoot.setVisibility(View.VISIBLE);
                                            btn_hot_live_shoot.setText(getResources().getString(R.string.GO_LIVE));
                                            setPageTip(R.string.invite_live_tip);
                                            setPageEmpty();

                                        }
                                    }

                                } else {
                                    canLive = false;
                                    if (isAdded()) {
                                        if (mVideoList.isEmpty()) {
                                            btn_hot_live_shoot.setVisibility(View.VISIBLE);
                                            btn_hot_live_shoot.setText(getResources().getString(R.string.shoot_video));
                                            setPageTip(R.string.invite_shoot_video_tip);
                                            setPageEmpty();
                                        }
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * The cached JSON is parsed here on the executor thread. Every branch eventually sends
     * LOAD_DATA, so a network refresh always follows, whether the cache was used or not.
     */
    private void displayCache() {
        final String cache = CacheUtil.readCache(cachekeyLive);
        if (TextUtils.isEmpty(cache)) {
            handler.sendEmptyMessage(LOAD_DATA);
            return;
        }
        LiveRecommendBean liveRecommendBean = JsonUtils.fromJson(cache, LiveRecommendBean.class);
        if (liveRecommendBean != null && liveRecommendBean.getBody() != null) {
            List<LiveRecommendBean.LiveItemBean> data = liveRecommendBean.getBody().getRec_live();
            if (data != null) {
                if (!data.isEmpty()) {
                    // This runs on the executor thread. The list is filled and the adapter told
                    // about the change on the UI thread.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Replaces, rather than appends to, whatever the list held, so a
                                // second cache display cannot duplicate items.
                                mVideoList.clear();
                                mVideoList.addAll(data);
                                setPageNormal();
                                mAdapter.refreshItems();
                                // The fetch is queued only after the cached items are shown, so
                                // fresh results later replace them via refreshUI.
                                handler.sendEmptyMessage(LOAD_DATA);
                            }
                        });

                    }
                } else {
                    handler.sendEmptyMessage(LOAD_DATA);
                }
            } else {
                handler.sendEmptyMessage(LOAD_DATA);
            }
        } else {
            handler.sendEmptyMessage(LOAD_DATA);
        }
    }

    /**
     * isLoadMore chooses both the page index and the message code: REFRESH_SUCCESS or
     * LOADMORE_SUCCESS on success, with REFRESH_FAILURE added on a failed refresh.
     */
    private void fetchData(boolean isLoadMore) {
        // 检测网络
        if (!NetworkUtils.isNetworkAvailable()) {
            handler.sendEmptyMessage(NO_NETWORK);
            if (!isLoadMore) {
                // A failed refresh sends two messages. The first hides the spinner and the second
                // shows the error page, which appears only when the list is empty.
                handler.sendEmptyMessage(REFRESH_FAILURE);
            }
            return;
        }

        if (!isLoadMore) {
            curPn = 0;
            // The spinner is shown by code only when items are already visible, such as items
            // loaded from the cache.
            if (mVideoList != null && mVideoList.size() > 0) {
                //设置显示下拉
                swrfl_live_recommend.post(new Runnable() {
                    @Override
                    public void run() {
                        swrfl_live_recommend.setRefreshing(true);
                    }
                });
            }
        } else {
            // Covers a list that came from the cache while the follow-up refresh failed: curPn is
            // still 0 but page 0 is on screen. Example: 50 cached items, refresh fails, load-more
            // bumps curPn to 1 and requests pn=1 rather than reloading page 0.
            if (curPn == 0 && mVideoList != null && mVideoList.size() > 0) {
                curPn++;
            }
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("pn", String.valueOf(curPn));
        map.put("rn", String.valueOf(PAGE_SIZE));
        // The current time in milliseconds, sent as a string.
        map.put("signature", String.valueOf(System.currentTimeMillis()));
        call = ApiClient.fetchRecommendList(ApiUrls.LIVE_RECOMMEND, map, true, new ResponseCallback() {

            @Override
            public void onFailure(int statusCode, Throwable e) {
                handler.sendEmptyMessage(FAILURE);
                if (!isLoadMore) {
                    handler.sendEmptyMessage(REFRESH_FAILURE);
                }
            }

            @Override
            public void onSuccess(int statusCode, String json) {
                Logger.debug(TAG, "LIVE_RECOMMEND  " + json);
                LiveRecommendBean liveRecommendBean = JsonUtils.fromJson(json, LiveRecommendBean.class);
                Message message = Message.obtain();
                if (isLoadMore) {
                    message.what = LOADMORE_SUCCESS;
                } else {
                    message.what = REFRESH_SUCCESS;
                }

                message.obj = liveRecommendBean;
                // Only first-page responses are cached, and only when they parsed to a bean,
                // whatever their head status.
                if (!isLoadMore && liveRecommendBean != null) {
                    CacheUtil.writeCache(cachekeyLive, json);
                }
                handler.sendMessage(message);
            }
        });
    }


    /**
     * Applies a parsed response on the handler thread. It hides the button and restores the normal
     * page before checking the data, so the permission prompts in checkLivePermission can show the
     * button again.
     */
    private void refreshUI(Message msg, boolean isLoadMore) {
        btn_hot_live_shoot.setVisibility(View.GONE);
        setPageNormal();


        if (msg == null || msg.obj == null || !(msg.obj instanceof LiveRecommendBean)) {
            showPageEmpty();
            return;
        }
        LiveRecommendBean liveRecommendBean = (LiveRecommendBean) msg.obj;
        // A response whose head status is not 0, or which lacks a body, leaves the list unchanged.
        if (liveRecommendBean.getHead() != null && liveRecommendBean.getHead().getStatus() == 0 && liveRecommendBean.getBody() != null) {
            List<LiveRecommendBean.LiveItemBean> data = liveRecommendBean.getBody().getRec_live();
            if (data != null) {
                if (!isLoadMore) {
                    if (isAdded()) {
                        mVideoList.clear();
                        // The list is cleared before the check, so an empty first page both
                        // empties the screen and lets checkLivePermission show its prompt.
                        if (data.isEmpty()) {
                            checkLivePermission();
                        } else {
                            mVideoList.addAll(data);
                            // After a first page with items, curPn becomes 1, so the next
                            // load-more requests pn=1.
                            curPn++;
                        }
                        mAdapter.refreshItems();
                    }


                } else {
                    if (isAdded()) {
                        if (!data.isEmpty()) {
                            // Example: 50 items shown and 20 arrive, so positions 50 to 69 are
                            // reported as inserted.
                            int startPos = mVideoList.size();
                            mVideoList.addAll(data);
                            mAdapter.notifyItemsInserted(startPos, data.size());
                            curPn++;
                        } else {
                            // An empty load-more page stops loading more; hideLoadingView turns it
                            // back on with the next result.
                            if (swrfl_live_recommend != null) {
                                swrfl_live_recommend.setLoadingMore(false);
                            }
                        }
                    }

                }

            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.clearFragment();
        }
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Holds the fragment only through a WeakReference, so a message queued by a network callback
     * does not keep a destroyed fragment reachable.
     */
    private static class FragmentHandler extends Handler {
        private WeakReference<LiveRecommendFragment> fragmentRef;

        private FragmentHandler(LiveRecommendFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        private void clearFragment() {
            fragmentRef.clear();
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The base dispatch runs first (handleMessage is not overridden), and the switch below
            // does the real work.
            super.dispatchMessage(msg);
            LiveRecommendFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case REFRESH_SUCCESS:
                        fragment.hideLoadingView();
                        fragment.refreshUI(msg, false);
                        break;
                    case LOADMORE_SUCCESS:
                        fragment.hideLoadingView();
                        fragment.refreshUI(msg, true);
                        break;
                    case FAILURE:
                        fragment.hideLoadingView();
                        break;
                    case NO_NETWORK:
                        fragment.hideLoadingView();
                        fragment.showNoNetwrok();
                        break;
                    case REFRESH_FAILURE:
                        fragment.showPageError();
                        break;
                    // The startup path sends this so the first network refresh starts on the
                    // handler's thread rather than on the executor thread.
                    case LOAD_DATA:
                        fragment.fetchData(false);
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
