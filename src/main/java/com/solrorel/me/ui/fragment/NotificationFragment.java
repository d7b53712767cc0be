/*
 * Shows a paged list of notification messages for the signed-in user, first filling it from a
 * cached JSON response and then asking the server. The cache read runs on an executor thread and
 * the request result arrives through a callback; both hand their outcome to NotificationHandler as
 * message codes rather than touching views. That handler, built in onCreateView, calls back into
 * the fragment to fill mList, move the refresh spinners and switch the page state. mList is the
 * same list the adapter shows, and curPn holds the next page number; event-bus commands clear the
 * list or change follow flags.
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
import com.solrorel.me.json.JsonUtils;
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

public class NotificationFragment extends BaseFragment implements EventListener{
    private static final String TAG = NotificationFragment.class.getSimpleName();
    /**
     * Sent unchanged as the "type" query parameter of every list request.
     */
    private static final String TYPE = "1.2.3.4.7";
    private static final String cachekey = "cacheKeyNotification";
    private static final int PAGE_SIZE = 20;
    /**
     * Page number sent as "pn". A refresh resets it to 0, and each page that returns rows adds
     * one, so after a refresh with rows the next load-more asks for page 1.
     */
    private int curPn = 0;
    /**
     * These codes are the what values of messages that NotificationHandler.dispatchMessage
     * switches on.
     */
    private static final int REFRESH_SUCCESS = 0;
    private static final int LOADMORE_SUCCESS = 1;
    private static final int FAILURE = 2;
    private static final int NO_NETWORK = 3;
    private static final int PAGE_ERROR = 4;
    private static final int LOAD_DATA = 5;
    private static final int LOAD_CACHE_SUCCESS = 6;
    /**
     * The adapter is given this same list, so any change here must be followed by
     * mAdapter.refreshData() to show.
     */
    private ArrayList<MessageListBean.Message> mList = new ArrayList<>();
    private NotificationAdapter mAdapter;
    private SwipeRefreshLoadMoreLayout swrfl_notification;
    private View view;
    /**
     * Read from the "unReadMsg" argument; when true the refresh spinner is shown on every refresh,
     * even when rows are already listed.
     */
    private boolean isShowRefresh;
    /**
     * Holds only the latest request, so onDestroy can cancel it.
     */
    private RequestHandle call;
    private NotificationHandler handler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_notification, container, false);
        setRootView(view);
        EventBus.register(this, "CLEAR_DATA", "ADD_FRIEND", "CANCEL_FRIEND");
        // getArguments() must not be null here; getBoolean gives false when the key is absent.
        isShowRefresh = getArguments().getBoolean("unReadMsg");
        // The handler is created before initViews and initData because both can post to it.
        handler = new NotificationHandler(this);
        initViews();
        initData();
        return view;
    }

    @Override
    public View createSuccessView() {
        return null;
    }

    @Override
    public Object loadData() {
        return null;
    }
    private void initData() {
        // With no user id there is neither a cache read nor a request, and only the empty page is
        // shown.
        if(!CommonTools.hasUserId()) {
            showPageEmpty();
        } else {
            ExecutorHolder.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    displayCache();
                }
            });
        }
    }
    /**
     * Every fallback (no cache, JSON that does not parse, null or empty body, fragment not
     * attached) sends LOAD_DATA, which starts a server refresh. The success path also ends in a
     * refresh, through loadCacheSuccess.
     */
    private void displayCache() {
        String json = CacheUtil.getCache(cachekey);
        if (TextUtils.isEmpty(json)) {
            handler.sendEmptyMessage(LOAD_DATA);
        } else {
            MessageListBean dataList = JsonUtils.fromJson(json, MessageListBean.class);
            if(dataList == null) {
                handler.sendEmptyMessage(LOAD_DATA);
            } else {
                List<MessageListBean.Message> body = dataList.getBody();
                if(body == null || body.isEmpty()){
                    handler.sendEmptyMessage(LOAD_DATA);
                } else if(isAdded() && getActivity() != null){
                    // The cached body is handed to the main thread, where mList is filled and the
                    // adapter is told about the change when LOAD_CACHE_SUCCESS is handled.
                    handler.obtainMessage(LOAD_CACHE_SUCCESS, body).sendToTarget();
                } else {
                    handler.sendEmptyMessage(LOAD_DATA);
                }
            }
        }
    }
    private void initViews() {
        RecyclerView rv_notification = (RecyclerView) view.findViewById(R.id.rv_notification);
        swrfl_notification = (SwipeRefreshLoadMoreLayout) view.findViewById(R.id.swrfl_notification);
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
        // The adapter keeps a reference to mList itself, not a copy made here.
        mAdapter = new NotificationAdapter(getActivity(), mList);
        rv_notification.setLayoutManager(new SafeLinearLayoutManager(getActivity()));
        rv_notification.setAdapter(mAdapter);
    }
    /**
     * isLoadMore chooses between replacing the list from page 0 and appending the page at curPn;
     * the response goes back to the handler as REFRESH_SUCCESS or LOADMORE_SUCCESS.
     */
    private void requestDataFromServer(final boolean isLoadMore) {
        // NO_NETWORK stops the spinners and shows the tip; a refresh also sends PAGE_ERROR, which
        // shows the error page only if nothing is listed.
        if (!NetworkUtils.isNetworkAvailable()) {
            handler.sendEmptyMessage(NO_NETWORK);
            if (!isLoadMore) {
                handler.sendEmptyMessage(PAGE_ERROR);
            }
            return;
        }
        if(!isLoadMore) {//刷新数据
            curPn = 0;
            // The spinner is started through post so that it takes effect once the layout has been
            // laid out.
            if(isShowRefresh || mList.size() == 0){
                swrfl_notification.post(new Runnable() {
                    @Override
                    public void run() {
                        swrfl_notification.setRefreshing(true);
                    }
                });
            }
        }
        // If a refresh returned no rows, curPn is still 0 and would ask again for the first page;
        // bumping it to 1 makes load-more ask for the second.
        if (isLoadMore && curPn == 0) {
            curPn++;
        }
        Map<String, String> map = new HashMap<>();
        map.put("type", TYPE);
        map.put("pn", String.valueOf(curPn));
        map.put("rn", String.valueOf(PAGE_SIZE));
        call = ApiClient.get(ApiUrls.baseUrl + ApiUrls.messageListPath, map, true, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                Message msg = Message.obtain();
                MessageListBean result = JsonUtils.fromJson(response, MessageListBean.class);
                if (isLoadMore) {
                    msg.what = LOADMORE_SUCCESS;
                } else {
                    msg.what = REFRESH_SUCCESS;
                }
                msg.obj = result;
                // Only parsed refresh responses are cached, so the cache always holds a first page
                // that displayCache can read back.
                if (!isLoadMore && result != null) {
                    CacheUtil.putCache(cachekey, response);
                }
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                handler.sendEmptyMessage(FAILURE);
                if (!isLoadMore) {
                    handler.sendEmptyMessage(PAGE_ERROR);
                }
            }
        });
    }

    /**
     * Shows the cached rows at once, then refreshes from the server; the list is no longer empty,
     * so the spinner appears only when isShowRefresh is set.
     */
    private void loadCacheSuccess() {
        setPageNormal();
        if(mAdapter != null) {
            mAdapter.refreshData();
        }
        requestDataFromServer(false);
    }

    /**
     * Rows already on screen are kept and no error page is shown over them.
     */
    private void showPageError() {
        if(mList.isEmpty() && isAdded()) {
            setPageError();
            setPullToRefreshTip();
        }
    }
    private void showPageEmpty() {
        if(isAdded() && mList.isEmpty()) {
            setPageEmpty();
            setPageTitleTip(R.string.notify_empty_tip);
            setPageTip(R.string.notify_display_tip);
        }
    }
    /**
     * Stopping the refresh is posted, like starting it, so it cannot run before a pending start;
     * load-more is stopped directly.
     */
    private void hideRefrsh() {
        if(swrfl_notification != null) {
            swrfl_notification.post(new Runnable() {
                @Override
                public void run() {
                    swrfl_notification.setRefreshing(false);
                }
            });
            swrfl_notification.setLoadingMore(false);
        }
    }
    /**
     * A refresh replaces mList and posts UPDATE_UNREAD_MSG; a load-more appends. A null or
     * non-MessageListBean result leaves the list unchanged, but the page is still set normal.
     */
    private void refreshUI(Message msg,boolean isLoadMore) {
        setPageNormal();
        if(msg != null && msg.obj != null && msg.obj instanceof MessageListBean) {
            List<MessageListBean.Message> list = ((MessageListBean) msg.obj).getBody();
            if(list != null && isAdded()) {
                if(!isLoadMore) {
                    EventBus.post(this, "UPDATE_UNREAD_MSG", "notify");
                    mList.clear();
                    // setPageNormal ran above, so an empty first page switches the view to the
                    // empty state here.
                    if(list.isEmpty()) {
                        showPageEmpty();
                    } else {
                        mList.addAll(list);
                        curPn++;
                    }
                    mAdapter.refreshData();
                } else {
                    // An empty load-more page leaves curPn unchanged, so the next load-more asks
                    // for the same page again.
                    if(list.size()>0){
                        mList.addAll(list);
                        curPn++;
                    }
                    mAdapter.refreshData();
                }
            }
        }
    }
    @Override
    public void onMsg(Object sender, String command, Object... args) {
        if("CLEAR_DATA".equals(command)) {
            if(mList != null) {
                mList.clear();
                if(mAdapter != null) {
                    mAdapter.refreshData();
                }
            }
        } else if("ADD_FRIEND".equals(command)) {
            addOrCancelFriend(true,args);
        } else if("CANCEL_FRIEND".equals(command)) {
            addOrCancelFriend(false,args);
        }
    }

    /**
     * args must hold at least one value; args[0] is compared with equals against each row's user
     * id, and every matching row is set to "1" when adding and "0" when cancelling.
     */
    private void addOrCancelFriend(boolean isAdd,Object... args) {
        if(args[0] != null) {
            for(MessageListBean.Message item:mList) {
                if(args[0].equals(item.getUser_id())) {
                    if(isAdd) {
                        item.setIs_follow("1");
                    } else {
                        item.setIs_follow("0");
                    }
                    if(mAdapter != null) {
                        mAdapter.refreshData();
                    }
                }
            }
        }
    }
    @Override
    public void onDestroy() {
        // Cancelling the request, dropping queued messages and clearing the weak reference
        // together keep any late callback from reaching this fragment after it is destroyed.
        if(call != null) {
            call.cancel();
        }
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.clearFragment();
        }
        // Unregisters the same three keys that onCreateView registered.
        EventBus.unregisterKeys(this, "CLEAR_DATA", "ADD_FRIEND", "CANCEL_FRIEND");
        super.onDestroy();
    }

    /**
     * Holds the fragment only weakly, so queued messages do not keep it in memory; once
     * clearFragment has run every message is ignored.
     */
    private static class NotificationHandler extends Handler {
        private WeakReference<NotificationFragment> fragmentRef;
        private NotificationHandler(NotificationFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
        private void clearFragment() {
            fragmentRef.clear();
        }
        @Override
        public void dispatchMessage(Message msg) {
            // The default dispatch runs first; the fragment is then looked up afresh for each
            // message, since it may have been released in between.
            super.dispatchMessage(msg);
            NotificationFragment fragment = fragmentRef.get();
            if(fragment != null) {
                switch (msg.what) {
                    case LOAD_DATA:
                        fragment.requestDataFromServer(false);
                        break;
                    case LOAD_CACHE_SUCCESS:
                        fragment.mList.clear();
                        // For LOAD_CACHE_SUCCESS, obj is the body list passed by displayCache, so
                        // this unchecked cast matches what was sent.
                        fragment.mList.addAll((List<MessageListBean.Message>) msg.obj);
                        fragment.loadCacheSuccess();
                        break;
                    case REFRESH_SUCCESS:
                        fragment.hideRefrsh();
                        fragment.refreshUI(msg,false);
                        break;
                    case LOADMORE_SUCCESS:
                        fragment.hideRefrsh();
                        fragment.refreshUI(msg, true);
                        break;
                    case PAGE_ERROR:
                        fragment.showPageError();
                        break;
                    case NO_NETWORK:
                        fragment.hideRefrsh();
                        fragment.showNoNetwrok();
                        break;
                    case FAILURE:
                        fragment.hideRefrsh();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
