/*
 * Shows the signed-in user's private-letter dialogs in a swipe-refresh list, filling it first from
 * a cached server response and then from a paged server request. Rows can be deleted one at a time
 * from a long-press popup, or in bulk through the adapter's select mode. Cache reads and network
 * callbacks reach the UI only through numbered handler messages. Those messages change the shared
 * mList, then notify the adapter that displays that same list. Event-bus messages from the chat
 * screen patch rows in place, and the unread total is fetched again through the presenter after an
 * unread dialog is deleted or a chat returns cancelled.
 */
package com.solrorel.me.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.solrorel.me.R;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.listener.OnItemClickListener;
import com.solrorel.me.listener.OnLongItemClickListener;
import com.solrorel.me.bean.PrivateLetterDialogBean;
import com.solrorel.me.bean.PrivateLetterMessageListBean;
import com.solrorel.me.bean.UnReadMessageBean;
import com.solrorel.me.callback.UnReadMsgCallback;
import com.solrorel.me.executor.ExecutorHolder;
import com.solrorel.me.presenter.UserMessagePresenter;
import com.solrorel.me.tools.CacheUtil;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.tools.event.EventListener;
import com.solrorel.me.ui.BaseFragment;
import com.solrorel.me.ui.activity.PrivateLetterChatActivity;
import com.solrorel.me.ui.adapter.PrivateLetterAdapter;
import com.solrorel.me.ui.widgets.DividerLine;
import com.solrorel.me.ui.widgets.refresh.SafeLinearLayoutManager;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import com.solrorel.me.json.JsonUtils;

/**
 * Acts as its own listener for row clicks, long presses, unread-count results and event-bus
 * messages, so every callback edits the single mList owned here.
 */
public class PrivateLetterFragment extends BaseFragment implements OnItemClickListener, OnLongItemClickListener, UnReadMsgCallback, EventListener {
    private static final String TAG = PrivateLetterFragment.class.getSimpleName();

    /**
     * Values for Message.what; background code sends these, and PrivateLetterHandler runs the
     * matching UI step on its own thread.
     */
    private static final int REFRESH_SUCCESS = 0;
    private static final int LOADMORE_SUCCESS = 1;
    private static final int FAILURE = 2;
    private static final int NO_NETWORK = 3;
    private static final int PAGE_ERROR = 4;
    private static final int LOAD_DATA = 5;
    private static final int LOAD_CACHE_SUCCESS = 6;
    /**
     * Request code for opening a chat; onActivityResult uses it to tell the chat's result apart
     * from others.
     */
    private static final int REQUEST_CHAT_CODE = 100;

    /**
     * Key under which the raw JSON of the latest first-page response is stored and later read back
     * by displayCache.
     */
    private static final String cacheKey = "cacheKeyPrivateLetter";

    private SwipeRefreshLoadMoreLayout swrfl_private_letter;
    private PrivateLetterAdapter mAdapter;
    private static final int PAGE_SIZE = 20;

    /**
     * Next page number to request; a refresh resets it to 0, and each non-empty page raises it by
     * one in refreshUI.
     */
    private int curPage = 0;
    /**
     * Shared with the adapter, which receives this same instance; any change here must be followed
     * by an adapter notify call on the UI thread.
     */
    private List<PrivateLetterDialogBean.PrivateLetterListBean> mList = new ArrayList<>();
    /**
     * Only the most recent list request is kept, so onDestroy can cancel just that one.
     */
    private RequestHandle call;
    /**
     * Read from the "unReadMsg" argument; when true, a refresh shows the spinner even if rows are
     * already displayed.
     */
    private boolean isShowRefresh;

    /**
     * Position of the long-pressed row, held until the popup's confirm button removes it.
     */
    private int mDeletePos = -1;

    private UserMessagePresenter presenter;

    /**
     * Built when the fragment is constructed, so it binds to the Looper of the constructing
     * thread, and every message below runs there.
     */
    private PrivateLetterHandler handler = new PrivateLetterHandler(this);

    /**
     * Holds the fragment only through a WeakReference, so queued messages do not keep a destroyed
     * fragment alive.
     */
    private static class PrivateLetterHandler extends Handler {
        private WeakReference<PrivateLetterFragment> fragmentRef;

        private PrivateLetterHandler(PrivateLetterFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Once cleared, any message still delivered finds a null fragment and is ignored.
         */
        private void releaseFragment(){
            this.fragmentRef.clear();
        }

        @Override
        public void dispatchMessage(Message msg) {
            // handleMessage is not overridden, so the super call does nothing extra; the real work
            // is the switch that follows.
            super.dispatchMessage(msg);
            PrivateLetterFragment fragment = fragmentRef.get();
            // Guards against messages arriving after releaseFragment or after the fragment has
            // been collected.
            if (fragment == null) return;
            switch (msg.what) {
                case LOAD_DATA:
                    fragment.requestDataFromServer(false);
                    break;
                case LOAD_CACHE_SUCCESS:
                    fragment.mList.clear();
                    // The list sent by displayCache replaces the current rows wholesale before the
                    // adapter is told.
                    fragment.mList.addAll((List<PrivateLetterDialogBean.PrivateLetterListBean>) msg.obj);
                    fragment.loadCacheSuccess();
                    break;
                case REFRESH_SUCCESS:
                    //刷新成功
                    fragment.hideRefresh();
                    fragment.refreshUI(msg, false);
                    break;
                case LOADMORE_SUCCESS:
                    //加载更多成功
                    fragment.hideRefresh();
                    fragment.refreshUI(msg, true);
                    break;
                case FAILURE:
                    fragment.hideRefresh();
                    break;
                case NO_NETWORK:
                    fragment.hideRefresh();
                    // Shows the no-network state; the error page follows separately only for
                    // refreshes, through PAGE_ERROR.
                    fragment.showNoNetwrok();
                    break;
                case PAGE_ERROR:
                    // showErrorPage acts only while mList is empty, so cached or loaded rows stay
                    // on screen after a failed refresh.
                    fragment.showErrorPage();
                    break;
            }
        }
    }

    @Override
    public View createSuccessView() {
        View view = View.inflate(getActivity(), R.layout.fragment_private_letter, null);
        setRootView(view);
        // Requires fragment arguments to be set; a missing bundle makes getArguments() null here.
        isShowRefresh = getArguments().getBoolean("unReadMsg");
        // Only these three keys are registered, and onDestroy unregisters the same three.
        EventBus.register(this, "READ_DIALOG", "CLEAR_DATA", "SEND_MSG");
        initViews(view);
        initData();
        // Created after initData, but it is used only later, from onActivityResult and delete
        // callbacks.
        presenter = new UserMessagePresenter();
        presenter.setUnReadListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonTools.sendScreenView(getActivity(), "message-chat-page");
    }

    @Override
    public Object loadData() {
        return 1;
    }

    private void initViews(View view) {
        FragmentActivity activity = getActivity();
        swrfl_private_letter = (SwipeRefreshLoadMoreLayout) view.findViewById(R.id.swrfl_private_letter);
        // Load-more runs only through the explicit listener below, not automatically.
        swrfl_private_letter.setEnableAutoLoadMore(false);
        swrfl_private_letter.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PrivateLetterFragment.this.requestDataFromServer(false);
            }
        });
        swrfl_private_letter.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                PrivateLetterFragment.this.requestDataFromServer(true);
            }
        });

        RecyclerView rv_private_letter = (RecyclerView) view.findViewById(R.id.rv_private_letter);
        rv_private_letter.setLayoutManager(new SafeLinearLayoutManager(activity));
        //取消默认的动画
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Zero durations on every animator phase make inserts, removals and changes appear
        // instantly.
        itemAnimator.setRemoveDuration(0);
        itemAnimator.setMoveDuration(0);
        itemAnimator.setChangeDuration(0);
        itemAnimator.setAddDuration(0);
        itemAnimator.setSupportsChangeAnimations(false);
        rv_private_letter.setItemAnimator(itemAnimator);
        // The divider is 1 dp tall and starts 70 dp from the left edge.
        DividerLine divider = new DividerLine(1);
        divider.setDividerSize(DensityUtils.dp2px(activity, 1));
        //设置分割线偏移量70
        divider.setLeftOffset(DensityUtils.dp2px(activity, 70));
        divider.setColor(getResources().getColor(R.color.videodetail_item_comment_bg));
        rv_private_letter.addItemDecoration(divider);
        // Nested scrolling is turned off on the list.
        rv_private_letter.setNestedScrollingEnabled(false);
        rv_private_letter.setLayoutTransition(null);
        // The adapter receives mList itself, so handler code edits its data directly.
        mAdapter = new PrivateLetterAdapter(activity, mList);
        rv_private_letter.setAdapter(mAdapter);
        mAdapter.setItemClickListener(this);
        mAdapter.setLongClickListener(this);
    }

    private void initData() {
        // Without a user id there is nothing to fetch, so the empty page is shown and no request
        // or cache read starts.
        if (!CommonTools.hasUserId()) {
            showPageEmpty();
            hideRefresh();
        } else {
            // Reading and parsing the cache happens on a background executor; results come back
            // only through handler messages.
            ExecutorHolder.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    displayCache();
                }
            });
        }
    }


    private void showPageEmpty() {
        // isAdded() guards the getActivity() resource lookups, and rows already present keep the
        // empty page from covering them.
        if (mList.isEmpty() && isAdded()) {
            setPageEmpty();
            setPageTitleTip(getActivity().getResources().getString(R.string.private_letter_empty_tip));
            setPageTip(getActivity().getResources().getString(R.string.private_letter_display_tip));
        }
    }

    private void displayCache() {
        //从缓存中读取数据
        String cacheData = CacheUtil.readCache(cacheKey);
        // An empty cache, an unparseable cache or an empty body all fall straight through to a
        // server load.
        if (TextUtils.isEmpty(cacheData)) {
            handler.sendEmptyMessage(LOAD_DATA);
            return;
        }
        PrivateLetterDialogBean privateLetterDialogBean = JsonUtils.fromJson(cacheData, PrivateLetterDialogBean.class);
        if (privateLetterDialogBean == null) {
            handler.sendEmptyMessage(LOAD_DATA);
            return;
        }
        List<PrivateLetterDialogBean.PrivateLetterListBean> list = privateLetterDialogBean.getBody();
        if (list == null || list.isEmpty()) {
            handler.sendEmptyMessage(LOAD_DATA);
            return;
        }
        // The rows are handed to the main thread, which fills the list and then tells the
        // adapter about the change in loadCacheSuccess.
        handler.obtainMessage(LOAD_CACHE_SUCCESS, list).sendToTarget();
    }

    private void loadCacheSuccess() {
        setPageNormal();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // A server refresh always follows the cache, so cached rows are shown first and then
        // replaced by fresh data.
        handler.sendEmptyMessage(LOAD_DATA);
    }

    private void requestDataFromServer(final boolean loadMore) {
        // Offline, a load-more only hides the spinners, while a refresh also asks for the error
        // page, which appears only if the list is empty.
        if (!NetworkUtils.isNetworkAvailable()) {
            handler.sendEmptyMessage(NO_NETWORK);
            if (!loadMore) {
                handler.sendEmptyMessage(PAGE_ERROR);
            }
        } else {
            if (!loadMore) {
                // A refresh always restarts at page 0; refreshUI moves it to 1 once that page
                // comes back non-empty.
                curPage = 0;
                // The spinner is shown on refresh only when the argument asked for it or there are
                // no rows yet, so a refresh after cached rows appear can run without it.
                if (isShowRefresh || mList.size() == 0) {
                    // setRefreshing is posted to the view's queue instead of being called
                    // directly.
                    swrfl_private_letter.post(new Runnable() {
                        @Override
                        public void run() {
                            swrfl_private_letter.setRefreshing(true);
                        }
                    });
                }
            }
            if (loadMore) {
                // Load-more never requests page 0. For example, if a refresh returned nothing,
                // curPage stays 0, so it becomes 1 here; after a full refresh it is already 1 and
                // stays so. With PAGE_SIZE 20, pn=1 asks for the second block of 20.
                if (curPage == 0) {
                    curPage++;
                }
            }
            Map<String, String> params = new HashMap<>();
            params.put("pn", String.valueOf(curPage));
            params.put("rn", String.valueOf(PAGE_SIZE));
            // The signature parameter is the current time in milliseconds.
            params.put("signature", String.valueOf(System.currentTimeMillis()));
            String url = ApiUrls.baseUrl + "/mail/getDialogList";
            call = ApiClient.get(url, params, true, new ResponseCallback() {
                @Override
                public void onSuccess(int statusCode, String response) {
                    Message msg = Message.obtain();
                    PrivateLetterDialogBean privateLetterDialogBean = JsonUtils.fromJson(response, PrivateLetterDialogBean.class);
                    if (loadMore) {
                        msg.what = LOADMORE_SUCCESS;
                    } else {
                        msg.what = REFRESH_SUCCESS;
                    }
                    // Only first-page responses that parse are cached, so the cache always holds a
                    // single page and never a load-more page.
                    if (!loadMore) {
                        if (privateLetterDialogBean != null) {
                            CacheUtil.writeCache(cacheKey, response);
                        }
                    }
                    // A null parse result is still sent; refreshUI then turns it into a FAILURE
                    // message that only hides the spinners.
                    msg.obj = privateLetterDialogBean;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    Logger.w(TAG, error.toString());
                    // For a refresh, PAGE_ERROR follows, and the error page appears only if there
                    // are no rows to keep showing.
                    handler.sendEmptyMessage(FAILURE);
                    if (!loadMore) {
                        handler.sendEmptyMessage(PAGE_ERROR);
                    }
                }
            });
        }
    }

    private void hideRefresh() {
        // Null before initViews runs, for example when called from onDestroy.
        if (swrfl_private_letter != null) {
            swrfl_private_letter.post(new Runnable() {
                @Override
                public void run() {
                    swrfl_private_letter.setRefreshing(false);
                }
            });
            // This runs after every request ends; for an empty load-more page, refreshUI later
            // sets the same flag to false, since hideRefresh is called first.
            swrfl_private_letter.setLoadingMore(true);
        }
    }

    private void showErrorPage() {
        // An error page never replaces rows that are already shown.
        if (mList.isEmpty() && isAdded()) {
            setPageError();
            setPullToRefreshTip();
        }
    }

    protected void refreshUI(Message msg, boolean isLoadMore) {
        // The normal page is restored first, so an empty refresh can then switch it to the empty
        // page through showPageEmpty.
        setPageNormal();
        if (msg.obj != null && msg.obj instanceof PrivateLetterDialogBean) {
            List<PrivateLetterDialogBean.PrivateLetterListBean> body = ((PrivateLetterDialogBean) msg.obj).getBody();
            if (body != null) {
                if (!isLoadMore) {
                    mList.clear();
                    // The list was cleared just above, so showPageEmpty's isEmpty check passes and
                    // the empty page appears.
                    if (body.isEmpty()) {

                        showPageEmpty();
                    } else {
                        // Sets the next page to 1 after a non-empty refresh, because refresh
                        // always requested page 0.
                        curPage++;
                        mList.addAll(body);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // An empty load-more page sets the widget's loading-more flag to false.
                    if (body.isEmpty()) {
                        swrfl_private_letter.setLoadingMore(false);
                    } else {
                        curPage++;
                        // The old size is the insert position. For example, 20 rows plus a page of
                        // 20 notifies inserts at positions 20 to 39.
                        int itemCount = mList.size();
                        mList.addAll(body);
                        mAdapter.notifyItemRangeInserted(itemCount, body.size());
                    }
                }
            }
        } else {
            // A payload that is not a PrivateLetterDialogBean, including null, is treated like a
            // network failure.
            handler.sendEmptyMessage(FAILURE);
        }
    }

    @Override
    public void onMsg(Object from, String key, Object... args) {
        // Clears every row, for example on logout, without touching the cache or curPage.
        if ("CLEAR_DATA".equals(key)) {
            if (mList != null) {
                mList.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        if ("READ_DIALOG".equals(key)) {
            // args[0] is the dialog id, matched with equals against each row's dialog id, and that
            // row's unread count is set to "0".
            if (args[0] == null) {
                return;
            }
            for (int i = 0; i < mList.size(); i++) {
                if (args[0].equals(mList.get(i).getDialog_id())) {
                    mList.get(i).setUnread_count("0");
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        if ("SEND_MSG".equals(key)) {
            // args[0] is the dialog id and args[1] the sent message, whose content and create time
            // become the row's preview text and send time.
            if (args[0] == null || args[1] == null) {
                return;
            }
            PrivateLetterMessageListBean.PrivateLetterMessageBean bean = (PrivateLetterMessageListBean.PrivateLetterMessageBean) args[1];
            if (bean != null) {
                for (int i = 0; i < mList.size(); i++) {
                    if (args[0].equals(mList.get(i).getDialog_id())) {
                        mList.get(i).setContent(bean.getContent());
                        mList.get(i).setSend_time(bean.getCreate_time());
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        // Removes rows whose u_id equals args[0]; any exception, such as a cast failure, is
        // swallowed and the list is left as it is.
        if ("DELETE_CHAT_ITEM".equals(key)) {
            try {
                if (args[0] != null) {
                    Logger.w(TAG, "received delete dialog");
                    String uid = (String) args[0];
                    for (int i = 0; i < mList.size(); i++) {
                        if (uid.equals(mList.get(i).getU_id())) {
                            mList.remove(i);
                            mAdapter.notifyItemRemoved(i);
                        }
                    }
                }
            }catch (Exception e){

            }
        }
    }

    @Override
    public <T> void onItemClick(View view, T... data) {
        CommonTools.trackEventWithLabel("", "message-chat-click", "消息页");
        if (getActivity() != null) {
            // data[0] is the clicked row's bean; its ids, name, icon and unread count are passed
            // to the chat screen as extras.
            PrivateLetterDialogBean.PrivateLetterListBean bean = (PrivateLetterDialogBean.PrivateLetterListBean) data[0];
            Intent intent = new Intent(getActivity(), PrivateLetterChatActivity.class);
            intent.putExtra("dialog_id", bean.getDialog_id());
            intent.putExtra("u_id", bean.getU_id());
            intent.putExtra("u_name", bean.getName());
            intent.putExtra("u_icon", bean.getIcon());
            intent.putExtra("u_unread", bean.getUnread_count());
            // The request code routes the chat's result to onActivityResult.
            startActivityForResult(intent, REQUEST_CHAT_CODE);
        }
    }

    @Override
    public void onLongItemClick(View view, int pos) {
        // The position is stored before the popup opens, because the confirm click happens later
        // in mOnClickListener.
        mDeletePos = pos;
        showDeleteWindow();
    }

    @Override
    public void onDestroy() {
        // Only the last list request is cancelled; delete requests are not tracked here.
        if (call != null) {
            call.cancel();
        }
        if (handler != null) {
            // Pending messages are dropped, and the weak reference is cleared so that late
            // callbacks cannot touch this fragment.
            handler.removeCallbacksAndMessages(null);
            handler.releaseFragment();
        }
        EventBus.unregisterKeys(this, "READ_DIALOG", "CLEAR_DATA", "SEND_MSG");
        // Posts a final setRefreshing(false) to the view.
        hideRefresh();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CHAT_CODE:
                // A cancelled result from the chat triggers a fresh unread count through the
                // presenter, which calls back onUnReadMsgSuccess.
                if (resultCode == Activity.RESULT_CANCELED) {
                    presenter.loadUnReadMessages();
                }
                break;
        }
    }


    @Override
    public void onUnReadMsgSuccess(UnReadMessageBean.UnReadMessage unReadMessage) {
        // Only when no new private letters remain is the UPDATE_UNREAD_MSG event posted with the
        // "privatemessage" label.
        if (unReadMessage.getNew_private_letter_count() == 0) {
            EventBus.post(this, "UPDATE_UNREAD_MSG", new Object[]{"privatemessage"});
        }
    }

    @Override
    public void onUnReadMsgFailure() {

    }

    private PopupWindow mPopupWindow;
    /**
     * Shared by both popup buttons and the popup's full-screen root, so tapping outside the
     * buttons also dismisses the popup.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_delete_cancel:
                case R.id.rl_delete_pop_root:
                    hideDeleteWindow();
                    break;
                case R.id.btn_delete_confirm:
                    JSONArray jsonArray = new JSONArray();
                    // The selected dialog's id is wrapped in a one-element JSON array, the same
                    // format used by bulk delete.
                    jsonArray.put(mList.get(mDeletePos).getDialog_id());
                    // The unread count is parsed as an integer; above zero, requestDelete fetches
                    // the unread total again after the server confirms.
                    boolean unread = Integer.valueOf(mList.get(mDeletePos).getUnread_count()) > 0;
                    requestDelete(jsonArray, unread);
                    // The row is removed locally right away, before the server answers, and a
                    // failed delete is only logged.
                    mList.remove(mDeletePos);
                    mAdapter.notifyDataSetChanged();
                    hideDeleteWindow();
                    CommonTools.trackEventWithLabel("私信删除", "message-delete-ok-click", "消息页");
                    break;
                default:
                    break;
            }

        }
    };

    private void showDeleteWindow() {
        // The popup is built once and reused; later long presses just show it again.
        if (mPopupWindow == null) {
            View view = View.inflate(getContext(), R.layout.message_delete_pop, null);
            Button btnCancel = (Button) view.findViewById(R.id.btn_delete_cancel);
            Button btnConfirm = (Button) view.findViewById(R.id.btn_delete_confirm);
            btnCancel.setOnClickListener(mOnClickListener);
            btnConfirm.setOnClickListener(mOnClickListener);
            RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl_delete_pop_root);
            rl.setOnClickListener(mOnClickListener);
            // Full-screen size lets the root layout catch taps around the dialog buttons.
            mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(swrfl_private_letter, Gravity.CENTER, 0, 0);
        }
    }

    private void hideDeleteWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }

    }

    /**
     * Passing true only switches the adapter into select mode. Passing false sends every checked
     * row to the server, removes those rows from mList, and leaves select mode.
     */
    public void showDelete(boolean delete) {
        if (mList != null) {
            JSONArray array = new JSONArray();
            boolean unRead = false;
            // The iterator lets checked rows be removed while the loop walks the list; a for-each
            // loop would throw here.
            if (!delete) {
                Iterator<PrivateLetterDialogBean.PrivateLetterListBean> iterator = mList.iterator();
                while (iterator.hasNext()) {
                    PrivateLetterDialogBean.PrivateLetterListBean bean = iterator.next();
                    if (bean.isChecked()) {
                        array.put(bean.getDialog_id());
                        if (Integer.valueOf(bean.getUnread_count()) > 0) {
                            unRead = true;
                        }
                        // Removal is local and immediate, before the server's reply arrives.
                        iterator.remove();
                    }
                }
                requestDelete(array, unRead);
                CommonTools.trackEventWithLabel("私信编辑", "message-edit-click", "消息页");
            }
            // Select mode is set in both cases, after any checked rows are removed.
            mAdapter.setSelectMode(delete);
        }
    }

    /**
     * Only unchecks the rows; the adapter is not notified here.
     */
    public void cancelDelete() {
        if (mList != null) {
            for (PrivateLetterDialogBean.PrivateLetterListBean bean : mList) {
                bean.setChecked(false);
            }
        }
    }

    private void requestDelete(JSONArray jsonArray, final boolean reload) {

        // Nothing is sent when no dialog was selected, for example after showDelete(false) with no
        // checked rows.
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            handler.sendEmptyMessage(NO_NETWORK);
        } else {
            String url = ApiUrls.deleteDialog;
            Map<String, String> params = new HashMap<>();
            // The ids go out as one JSON string. For example, two dialogs "a" and "b" are sent as
            // ["a","b"].
            params.put("dialog_id", jsonArray.toString());
            Logger.w(TAG, "requestDelete " + jsonArray.toString());
            ApiClient.post(url, params, new ResponseCallback() {
                @Override
                public void onSuccess(int statusCode, String response) {
                    Logger.w(TAG, "DELETE_PRIVATE_LETTER  onSuccess  " + reload + "  " + response);
                    // The unread total is fetched again only if at least one deleted dialog had
                    // unread messages.
                    if (reload) {
                        presenter.loadUnReadMessages();
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    // Failures are only logged; rows already removed locally stay removed until
                    // the next refresh.
                    error.printStackTrace();
                    Logger.w(TAG, "DELETE_PRIVATE_LETTER  FAIL  " + error.getLocalizedMessage());
                }
            });
        }
    }
}
