/*
 * Shows the signed-in user's blocked users as a paged list with pull-to-refresh and load-more, and
 * lets a row be unblocked. fetchBlackList builds the paged request, and its callbacks post message
 * codes to BlackListHandler. The handler forwards each code to hideLoading, hideRefresh, refreshUI
 * or the page-error helpers, so the views are only changed from its dispatch. mList is shared by
 * refreshUI, the adapter and the unblock flow. curPage holds the next page to ask for, and
 * onDestroy cancels the last request and detaches the handler so late replies are dropped.
 */
package com.solrorel.me.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.BlackListBean;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils2;
import com.solrorel.me.ui.widgets.CircleImageView;
import com.solrorel.me.ui.widgets.CircleProgressBar;
import com.solrorel.me.ui.widgets.DividerLine;
import com.solrorel.me.ui.widgets.MyTextView;
import com.solrorel.me.ui.widgets.TitleBar;
import com.solrorel.me.ui.widgets.dialog.TwoButtonDialog;
import com.solrorel.me.ui.widgets.refresh.SafeLinearLayoutManager;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BlackListActivity extends SwipeBackActivity {
    /**
     * Holds only the most recent list request, so onDestroy can cancel it; each fetch overwrites
     * it.
     */
    private RequestHandle call;

    private BlackListHandler handler;
    /**
     * Rows are bound straight from this list, so every change to it is followed by an adapter
     * notify call.
     */
    private List<BlackListBean.BlackInfo> mList = new ArrayList<>();
    private static final int PAGE_SIZE = 20;
    /**
     * The next page index sent as "pn". A refresh resets it to 0 and each non-empty page adds one:
     * after a 20-item first page it is 1, so the next load-more asks for pn=1.
     */
    private int curPage = 0;
    private BlackListAdapter blackListAdapter;

    private CircleProgressBar viewLoging;
    private SwipeRefreshLoadMoreLayout swrfl_black_list;

    /**
     * Message codes carried in Message.what from the request callbacks and refreshUI to
     * BlackListHandler.
     */
    private static final int LOADMORE_SUCCESS = 1;
    private static final int REFRESH_SUCCESS = 0;
    private static final int FAILURE = 2;
    private static final int NO_NETWORK = 3;
    private static final int PAGE_ERROR = 4;

    /**
     * A null context does nothing instead of throwing.
     */
    public static void start(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, BlackListActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusT(findViewById(R.id.black_list_root));
        // Created before initView and initData because initData may post messages at once, and
        // every fetch callback reports through it.
        handler = new BlackListHandler(this);
        initView();
        initData();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_black_list;
    }

    @Override
    protected void initTitle(TitleBar titleBar) {
        super.initTitle(titleBar);
        titleBar.getTitleView().setText(R.string.blocked_list);
        titleBar.setBackStyle(TitleBar.TitleBarStyle.BACK);
    }

    private final String TAG = "BlackListActivity";

    private void initView() {
        viewLoging = (CircleProgressBar) findViewById(R.id.black_list_loading);
        swrfl_black_list = (SwipeRefreshLoadMoreLayout) findViewById(R.id.swrfl_black_list);
        RecyclerView rv_black_list = (RecyclerView) findViewById(R.id.rv_black_list);
        // The spinner stays up until a REFRESH_SUCCESS, FAILURE or NO_NETWORK message hides it.
        viewLoging.setVisibility(View.VISIBLE);
        swrfl_black_list.setEnableAutoLoadMore(true);
        swrfl_black_list.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchBlackList(false);
            }
        });
        swrfl_black_list.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                fetchBlackList(true);
            }
        });
        DividerLine divider = new DividerLine(1);
        divider.setDividerSize(1);
        divider.setColor(getResources().getColor(R.color.divider));
        rv_black_list.setLayoutManager(new SafeLinearLayoutManager(this));
        rv_black_list.addItemDecoration(divider);
        blackListAdapter = new BlackListAdapter(BlackListActivity.this);
        rv_black_list.setAdapter(blackListAdapter);
    }

    /**
     * Without a network, no request is made. The no-network state and the page error are shown in
     * its place, and that order is kept by the handler queue.
     */
    private void initData() {
        if (CommonTools.isNetworkConnected()) {
            fetchBlackList(false);
        } else {
            handler.sendEmptyMessage(NO_NETWORK);
            handler.sendEmptyMessage(PAGE_ERROR);
        }
    }

    /**
     * loadMore selects the mode: false reloads from page 0 and replaces the list, true asks for
     * curPage and appends.
     */
    private void fetchBlackList(final boolean loadMore) {
        if (!NetworkUtils.isNetworkAvailable()) {
            handler.sendEmptyMessage(NO_NETWORK);
            // A failed load-more keeps the rows already shown, so only a refresh falls back to the
            // full-page error.
            if (!loadMore) {
                handler.sendEmptyMessage(PAGE_ERROR);
            }
            return;
        }
        if (!loadMore) {
            curPage = 0;
        }
        HashMap<String, String> requestParams = new HashMap<String, String>();
        // For example, a first refresh sends pn=0 and rn=20.
        requestParams.put("pn", String.valueOf(curPage));
        requestParams.put("rn", String.valueOf(PAGE_SIZE));
        call = ApiClient.get(ApiUrls.BLACK_LIST_URL, requestParams,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, String responseString) {
                        Logger.info(TAG, "response:" + responseString);
                        Message msg = Message.obtain();
                        // The code tells the handler whether refreshUI should replace mList or
                        // append to it; the raw body goes along in msg.obj.
                        if (loadMore)
                            msg.what = LOADMORE_SUCCESS;
                        else
                            msg.what = REFRESH_SUCCESS;
                        msg.obj = responseString;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        handler.sendEmptyMessage(FAILURE);
                        // Same rule as the offline branch: only a refresh failure replaces the
                        // page with the error view.
                        if (!loadMore)
                            handler.sendEmptyMessage(PAGE_ERROR);
                    }
                });
    }

    private void showPageError() {
        setPageError();
        setPullToRefreshTip();
    }

    /**
     * Stops the refresh spinner by posting to the view, and turns load-more back on. On success
     * the handler calls this before refreshUI, so refreshUI's own setLoadingMore call decides the
     * final state.
     */
    private void hideRefresh() {
        if (swrfl_black_list != null) {
            swrfl_black_list.post(new Runnable() {

                @Override
                public void run() {
                    swrfl_black_list.setRefreshing(false);

                }
            });
            swrfl_black_list.setLoadingMore(true);
        }
    }

    protected void hideLoading() {
        if (viewLoging != null) {
            if (viewLoging.getVisibility() != View.GONE) {
                viewLoging.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the activity's mList directly and has no copy of its own, so the list and the notify
     * calls must stay in step.
     */
    private class BlackListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;

        private BlackListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                                          int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.item_followandfans, viewGroup, false);
            return new BlackItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (viewHolder instanceof BlackItemHolder) {
                BlackItemHolder itemHolder = (BlackItemHolder) viewHolder;
                BlackListBean.BlackInfo info = mList.get(i);
                String nickName = info.getUser_name();
                String avatorUrl = info.getUser_icon();
                itemHolder.userNameView.setText(nickName);
                // A null or empty icon URL gets the bundled default avatar instead of an image
                // load.
                if (!TextUtils.isEmpty(avatorUrl)) {
                    ImageLoader.getInstance().displayImage(avatorUrl, itemHolder.avatarView,
                            ImageOptions.avatarOptions);
                } else {
                    itemHolder.avatarView.setImageResource(R.drawable.default_avatar_small);
                }
                // The bound index is stored so the row's click handler knows which mList entry to
                // act on.
                itemHolder.setPosition(i);
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        private class BlackItemHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener {
            private CircleImageView avatarView;
            private ImageView superFanView;
            private MyTextView userNameView;
            private ImageView userIconView;
            private ImageButton followButton;
            private int position;

            private BlackItemHolder(View itemView) {
                super(itemView);
                avatarView = (CircleImageView) itemView
                        .findViewById(R.id.civ_userpic);
                superFanView = (ImageView) itemView.findViewById(R.id.iv_superfan);
                userNameView = (MyTextView) itemView.findViewById(R.id.tv_username);
                userIconView = (ImageView) itemView.findViewById(R.id.iv_usericon);
                followButton = (ImageButton) itemView
                        .findViewById(R.id.iv_followanfan);
                // The row layout is shared with another list, so its extra icons and follow button
                // are hidden here.
                superFanView.setVisibility(View.GONE);
                userIconView.setVisibility(View.GONE);
                followButton.setVisibility(View.GONE);
                // Each row click opens the dialog with isBlackList true, which means the unblock
                // prompt on this screen.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            showBlockDialog(true, position);
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    default:
                        break;
                }
            }

            public void setPosition(int position) {
                this.position = position;
            }
        }

        /**
         * isBlackList picks the prompt text, and OK runs blockUser with the same flag. The
         * analytics event is only sent for unblocking, and the cancel listener has an empty body.
         */
        private void showBlockDialog(final boolean isBlackList, final int position) {
            int resId = isBlackList ? R.string.unblock_tip
                    : R.string.block_tip;
            new TwoButtonDialog.CommonDialogBuilder(context)
                    .setMessage(resId)
                    .setCancelButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                    .setOkButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        if (isBlackList) {
                                            CommonTools.trackEventWithLabel(
                                                    "\u5c4f\u853d\u7528\u6237",
                                                    "setting-unblock-ok-click",
                                                    "\u9ed1\u540d\u5355\u9875");
                                        }
                                        blockUser(isBlackList, position);
                                    } catch (Exception e) {
                                    }
                                }
                            }).build().show();

        }

        /**
         * The checks run in order: no context, not signed in (opens login) and offline (shows a
         * toast) each return before any request. isUnblock chooses between the unblock and block
         * URLs.
         */
        private void blockUser(boolean isUnblock, final int position) {
            if (context == null) return;
            boolean signedIn = CommonTools.hasUserId();
            if (!signedIn) {
                LoginActivity.start(context);
                return;
            }
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils2.showNetworkError(context);
                return;
            }
            String blockUrl = ApiUrls.BLOCK_USER_URL;
            String unblockUrl = ApiUrls.UNBLOCK_USER_URL;
            String url = isUnblock ? unblockUrl : blockUrl;
            HashMap<String, String> requestParams = new HashMap<String, String>();
            // The user id is read from mList at the row's index when the request is sent.
            requestParams.put("user_id",
                    mList.get(position).getU_id());
            ApiClient.post(url, requestParams,
                    new ResponseCallback() {
                        @Override
                        public void onSuccess(int statusCode,
                                              String responseString) {
                            Logger.info(TAG, "block response:"
                                    + responseString);
                            if (context != null) {
                                ToastUtils2.showToastResource(BlackListActivity.this,
                                        R.string.success);
                                // On success the same index is removed and the whole list is
                                // rebound.
                                mList.remove(position);
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode,
                                              Throwable error) {
                            if (context != null) {
                                ToastUtils2.showToastResource(context,
                                        R.string.failure);
                            }
                        }
                    });
        }
    }

    /**
     * Holds the activity through a WeakReference so queued messages don't keep a destroyed screen
     * alive.
     */
    private static class BlackListHandler extends Handler {
        private WeakReference<BlackListActivity> activityRef;

        private BlackListHandler(BlackListActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        private void clearActivity() {
            this.activityRef.clear();
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The base dispatch runs first, and then the code below routes on msg.what. Once the
            // reference is cleared or collected, every message is ignored.
            super.dispatchMessage(msg);
            BlackListActivity activity = this.activityRef.get();
            if (activity == null) return;
            // Both success codes stop the refresh spinner, but only REFRESH_SUCCESS hides the
            // first-load spinner. FAILURE and NO_NETWORK only stop spinners, and PAGE_ERROR swaps
            // in the error page.
            switch (msg.what) {
                case REFRESH_SUCCESS:
                    activity.hideLoading();
                    activity.hideRefresh();
                    activity.refreshUI(msg, false);
                    break;
                case LOADMORE_SUCCESS:
                    activity.hideRefresh();
                    activity.refreshUI(msg, true);
                    break;
                case FAILURE:
                    activity.hideLoading();
                    activity.hideRefresh();
                    break;
                case NO_NETWORK:
                    activity.hideLoading();
                    activity.hideRefresh();
                    activity.showNoNetwork();
                    break;
                case PAGE_ERROR:
                    activity.showPageError();
                    break;
            }
        }
    }

    /**
     * Parses the body into BlackListBean. An empty body, an unparsable body or a non-zero head
     * status each post FAILURE, which only stops the spinners and leaves mList as it was.
     */
    private void refreshUI(Message msg, boolean loadMore) {
        // The normal page is restored before parsing, so an earlier error or empty page does not
        // stay visible over fresh data.
        setPageNormal();
        String rspt = (String) msg.obj;
        if (TextUtils.isEmpty(rspt))
            handler.sendEmptyMessage(FAILURE);
        else {
            BlackListBean result = (BlackListBean) JsonUtils
                    .fromJson(rspt, BlackListBean.class);
            if (result == null) {
                handler.sendEmptyMessage(FAILURE);
            } else if (result.getHead().getStatus() != 0) {
                handler.sendEmptyMessage(FAILURE);
            } else {
                List<BlackListBean.BlackInfo> list = result.getBody();
                // A null body list changes nothing: no rows, no page change and no load-more
                // change.
                if (list != null) {
                    if (!loadMore) {
                        mList.clear();
                        // An empty first page shows the empty-list tip and leaves curPage at 0.
                        if (list.isEmpty()) {
                            setPageEmpty();
                            setPageTip(getString(R.string.black_empty));
                        } else {
                            curPage++;
                            mList.addAll(list);
                        }
                        if (swrfl_black_list != null) {
                            // A full page (20 or more items) keeps load-more on; 7 items means
                            // there are no more pages, so it is turned off.
                            swrfl_black_list.setLoadingMore(list.size() >= PAGE_SIZE);
                        }
                        blackListAdapter.notifyDataSetChanged();
                    } else {
                        // An empty later page marks the end of the list by turning load-more off.
                        if (list.isEmpty()) {
                            if (swrfl_black_list != null) {
                                swrfl_black_list.setLoadingMore(false);
                            }
                        } else {
                            curPage++;
                            // Only the appended range is notified: with 20 rows and 20 new ones it
                            // inserts 20 items at index 20.
                            int start = mList.size();
                            mList.addAll(list);
                            blackListAdapter.notifyItemRangeInserted(start, list.size());
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending list request and drops queued messages before clearing the handler's
        // reference. Unblock requests are not held here and are not cancelled.
        if (call != null) {
            call.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.clearActivity();
        }
        super.onDestroy();
    }
}
