/*
 * Lets the user pick a challenge tag from a paged list and returns it to the calling activity. On
 * creation a background executor reads cached JSON, and the cached list is shown through a post to
 * the main-thread messageHandler, after which messageReload fetches the first page from the
 * network. Each reply is passed through messageHandler to refreshChallengeUI or refreshSearchUI,
 * which replace or append to the list behind the matching adapter; refreshChallengeUI also caches
 * the first page. The refresh and load-more listeners choose the request path from isSearchMode.
 * Tapping a tag puts it into the extra "challengeBean", sets RESULT_OK and finishes.
 */
package com.solrorel.me.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrorel.me.R;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.bean.TagBean;
import com.solrorel.me.bean.TagListBean;
import com.solrorel.me.executor.ExecutorHolder;
import com.solrorel.me.tools.CacheUtil;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.ui.adapter.SelectChallengeAdapter;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.solrorel.me.json.JsonUtils;

public class SelectChallengeActivity extends Activity {
    private ImageButton backButton;
    private EditText searchEdit;
    private ImageButton cancelButton;
    private SwipeRefreshLoadMoreLayout refreshLayout;
    private RecyclerView recyclerView;
    private ProgressBar loadingBar;
    private RelativeLayout notFoundLayout;
    private SelectChallengeAdapter challengeAdapter;
    private SelectChallengeAdapter searchResultAdapter;
    /**
     * What codes for messages sent to messageHandler; each selects one branch of handleMessage.
     */
    private final int messageReload = 1;
    private final int messageRefreshSuccess = 2;
    private final int messageLoadMoreSuccess = 3;
    private final int messageSearchSuccess = 4;
    private final int messageSearchLoadMoreSuccess = 5;
    private final int messageNoNetwork = 6;
    private final int messageRequestFailure = 7;
    private final int messageSearchFailure = 8;
    /**
     * Log tag passed to Logger.
     */
    private final String tag = getClass().getSimpleName();
    /**
     * Key under which CacheUtil stores the raw JSON of the latest first page of challenges.
     */
    private final String cacheKey = "SelectChallengeKey";
    /**
     * challenges backs challengeAdapter and searchResults backs searchResultAdapter; each is
     * changed in place and then its adapter is notified.
     */
    private List<TagBean> challenges = new ArrayList<>();
    private List<TagBean> searchResults = new ArrayList<>();
    /**
     * Page indexes sent as "pn": reset to 0 on refresh and raised by one after each non-empty
     * page.
     */
    private int challengePage = 0;
    private int searchPage = 0;
    private String searchKeyword = null;
    /**
     * Decides which list a reply may update: refreshChallengeUI returns at once while it is true,
     * and refreshSearchUI returns while it is false.
     */
    private boolean isSearchMode = false;
    private boolean isPendingRequest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_challenge);

        backButton = (ImageButton) findViewById(R.id.imgbtn_select_challenge_back);
        searchEdit = (EditText) findViewById(R.id.et_search_challenge);
        cancelButton = (ImageButton) findViewById(R.id.imgbtn_search_challenge_cancel);
        refreshLayout = (SwipeRefreshLoadMoreLayout) findViewById(R.id.swrfl_search_challenge);
        recyclerView = (RecyclerView) findViewById(R.id.rv_select_challenge);
        loadingBar = (ProgressBar) findViewById(R.id.pb_select_challenge_loading);
        notFoundLayout = (RelativeLayout) findViewById(R.id.rl_challenge_not_found);

        backButton.setOnClickListener(backClickListener);
        searchEdit.addTextChangedListener(new ChallengeTextWatcher());
        searchEdit.setOnEditorActionListener(new ChallengeSubmitListener());
        // Pull-to-refresh reloads page 0 of whichever list isSearchMode selects.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isSearchMode) {
                    searchChallenges(searchKeyword, false);
                } else {
                    requestChallenges(false);
                }
            }
        });
        // Load more asks for the next page of the selected list.
        refreshLayout.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (isSearchMode) {
                    searchChallenges(searchKeyword, true);
                } else {
                    requestChallenges(true);
                }
            }
        });
        challengeAdapter = new SelectChallengeAdapter(this, challenges);
        // A tapped tag goes into the result intent as a Parcelable or Serializable extra before
        // the activity finishes.
        challengeAdapter.setOnTagClickListener(new SelectChallengeAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(TagBean tagBean) {
                Intent intent = new Intent();
                intent.putExtra("challengeBean", tagBean);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        searchResultAdapter = new SelectChallengeAdapter(this, searchResults);
        isSearchMode = false;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list starts on challengeAdapter, with searchResultAdapter kept ready beside it.
        recyclerView.setAdapter(challengeAdapter);

        loadChallenges();
    }

    /**
     * Moves the cache read off the main thread.
     */
    private void loadChallenges() {
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                showCachedChallenges();
            }
        });
    }

    private void showCachedChallenges() {
        Logger.debug(tag, "display cache");
        String mCache = CacheUtil.getCache(cacheKey);
        // With no cache the display step is skipped, and the network load starts straight away.
        if (TextUtils.isEmpty(mCache)) {
            messageHandler.sendEmptyMessage(messageReload);
            return;
        }

        TagListBean mChallengeTopic = JsonUtils.fromJson(mCache, TagListBean.class);
        // A cache that does not parse, or holds no tags, is treated the same as no cache.
        if (mChallengeTopic == null || mChallengeTopic.getTagList() == null || mChallengeTopic.getTagList().size() == 0) {
            messageHandler.sendEmptyMessage(messageReload);
            return;
        }

        Logger.debug(tag, "USE CACHE  " + mCache);
        // The list is changed and the adapter notified on the main thread through a post.
        final List<TagBean> mCachedList = mChallengeTopic.getTagList();
        // The post is queued on messageHandler ahead of the messageReload sent below, so the
        // cached items are shown before the network request starts.
        messageHandler.post(new Runnable() {

            @Override
            public void run() {
                challenges.clear();
                challenges.addAll(mCachedList);
                challengeAdapter.notifyDataChanged();
            }
        });

        messageHandler.sendEmptyMessage(messageReload);
    }

    /**
     * Created during the activity's construction, so it runs on the main thread and is safe for
     * view and list updates posted from the executor.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case messageReload:
                    // Starts a fresh request for page 0.
                    requestChallenges(false);
                    break;
                case messageRefreshSuccess:
                    hideLoadMore();
                    hideRefreshing();
                    refreshChallengeUI(msg, false);
                    break;
                case messageLoadMoreSuccess:
                    hideLoadMore();
                    hideRefreshing();
                    refreshChallengeUI(msg, true);
                    break;
                case messageSearchSuccess:
                    // A search reply is passed on without first ending the indicators.
                    refreshSearchUI(msg, false);
                    break;
                case messageSearchLoadMoreSuccess:
                    hideLoadMore();
                    hideRefreshing();
                    refreshSearchUI(msg, true);
                    break;
                case messageNoNetwork:
                    hideLoadMore();
                    hideRefreshing();
                    ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.network_error));
                    break;
                case messageRequestFailure:
                // Both request and search failures end the indicators and show the same retry
                // toast.
                case messageSearchFailure:
                    hideLoadMore();
                    hideRefreshing();
                    ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.please_retry_later));
                    break;
                default:
                    break;
            }
        }
    };

    private void hideLoadMore() {
        Logger.debug(tag, "hideLoadMore");
        if (refreshLayout != null) {
            refreshLayout.setLoadingMore(true);
        }
    }

    private void hideRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Sends a GET with the page index, 30 rows and the current time in milliseconds as signature;
     * for a refresh it sends pn=0. No handle is kept, so the request is not cancelled when the
     * activity ends.
     */
    private void requestChallenges(final boolean isLoadMore) {
        Logger.debug(tag, "requestChallengeTopics   " + isLoadMore + "   " + challengePage);

        if (!NetworkUtils.isNetworkAvailable()) {
            messageHandler.sendEmptyMessage(messageNoNetwork);
            return;
        }

        if (!isLoadMore) {
            challengePage = 0;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("pn", String.valueOf(challengePage));
        params.put("rn", String.valueOf(30));
        params.put("signature", String.valueOf(System.currentTimeMillis()));
        ApiClient.get(ApiUrls.challengeTopicsUrl, params, new ResponseCallback() {

            @Override
            public void onFailure(int statusCode, Throwable error) {
                Logger.debug(tag, "requestChallengeTopics  onFailure  " + error.getLocalizedMessage());
                messageHandler.sendEmptyMessage(messageRequestFailure);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                Logger.debug(tag, "requestChallengeTopics  onSuccess  " + content);
                // The reply becomes a Message so refreshChallengeUI runs on messageHandler's main
                // thread.
                Message msg = Message.obtain();
                msg.obj = content;
                if (isLoadMore) {
                    msg.what = messageLoadMoreSuccess;
                } else {
                    msg.what = messageRefreshSuccess;
                }

                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * An empty reply is ignored without a toast, while a reply that fails to parse or has a
     * non-zero status triggers the failure toast through messageRequestFailure.
     */
    public void refreshChallengeUI(Message msg, boolean isLoadMore) {
        if (isSearchMode) return;

        String mContent = (String) msg.obj;
        if (TextUtils.isEmpty(mContent)) {
            return;
        }

        Logger.debug(tag, "refreshChallengeUI  ");
        TagListBean mChallengeTopic = JsonUtils.fromJson(mContent, TagListBean.class);
        if (mChallengeTopic == null || mChallengeTopic.getHead().getStatus() != 0) {
            messageHandler.sendEmptyMessage(messageRequestFailure);
            return;
        }

        List<TagBean> mTagList = mChallengeTopic.getTagList();
        if (mTagList != null && mTagList.size() > 0) {
            if (!isLoadMore) {
                challenges.clear();
                // Only the raw first page is cached, so the next launch shows exactly this page
                // before it reloads.
                CacheUtil.putCache(cacheKey, mContent);
            }
            if (mTagList.size() > 0) {
                // After one page of 30 tags challengePage becomes 1, so the next load more asks
                // for pn=1.
                challengePage++;
            }
            challenges.addAll(mTagList);
            challengeAdapter.notifyDataChanged();
            // A page with fewer than 30 tags is taken as the last one, and the load-more indicator
            // is turned off.
            if (mTagList.size() < 30) {
                refreshLayout.setLoadingMore(false);
            }
            notFoundLayout.setVisibility(View.GONE);
        } else {
            // An empty first page clears the list and shows the not-found view; an empty later
            // page only ends load more.
            if (!isLoadMore) {
                challenges.clear();
                challengeAdapter.notifyDataChanged();
                notFoundLayout.setVisibility(View.VISIBLE);
            } else {
                refreshLayout.setLoadingMore(false);
            }
        }
    }

    /**
     * Mirrors refreshChallengeUI for search results, using searchPage and messageSearchFailure and
     * writing nothing to the cache.
     */
    public void refreshSearchUI(Message msg, boolean isLoadMore) {
        if (!isSearchMode) return;

        String mContent = (String) msg.obj;
        if (TextUtils.isEmpty(mContent)) {
            return;
        }
        TagListBean mChallengeTopic = JsonUtils.fromJson(mContent, TagListBean.class);
        if (mChallengeTopic == null || mChallengeTopic.getHead().getStatus() != 0) {
            messageHandler.sendEmptyMessage(messageSearchFailure);
            return;
        }

        List<TagBean> mTagList = mChallengeTopic.getTagList();
        if (mTagList != null && mTagList.size() > 0) {
            if (!isLoadMore) {
                searchResults.clear();
            }
            if (mTagList.size() > 0) {
                searchPage++;
            }
            searchResults.addAll(mTagList);
            searchResultAdapter.notifyDataChanged();
            if (mTagList.size() < 30) {
                refreshLayout.setLoadingMore(false);
            }
            notFoundLayout.setVisibility(View.GONE);
        } else {
            if (!isLoadMore) {
                searchResults.clear();
                searchResultAdapter.notifyDataChanged();
                notFoundLayout.setVisibility(View.VISIBLE);
            } else {
                refreshLayout.setLoadingMore(false);
            }
        }
    }

    private void searchChallenges(String searchKeyword, final boolean isLoadMore) {
        if (searchKeyword != null && TextUtils.isEmpty(searchKeyword.trim())) {

        }
    }

    /**
     * The back button goes through onBackPressed, which finishes without setting a result, so the
     * caller receives RESULT_CANCELED.
     */
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgbtn_select_challenge_back:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returning true for the search action stops the editor from running its default action; any
     * other action returns false and keeps its normal handling.
     */
    private class ChallengeSubmitListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // 不执行搜索，只消费搜索键事件
                return true;
            }
            return false;
        }
    }

    /**
     * Shows the cancel button only while the trimmed text is non-empty, and both callbacks run the
     * same check.
     */
    private class ChallengeTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (searchEdit.getText().toString().trim().length() == 0) {
                cancelButton.setVisibility(View.INVISIBLE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (searchEdit.getText().toString().trim().length() == 0) {
                cancelButton.setVisibility(View.INVISIBLE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
