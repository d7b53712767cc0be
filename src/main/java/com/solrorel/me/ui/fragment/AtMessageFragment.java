/*
 * Shows the signed-in user's mention messages in a pull-to-refresh, load-more list, filling it
 * first from a cached JSON response and then from the server. Cache reading and network callbacks
 * run off the main thread and report back through AtMessageHandler as what-codes, so every list
 * and view change happens on the thread that created the handler. mList is the one list shared
 * with NotificationAdapter, and curPn holds the next page number between requests. Each server
 * refresh replaces the list and rewrites the cache, while load-more appends pages. Shutdown in
 * onDestroy cancels the request, drops queued messages and cuts the handler's link to the
 * fragment.
 */
package com.solrorel.me.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrorel.me.R;
import com.solrorel.me.executor.ExecutorHolder;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.bean.MessageListBean;
import com.solrorel.me.tools.CacheUtil;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.tools.event.EventListener;
import com.solrorel.me.ui.BaseFragment;
import com.solrorel.me.ui.adapter.NotificationAdapter;
import com.solrorel.me.ui.widgets.refresh.SafeLinearLayoutManager;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.solrorel.me.json.JsonUtils;

public class AtMessageFragment extends BaseFragment implements EventListener {
    private static final String TAG = NotificationFragment.class.getSimpleName();

    private static final int REFRESH_SUCCESS = 0;
    private static final int LOADMORE_SUCCESS = 1;
    private static final int FAILURE = 2;
    private static final int NO_NETWORK = 3;
    private static final int PAGE_ERROR = 4;
    private static final int LOAD_CACHE_SUCCESS = 5;
    private static final int LOAD_DATA = 6;
    private SwipeRefreshLoadMoreLayout swrfl_notification;

    private ArrayList<MessageListBean.Message> mList = new ArrayList<>();
    private NotificationAdapter mAdapter;
    private AtMessageHandler handler;
    private static final int PAGE_SIZE = 20;
    private int curPn = 0;
    private static final String cachekey = "cacheKeyAtMessage";
    private static final String TYPE = "6.8";

    private RequestHandle call;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        setRootView(rootView);
        EventBus.register(this, new String[]{"CLEAR_DATA"});
        // Created here, so the handler binds to the looper of the thread running onCreateView, and
        // messages sent from worker threads are handled there; displayCache must not run before
        // this assignment.
        handler = new AtMessageHandler(this);
        initViews(rootView);

        initData();
        return rootView;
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
        // Without a user id nothing is read or requested, and the empty page stays.
        if (!CommonTools.hasUserId()) {
            showPageEmpty();
        } else {
            // Reading and parsing the cache runs on the executor, off the main thread.
            ExecutorHolder.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    displayCache();
                }
            });
        }
    }

    private void displayCache() {
        // Every path that finds no usable cached rows sends LOAD_DATA, so the first screen always
        // ends in a server refresh.
        String cacheContent = CacheUtil.getString(cachekey);
        if (TextUtils.isEmpty(cacheContent)) {
            handler.sendEmptyMessage(LOAD_DATA);
        } else {
            MessageListBean messageListBean = JsonUtils.fromJson(cacheContent, MessageListBean.class);
            if (null != messageListBean) {
                List<MessageListBean.Message> body = messageListBean.getBody();
                if (null == body || body.isEmpty()) {
                    handler.sendEmptyMessage(LOAD_DATA);
                } else {
                    // Cached rows are handed to the main thread only while attached; a detached fragment
                    // skips the cache and goes straight to the server.
                    if (isAdded() && getActivity() != null) {
                        handler.sendMessage(handler.obtainMessage(LOAD_CACHE_SUCCESS, body));
                    } else {
                        handler.sendEmptyMessage(LOAD_DATA);
                    }
                }
            } else {
                handler.sendEmptyMessage(LOAD_DATA);
            }
        }
    }

    private void initViews(View rootView) {
        RecyclerView rv_notification = (RecyclerView) rootView.findViewById(R.id.rv_notification);
        swrfl_notification = (SwipeRefreshLoadMoreLayout) rootView.findViewById(R.id.swrfl_notification);
        swrfl_notification.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestDataFromServer(false);
            }
        });
        swrfl_notification.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestDataFromServer(true);
            }
        });

        // The adapter keeps the same mList instance, so later changes must be made to that list in
        // place followed by refreshData, never by assigning a new list.
        mAdapter = new NotificationAdapter(getActivity(), mList);
        rv_notification.setLayoutManager(new SafeLinearLayoutManager(getActivity()));
        rv_notification.setAdapter(mAdapter);
    }

    private void requestDataFromServer(final boolean loadMore) {
        // Offline, the spinner is hidden and the no-network view is shown; only a pull-to-refresh
        // also asks for the error page.
        if (!NetworkUtils.isNetworkAvailable()) {
            handler.sendEmptyMessage(NO_NETWORK);
            if (!loadMore) {
                handler.sendEmptyMessage(PAGE_ERROR);
            }
            return;
        }
        // The spinner is started through post so it runs on the view's thread after any pending
        // layout.
        if (!loadMore) {//如果是下拉刷新则将pn置0
            curPn = 0;
            swrfl_notification.post(new Runnable() {
                @Override
                public void run() {
                    swrfl_notification.setRefreshing(true);//显示下拉刷新动画
                }
            });
        }
        // Page 0 belongs to a refresh, so a load-more with nothing loaded yet starts at page 1;
        // for example, if a refresh returned no rows curPn stays 0 and the next load-more sends
        // pn=1.
        if (loadMore && curPn == 0) {
            curPn++;
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", TYPE);
        params.put("pn", String.valueOf(curPn));
        params.put("rn", String.valueOf(PAGE_SIZE));
        // The handle is kept only so onDestroy can cancel the request.
        call = ApiClient.get(ApiUrls.baseUrl + ApiUrls.MESSAGE_LIST, params, true, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                Message msg = Message.obtain();
                if (loadMore) {
                    msg.what = LOADMORE_SUCCESS;
                } else {
                    msg.what = REFRESH_SUCCESS;
                }
                // msg.obj may be null if parsing fails; refreshUI then leaves the list unchanged.
                MessageListBean messageListBean = JsonUtils.fromJson(response, MessageListBean.class);
                msg.obj = messageListBean;
                // Only a parsed first-page response is cached, so the cache always holds page 0
                // and never an appended page.
                if (!loadMore && null != messageListBean) {
                    CacheUtil.putString(cachekey, response);
                }
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                // FAILURE hides both indicators; PAGE_ERROR for a refresh shows the error page
                // only when nothing is listed.
                handler.sendEmptyMessage(FAILURE);
                if (!loadMore) {
                    handler.sendEmptyMessage(PAGE_ERROR);
                }
            }
        });
    }

    /**
     * Called after the handler has copied the cached rows into mList; it then sends LOAD_DATA so
     * the cached screen is replaced by fresh server data.
     */
    private void loadCacheSuccess() {
        setPageNormal();
        if (null != mAdapter) {
            mAdapter.refreshData();
        }

        handler.sendEmptyMessage(LOAD_DATA);
    }

    private void showPageError() {
        // A failed refresh keeps any rows already shown rather than swapping them for the error
        // page.
        if (mList.isEmpty() && isAdded()) {
            setPageError();
            setPullToRefreshTip();
        }
    }

    private void showPageEmpty() {
        setPageEmpty();
        setPageTitleTip(R.string.notify_empty_tip);
        setPageTip(R.string.at_message_display_tip);
    }

    private void hideRefrsh() {
        if (swrfl_notification != null) {
            swrfl_notification.post(new Runnable() {
                @Override
                public void run() {
                    swrfl_notification.setRefreshing(false);
                }
            });
            swrfl_notification.setLoadingMore(false);
        }
    }

    private void refreshUI(Message msg, boolean isLoadMore) {
        // The page is set to normal before the body is checked, so a response with no body still
        // leaves the normal page, while an empty body on refresh switches to the empty page below.
        setPageNormal();
        if (null != msg && null != msg.obj && msg.obj instanceof MessageListBean) {
            List<MessageListBean.Message> messages = ((MessageListBean) msg.obj).getBody();
            if (messages != null && isAdded()) {
                if (!isLoadMore) {
                    // Assumes the parent fragment is a MessageNotifyFragment; any other parent
                    // throws ClassCastException here.
                    if (((MessageNotifyFragment)getParentFragment()).getCurrentPage() == 1) {
                        //如果当前展示的是at-我的，需要去更新msg_unread
                        EventBus.post(this, "UPDATE_UNREAD_MSG", new Object[]{"at"});
                    }
                    mList.clear();
                    if (messages.isEmpty()) {
                        showPageEmpty();
                    } else {
                        mList.addAll(messages);
                        // curPn counts pages with rows: after a refresh with 20 rows it becomes 1,
                        // so the next load-more asks pn=1 and a successful one moves it to 2.
                        curPn++;
                    }
                    mAdapter.refreshData();
                } else {
                    // An empty page leaves curPn as is, so a further load-more asks for the same
                    // page again.
                    if (messages.size() > 0) {
                        mList.addAll(messages);
                        curPn++;
                    }
                    mAdapter.refreshData();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onMsg(Object sender, String key, Object... params) {
        // Empties the shown list in place; the cache and curPn are not touched.
        if ("CLEAR_DATA".equals(key)) {
            if (mList != null) {
                mList.clear();
                if (null != mAdapter) {
                    mAdapter.refreshData();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.unregisterKey("CLEAR_DATA", this);
        // Cancelling stops a late callback from posting results after the fragment is gone.
        if (call != null) {
            call.cancel();
        }
        if (handler != null) {
            // Removing queued messages stops pending work, and release clears the reference so any
            // message sent afterwards finds no fragment and is ignored.
            handler.removeCallbacksAndMessages(null);
            handler.release();
        }
        super.onDestroy();
    }

    /**
     * Holds the fragment only weakly, so queued messages do not keep a destroyed fragment in
     * memory.
     */
    private static class AtMessageHandler extends Handler {
        private WeakReference<AtMessageFragment> fragmentRef;

        private AtMessageHandler(AtMessageFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        private void release() {
            fragmentRef.clear();
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The base dispatch runs first; the fragment work below happens only while the weak
            // reference still resolves.
            super.dispatchMessage(msg);
            AtMessageFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case REFRESH_SUCCESS:
                        fragment.hideRefrsh();
                        fragment.refreshUI(msg, false);
                        break;
                    case LOADMORE_SUCCESS:
                        fragment.hideRefrsh();
                        fragment.refreshUI(msg, true);
                        break;
                    case FAILURE:
                        fragment.hideRefrsh();
                        break;
                    case NO_NETWORK:
                        fragment.hideRefrsh();
                        fragment.showNoNetwrok();
                        break;
                    case PAGE_ERROR:
                        fragment.showPageError();
                        break;
                    case LOAD_CACHE_SUCCESS:
                        fragment.mList.clear();
                        // msg.obj is the cached body list sent by displayCache; it replaces mList
                        // before the adapter is refreshed.
                        fragment.mList.addAll((List<MessageListBean.Message>) msg.obj);
                        fragment.loadCacheSuccess();
                        break;
                    case LOAD_DATA:
                        // Always a full refresh from page 0, whether it comes from the cache path
                        // or from a missing cache.
                        fragment.requestDataFromServer(false);
                        break;
                }
            }
        }
    }
}
