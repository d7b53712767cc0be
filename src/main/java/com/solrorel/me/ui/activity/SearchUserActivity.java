/*
 * Searches users by keyword and shows the results page by page in a list, with each network reply
 * handed back to the main thread through a Handler. A search starts either from the intent extra
 * "search_key" during creation or from the keyboard's search action. searchUser checks the
 * keyword, cancels any running request, stores the keyword and calls fetchSearchUserData; the
 * load-more listener calls fetchSearchUserData as well to get the next page. The request callback
 * posts a message whose what code marks it as a refresh or a load more. refreshUI then parses the
 * reply, clears or appends to mSearchList and notifies the adapter, while currPn, searchUserName
 * and callSearchUser carry the state between these steps.
 */
package com.solrorel.me.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.bean.UserRankBean;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.HeadParser;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.ui.adapter.SearchUserAdapter;
import com.solrorel.me.ui.widgets.TitleBar;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.solrorel.me.json.JsonUtils;

public class SearchUserActivity extends SwipeBackActivity implements
        View.OnClickListener {
    private EditText et_userranking_searchuser;
    private View v_userranking_usernotfound;
    private ImageButton ib_userranking_searchuser_cancel;
    private ProgressBar pb_userranking_loading;
    /**
     * True from showLoadingView until hideLoadingView; searchUser reads it to decide whether a
     * running request must be cancelled before a new search starts.
     */
    private boolean mIsSearchingUser = false;
    /**
     * The same list object is handed to the adapter in initView, and every change here (clear in
     * refreshUI or onClick, addAll in refreshUI) is followed by notifyDataChanged.
     */
    private ArrayList<UserRankBean.UserRank> mSearchList = new ArrayList<UserRankBean.UserRank>();
    private static final String TAG = SearchUserActivity.class.getSimpleName();
    private SearchUserAdapter adapter;
    private SwipeRefreshLoadMoreLayout swrfl_search_user;
    /**
     * Handle of the latest search request, kept so cancelRequest can stop it on pause, destroy,
     * clear or a new search; it stays set after a reply arrives.
     */
    private RequestHandle callSearchUser;

    /**
     * Rows asked for per page, sent as "rn".
     */
    private static final int PAGE_SIZE = 30;
    /**
     * Page index sent as "pn": set to 0 for a new search and raised by one after each non-empty
     * reply, so after two full pages it is 2 and the next load more asks for page 2.
     */
    private int currPn = 0;
    /**
     * What codes for messages sent to handler; each selects one branch of its dispatchMessage
     * switch.
     */
    private static final int REFRESH_SUCCESS = 0;
    private static final int LOADMORE_SUCCESS = 1;
    private static final int FAILURE = 2;
    private static final int NO_NETWORK = 3;
    /**
     * Keyword of the current search, set by searchUser and reused by every load more.
     */
    private String searchUserName;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 根据是否传入搜索关键字设置软键盘模式
        if (this.getIntent() != null) {
            // When a keyword is passed in, the search runs at once, so the keyboard is not forced
            // open; otherwise it is shown so the user can type.
            if (this.getIntent().getStringExtra("search_key") != null) {
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            } else {
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        } else {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        // initView also starts the first search when the extra is present, so the window's input
        // mode must already be chosen above.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the "search-page" screen view each time the activity comes to the foreground,
        // not only on creation.
        CommonTools.sendScreenView(SearchUserActivity.this, "search-page");
    }

    @Override
    protected void initTitle(TitleBar titleBar) {
        super.initTitle(titleBar);
        titleBar.setBackStyle(TitleBar.TitleBarStyle.BACK);
    }

    @Override
    public void onClickBtnBack(View view) {
        super.onClickBtnBack(view);
        // 统计返回按钮点击
        CommonTools.trackEventWithLabel("", "search-back-click", "个人中心页");
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_search_user;
    }

    private void initView() {
        // Looks up the views, attaches the listeners and adapter, then runs the search for
        // "search_key" if one was passed.
        setStatusT(findViewById(R.id.rl_search_user));
        et_userranking_searchuser = (EditText) findViewById(R.id.et_userranking_searchuser);
        et_userranking_searchuser
                .addTextChangedListener(new SearchTextWatcher());
        et_userranking_searchuser
                .setOnEditorActionListener(new SearchSubmitListener());
        v_userranking_usernotfound = findViewById(R.id.v_userranking_usernotfound);
        ib_userranking_searchuser_cancel = (ImageButton) findViewById(R.id.ib_userranking_searchuser_cancel);
        ib_userranking_searchuser_cancel.setOnClickListener(this);
        pb_userranking_loading = (ProgressBar) findViewById(R.id.pb_userranking_loading);

        // 弹出键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_userranking_searchuser, 0);
        swrfl_search_user = (SwipeRefreshLoadMoreLayout)findViewById(R.id.swrfl_search_user);
        // Pull-to-refresh is turned off, so only the load-more callback below can fetch further
        // pages.
        swrfl_search_user.setEnabled(false);
        swrfl_search_user.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the next page with the stored keyword and the current currPn; unlike
                // searchUser it shows no progress bar and leaves mIsSearchingUser unchanged.
                fetchSearchUserData(true);
            }
        });
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.lv_hot_user);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchUserAdapter(this, mSearchList);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {            
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll, even by one pixel, hides the keyboard.
                CommonTools.hideKeyboard(et_userranking_searchuser);
            }
        });

        if (this.getIntent() != null) {
            String search_key = this.getIntent().getStringExtra("search_key");
            if (search_key != null) {
                if (et_userranking_searchuser != null) {
                    et_userranking_searchuser.setText(search_key);
                    // Puts the cursor after the passed keyword so typing continues at its end.
                    et_userranking_searchuser.setSelection(search_key.length());
                    CommonTools.hideKeyboard(et_userranking_searchuser);
                }
                // An empty "search_key" reaches searchUser and only shows the please-input toast.
                searchUser(search_key);
            }
        }

    }

    @Override
    protected void onPause() {
        if (et_userranking_searchuser != null) {
            et_userranking_searchuser.clearFocus();
        }
        // Asks the pending search to cancel when the screen leaves the foreground, before
        // super.onPause.
        cancelRequest();
        super.onPause();
    }

    /**
     * 显示loading
     */
    private void showLoadingView() {
        if (pb_userranking_loading != null) {
            // The flag is set only when the progress bar exists, so the two stay in step.
            mIsSearchingUser = true;
            pb_userranking_loading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏loading
     */
    private void hideLoadingView() {
        if (pb_userranking_loading != null) {
            mIsSearchingUser = false;
            pb_userranking_loading.setVisibility(View.GONE);
        }
        if (swrfl_search_user != null) {
            // Also ends the load-more indicator, since refresh and load-more replies both pass
            // through here.
            swrfl_search_user.setLoadingMore(false);
        }

    }

    /**
     * 搜索用户
     */
    private void searchUser(String key) {
        // A null or empty keyword stops here with a toast, and no request is made.
        if (TextUtils.isEmpty(key)) {
            ToastUtils.showToast(this,
                    getResources().getString(R.string.please_input));
            return;
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            // The toast for a missing network is shown by handler, not directly here.
            handler.sendEmptyMessage(NO_NETWORK);
            return;
        }
        // Because callSearchUser stays set after a reply, this branch runs for every search after
        // the first; it cancels the earlier request and drops queued load-more replies so they are
        // not appended to the new result list.
        if (mIsSearchingUser || callSearchUser != null) {
            cancelRequest();
            handler.removeMessages(LOADMORE_SUCCESS);
        }
        showLoadingView();
        hideSoftInput(et_userranking_searchuser.getWindowToken());
        // Stored before the fetch because fetchSearchUserData reads the keyword from this field.
        searchUserName = key;
        fetchSearchUserData(false);
    }

    /**
     * Builds the GET query from searchUserName and currPn; loadMore false resets the page first,
     * so a new search for "abc" sends wd=abc, pn=0, rn=30 and the current time in milliseconds as
     * signature.
     */
    private void fetchSearchUserData(final boolean loadMore) {
        if (TextUtils.isEmpty(searchUserName)) {
            ToastUtils.showToast(this,
                    getResources().getString(R.string.please_input));
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            handler.sendEmptyMessage(NO_NETWORK);
            return;
        }
        if (!loadMore) {
            currPn = 0;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("wd", searchUserName);
        params.put("pn", String.valueOf(currPn));
        params.put("rn", String.valueOf(PAGE_SIZE));
        params.put("signature", String.valueOf(System.currentTimeMillis()));
        callSearchUser = ApiClient.get(ApiUrls.baseUrl + ApiUrls.searchUserPath, params, new ResponseCallback() {

            @Override
            public void onFailure(int statusCode, Throwable error) {
                // A failed request only hides the loading views; no message is shown to the user.
                handler.sendEmptyMessage(FAILURE);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // The reply is wrapped in a Message so refreshUI runs on the thread that owns
                // handler, which is the main thread because the Handler is built during the
                // activity's construction.
                Message msg = Message.obtain();
                msg.obj = content;
                if (loadMore) {
                    msg.what = LOADMORE_SUCCESS;
                } else {
                    msg.what = REFRESH_SUCCESS;
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 隐藏键盘
     */
    private void hideSoftInput(IBinder token) {
        // A view not attached to a window has no token, and then the keyboard is left as it is.
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard open when the user opened it explicitly.
            imm.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clearing the text also makes SearchTextWatcher hide this button, because the trimmed
            // text becomes empty.
            case R.id.ib_userranking_searchuser_cancel:
                cancelRequest();
                v_userranking_usernotfound.setVisibility(View.GONE);
                et_userranking_searchuser.setText("");
                et_userranking_searchuser.setHint(R.string.hotuser_searchuser);
                mSearchList.clear();
                adapter.notifyDataChanged();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removes every pending message so no refreshUI call reaches views of a destroyed
            // activity.
            handler.removeCallbacksAndMessages(null);
        }
        cancelRequest();
    }

    private void cancelRequest() {
        if (callSearchUser != null) {
            callSearchUser.cancel();
        }
    }

    /**
     * 用于接收网络请求返回数据
     */
    private Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            // super.dispatchMessage runs the default handling first; the switch below then acts on
            // the what code.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case REFRESH_SUCCESS:
                    hideLoadingView();
                    refreshUI(msg, false);
                    break;
                case LOADMORE_SUCCESS:
                    hideLoadingView();
                    refreshUI(msg, true);
                    break;
                case FAILURE:
                    hideLoadingView();
                    break;
                case NO_NETWORK:
                    ToastUtils.showToast(SearchUserActivity.this, getResources().getString(R.string.network_error));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only the keyboard's search action is consumed; the text is trimmed, so input made only of
     * spaces ends in the please-input toast.
     */
    private class SearchSubmitListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The search starts from the text currently in the box.
                searchUser(et_userranking_searchuser.getText().toString().trim());
                return true;
            }
            return false;
        }
    }

    /**
     * Parses the head first, and only a status of 0 goes on to parse the body; any other status
     * leaves the list unchanged and shows nothing.
     */
    private void refreshUI(Message msg, boolean isLoadMore) {
        String response = (String) msg.obj;
        if (!TextUtils.isEmpty(response)) {
            BaseBean.Head head = HeadParser.parseHead(response);
            if (head != null) {
                if (head.getStatus() == 0) {
                    UserRankBean userRankBean = JsonUtils.fromJson(response,
                            UserRankBean.class);
                    if (userRankBean != null) {
                        List<UserRankBean.UserRank> body = userRankBean.getBody();
                        if (body != null) {
                            v_userranking_usernotfound.setVisibility(View.GONE);
                            // A new search replaces the list, and an empty first page shows the
                            // not-found view.
                            if (!isLoadMore) {
                                mSearchList.clear();
                                if (body.size() == 0) {
                                    v_userranking_usernotfound
                                            .setVisibility(View.VISIBLE);
                                }
                            }
                            // The page index advances only on a non-empty reply: after pages 0 and
                            // 1 it is 2, and an empty page 2 leaves it at 2, so the next load more
                            // asks for page 2 again.
                            if (body.size() > 0) {
                                currPn++;
                            }
                            mSearchList.addAll(body);
                            adapter.notifyDataChanged();
                        } else {
                            // A missing body shows the not-found view for both a new search and a
                            // load more.
                            v_userranking_usernotfound
                                    .setVisibility(View.VISIBLE);
                        }
                    } else {
                        // No toast is shown while the activity is finishing.
                        if (!isFinishing()) {
                            ToastUtils.showToast(
                                    this,
                                    MainApplication
                                            .getInstance()
                                            .getResources()
                                            .getString(R.string.please_retry_later));
                        }

                    }
                }
            } else {
                ToastUtils.showToast(this,
                        getResources().getString(R.string.please_retry_later));
            }

        } else {
            ToastUtils.showToast(this,
                    getResources().getString(R.string.please_retry_later));
        }
    }

    /**
     * Shows the cancel button only while the trimmed text is non-empty; both callbacks run the
     * same check, so either one keeps the button in step.
     */
    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(
                CharSequence s, int start,
                int count, int after) {
        }

        @Override
        public void onTextChanged(
                CharSequence s, int start,
                int before, int count) {

            if (et_userranking_searchuser.getText().toString().trim()
                    .length() == 0) {
                ib_userranking_searchuser_cancel.setVisibility(View.INVISIBLE);
            } else {
                ib_userranking_searchuser_cancel.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (et_userranking_searchuser.getText().toString().trim().length() == 0) {
                ib_userranking_searchuser_cancel.setVisibility(View.INVISIBLE);
            } else {
                ib_userranking_searchuser_cancel.setVisibility(View.VISIBLE);
            }
        }

    }

}
