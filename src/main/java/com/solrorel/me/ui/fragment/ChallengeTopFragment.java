/*
 * Shows a ranked list of users for one challenge and pages it from the server. Setup reads the
 * challenge and tag id from the fragment arguments, builds the adapter and starts a refresh.
 * fetchData sends the request, and its callback turns the reply into a Message for
 * ChallengeTopHandler. The handler then calls hideLoading and refreshUserListUI, which update
 * mList and the adapter. onDestroy drops queued messages, clears the handler's reference and
 * cancels the last request, so late replies do nothing.
 */
package com.solrorel.me.ui.fragment;

import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.solrorel.me.R;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.bean.ChallengeDetail;
import com.solrorel.me.bean.ChallengeUserBean;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils2;
import com.solrorel.me.ui.BaseFragment;
import com.solrorel.me.ui.activity.ActivitiesActivity;
import com.solrorel.me.ui.adapter.ChallengeTopAdapter;
import com.solrorel.me.ui.widgets.TitleBar;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.solrorel.me.json.JsonUtils;

public class ChallengeTopFragment extends BaseFragment {

    private static final String TAG = "ChallengeTopActivity";

    /**
     * Sent as "rn" on every request, so each page asks for up to 30 rows.
     */
    private static final int rowsPerPage = 30;
    private static final int LIST_REFRESH_SUCCESS = 0;
    private static final int LIST_LOADMORE_SUCCESS = 1;
    private static final int LIST_FAILURE = 2;
    private static final int NO_NETWORK = 7;

    private SwipeRefreshLoadMoreLayout swipe_challenge;
    private RecyclerView rv_challenge;

    /**
     * Next page index sent as "pn". A refresh sets it to 0, and it goes up by one only when a page
     * comes back with rows. For example, a refresh with 30 rows leaves it at 1, so the next
     * load-more asks for pn=1.
     */
    private int pageNumber = 0;
    private List<ChallengeUserBean.ChallengeUser> mList = new ArrayList<>();
    private ChallengeTopAdapter mAdapter;
    private String tagId;
    private ChallengeDetail challengeDetail;
    private RequestHandle call;
    /**
     * All network results come back through this handler. It holds the fragment only weakly, so a
     * queued message cannot keep a destroyed fragment alive.
     */
    private ChallengeTopHandler handler = new ChallengeTopHandler(this);

    @Override
    public View createSuccessView() {
        View view = View.inflate(getActivity(), R.layout.activity_challenge, null);
        try {
            // Read inside try, so missing arguments leave challengeDetail and tagId null instead
            // of crashing. In that case tag_id is put into the request map as null.
            challengeDetail = (ChallengeDetail) getArguments().getSerializable("challenge_top");
            tagId = getArguments().getString("tag_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView(view);
        initData();
        return view;
    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClickBtnBack(View view) {
        super.onClickBtnBack(view);
        // Exceptions are ignored, so a host that is not an ActivitiesActivity just does nothing
        // here.
        try {
            ((ActivitiesActivity) getActivity()).closeFragment();
        } catch (Exception e) {
        }
    }

    @Override
    public Object loadData() {
        return null;
    }

    @Override
    protected void initTitle(TitleBar mTopTitle) {
        super.initTitle(mTopTitle);
        mTopTitle.setBackStyle(TitleBar.TitleBarStyle.BACK);//返回按钮
        mTopTitle.setTitle("Top list");
    }

    private void initView(View view) {
        swipe_challenge = (SwipeRefreshLoadMoreLayout) view.findViewById(R.id.swipe_challenge);
        rv_challenge = (RecyclerView) view.findViewById(R.id.rv_challenge);
        // Load-more starts switched off, so only pull-to-refresh and the first load drive
        // requests. The load-more listener below is still wired to fetchData(true).
        swipe_challenge.setEnableLoadMore(false);


        rv_challenge.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ChallengeTopAdapter(getActivity(), mList);
        mAdapter.setDetail(challengeDetail);
        rv_challenge.setAdapter(mAdapter);
        swipe_challenge.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                fetchData(true);
            }
        });
        swipe_challenge.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData(false);
            }
        });
    }

    private void initData() {
        fetchData(false);
    }

    private void fetchData(final boolean loadMore) {
        if (NetworkUtils.isNetworkAvailable()) {

            // A refresh always starts again from page 0. A load-more keeps the current pageNumber.
            if (!loadMore) {
                // Posted to the view's queue rather than called directly, so the indicator is
                // turned on after the current setup work has finished.
                swipe_challenge.post(new Runnable() {
                    @Override
                    public void run() {
                        swipe_challenge.setRefreshing(true);
                    }
                });
                pageNumber = 0;
            }

            Map<String, String> map = new HashMap<String, String>();
            map.put("tag_id", tagId);
            map.put("pn", String.valueOf(pageNumber));
            map.put("rn", String.valueOf(rowsPerPage));

            call = ApiClient.get(ApiUrls.CHALLENGE_TOP_LIST,
                    map,
                    true,
                    new ResponseCallback() {
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            // A null parse, a non-zero head.status or any exception while parsing
                            // all become LIST_FAILURE. Success carries the parsed bean in obj.
                            Message message = Message.obtain();
                            try {
                                ChallengeUserBean userBean = JsonUtils.fromJson(content, ChallengeUserBean.class);
                                if (userBean != null && userBean.head.status == 0) {
                                    message.obj = userBean;
                                    if (loadMore) {
                                        message.what = LIST_LOADMORE_SUCCESS;
                                    } else {
                                        message.what = LIST_REFRESH_SUCCESS;
                                    }
                                } else {
                                    message.what = LIST_FAILURE;
                                }
                            } catch (Exception e) {
                                message.what = LIST_FAILURE;
                            }
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable error) {
                            handler.sendEmptyMessage(LIST_FAILURE);
                        }
                    });
        } else {
            // With no network, LIST_FAILURE is still sent so the handler clears any loading
            // indicator.
            ToastUtils2.showDefaultNetworkError();
            handler.sendEmptyMessage(LIST_FAILURE);
        }
    }

    private void showPageErrorTip() {
    }

    /**
     * Runs on the handler after hideLoading. Any exception is swallowed, so a bad body leaves the
     * list as it was from that point on.
     */
    private void refreshUserListUI(final Message msg, boolean loadMore) {
        try {
            ChallengeUserBean page = (ChallengeUserBean) msg.obj;
            List<ChallengeUserBean.ChallengeUser> array = page.getBody().getRank_list();
            // Writes the user's own rank into challengeDetail, the same object given to the
            // adapter at setup, before the rows are refreshed.
            challengeDetail.setRank(page.getBody().getSelf_rank());
            mAdapter.setEmptyRanking();
            if (array == null) {
                mAdapter.notifyDataChanged();
            } else {
                if (loadMore) {
                    // An empty load-more page turns load-more off. Because hideLoading has already
                    // run, this false is the value that stays.
                    if (array.isEmpty()) {
                        swipe_challenge.setLoadingMore(false);
                    } else {
                        pageNumber++;
                    }
                    mList.addAll(array);
                    // getItemCount() is read after addAll, so the new rows start array.size()
                    // before it.
                    mAdapter.notifyItemsInserted(mAdapter.getItemCount() - array.size(), array.size());
                } else {

                    // The page counter goes up only for a non-empty page, so an empty refresh
                    // keeps pn=0 for the next request.
                    if (array.size() > 0) {
                        pageNumber++;
                    }
                    mList.clear();
                    mList.addAll(array);
                    mAdapter.notifyDataChanged();
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Called before every list update and on failure. It resets both indicators, and
     * refreshUserListUI may then turn load-more off again.
     */
    private void hideLoading() {
        if (swipe_challenge != null) {
            swipe_challenge.setRefreshing(false);
            swipe_challenge.setLoadingMore(true);
        }
        if (rv_challenge != null) {
            if (rv_challenge.getVisibility() != View.VISIBLE)
                rv_challenge.setVisibility(View.VISIBLE);
        }
    }

    private static class ChallengeTopHandler extends Handler {
        private WeakReference<ChallengeTopFragment> fragmentRef;

        private ChallengeTopHandler(ChallengeTopFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        private void clearFragment() {
            fragmentRef.clear();
        }

        @Override
        public void dispatchMessage(Message msg) {
            // super.dispatchMessage runs the normal handling first. The switch then routes by
            // what, but only while the fragment is still referenced.
            super.dispatchMessage(msg);
            ChallengeTopFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case LIST_REFRESH_SUCCESS:
                        fragment.hideLoading();
                        fragment.refreshUserListUI(msg, false);
                        break;
                    case LIST_LOADMORE_SUCCESS:
                        fragment.hideLoading();
                        fragment.refreshUserListUI(msg, true);
                        break;
                    case LIST_FAILURE:
                        fragment.hideLoading();
                        fragment.showPageErrorTip();
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending messages and clearing the weak reference means replies that arrive
        // after destruction reach a handler that ignores them.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.clearFragment();
        }
        if (call != null)
            call.cancel();
    }


}
