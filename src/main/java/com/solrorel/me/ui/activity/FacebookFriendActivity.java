/*
 * Lists friend recommendations tied to the user's Facebook friends, with pull-to-refresh,
 * load-more paging and an invite button. A refresh first asks the Graph API for the user's friend
 * ids and saves them through AppSettings under the user id. It then posts a paged form request to
 * the friend-recommend endpoint with those ids, while load-more skips the Graph call and reuses
 * the stored ids. Network callbacks only post messages to the handler, which hides the spinners
 * and merges the JSON into mRankList via refreshUI, caching the first page so displayCache can
 * show it on the next launch before the server answers. currPn is the page cursor shared by
 * loadData and refreshUI.
 */
package com.solrorel.me.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphResponse;
import com.facebook.share.model.AppInviteContent;
import com.solrorel.me.R;
import com.solrorel.me.bean.UserBean;
import com.solrorel.me.bean.UserRankBean;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CacheUtil;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.MainThreadUtil;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.tools.ToastUtils2;
import com.solrorel.me.ui.BaseActivity;
import com.solrorel.me.ui.adapter.FacebookFriendAdapter;
import com.solrorel.me.ui.widgets.CircleProgressBar;
import com.solrorel.me.ui.widgets.DividerLine;
import com.solrorel.me.ui.widgets.TitleBar;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.solrorel.me.json.JsonUtils;

public class FacebookFriendActivity extends BaseActivity {

    private Activity mContext;
    private Button btn_to_invite;
    private RecyclerView lv_recommend_user;
    private LinearLayout facebookfriend_isempty;
    private SwipeRefreshLoadMoreLayout swrfl;
    private CircleProgressBar loading;
    /**
     * Backing list shared with FacebookFriendAdapter; it is changed in place with clear and addAll
     * and never reassigned, so the adapter keeps seeing it.
     */
    private ArrayList<UserRankBean.UserRank> mRankList = new ArrayList<UserRankBean.UserRank>();
    private FacebookFriendAdapter recommendAdapter;
    /**
     * Sent as the rn parameter; kept as a string because the request parameter map holds strings.
     */
    private static final String PAGE_SIZE = "30";
    /**
     * Page number sent as pn: reset to 0 on refresh and advanced in refreshUI after each non-empty
     * page, so after a first page with rows the next load-more asks for page 1.
     */
    private int currPn = 0;
    private com.facebook.share.widget.AppInviteDialog appInviteDialog;
    /**
     * Handle of the latest API request, cancelled in onDestroy.
     */
    private RequestHandle call;
    private UserBean userBean;
    private String TAG = DiscoverFriendActivity.class.getSimpleName();
    /**
     * InviteClickListener registers the invite callback on this, and onActivityResult feeds it the
     * results.
     */
    private CallbackManager callbackManager;

    /**
     * Handler message codes: the two success codes carry the response string in obj, the other two
     * are sent as empty messages.
     */
    private static final int REFRESH_SUCCESS = 0;
    private static final int LOAD_MORE_SUCCESS = 1;
    private static final int FAILURE = 2;
    private static final int NO_NETWORK = 3;
    /**
     * Cache key for the raw JSON of the latest refresh page, read back by displayCache at startup.
     */
    public static final String cachekeyUser = "userFacebookJson";


    /**
     * Created on the main thread, so messages from the network callbacks are handled there; every
     * branch hides the loading indicators before acting.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case REFRESH_SUCCESS:
                    hideLoadingView();
                    refreshUI(msg, false);
                    break;
                case LOAD_MORE_SUCCESS:
                    hideLoadingView();
                    refreshUI(msg, true);
                    break;
                case FAILURE:
                    hideLoadingView();
                    showisemptytip();
                    break;
                case NO_NETWORK:
                    hideLoadingView();
                    if (mContext != null) {
                        ToastUtils.showToast(mContext, getResources().getString(R.string.network_error));
                    }
                    break;
            }
        }
    };

    /**
     * Starts this screen with no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FacebookFriendActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        CommonTools.sendScreenView(this,"facebookfriends-page");
        setStatusT(findViewById(R.id.rl_layout));

        // Created before any invite dialog can exist, because InviteClickListener registers its
        // callback on it.
        callbackManager = CallbackManager.Factory.create();

        initViews();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            // Forwarding the result is what delivers the invite outcome to FacebookInviteCallback.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void initTitle(TitleBar titleBar) {
        super.initTitle(titleBar);
        titleBar.setBackStyle(TitleBar.TitleBarStyle.BACK);
        titleBar.getTitleView().setText(getResources().getString(R.string.invite_facebook));
    }

    @Override
    protected int getLayoutID() {
        return R.layout.facebookfriend_layout;
    }

    private void initViews() {
        facebookfriend_isempty = (LinearLayout) super.findViewById(R.id.facebookfriend_isempty);

        btn_to_invite = (Button) super.findViewById(R.id.btn_to_invite);
        btn_to_invite.setOnClickListener(new InviteClickListener());

        loading = (CircleProgressBar) super.findViewById(R.id.discover_friend_loading);
        // Center spinner is visible from the start; hideLoadingView hides it on a cache hit, a
        // server answer or a failure message.
        loading.setVisibility(View.VISIBLE);

        swrfl = (SwipeRefreshLoadMoreLayout) super.findViewById(R.id.swrfl_recommend_user);
        swrfl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh goes through the Graph friend lookup first; load-more goes
                // straight to loadData.
                requestDataFromServer(false);
            }
        });
        swrfl.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestDataFromServer(true);
            }
        });

        lv_recommend_user = (RecyclerView) super.findViewById(R.id.lv_recommend_user);

        lv_recommend_user.setLayoutManager(new LinearLayoutManager(mContext));

        // Divider of size 1 in the divider color, inset by 12dp converted to pixels on both sides.
        DividerLine mDividerItemDecoration = new DividerLine(1);
        mDividerItemDecoration.setColor(getResources().getColor(R.color.divider));
        mDividerItemDecoration.setDividerSize(1);
        mDividerItemDecoration.setLeftOffset(DensityUtils.dp2px(mContext,12));
        mDividerItemDecoration.setRightOffset(DensityUtils.dp2px(mContext,12));
        lv_recommend_user.addItemDecoration(mDividerItemDecoration);

        recommendAdapter = new FacebookFriendAdapter(mContext,mRankList);
        lv_recommend_user.setAdapter(recommendAdapter);

        userBean = UserBean.getInstance();
        lv_recommend_user.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mContext instanceof DiscoverFriendActivity) {
                    ((DiscoverFriendActivity)mContext).hideSoftKeyBorad();
                }
                Logger.verbose(TAG, "onTouch");
                // Returning false lets the touch continue to the list, so scrolling still works.
                return false;
            }
        });
    }

    private void initData() {
        // Cache is shown first so the list has rows while the network request runs; a later
        // refresh result replaces them.
        displayCache();
        requestDataFromServer(false);
    }

    private void displayCache() {
        // A missing or empty cache, unparsable JSON or an empty body all leave the list empty and
        // the spinner up.
        String cachedJson = CacheUtil.getCache(cachekeyUser);
        if (!TextUtils.isEmpty(cachedJson)) {
            UserRankBean usersBean = JsonUtils.fromJson(cachedJson, UserRankBean.class);
            if (usersBean != null) {
                final List<UserRankBean.UserRank> rankBody = usersBean.getBody();
                if (rankBody != null && rankBody.size() > 0) {
                    // Adapter and list changes are posted to the main thread.
                    MainThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            mRankList.clear();
                            mRankList.addAll(rankBody);
                            recommendAdapter.notifyDataChanged();
                            hideLoadingView();
                        }
                    });
                }
            }
        }
    }

    private void hideLoadingView() {
        // Posts to the main thread, so callers on any thread can use it.
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (swrfl != null) {
                    swrfl.setRefreshing(false);
                    swrfl.setLoadingMore(false);
                }
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
            }
        });
    }

    protected void requestDataFromServer(boolean loadMore) {

        // Refresh fetches friend ids from Facebook again before loading; load-more reuses the ids
        // already stored.
        if (!loadMore) {
            getFriendId(loadMore);
        } else
            loadData(loadMore);

    }

    private void loadData(final boolean loadMore) {
        if (NetworkUtils.isNetworkAvailable()) {
            if (!loadMore) {
                // Refresh restarts at page 0; the refresh indicator is turned on only when rows
                // are already shown and no pull gesture started it, so the first load relies on
                // the center spinner.
                currPn = 0;
                if (!swrfl.isRefreshing() && mRankList.size() > 0)
                    swrfl.post(new Runnable() {
                        @Override
                        public void run() {
                            swrfl.setRefreshing(true);
                        }
                    });
            } else {
                // A load-more while currPn is still 0 but rows exist, for example rows from the
                // cache, skips page 0 so those rows are not fetched again.
                if (currPn == 0 && mRankList.size() > 0) {
                    currPn++;
                }
            }
            Map<String,String> params = new HashMap<>();
            params.put("pn",String.valueOf(currPn));
            params.put("rn",PAGE_SIZE);
            // signature is simply the current time in milliseconds.
            params.put("signature", String.valueOf(System.currentTimeMillis()));

            Map<String,String> friendParams = new HashMap<>();
            // Ids are the JSON array string saved by getFriendId for this user; when none are
            // stored, the user_friends field is left out.
            String ids = AppSettings.getInstance().getIds(userBean.getUser_id());
            if(!TextUtils.isEmpty(ids)) {
                friendParams.put("user_friends",ids);
            }
            // Callbacks only forward to handler, with the response string as obj and the message
            // code chosen by loadMore.
            call = ApiClient.postForm(ApiUrls.baseUrl + ApiUrls.friendsRecommend, params, friendParams, new ResponseCallback() {
                @Override
                public void onSuccess(int statusCode, String response) {
                    final Message msg = Message.obtain();
                    msg.obj = response;
                    if (loadMore) {
                        msg.what = LOAD_MORE_SUCCESS;
                    } else {
                        msg.what = REFRESH_SUCCESS;
                    }
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    handler.sendEmptyMessage(FAILURE);
                }
            });
        } else {
            // Without a network nothing is sent; the handler hides the spinners and shows a toast.
            handler.sendEmptyMessage(NO_NETWORK);
        }
    }

    private void getFriendId(final boolean loadMore){
        // Needs an initialized SDK and a current access token; otherwise only the empty tip is
        // shown and no server request is made.
        if (FacebookSdk.isInitialized() && AccessToken.getCurrentAccessToken() != null) {
            Bundle parameters = new Bundle();
            // Only the id field is requested for each friend.
            parameters.putString("fields",  "id");
            Logger.debug("TAG","AccessToken： "+ AccessToken.getCurrentAccessToken());
            GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback(){
                @Override
                public void onCompleted(JSONArray array, GraphResponse response) {
                    if(array != null) {
                        // Ids are copied into a new JSON array, and an entry without a string id
                        // is skipped after its exception is printed; two friends with ids 11 and
                        // 22 are stored as ["11","22"].
                        JSONArray ids = new JSONArray();
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JSONObject object = array.getJSONObject(i);
                                ids.put(object.getString("id"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // Stored under the user id; loadData reads it back through getIds.
                        AppSettings.getInstance().setIds(userBean.getUser_id(),ids.toString());
                        Logger.debug("TAG","------:    "+ ids.toString());
                    }else {
                        // A null array shows the empty tip, but loadData still runs below with
                        // whatever ids were stored before.
                        showisemptytip();
                    }
                    loadData(loadMore);
                }
            });
            request.setParameters(parameters);
            // Runs asynchronously; loadData runs from the completion callback above.
            request.executeAsync();
        }else {
            showisemptytip();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Drops pending handler messages so refreshUI does not run after destruction, then cancels
        // the last API call.
        handler.removeCallbacksAndMessages(null);
        appInviteDialog = null;
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }

    private class InviteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            CommonTools.trackEventWithLabel("好友邀请","invite-facebook-click","FB好友页");
            // Dialog is built once per activity, with its callback registered on callbackManager.
            if (appInviteDialog == null) {
                appInviteDialog = new com.facebook.share.widget.AppInviteDialog(mContext);
                appInviteDialog.registerCallback(callbackManager, new FacebookInviteCallback());
            }

            // Nothing is shown when canShow returns false.
            if (com.facebook.share.widget.AppInviteDialog.canShow()) {
                AppInviteContent content = new AppInviteContent.Builder()
                        .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                        .setPreviewImageUrl("http://invite.example/preview.jpg")
                        .build();
                com.facebook.share.widget.AppInviteDialog.show(mContext, content);
            }
        }
    }

    /**
     * Reports the invite outcome with an analytics event and a toast; cancel is only logged.
     */
    private class FacebookInviteCallback implements com.facebook.FacebookCallback<com.facebook.share.widget.AppInviteDialog.Result> {

        @Override
        public void onSuccess(com.facebook.share.widget.AppInviteDialog.Result result) {
            Logger.debug("TAG", "onSuccess.......");
            CommonTools.trackEventWithLabel("好友邀请","invite-facebook-success","FB好友页");
            ToastUtils2.showToast(mContext, mContext.getResources().getString(R.string.invite_sucess));
        }

        @Override
        public void onCancel() {
            Logger.debug("TAG", "onCancel.......");
        }

        @Override
        public void onError(com.facebook.FacebookException error) {
            Logger.debug("TAG", "onError.......");
            CommonTools.trackEventWithLabel("好友邀请","invite-facebook-failed","FB好友页");
            ToastUtils2.showToast(mContext, mContext.getResources().getString(R.string.invite_faile));
        }

    }

    private void showisemptytip() {
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                // Only changes the empty view from GONE to VISIBLE; other visibility states are
                // left as they are.
                if (facebookfriend_isempty != null && facebookfriend_isempty.getVisibility() == View.GONE) {
                    facebookfriend_isempty.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Runs on the main thread through the handler; an empty response, unparsable JSON or a null
     * body changes nothing.
     */
    protected void refreshUI(Message msg, boolean loadMore) {
        String result =  (String)msg.obj;
        if (!TextUtils.isEmpty(result)) {
            Logger.verbose(TAG,result);
            UserRankBean usersBean = JsonUtils.fromJson(result, UserRankBean.class);
            if (usersBean != null) {
                List<UserRankBean.UserRank> rankBody = usersBean.getBody();
                if (rankBody != null) {
                    Logger.debug("TAG","facebook： "+ rankBody.size());
                    // Refresh caches the raw response and replaces all rows, advancing currPn only
                    // when the page has rows; an empty page shows the empty tip.
                    if (!loadMore) {
                        CacheUtil.putCache(cachekeyUser, result);
                        mRankList.clear();
                        mRankList.addAll(rankBody);
                        recommendAdapter.notifyDataChanged();
                        if (rankBody.size() > 0) {
                            currPn += 1;
                        }else {
                            showisemptytip();
                        }
                    } else if (rankBody.size() > 0) {
                        int count = mRankList.size();
                        mRankList.addAll(rankBody);
                        recommendAdapter.notifyItemsInserted(count, rankBody.size());
                        currPn++;
                    }

                }
            }
        }
    }
}
