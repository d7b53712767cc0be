/*
 * Lets the signed-in user pick people they follow and returns the picks to the caller. On create
 * it requests the user's following list and shows it in an expandable list with every group
 * expanded. A keyboard search sends the keyword to the server and swaps in a flat result list;
 * picks made there arrive through SelectionListener and are kept apart in extraSelected. Network
 * callbacks only build a Message and post it to the handler, which updates lists and the loading
 * bar. On confirm, checked followers and extra picks are merged by user id and returned with
 * RESULT_OK.
 */
package com.solrorel.me.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.bean.FollowersAndFansBean;
import com.solrorel.me.bean.UserBean;
import com.solrorel.me.bean.UserRankBean;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.ui.adapter.FollowersExpandableAdapter;
import com.solrorel.me.ui.adapter.SelectSuggestAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.solrorel.me.json.JsonUtils;

public class SelectFollowingActivity extends Activity {

    private ImageButton cancelBtn, sureBtn; //取消按钮，确定按钮
    private EditText searchEdit; //搜索框
    private Button searchDelBtn; //清除搜索框中内容按钮
    private ExpandableListView fullList; //所有关注者列表
    private ListView searchList; //搜索列表
    private ProgressBar loadingBar; //加载搜索结果的进度条
    private TextView tipText; //无关注好友时的文字提示

    /**
     * Assembled once in the constructor from ApiUrls and used only by loadFollowers.
     */
    private String followingUrl;
    /**
     * Null until message 1 arrives; its items' checked flags are what the confirm button reads.
     */
    private List<FollowersAndFansBean.FollowersAndFans> followers; //所有关注者 数据集合
    private FollowersExpandableAdapter followersAdapter; //所有关注者 数据适配器
    private SelectSuggestAdapter suggestAdapter; //搜索 数据适配器
    /**
     * Only the latest search handle is kept, so onDestroy can cancel it; the followers request is
     * not stored.
     */
    private RequestHandle searchRequest;

    /**
     * Read by markSelectedFollowers and rebuilt from scratch each time the confirm button is
     * pressed.
     */
    private ArrayList<FollowersAndFansBean.FollowersAndFans> selectedUsers; //选中的关注者
    /**
     * Picks from search results, created lazily by selectListener and deduplicated by user id.
     */
    private ArrayList<FollowersAndFansBean.FollowersAndFans> extraSelected;
    private List<FollowersAndFansBean.FollowersAndFans> cachedUsers;
    /**
     * Set only once a search request is actually sent, and reset by handler codes 3 and 4, so at
     * most one search runs at a time.
     */
    private boolean searching;

    /**
     * Field initializers such as handler and the listeners run before this body, so they already
     * exist when onCreate uses them.
     */
    public SelectFollowingActivity() {
        followingUrl = ApiUrls.baseUrl + ApiUrls.followingPath;
        selectedUsers = null;
        extraSelected = null;
        cachedUsers = null;
        searching = false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("advanceEdit", "select following  act oncreate");
        setContentView(R.layout.activity_select_following);

        initViews();
        // Runs after initViews because the response path touches tipText and the lists that
        // initViews looks up.
        loadFollowers();
        CommonTools.sendScreenView(this, "shoot-at-page");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Image loading is resumed here and paused in onPause, so list images load only while the
        // activity is in the foreground.
        ImageLoader.getInstance().resume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        ImageLoader.getInstance().pause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so a late response cannot update views of a destroyed activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Cancels an in-flight search; its callbacks would otherwise still post to the handler.
        if (searchRequest != null) {
            searchRequest.cancel();
        }
    }

    /**
     * 初始化 widget
     */
    private void initViews() {
        cancelBtn = (ImageButton) findViewById(R.id.select_following_cancel_btn); //取消
        sureBtn = (ImageButton) findViewById(R.id.select_following_sure_btn); //确定
        searchEdit = (EditText) findViewById(R.id.select_following_search_et); //搜索框
        searchDelBtn = (Button) findViewById(R.id.select_following_search_del_btn); //清除搜索框内容
        loadingBar = (ProgressBar) findViewById(R.id.select_following_loading); //进度条

        cancelBtn.setOnClickListener(clickListener);
        sureBtn.setOnClickListener(clickListener);
        searchDelBtn.setOnClickListener(clickListener);

        fullList = (ExpandableListView) findViewById(R.id.select_following_full_lv);
        searchList = (ListView) findViewById(R.id.select_following_search_lv);

        tipText = (TextView) findViewById(R.id.select_following_tip_tv);

        // Emptying the field returns to the full list; the keyboard search action starts searches.
        searchEdit.addTextChangedListener(textWatcher);
        searchEdit.setOnEditorActionListener(editorActionListener);
    }

    /**
     * 加载关注者数据
     */
    private void loadFollowers() {
        UserBean user = AppSettings.getInstance().getUser();
        // Needs a logged-in user with an id; otherwise only a toast is shown and no request is
        // made, so the list stays empty.
        if (user != null && user.getUser_id() != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", user.getUser_id());
            ApiClient.requestWithParams(followingUrl, params, new ResponseCallback() {
                @Override
                public void onSuccess(int statusCode, String response) {
                    // A response that arrives after finish() is ignored.
                    if (isFinishing()) {
                        return;
                    }
                    Message msg = Message.obtain();
                    // Stays 2 when the body is empty or does not parse; only a parsed body with
                    // status 0 becomes 1.
                    msg.what = 2; //加载关注者失败
                    if (!TextUtils.isEmpty(response)) {
                        FollowersAndFansBean bean = JsonUtils.fromJson(response, FollowersAndFansBean.class);
                        if (bean != null) {
                            if (bean.getHead().getStatus() == 0) {
                                List<FollowersAndFansBean.FollowersAndFans> fans = bean.getBody();
                                // With an empty body list the tip is shown; message 1 is still
                                // sent, so an empty adapter is installed.
                                if (fans.size() == 0) {
                                    if (tipText != null) {
                                        tipText.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (tipText != null) {
                                        tipText.setVisibility(View.GONE);
                                    }
                                }
                                msg.what = 1; //加载关注者成功
                                msg.obj = fans;
                            } else {
                                msg.what = 2;
                                msg.obj = bean.getHead().getMsg();

                            }
                        }

                    }
                    // Adapter setup happens in handleMessage, not in this callback.
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int statusCode, Throwable e) {
                    handler.sendEmptyMessage(2);
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "user not login !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 根据关注者数据 与 被选中的关注者列表 进行比较，生成选择情况
     */
    private void markSelectedFollowers() {
        // Both lists are required; with either null nothing is marked.
        if (selectedUsers == null || followers == null) {
            return;
        }
        // Nested match by user id: followers A, B, C and selected B, C give B and C checked while
        // A keeps its flag; flags are only ever set, never cleared.
        for (FollowersAndFansBean.FollowersAndFans follower : followers) {
            for (FollowersAndFansBean.FollowersAndFans selected : selectedUsers) {
                if (selected.getUser_id().equals(follower.getUser_id())) {
                    follower.setIs_checked(true);
                }
            }
        }
    }

    /**
     * 显示搜索结果
     *
     * @param users users
     */
    private void showSearchResult(List<UserRankBean.UserRank> users) {
        // Hides the tip and full list so only search results show.
        tipText.setVisibility(View.GONE);
        fullList.setVisibility(View.GONE);
        searchList.setVisibility(View.VISIBLE);
        // Created once with no data and reused; each new result set replaces the previous one
        // through replaceUsers.
        if (suggestAdapter == null) {
            suggestAdapter = new SelectSuggestAdapter(null, selectListener, getApplicationContext());
            searchList.setAdapter(suggestAdapter);
        }
        suggestAdapter.replaceUsers(users);
    }

    /**
     * 显示所有关注者的列表
     */
    private void showFullList() {
        tipText.setVisibility(View.GONE);
        searchList.setVisibility(View.GONE);
        fullList.setVisibility(View.VISIBLE);
        // Before the followers load there is no adapter, so only visibility changes.
        if (followersAdapter != null) {
            followersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 从服务器端查找 关键字字段 所对应的推荐用户
     *
     * @param keyword keyword
     */
    private void searchUsers(String keyword) {
        // A search started while one is running is dropped, not queued.
        if (searching) { //搜索正在进行
            return;
        }
        if (TextUtils.isEmpty(keyword)) { //无搜索关键字
            ToastUtils.show(getApplicationContext(), getResources().getString(R.string.please_input));
            return;
        }

        // Without a connection, message 2 is sent and searching stays false.
        if (NetworkUtils.isNetworkAvailable()) {
            searching = true;
            showLoading();
            // Hides the keyboard so the result list is not covered.
            hideInputMethod(searchEdit.getWindowToken()); //隐藏输入法

            Map<String, String> params = new HashMap<>();
            params.put("wd", keyword);
            // The signature is the current time in milliseconds as a decimal string.
            params.put("signature", String.valueOf(System.currentTimeMillis()));
            // The handle is kept so onDestroy can cancel this request.
            searchRequest = ApiClient.requestWithParams(ApiUrls.baseUrl + ApiUrls.searchPath,
                    params, new ResponseCallback() {
                        @Override
                        public void onFailure(int statusCode, Throwable error) {
                            handler.sendEmptyMessage(4);
                        }

                        @Override
                        public void onSuccess(int statusCode, String response) {
                            Message msg = Message.obtain();
                            // Defaults to failure, so an empty or unparsable body still reaches
                            // case 4 and clears the searching flag.
                            msg.what = 4; //搜索失败
                            if (!TextUtils.isEmpty(response)) {
                                UserRankBean bean = JsonUtils.fromJson(response, UserRankBean.class);
                                if (bean != null) {
                                    if (bean.getHead().getStatus() == 0) {
                                        List<UserRankBean.UserRank> users = bean.getBody();
                                        msg.what = 3; //搜索成功
                                        msg.obj = users;
                                    } else {
                                        msg.what = 4;
                                        msg.obj = bean.getHead().getMsg();
                                    }
                                }
                            }
                            handler.sendMessage(msg);
                        }
                    });
        } else {
            handler.sendEmptyMessage(2);
        }

    }

    /**
     * 隐藏输入法
     *
     * @param token token
     */
    private void hideInputMethod(IBinder token) {
        // A null token means the view has no window, so there is nothing to hide.
        if (token != null) {
            InputMethodManager ims = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            ims.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示加载过程，一般用于搜索过程
     */
    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载进度条
     */
    private void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, so
     * handleMessage runs there. Codes: 1 followers loaded, 3 search results, 4 search failed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: //加载关注者成功
                    // The cast matches what loadFollowers puts in msg.obj for code 1.
                    followers = (List<FollowersAndFansBean.FollowersAndFans>) msg.obj;
                    // Marking comes before the adapter is built, so the adapter gets items whose
                    // flags are already set.
                    markSelectedFollowers();
                    followersAdapter = new FollowersExpandableAdapter(followers, getApplicationContext());
                    fullList.setAdapter(followersAdapter);
                    // Expands each group so all followers show without tapping group headers.
                    for (int i = 0; i < followersAdapter.getGroupCount(); i++) {
                        fullList.expandGroup(i);
                    }
                    break;
                case 3: //搜索成功
                    // Both outcomes clear the flag and hide the bar so the next search can start.
                    searching = false;
                    hideLoading();
                    // Switches the view from the full list to the results.
                    showSearchResult((List<UserRankBean.UserRank>) msg.obj);
                    break;
                case 4: //搜索失败
                    searching = false;
                    hideLoading();

                    break;
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.select_following_cancel_btn: //点击取消
                    CommonTools.trackEventWithLabel("拍摄第三步", "shoot-publish-at-back-click", "拍摄页");
                    // Leaves through the back path, which sets no result.
                    onBackPressed();
                    break;
                case R.id.select_following_sure_btn: //点击确定
                    //收集选中的用户列表，并返回
                    CommonTools.trackEventWithLabel("拍摄第三步", "shoot-publish-at-ok-click", "拍摄页");
                    // The list is reused and cleared, so it holds only this press's picks.
                    if (selectedUsers == null) {
                        selectedUsers = new ArrayList<>();
                    }
                    selectedUsers.clear();
                    if (followers != null) {
                        // Keeps only followers whose checked flag is set, in list order.
                        for (FollowersAndFansBean.FollowersAndFans follower : followers) {
                            if (follower.getUser_checked()) {
                                selectedUsers.add(follower);
                            }
                        }
                    }
                    // Appends extra picks whose id is not already present: checked A, B plus
                    // extras B, D give A, B, D.
                    if (extraSelected != null) {
                        for (FollowersAndFansBean.FollowersAndFans follower : extraSelected) {
                            boolean exist = false;
                            for (FollowersAndFansBean.FollowersAndFans selected : selectedUsers) {
                                if (follower.getUser_id().equals(selected.getUser_id())) {
                                    exist = true;
                                    break;
                                }
                            }
                            if (!exist) {
                                selectedUsers.add(follower);
                            }
                        }
                    }

                    // The extra event is tracked only when at least one user is selected.
                    if (selectedUsers.size() > 0) {
                        CommonTools.trackEventWithLabel("拍摄第三步", "shoot-publish-at-select-click", "拍摄页");
                    }

                    // The launching intent is reused as the result, so its original extras travel
                    // back along with "selectedUser".
                    Intent data = getIntent();
                    data.putExtra("selectedUser", selectedUsers);
                    setResult(RESULT_OK, data);
                    finish();
                    break;

                case R.id.select_following_search_del_btn: //点击清除搜索框中内容按钮
                    // Clearing text fires afterTextChanged, which hides this button and shows the
                    // full list again.
                    searchEdit.setText("");
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typing only toggles the clear button; a search runs only on the keyboard search
            // action.
            if (TextUtils.isEmpty(s)) {
                searchDelBtn.setVisibility(View.INVISIBLE);
                showFullList();
            } else {
                searchDelBtn.setVisibility(View.VISIBLE);
            }

        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH: //键盘上点击搜索按钮
                    // The keyword is trimmed, so input of only spaces counts as empty and shows
                    // the please-input toast.
                    searchUsers(searchEdit.getText().toString().trim());
                    // Returning true consumes the action; other actions return false and keep
                    // default handling.
                    return true;
                default:
                    break;
            }
            return false;
        }
    };

    private SelectionListener selectListener = new SelectionListener() {
        @Override
        public void select(FollowersAndFansBean.FollowersAndFans user) {
            // Matches by user id, so picking the same user twice leaves one entry.
            if (extraSelected == null) {
                extraSelected = new ArrayList<>();
            }
            boolean exist = false;
            for (FollowersAndFansBean.FollowersAndFans followersAndFans : extraSelected) {
                if (followersAndFans.getUser_id().equals(user.getUser_id())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                extraSelected.add(user);
            }
        }

        @Override
        public void deselect(FollowersAndFansBean.FollowersAndFans user) {
            if (extraSelected == null) {
                extraSelected = new ArrayList<>();
            }
            // Uses List.remove, which compares with the element's equals method; nothing changes
            // if no entry matches.
            extraSelected.remove(user);
        }
    };
    /**
     * Implemented by selectListener and passed to SelectSuggestAdapter when the results adapter is
     * created.
     */
    public interface SelectionListener {
        public void select(FollowersAndFansBean.FollowersAndFans user);

        public void deselect(FollowersAndFansBean.FollowersAndFans user);
    }

}
