/*
 * Shows another user's profile page: a header row with the profile, and below it a two-column grid
 * that switches between three video lists (own, liked, challenge). createSuccessView reads the
 * user id from the host activity's intent, builds the views and both presenters, and starts the
 * first loads. The presenters report back through the UserVideosCallback and UserProfileCallback
 * methods. Those methods fill one list per tab, move that tab's page cursor forward, and send
 * codes to a Handler that stops the spinners and sets the title. The title-bar menu and header
 * buttons lead to share, block, report, follow, follower lists, the avatar view and private chat.
 * onDestroy releases the presenters, cancels a follow request and empties the handler.
 */
package com.solrorel.me.ui.fragment;

import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrorel.me.R;
import com.solrorel.me.bean.FollowUser;
import com.solrorel.me.bean.MenuMoreItem;
import com.solrorel.me.bean.PrivateLetterDialogBean;
import com.solrorel.me.bean.UserProfileBean;
import com.solrorel.me.bean.UserSelfVideosBean;
import com.solrorel.me.executor.priority.PriorityExecutor;
import com.solrorel.me.executor.priority.PriorityTask;
import com.solrorel.me.global.EventBusHolder;
import com.solrorel.me.callback.UserProfileCallback;
import com.solrorel.me.callback.UserVideosCallback;
import com.solrorel.me.presenter.UserMessagePresenter;
import com.solrorel.me.presenter.UserVideosPresenter;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.tools.AnalyticsTracker;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CacheUtil;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.MainThreadUtil;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ShareBoard;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.tools.ToastUtils2;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.ui.BaseFragment;
import com.solrorel.me.ui.activity.FollowersAndFansActivity;
import com.solrorel.me.ui.activity.LoginActivity;
import com.solrorel.me.ui.activity.PrivateLetterChatActivity;
import com.solrorel.me.ui.activity.UserCenterActivity;
import com.solrorel.me.ui.activity.UserheadActivity;
import com.solrorel.me.ui.adapter.UsercenterVideoAdapter2;
import com.solrorel.me.ui.widgets.ScrollPauseRecyclerView;
import com.solrorel.me.ui.widgets.SpacesActivitiesItemDecoration;
import com.solrorel.me.ui.widgets.TitleBar;
import com.solrorel.me.ui.widgets.dialog.BottomMenuDialog;
import com.solrorel.me.ui.widgets.dialog.MenuMoreDialog;
import com.solrorel.me.ui.widgets.dialog.TwoButtonDialog;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.solrorel.me.json.JsonUtils;

/**
 * Implements both callback interfaces so the video presenter and the profile presenter can hand
 * their results straight back to this fragment. Row 0 of the adapter is the profile header and
 * video rows start at position 1, so every ranged notification below adds 1.
 */
public class OtherUserCenterFragment extends BaseFragment implements UserVideosCallback, UserProfileCallback {
    private static final String TAG = UserCenterActivity.class.getSimpleName();
    /**
     * Pull-to-refresh and load-more container. It is reached from the handler and the callbacks,
     * which is why the hide helpers check it for null.
     */
    private SwipeRefreshLoadMoreLayout swrfl_usercenter;
    /**
     * A single adapter serves all three tabs. setVideoType and setData swap which list it shows,
     * and getVideoType tells the callbacks whether the list they just changed is the one on
     * screen.
     */
    private UsercenterVideoAdapter2 mAdapter;

    /**
     * Profile of the viewed user. It stays null until onUserInfoSuccess runs, and the menu,
     * follow, block, avatar and chat paths check it before use.
     */
    private UserProfileBean.UserDetail userDetail;

    private TextView tv_user_name;

    /**
     * One list per tab, kept across tab switches, so returning to a tab shows its cached rows
     * without a new request.
     */
    private ArrayList<UserSelfVideosBean.UserVideos> userSelfVideos = new ArrayList<>();
    private ArrayList<UserSelfVideosBean.UserVideos> userLikesList = new ArrayList<>();
    private ArrayList<UserSelfVideosBean.UserVideos> userChallengesList = new ArrayList<>();

    private AppSettings preferencesManager;
    /**
     * Values used as Message.what codes for the FragmentHandler. Only some of them have a case in
     * dispatchMessage.
     */
    private static final int FOLLOW_SUCCESS = 9;
    private static final int NO_NETWORK = 8;
    private static final int MSG_CHALLENGE_SUCCESS = 10;
    private static final int MSG_CHALLENGE_FAILURE = 12;
    private static final int FOLLOW_FAIL = 19;
    private static final int USER_FAILURE = 1;
    private static final int USER_SUCCESS = 0;
    private static final int VIDEO_SUCCESS = 2;
    /**
     * Request code checked in onActivityResult. A result of 103 with this code reloads the
     * profile.
     */
    private static final int REQUEST_CODE = 101;

    /**
     * Loads the profile of u_id. Results arrive in onUserInfoSuccess.
     */
    private UserMessagePresenter presenter;
    /**
     * Page cursors, one per tab. Each non-empty page that comes back adds 1, and a pull refresh
     * resets the cursor to 0 in the fetch helpers.
     */
    private int Likepn = 0; // 翻页游标
    private int chalPn = 0;
    private int selfPn = 0;

    /**
     * Builds the page and starts loading. Views are set up before the presenters are created, and
     * initData runs last because the callbacks touch mAdapter and the loads need both presenters.
     */
    @Override
    public View createSuccessView() {
        View view = View.inflate(getActivity(), R.layout.fragment_usercenter, null);
        // The field already has a handler when the fragment is constructed. This check only
        // recreates one if it was set to null.
        if (handler == null) {
            handler = new FragmentHandler(this);
        }
        // The viewed user's id comes from the host activity's intent. Without it the activity is
        // finished and the bare inflated view is returned with nothing wired.
        u_id = getActivity().getIntent().getStringExtra("u_id");
        if (TextUtils.isEmpty(u_id)) {
            getActivity().finish();
        } else {
            preferencesManager = AppSettings.getInstance();
            initView(view);
            presenter = new UserMessagePresenter();
            presenter.setUserInfoListener(this);
            _presenterVideo = new UserVideosPresenter(getActivity(), u_id, false);
            initData();
        }
        return view;
    }

    /**
     * Returns a non-null value so the base class treats loading as successful. The real requests
     * start from createSuccessView.
     */
    @Override
    public Object loadData() {
        // 数据放在createSuccessView中去加载，不用在loadData加载
        return 1; // 默认告知加载成功
    }

    @Override
    protected void initTitle(TitleBar titleBar) {
        super.initTitle(titleBar);
        // The title view is kept so that the USER_SUCCESS handler path and onActivityResult can
        // write the user's name into it.
        tv_user_name = titleBar.getTitleView();
        titleBar.getBackButton();
        titleBar.getRightButton().setImageResource(R.drawable.usercenter_more);
    }

    @Override
    public void onClickBtnBack(View view) {
        super.onClickBtnBack(view);
        CommonTools.trackEventWithLabel("", "user-back-click", "用户中心页");
        getActivity().finish();
    }

    /**
     * Builds the corner menu each time it opens. Share (id 0) appears only when the profile has a
     * profile-page link. Block or UnBlock (id 1) appears only when the profile is loaded and
     * someone is signed in, and the label follows is_block equal to "1". Report (id 2) is always
     * added.
     */
    @Override
    public void onClickBtnRight() {
        super.onClickBtnRight();
        if (TextUtils.isEmpty(u_id)) {
            return;
        }

        final MenuMoreDialog menuDialog = new MenuMoreDialog(getActivity());
        if (userDetail != null && !TextUtils.isEmpty(userDetail.getProfile_page_herf())
                && !TextUtils.isEmpty(u_id)) {
            menuDialog.addItem(new MenuMoreItem(0, "Share"));
        }
        if (userDetail != null && CommonTools.hasUserId()) {
            if ("1".equals(userDetail.getIs_block())) {
                menuDialog.addItem(new MenuMoreItem(1, "UnBlock"));
            } else {
                menuDialog.addItem(new MenuMoreItem(1, "Block"));
            }
        }
        menuDialog.addItem(new MenuMoreItem(2, "Report"));
        menuDialog.setListener(new MenuMoreDialog.MenuMoreListener() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onItemClick(View view, MenuMoreItem item, int position) {
                switch (item.getId()) {
                    // Sharing casts the host to UserCenterActivity to get its ShareBoard, so this
                    // menu entry requires that activity as the host.
                    case 0:
                        // 分享
                        UserCenterActivity activity = (UserCenterActivity) getActivity();
                        ShareBoard shareBoard = activity.getShareBoard();
                        if (shareBoard != null && userDetail != null && !TextUtils.isEmpty(u_id)) {
                            shareBoard.bindUser(activity, userDetail, u_id, 13);
                            shareBoard.showShareDialog();
                        }
                        break;
                    case 2:
                        // report
                        showReport();
                        break;
                    // The id 1 item is only added when userDetail is non-null, so reading is_block
                    // here follows from that earlier check.
                    case 1:
                        // block
                        showBlock("1".equals(userDetail.getIs_block()));
                        break;
                }
            }
        });
        menuDialog.showAtCorner(DensityUtils.dp2px(getActivity(), 10), DensityUtils.dp2px(getActivity(), 33));
    }

    /**
     * Asks for confirmation first. The title is the unblock text when isBlocked is true and the
     * block text otherwise. Cancel does nothing, and OK calls blockUser and records the matching
     * analytics label.
     */
    private void showBlock(final boolean isBlocked) {
        int titleRes = isBlocked ? R.string.unblock_tip : R.string.block_tip;
        final TwoButtonDialog.CommonDialogBuilder builder = new TwoButtonDialog.CommonDialogBuilder(getActivity());
        final TwoButtonDialog dialog = builder.setTitleRes(titleRes)
                .setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setOkButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Exceptions from blockUser and tracking are swallowed, so a failure here
                        // leaves the dialog path silent.
                        try {
                            blockUser(isBlocked);
                            if (isBlocked) {
                                CommonTools.trackEventWithLabel("屏蔽用户", "user-unblock-ok-click", "用户中心页");
                            } else {
                                CommonTools.trackEventWithLabel("屏蔽用户", "user-block-ok-click", "用户中心页");
                            }
                        } catch (Exception ignored) {
                        }
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * Sends a block request, or an unblock request when isBlocked is true. Someone who is not
     * signed in is sent to login, and with no network only a toast is shown.
     */
    private void blockUser(final boolean isBlocked) {
        if (!CommonTools.hasUserId()) {
            LoginActivity.start(getActivity());
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils2.showNetworkError(getActivity());
            return;
        }
        String url = ApiUrls.BLOCK_USER;
        if (isBlocked) {
            url = ApiUrls.UNBLOCK_USER;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        // The server takes the target under the key user_id, while the report and follow requests
        // use u_id.
        map.put("user_id", u_id);

        ApiClient.postParams(url, map, new ResponseCallback() {
            @Override
            public void onFailure(int i, Throwable throwable) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                ToastUtils2.showToastResource(getActivity(), R.string.failure);
            }

            @Override
            public void onSuccess(int i, String s) {
                try {
                    Logger.debug(TAG, "block response:" + s);
                    // The response can arrive after the screen has closed, so nothing is shown
                    // once the activity is gone or finishing.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    ToastUtils2.showToastResource(getActivity(), R.string.success);

                    // Flips the cached flag after success. Example: a user shown as blocked ("1")
                    // is unblocked, so isBlocked is true and the flag becomes "0". Row 0 is then
                    // redrawn so the header reflects it.
                    if (userDetail != null) {
                        // set is_block
                        userDetail.setIs_block(isBlocked ? "0" : "1");
                    }
                    // refresh
                    mAdapter.notifyItemChanged(0);
                    // Only after a new block, the cached private-letter list is checked for a
                    // conversation with this user.
                    if (!isBlocked) {
                        checkoutPrivateMsgData(u_id);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Runs off the main thread at high priority. It parses the cached private-letter dialog list
     * and looks for an entry whose u_id matches uid.
     */
    private void checkoutPrivateMsgData(final String uid) {
        PriorityExecutor.getInstance().execute(new PriorityTask(PriorityTask.Priority.HIGH) {
            @Override
            public void run() {
                try {
                    // An empty or missing cache value skips everything. Parse or cast failures are
                    // swallowed by the outer catch.
                    String cachePrivateLetter = CacheUtil.getCache("cacheKeyPrivateLetter");
                    if (!TextUtils.isEmpty(cachePrivateLetter)) {
                        PrivateLetterDialogBean privateLetterDialogBean = JsonUtils.fromJson(cachePrivateLetter, PrivateLetterDialogBean.class);
                        if (privateLetterDialogBean != null) {
                            List<PrivateLetterDialogBean.PrivateLetterListBean> list = privateLetterDialogBean.getBody();
                            if (list != null && !list.isEmpty()) {
                                for (int i = 0; i < list.size(); i++) {
                                    // On a match the whole cache entry is emptied, not just the
                                    // one conversation. A DELETE_CHAT_ITEM event carrying uid is
                                    // then posted from the main thread. The loop keeps going, so
                                    // duplicate entries post the event once each.
                                    if (uid.equals(list.get(i).getU_id())) {
                                        Logger.debug(TAG, "delete dialog");
                                        CacheUtil.setCache("cacheKeyPrivateLetter", "");
                                        MainThreadUtil.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Logger.debug(TAG, "fireSender delete dialog");
                                                EventBus.post(this, "DELETE_CHAT_ITEM", uid);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * The report sheet is created on first use and reused afterwards.
     */
    private BottomMenuDialog mReportDialog;

    /**
     * Shows a bottom sheet of report reasons. The item id is sent to the server as report_type.
     */
    private void showReport() {
        // Reason ids are 1 and 3 to 7, with no id 2. Id 8 is the Cancel row.
        if (mReportDialog == null) {
            mReportDialog = new BottomMenuDialog(getActivity());
            mReportDialog.addItem(new MenuMoreItem(1, getString(R.string.porn)));
            mReportDialog.addItem(new MenuMoreItem(3, getString(R.string.personal_abuse)));
            mReportDialog.addItem(new MenuMoreItem(4, getString(R.string.scam)));
            mReportDialog.addItem(new MenuMoreItem(5, getString(R.string.abusive)));
            mReportDialog.addItem(new MenuMoreItem(6, getString(R.string.violence)));
            mReportDialog.addItem(new MenuMoreItem(7, getString(R.string.other)));
            mReportDialog.addItem(new MenuMoreItem(8, "Cancel"));
        }
        mReportDialog.showAt(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, 0, 0);
        // The listener is set again on each show, after showAt. Only the latest listener stays
        // attached.
        mReportDialog.setListener(new MenuMoreDialog.MenuMoreListener() {
            @Override
            public void onDismiss() {

            }

            // Ids below 8 are reasons, so tapping Cancel (id 8) sends nothing. Each reason first
            // records its analytics label, then posts u_id and report_type, but only when a
            // network is available.
            @Override
            public void onItemClick(View view, MenuMoreItem item, int position) {
                // report type
                if (item.getId() < 8) {
                    switch (item.getId()) {
                        case 1:
                            CommonTools.trackEventWithLabel("用户举报", "video-report-porn-click", "用户中心页");
                            break;
                        case 4:
                            CommonTools.trackEventWithLabel("用户举报", "video-report-scam-click", "用户中心页");
                            break;
                        case 5:
                            CommonTools.trackEventWithLabel("用户举报", "video-report-abusive-click", "用户中心页");
                            break;
                        case 3:
                            CommonTools.trackEventWithLabel("用户举报", "video-report-abuse-click", "用户中心页");
                            break;
                        case 6:
                            CommonTools.trackEventWithLabel("用户举报", "video-report-violence-click", "用户中心页");
                            break;
                        case 7:
                            CommonTools.trackEventWithLabel("用户举报", "video-report-others-click", "用户中心页");
                            break;
                    }

                    if (!NetworkUtils.isNetworkAvailable()) {
                        ToastUtils2.showNetworkError(getActivity());
                        return;
                    }
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("u_id", u_id);
                    map.put("report_type", String.valueOf(item.getId()));
                    ApiClient.postParams(ApiUrls.REPORT_USER, map, new ResponseCallback() {
                        @Override
                        public void onFailure(int i, Throwable throwable) {
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            ToastUtils2.showToastResource(getActivity(), R.string.failure);
                        }

                        @Override
                        public void onSuccess(int i, String s) {
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            ToastUtils.showToast(getActivity(), getResources().getString(R.string.success));
                        }
                    });
                }
            }
        });
    }

    /**
     * Sets up the grid, the refresh and load-more hooks, and the adapter with its header
     * callbacks.
     */
    private void initView(View view) {
        swrfl_usercenter = (SwipeRefreshLoadMoreLayout) view.findViewById(R.id.swrfl_usercenter);
        swrfl_usercenter.setEnableAutoLoadMore(true);
        ScrollPauseRecyclerView listView = (ScrollPauseRecyclerView) view.findViewById(R.id.lv_usercenter);
        // Two vertical columns with staggered heights.
        StaggeredGridLayoutManager layoutManager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        int space = DensityUtils.dp2px(getActivity(), 3);
        SpacesActivitiesItemDecoration spacesActivitiesItemDecoration = new SpacesActivitiesItemDecoration(space);
        listView.setLayoutManager(layoutManager);
        // Half of the 3dp spacing is used as side padding on the list, alongside the item
        // decoration built from the full spacing.
        listView.setPadding(space / 2, 0, space / 2, 0);
        listView.addItemDecoration(spacesActivitiesItemDecoration);
        // Pull refresh reloads the profile and the first page of the tab on screen. Passing false
        // resets that tab's cursor to 0.
        swrfl_usercenter.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserInfo();
                fetchData(mAdapter.getVideoType(), false);
            }
        });
        // Load-more passes true, which keeps the tab's current cursor for the next page.
        swrfl_usercenter.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                fetchData(mAdapter.getVideoType(), true);
            }
        });
        // The adapter starts on own videos (type 0), which matches the first fetch in initData.
        mAdapter = new UsercenterVideoAdapter2(getActivity(), userSelfVideos, false);
        mAdapter.setVideoType(0);
        mAdapter.setListener(new UsercenterVideoAdapter2.UserCenterAdapterListener() {
            @Override
            public void onFollowingClick() {
                CommonTools.trackEventWithLabel("", "user-following-click", "用户中心页");
                FollowersAndFansActivity.start(getActivity(), u_id, false);
            }

            @Override
            public void onFollowersClick() {
                CommonTools.trackEventWithLabel("", "user-followers-click", "用户中心页");
                FollowersAndFansActivity.start(getActivity(), u_id, true);
            }

            // Opens the avatar viewer with both icon sizes, but only once a profile is loaded.
            @Override
            public void onAvatarClick(View v) {
                CommonTools.trackEventWithLabel("头像点击", "user-pic-click", "用户中心页");
                if (userDetail != null) {
                    Intent intent = new Intent(getActivity(), UserheadActivity.class);
                    intent.putExtra("u_id", u_id);
                    intent.putExtra("user_avatar_small", userDetail.getUser_icon());
                    intent.putExtra("user_avatar_big", userDetail.getUser_icon_origin());
                    // shared element transition
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        // Above API level 21 the avatar view is shared under the transition name
                        // "avatar". At level 21 and below, a plain startActivity is used.
                        ActivityOptions transitionActivityOptions =
                                ActivityOptions.makeSceneTransitionAnimation(getActivity(), v, "avatar");
                        ActivityCompat.startActivity(getActivity(), intent, transitionActivityOptions.toBundle());
                    }else
                        startActivity(intent);
                }
            }

            // Each tab records its label and switches lists. A fetch happens only if that tab's
            // list is still empty.
            @Override
            public void onTabSelected(int tab) {
                switch (tab) {
                    case 0:
                        CommonTools.trackEventWithLabel("个人中心tab切换", "user-video-tab-click", "用户中心页");
                        changeVideoList(tab, false);
                        break;
                    case 1:
                        CommonTools.trackEventWithLabel("个人中心tab切换", "user-like-tab-click", "用户中心页");
                        changeVideoList(tab, false);
                        break;
                    case 2:
                        CommonTools.trackEventWithLabel("个人中心tab切换", "user-challenge-tab-click", "用户中心页");
                        changeVideoList(tab, false);
                        break;
                }
            }

            // The header's edit button works as the follow toggle here. Someone who is not signed
            // in is sent to login.
            @Override
            public void onEditClick() {
                CommonTools.trackEventWithLabel("关注点击", "user-follow-click", "用户中心页");
                if (CommonTools.hasUserId()) {
                    follow();
                } else {
                    go2Login();
                }
            }

            @Override
            public void onPrivateLetterClick() {
                CommonTools.trackEventWithLabel("发私信", "user-message-click", "用户中心页");
                // Chat needs a loaded profile to pass the icon and name along with the id.
                if (userDetail != null && u_id != null) {
                    Intent intent = new Intent(getActivity(), PrivateLetterChatActivity.class);
                    intent.putExtra("u_id", u_id);
                    intent.putExtra("u_icon", userDetail.getUser_icon());
                    intent.putExtra("u_name", userDetail.getUser_name());
                    startActivity(intent);
                }
            }
        });
        listView.setAdapter(mAdapter);
    }

    /**
     * Sets the title to the user's name, or to empty text when the name is blank. Any exception,
     * such as userDetail still being null, is swallowed and the title is left as it was.
     */
    private void refreshUserInfo() {
        try {
            String user_name = userDetail.getUser_name();
            if (!TextUtils.isEmpty(user_name)) {
                tv_user_name.setText(user_name);
            } else {
                tv_user_name.setText("");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles a page of the own-videos tab. refresh 0 means a pull refresh that replaces the list,
     * and any other value appends a load-more page.
     */
    @Override
    public void onSelfVideoSuccess(UserSelfVideosBean bean, int refresh) {
        // Sent before any check, so the spinners stop even when the bean is null or the status is
        // an error.
        handler.sendEmptyMessage(VIDEO_SUCCESS);
        if (bean == null) {
            return;
        }
        // Head status 0 means success and 100 sends the user to login. Any other status changes
        // nothing.
        UserSelfVideosBean.Head head = bean.getHead();
        int routercode = head.getStatus();
        if (routercode == 0) {
            UserSelfVideosBean.Body body = bean.getBody();
            if (body == null) {
                return;
            }
            List<UserSelfVideosBean.UserVideos> list = body.getList();
            if (null != list) {
                if (0 == refresh) {
                    // 下拉刷新
                    int previousSize = userSelfVideos.size();
                    // Old rows are removed starting at position 1, after the header. Example: 20
                    // cached videos give a removal of 20 rows starting at 1.
                    if (previousSize > 0) {
                        userSelfVideos.clear();
                        mAdapter.notifyItemRangeRemoved(1, previousSize);
                    }
                    // The cursor only moves when the page has rows, so an empty first page leaves
                    // selfPn at 0.
                    if (!list.isEmpty()) {
                        selfPn++;
                    }

                    // A live entry is put before the page's first row only when it reports isLive.
                    // It is not counted in the cursor.
                    UserSelfVideosBean.UserVideos live = body.getLive();
                    if (live != null && live.isLive()) {
                        list.add(0, live);
                    }

                    userSelfVideos.addAll(list);
                    // The list is always updated, but it is redrawn only if this tab is on screen.
                    // Otherwise it is shown later when changeVideoList hands it to the adapter.
                    if (0 == mAdapter.getVideoType()) {
                        mAdapter.notifyDataChanged();
                    }
                } else {
                    // 加载更多
                    if (list.isEmpty()) {
                        // An empty load-more page passes false to setLoadingMore. The cursor stays
                        // where it was.
                        swrfl_usercenter.setLoadingMore(false);
                    } else {
                        selfPn++;
                        int previousSize = userSelfVideos.size();
                        userSelfVideos.addAll(list);
                        if (mAdapter.getVideoType() == 0) {
                            // The insert starts after the header and the old rows. For example, 20
                            // existing rows plus 10 new ones gives an insert at 21 with count 10.
                            mAdapter.notifyItemRangeInserted(previousSize + 1, list.size());
                        }
                    }
                }
            }
        } else if (100 == routercode) {
            // Status 100 sends the user to login.
            go2Login();
        }
    }

    /**
     * Same flow as onSelfVideoSuccess, but for the liked list, the Likepn cursor and adapter type
     * 1.
     */
    @Override
    public void onLikeVideoSuccess(UserSelfVideosBean bean, int refresh) {
        handler.sendEmptyMessage(VIDEO_SUCCESS);
        if (bean == null) {
            return;
        }
        UserSelfVideosBean.Head head = bean.getHead();
        int routercode = head.getStatus();
        if (routercode == 0) {
            UserSelfVideosBean.Body body = bean.getBody();
            if (body == null) {
                return;
            }
            List<UserSelfVideosBean.UserVideos> list = body.getList();
            if (null != list) {
                if (0 == refresh) {
                    // 下拉刷新
                    int previousSize = userLikesList.size();
                    if (previousSize > 0) {
                        userLikesList.clear();
                        mAdapter.notifyItemRangeRemoved(1, previousSize);
                    }
                    if (!list.isEmpty()) {
                        Likepn++;
                    }

                    UserSelfVideosBean.UserVideos live = body.getLive();
                    if (live != null && live.isLive()) {
                        list.add(0, live);
                    }

                    userLikesList.addAll(list);
                    if (1 == mAdapter.getVideoType()) {
                        mAdapter.notifyDataChanged();
                    }
                } else {
                    // 加载更多
                    if (list.isEmpty()) {
                        swrfl_usercenter.setLoadingMore(false);
                    } else {
                        Likepn++;
                        int previousSize = userLikesList.size();
                        userLikesList.addAll(list);
                        if (mAdapter.getVideoType() == 1) {
                            // Inserted after the header and the rows already cached, the same
                            // offset as on the own-videos tab.
                            mAdapter.notifyItemRangeInserted(previousSize + 1, list.size());
                        }
                    }
                }
            }
        } else if (100 == routercode) {
            go2Login();
        }
    }

    /**
     * Challenge pages are handled differently from the other tabs. There is no head-status check,
     * and the whole adapter is redrawn instead of ranged
     * notifications. Any exception, including a null bean, is swallowed after the spinners are
     * stopped.
     */
    @Override
    public void onChallengeVideoSuccess(UserSelfVideosBean bean, int refresh) {
        // Stops the spinners and clears the adapter's loading state before any check, so they are
        // reset even when the try block below throws.
        handler.sendEmptyMessage(MSG_CHALLENGE_SUCCESS);
        setPageNormal();
        mAdapter.clearLoadingState();
        try {
            UserSelfVideosBean.Body body = bean.getBody();
            if (body == null) {
                mAdapter.notifyDataChanged();
                return;
            }
            List<UserSelfVideosBean.UserVideos> list = body.getList();
            if (null == list) {
                if (2 == mAdapter.getVideoType()) {
                    mAdapter.notifyDataChanged();
                }
                return;
            }
            // The cursor moves for any non-empty page, whether it came from a refresh or a
            // load-more.
            if (!list.isEmpty()) {
                chalPn++;
            }
            // The load-more branch appends even an empty list, which adds nothing. It then passes
            // false to setLoadingMore and redraws if this tab is on screen.
            if (0 != refresh) {
                // 加载更多
                if (list.isEmpty()) {
                    swrfl_usercenter.setLoadingMore(false);
                }
                userChallengesList.addAll(list);
                if (2 == mAdapter.getVideoType()) {
                    mAdapter.notifyDataChanged();
                }
            } else {
                // 下拉刷新
                userChallengesList.clear();
                // A refresh replaces the cached challenge list, and the full redraw covers the
                // removed rows.
                userChallengesList.addAll(list);
                if (2 == mAdapter.getVideoType()) {
                    mAdapter.notifyDataChanged();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Stores the profile, gives it to the adapter and redraws header row 0. The title is set on
     * the handler path through USER_SUCCESS.
     */
    @Override
    public void onUserInfoSuccess(UserProfileBean.UserDetail userDetail) {
        setPageNormal();
        this.userDetail = userDetail;
        mAdapter.setUserDetail(userDetail);
        mAdapter.notifyItemChanged(0);
        handler.sendEmptyMessage(USER_SUCCESS);
    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onUserInfoFailure() {
    }

    /**
     * Static with a weak reference, so queued messages do not keep the fragment reachable after it
     * goes away.
     */
    private static class FragmentHandler extends Handler {

        private WeakReference<OtherUserCenterFragment> fragmentRef;

        private FragmentHandler(OtherUserCenterFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Called from onDestroy so that messages already in flight find no fragment.
         */
        private void clearRef() {
            fragmentRef.clear();
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The base dispatch runs first. Then the code is matched, and codes without a case,
            // such as FOLLOW_FAIL, cause nothing more.
            super.dispatchMessage(msg);
            OtherUserCenterFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Every handled code stops the refresh spinner. NO_NETWORK also redraws the page and
            // shows the no-network state.
            switch (msg.what) {
                case USER_SUCCESS:
                    // 用户信息；拉取成功；
                    fragment.hideRefreshing();
                    fragment.refreshUserInfo();
                    break;
                case USER_FAILURE:
                    // 拉取失败;
                    fragment.hideRefreshing();
                    fragment.hideLoadMore();
                    break;
                case VIDEO_SUCCESS:
                    fragment.hideRefreshing();
                    fragment.hideLoadMore();
                    break;
                case NO_NETWORK:
                    fragment.showPageError();
                    fragment.showNoNetwrok();
                    fragment.hideRefreshing();
                    fragment.hideLoadMore();
                    break;
                case MSG_CHALLENGE_SUCCESS:
                    fragment.hideLoadMore();
                    fragment.hideRefreshing();
                    break;
            }
        }
    }

    /**
     * Created with the fragment, so callbacks can send messages before createSuccessView runs.
     */
    private FragmentHandler handler = new FragmentHandler(this);

    /**
     * 专门获取视频流的
     */
    private UserVideosPresenter _presenterVideo;

    /**
     * Redraws the whole adapter, so the header and the current list reflect the error state.
     */
    private void showPageError() {
        if (mAdapter != null) {
            mAdapter.notifyDataChanged();
        }
    }

    /**
     * The profile and the first page of own videos are only requested when a network is
     * connected. Otherwise, if no profile is present yet, an error page and a pull-to-refresh tip are
     * shown.
     */
    private void initData() {
        if (CommonTools.isNetworkConnected()) {
            getUserInfo();
            fetchData(0, false);
        } else {
            ToastUtils2.showToast(getActivity(), getString(R.string.network_error));
            // The error page and pull tip are only shown when no profile has been loaded yet. A
            // loaded profile stays on screen with only the toast.
            if (userDetail == null) {
                setPageError();
                setPullToRefreshTip(); // show tips
            }
        }
    }

    /**
     * Puts the adapter on the given tab and its list, then requests a page. false starts from page
     * 0 and true continues from the tab's cursor. Types other than 0 to 2 do nothing.
     */
    private void fetchData(int vtype, boolean refresh) {
        switch (vtype) {
            case 0:
                mAdapter.setVideoType(0);
                mAdapter.setData(userSelfVideos);
                fetchSelfVideos(refresh);
                break;
            case 1:
                mAdapter.setVideoType(1);
                mAdapter.setData(userLikesList);
                fetchLikesVideo(refresh);
                break;
            case 2:
                mAdapter.setVideoType(2);
                mAdapter.setData(userChallengesList);
                fetchChallengeVideo(refresh);
                break;
        }

    }

    /**
     * 刷新自己视频流
     */
    private void fetchSelfVideos(boolean refresh) {
        // For load-more, a cursor still at 0 with rows already cached is moved to 1, so page 0 is
        // not requested again. Example: 20 cached rows and selfPn 0 request page 1.
        if (refresh) {
            if (!userSelfVideos.isEmpty()) {
                if (0 == selfPn) {
                    selfPn++;
                }
            }
        } else {
            // A pull refresh or a first load always starts over at page 0.
            selfPn = 0;
        }
        _presenterVideo.loadSelfVideos(this, selfPn);
    }

    /**
     * 刷新赞视频流
     */
    private void fetchLikesVideo(boolean refresh) {
        // Same cursor rule as fetchSelfVideos, applied to Likepn.
        if (refresh) {
            if (!userLikesList.isEmpty()) {
                if (0 == Likepn) {
                    Likepn++;
                }
            }
        } else {
            Likepn = 0;
        }
        _presenterVideo.loadLikeVideos(this, Likepn);
    }

    /**
     * 刷新挑战视频流
     */
    private void fetchChallengeVideo(boolean refresh) {
        // Same cursor rule as fetchSelfVideos, applied to chalPn.
        if (refresh) {
            if (!userChallengesList.isEmpty()) {
                if (0 == chalPn) {
                    chalPn++;
                }
            }
        } else {
            chalPn = 0;
        }
        _presenterVideo.loadChallengeVideos(this, chalPn);
    }

    /**
     * Passes true to setLoadingMore, the opposite of the false set when a load-more page comes
     * back empty.
     */
    private void hideLoadMore() {
        if (swrfl_usercenter != null) {
            swrfl_usercenter.setLoadingMore(true);
        }
    }

    /**
     * The spinner is switched off in a runnable posted to the layout, so the change runs on its
     * view thread.
     */
    private void hideRefreshing() {
        if (swrfl_usercenter != null) {
            swrfl_usercenter.post(new Runnable() {
                @Override
                public void run() {
                    swrfl_usercenter.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result of 103 makes the title use the locally stored user name
        // and triggers a profile reload.
        if (REQUEST_CODE == requestCode) {
            if (resultCode == 103) {
                String username = preferencesManager.getUser().getUser_name();
                if (!TextUtils.isEmpty(username)) {
                    tv_user_name.setText(username);
                }
                getUserInfo();
            }
        }
    }


    /**
     * 切换视频流
     */
    private void changeVideoList(int tab, boolean refresh) {
        // Switching a tab shows the cached list at once. Only an empty list starts a fetch, and
        // since refresh is false that fetch starts at page 0.
        switch (tab) {
            case 0:
                mAdapter.setVideoType(0);
                mAdapter.setData(userSelfVideos);
                if (userSelfVideos.isEmpty()) {
                    fetchSelfVideos(refresh);
                } else {
                    hideLoadMore();
                }
                break;
            case 1:
                mAdapter.setVideoType(1);
                mAdapter.setData(userLikesList);
                if (userLikesList.isEmpty()) {
                    fetchLikesVideo(refresh);
                } else {
                    hideLoadMore();
                }
                break;
            case 2:
                mAdapter.setVideoType(2);
                mAdapter.setData(userChallengesList);
                if (userChallengesList.isEmpty()) {
                    fetchChallengeVideo(refresh);
                } else {
                    hideLoadMore();
                }
                break;
        }
        // Runs after every switch, including unknown tab values, and passes true to
        // setLoadingMore.
        swrfl_usercenter.setLoadingMore(true);
    }

    /**
     * Id of the viewed user, read from the host activity's intent in createSuccessView.
     */
    private String u_id;

    /**
     * Without a network, NO_NETWORK is sent so the page shows its error state and the spinners
     * stop. Otherwise the profile is requested when the presenter exists.
     */
    private void getUserInfo() {
        if (!NetworkUtils.isNetworkAvailable()) {
            handler.sendEmptyMessage(NO_NETWORK);
        } else {
            if (presenter != null) {
                presenter.loadUserInfo(u_id);
            }
        }
    }

    /**
     * Releases the video presenter, cancels a pending follow request and the profile request, then
     * empties the handler. Cleanup runs before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (_presenterVideo != null) _presenterVideo.release();
        if (callFollow != null) {
            callFollow.cancel();
        }
        if (presenter != null) presenter.cancel();
        // Removing every pending message and clearing the weak reference means a response that
        // arrives late cannot touch this fragment.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.clearRef();
        }
        super.onDestroy();
    }

    /**
     * Kept so onDestroy can cancel an in-flight follow or unfollow.
     */
    private RequestHandle callFollow;

    /**
     * Toggles following. is_followed "0" sends type follow and any other value sends cancel.
     * Nothing happens until a profile is loaded, and with no network only NO_NETWORK is sent.
     */
    private void follow() {
        if (userDetail == null) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable()) {
            final boolean doFollow = userDetail.getIs_followed().equals("0");
            // The target id goes in the parameter map, while the action type goes in the form
            // body.
            Map<String, String> mapParams = new HashMap();
            mapParams.put("u_id", u_id);

            Map<String, String> mapForms = new HashMap();
            if (doFollow) {
                mapForms.put("type", "follow");
            } else {
                mapForms.put("type", "cancel");
            }
            // The request handle is saved before the callback fires, so onDestroy can cancel it.
            callFollow = ApiClient.postForm(ApiUrls.BASE_URL + ApiUrls.FOLLOW_USER, mapForms, mapParams, new ResponseCallback() {
                @Override
                public void onFailure(int statusCode, Throwable throwable) {
                    // FOLLOW_FAIL has no case in FragmentHandler, so a failure causes no change on
                    // screen.
                    handler.sendEmptyMessage(FOLLOW_FAIL);
                }

                @Override
                public void onSuccess(int statusCode, String response) {
                    try {
                        // On success the result is sent on two event channels: a FollowUser object
                        // on the shared bus and an ADD_FRIEND or CANCEL_FRIEND string with the id.
                        if (u_id != null && !TextUtils.isEmpty(u_id)) {
                            if (doFollow) {
                                EventBusHolder.getEventBus().post(new FollowUser(true, u_id));
                                EventBus.post(this, "ADD_FRIEND", u_id);
                            } else {
                                EventBusHolder.getEventBus().post(new FollowUser(false, u_id));
                                EventBus.post(this, "CANCEL_FRIEND", u_id);
                            }
                            if (userDetail != null) {
                                // Example: is_followed "0", then follow succeeds and it becomes
                                // "1". Row 0 is then updated through the adapter's "follow"
                                // payload rather than fully redrawn.
                                userDetail.setIs_followed(doFollow ? "1" : "0");
                            }
                            mAdapter.updateItem(0, "follow");
                        }
                        // analytics
                        if (OtherUserCenterFragment.this.userDetail.getIs_followed().equals("0")) {
                            AnalyticsTracker.getInstance().trackEvent("ABTest", "点击关注", "user_center_page", null, "点击关注");
                        }
                    } catch (Exception e) {
                        // Any exception in the success path, including a null profile, is only
                        // logged.
                        Logger.error(TAG, e.getLocalizedMessage());
                    }
                }
            });
        } else {
            handler.sendEmptyMessage(NO_NETWORK);
        }
    }
}
