/*
 * Runs the signed-in user's own profile page: a header with profile details sits above a
 * two-column staggered grid that switches between three tabs: own videos, liked videos and
 * challenge videos. On creation the header is filled from the stored user, then the profile
 * presenter and the video presenter are asked for fresh data. Their callbacks fill one of three
 * cached lists, each with its own page counter, and redraw only when that list's tab is showing.
 * Refresh and load-more indicators are reset through messages to a handler that holds the fragment
 * weakly, and DELETE_VIDEO events drop a video from the cached lists.
 */
package com.solrorel.me.ui.fragment;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solrorel.me.R;
import com.solrorel.me.bean.UserBean;
import com.solrorel.me.bean.UserProfileBean;
import com.solrorel.me.bean.UserSelfVideosBean;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.callback.UserProfileCallback;
import com.solrorel.me.callback.UserVideosCallback;
import com.solrorel.me.presenter.UserMessagePresenter;
import com.solrorel.me.presenter.UserVideosPresenter;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ShareBoard;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.tools.event.EventListener;
import com.solrorel.me.ui.BaseFragment;
import com.solrorel.me.ui.activity.EditInformationActivity;
import com.solrorel.me.ui.activity.FollowersAndFansActivity;
import com.solrorel.me.ui.activity.UserCenterActivity;
import com.solrorel.me.ui.activity.UserheadActivity;
import com.solrorel.me.ui.adapter.UsercenterVideoAdapter2;
import com.solrorel.me.ui.widgets.ScrollPauseRecyclerView;
import com.solrorel.me.ui.widgets.SpacesActivitiesItemDecoration;
import com.solrorel.me.ui.widgets.TitleBar;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener,
    UserVideosCallback, UserProfileCallback, EventListener {

    private static final String TAG = UserCenterActivity.class.getSimpleName();

    /**
     * Message codes for UserCenterHandler; most only pick which indicators to reset, while
     * USER_SUCCESS also expects the raw profile JSON string in message.obj.
     */
    private static final int USER_SUCCESS = 0;
    private static final int USER_FAILURE = 1;
    private static final int VIDEO_SUCCESS = 2;
    private static final int VIDEO_LOADMORE_SUCCESS = 3;
    private static final int VIDEO_FAILURE = 4;
    private static final int LIKE_SUCCESS = 5;
    private static final int LIKE_LOADMORE_SUCCESS = 6;
    private static final int LIKE_FAILURE = 7;
    private static final int NO_NETWORK = 8;
    private static final String LOADING = "loading";
    private static final int PAGE_SIZE = 20;
    /**
     * Request code for the edit-profile screen; onActivityResult refreshes only when this code
     * comes back with result 103.
     */
    private static final int REQUEST_CODE = 101;
    /**
     * Sent by onChallengeVideoSuccess and handled the same way as LIKE_SUCCESS.
     */
    private static final int MSG_CHALLENGE_SUCCESS = 10;
    private SwipeRefreshLoadMoreLayout swrfl_usercenter;
    private View view;
    /**
     * Cached rows for each tab. The adapter is pointed at one of them with setData, so switching
     * tabs keeps each list and its page counter.
     */
    private ArrayList<UserSelfVideosBean.UserVideos> userSelfVideos = new ArrayList<>();
    private ArrayList<UserSelfVideosBean.UserVideos> userLikesList = new ArrayList<>();
    private ArrayList<UserSelfVideosBean.UserVideos> userChallengesList = new ArrayList<>();
    private UsercenterVideoAdapter2 mAdapter;
    private TextView tv_user_name;
    private AppSettings preferencesManager;
    private UserMessagePresenter presenter;
    private UserVideosPresenter _presenterVideo;
    private String u_id;
    private UserProfileBean.UserDetail userDetail;
    /**
     * Next page to request for liked videos. It is reset to 0 on refresh and advanced by the
     * success callback after each non-empty page; chalPn and selfPn follow the same rule for their
     * tabs.
     */
    private int Likepn = 0;
    private int chalPn = 0;
    /**
     * Created with the fragment, so it exists before the views do; the handler checks that the
     * fragment is still reachable, and the hide methods null-check the refresh layout.
     */
    private UserCenterHandler handler = new UserCenterHandler(this);
    private int selfPn = 0;


    @Override
    public View createSuccessView() {
        // Order matters here. initView must run before initData because loadCacheInfo and
        // fetchData use mAdapter, and the video presenter must exist before initData starts the
        // first request.
        view = View.inflate(getActivity(), R.layout.fragment_usercenter, null);
        EventBus.register(this, new String[]{"DELETE_VIDEO"});
        preferencesManager = AppSettings.getInstance();
        // user_id is read once and given to the video presenter; the profile request uses the u_id
        // field set in initView instead.
        String user_id = preferencesManager.getUser().getUser_id();
        presenter = new UserMessagePresenter();
        presenter.setUserInfoListener(this);
        initView();
        _presenterVideo = new UserVideosPresenter(getActivity(), user_id, true);
        initData();
        return view;
    }

    @Override
    public Object loadData() {
        return 1;
    }

    @Override
    protected void initTitle(TitleBar titleBar) {
        super.initTitle(titleBar);
        titleBar.setBackStyle(TitleBar.TitleBarStyle.BACK);
        tv_user_name = titleBar.getTitleView();
        titleBar.getRightButton().setImageResource(R.drawable.img_page_share);
        // If the title is set up while preferencesManager is still null, no name is set here, and
        // onActivityResult can fill it in later. Any exception while reading the stored user is
        // swallowed and the title is left unchanged.
        if (preferencesManager != null) {
            try {
                String user_name = preferencesManager.getUser().getUser_name();
                if (!TextUtils.isEmpty(user_name)) {
                    tv_user_name.setText(user_name);
                } else {
                    tv_user_name.setText("");
                }
            } catch (Exception ignore) {
            }
        }
    }


    @Override
    public void onClickBtnBack(View view) {
        super.onClickBtnBack(view);
        // Logs an analytics event before closing the host activity; the null check covers a
        // fragment that is already detached.
        CommonTools.trackEventWithLabel("", "user-back-click",
            "\u7528\u6237\u4e2d\u5fc3\u9875");
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onClickBtnRight() {
        super.onClickBtnRight();
        // Assumes the host is a UserCenterActivity, so the cast throws ClassCastException in any
        // other activity. Sharing needs a share board, a profile and a user id; if any is missing
        // the button does nothing.
        UserCenterActivity activity = (UserCenterActivity) getActivity();
        ShareBoard shareBoard = activity.getShareBoard();
        if (shareBoard == null) return;
        if (userDetail == null) return;
        if (TextUtils.isEmpty(u_id)) return;
        shareBoard.bindUser(activity, userDetail, u_id, 12);
        shareBoard.showShareDialog();
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    /**
     * Reads a challenge response from message.obj. A first page replaces userChallengesList and a
     * further page appends, and an empty further page calls setLoadingMore(false). Any exception,
     * such as an obj of another type, is swallowed.
     */
    private void refreshChallengeUI(Message message, boolean isMore) {
        setPageNormal();
        try {
            UserSelfVideosBean userSelfVideos = (UserSelfVideosBean) message.obj;
            UserSelfVideosBean.Body body = userSelfVideos.getBody();
            if (body != null) {
                List<UserSelfVideosBean.UserVideos> list = body.getList();
                if (isMore) {
                    if (list.isEmpty()) {
                        swrfl_usercenter.setLoadingMore(false);
                    }
                    userChallengesList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                } else {
                    userChallengesList.clear();
                    userChallengesList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        // Only while u_id is empty does this reload the profile and the current tab from page 0.
        // Tab 2 has no request in this branch.
        if (TextUtils.isEmpty(u_id)) {
            if (preferencesManager != null) {
                u_id = preferencesManager.getUser().getUser_id();
            }
            getUserInfo();
            if (mAdapter.getCurrentTab() == 0) {
                requestVideos(false);
            } else if (mAdapter.getCurrentTab() == 1) {
                requestLikesVideo(false);
            } else if (mAdapter.getCurrentTab() == 2) {
            }
        }
        // u_id is re-read from the stored user on every resume, so later requests use the
        // currently stored user id.
        if (preferencesManager != null) {
            u_id = preferencesManager.getUser().getUser_id();
        }
        super.onResume();
    }

    private void initView() {
        u_id = AppSettings.getInstance().getUser().getUser_id();
        swrfl_usercenter = (SwipeRefreshLoadMoreLayout) view.findViewById(R.id.swrfl_usercenter);
        swrfl_usercenter.setEnableAutoLoadMore(true);
        ScrollPauseRecyclerView lv_usercenter = (ScrollPauseRecyclerView) view.findViewById(
            R.id.lv_usercenter);
        // A 3 dp gutter: the decoration spaces the items and the list gets half of the gutter as
        // side padding. For example, if dp2px returns 9, each side gets 9 / 2 = 4 px by integer
        // division.
        int _grid_padding = DensityUtils.dp2px(getActivity(), 3);
        StaggeredGridLayoutManager sgd = new StaggeredGridLayoutManager(2,
            StaggeredGridLayoutManager.VERTICAL);
        SpacesActivitiesItemDecoration spacesActivitiesDecoration =
            new SpacesActivitiesItemDecoration(_grid_padding);
        lv_usercenter.setLayoutManager(sgd);
        lv_usercenter.setPadding(_grid_padding / 2, 0, _grid_padding / 2, 0);
        lv_usercenter.addItemDecoration(spacesActivitiesDecoration);
        // Pull-to-refresh reloads both the profile and whichever tab is showing, starting again at
        // page 0.
        swrfl_usercenter.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same rule as initData: without a network, a pull-to-refresh only shows the
                // no-network state.
                if (CommonTools.isNetworkConnected()) {
                    getUserInfo();
                    fetchData(mAdapter.getCurrentTab(), false);
                } else {
                    handler.sendEmptyMessage(NO_NETWORK);
                }
            }
        });
        // Load-more always asks for the next page of the tab currently showing in the adapter.
        swrfl_usercenter.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                fetchData(mAdapter.getCurrentTab(), true);
            }
        });

        // The adapter starts on tab 0 with userSelfVideos. The video callbacks change that list
        // and then send only a notify.
        mAdapter =
            new UsercenterVideoAdapter2(getActivity(), userSelfVideos,
                true);
        mAdapter.setCurrentTab(0);
        mAdapter.setListener(new UsercenterVideoAdapter2.UserCenterAdapterListener() {
            @Override
            public void onFollowingClick() {
                CommonTools.trackEventWithLabel("", "user-following-click",
                    "\u7528\u6237\u4e2d\u5fc3\u9875");

                // Following and fans open the same screen; the fftype extra picks which list to
                // show and u_id picks the user.
                Intent intent = new Intent(getActivity(),
                    FollowersAndFansActivity.class);
                intent.putExtra("fftype",
                    "followers");
                intent.putExtra("u_id", u_id);
                startActivity(intent);
            }

            @Override
            public void onFollowersClick() {
                CommonTools.trackEventWithLabel("", "user-followers-click",
                    "\u7528\u6237\u4e2d\u5fc3\u9875");
                Intent intent = new Intent(getActivity(),
                    FollowersAndFansActivity.class);
                intent.putExtra("fftype",
                    "fans");
                intent.putExtra("u_id", u_id);
                startActivity(intent);
            }

            @Override
            public void onAvatarClick(View v) {
                CommonTools.trackEventWithLabel("\u5934\u50cf\u70b9\u51fb", "user-pic-click",
                    "用户中心页");

                // Does nothing until userDetail is set, since both avatar URLs come from it.
                if (userDetail == null) return;
                Intent intent = new Intent(getActivity(), UserheadActivity.class);
                intent.putExtra("u_id", u_id);
                intent.putExtra("user_avatar_small", userDetail.getUser_icon());
                intent.putExtra("user_avatar_big", userDetail.getUser_icon_origin());
                // On API levels above LOLLIPOP, the tapped avatar view animates into the next
                // screen as a shared element named "avatar". On LOLLIPOP and older a plain start
                // is used.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions options =
                        ActivityOptions.makeSceneTransitionAnimation(getActivity(), v, "avatar");
                    ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
                } else {
                    startActivity(intent);
                }
            }

            @Override
            public void onTabSelected(int index) {
                // Each case only logs analytics; the actual switch happens in changeVideoList,
                // which reuses a tab's cached rows when it has any.
                switch (index) {
                    case 0:
                        CommonTools.trackEventWithLabel("", "user-video-tab-click",
                            "用户中心页");
                        break;
                    case 1:
                        CommonTools.trackEventWithLabel("", "user-like-tab-click",
                            "用户中心页");
                        break;
                    case 2:
                        CommonTools.trackEventWithLabel("", "user-challenge-tab-click",
                            "用户中心页");
                        break;
                    default:
                        break;
                }
                changeVideoList(index, false);
            }

            @Override
            public void onEditClick() {
                CommonTools.trackEventWithLabel("", "user-edit-click",
                    "\u7528\u6237\u4e2d\u5fc3\u9875");
                // Editing needs a signed-in user; without one the login flow opens instead.
                if (CommonTools.hasUserId()) {
                    toEditActivity();
                } else {
                    go2Login();
                }
            }

            @Override
            public void onPrivateLetterClick() {

            }
        });
        lv_usercenter.setAdapter(mAdapter);
    }

    /**
     * Fills the header from the stored user so it shows before the network answers. userDetail is
     * replaced by an empty object first, so if there is no stored user it stays empty and the
     * adapter is not told.
     */
    private void loadCacheInfo() {
        userDetail = new UserProfileBean.UserDetail();
        UserBean userBean = preferencesManager.getUser();
        if (userBean == null) return;
        // Text counts are copied only when non-empty, so blank stored values keep whatever the new
        // UserDetail starts with.
        if (!TextUtils.isEmpty(userBean.getFans_count())) {
            userDetail.setFans_count(userBean.getFans_count());
        }
        if (!TextUtils.isEmpty(userBean.getFollow_count())) {
            userDetail.setFollow_count(userBean.getFollow_count());
        }
        if (!TextUtils.isEmpty(userBean.getUser_intro())) {
            userDetail.setUser_intro(userBean.getUser_intro());
        }
        userDetail.setUser_icon(userBean.getUser_icon());
        // The stored gender is an int while UserDetail keeps text; for example, 2 is stored as
        // "2".
        userDetail.setUser_gender(String.valueOf(userBean.getUser_gender()));
        userDetail.setVideos_count(userBean.getVideos_count());
        userDetail.setLikes_count(userBean.getLikes_count());
        userDetail.setVideo_likes_count(userBean.getVideo_likes_count());
        // Adapter position 0 is the header, so only that row is redrawn.
        mAdapter.setUserDetail(userDetail);
        mAdapter.notifyItemChanged(0);
    }


    @Override
    public void onSelfVideoSuccess(UserSelfVideosBean userSelfVideos, int pn) {
        // The indicator message goes out before any check, so the refresh and load-more spinners
        // are reset even when the response is null or carries an error status.
        handler.sendEmptyMessage(VIDEO_SUCCESS);
        if (userSelfVideos == null) {
            return;
        }
        // Status 0 puts the list to use and status 100 opens login; any other status leaves the
        // tab unchanged.
        int _status = userSelfVideos.getHead().getStatus();
        if (0 == _status) {
            UserSelfVideosBean.Body body = userSelfVideos.getBody();
            if (body != null) {
                List<UserSelfVideosBean.UserVideos> list = body.getList();
                if (list == null) return;
                // pn is the page that was requested. For a further page, an empty list calls
                // setLoadingMore(false) and keeps selfPn. A non-empty list advances selfPn and is
                // appended.
                if (pn != 0) {
                    if (list.isEmpty()) {
                        swrfl_usercenter.setLoadingMore(false);
                    } else {
                        selfPn++;
                        int size = this.userSelfVideos.size();
                        this.userSelfVideos.addAll(list);
                        // Rows start at adapter position 1, after the header. With 20 rows shown,
                        // a page of 20 is inserted at positions 21 to 40.
                        if (mAdapter.getCurrentTab() == 0) mAdapter.notifyItemRangeInserted(size + 1, list.size());
                    }
                } else {
                    // A first page replaces the list: old rows at positions 1 to size are removed.
                    // requestVideos(false) reset selfPn to 0, so a non-empty page makes it 1 and
                    // the next load-more asks for page 1.
                    int size = this.userSelfVideos.size();
                    if (size > 0) {
                        this.userSelfVideos.clear();
                        mAdapter.notifyItemRangeRemoved(1, size);
                    }
                    if (!list.isEmpty()) {
                        selfPn++;
                    }

                    // When the body reports a live entry that is live, it is put at the front of
                    // the first page, so it shows as the first grid item.
                    UserSelfVideosBean.UserVideos liveBean = body.getLive();
                    //当前用户正在直播
                    if (liveBean != null) {
                        if (liveBean.isLive()) {
                            list.add(0, liveBean);
                        }
                    }

                    this.userSelfVideos.addAll(list);
                    // Only the visible tab is redrawn; when the user comes back to this tab,
                    // setData points the adapter at this list again.
                    if (mAdapter.getCurrentTab() == 0) mAdapter.notifyDataSetChanged();
                }
            }
        } else if (100 == _status) {
            //登陆过期
            go2Login();
        }
    }

    @Override
    public void onLikeVideoSuccess(UserSelfVideosBean userSelfVideos, int pn) {
        // Same flow as onSelfVideoSuccess, applied to the likes tab with Likepn as the page
        // counter.
        handler.sendEmptyMessage(LIKE_SUCCESS);
        if (userSelfVideos == null) {
            return;
        }
        int _status = userSelfVideos.getHead().getStatus();
        if (0 == _status) {
            UserSelfVideosBean.Body body = userSelfVideos.getBody();
            if (body != null) {
                List<UserSelfVideosBean.UserVideos> list = body.getList();
                if (list == null) return;
                if (pn != 0) {
                    if (list.isEmpty()) {
                        swrfl_usercenter.setLoadingMore(false);
                    } else {
                        Likepn++;
                        // The insert start is the adapter count taken before the rows are added,
                        // which is the position right after the rows already shown.
                        int start = mAdapter.getItemCount();
                        userLikesList.addAll(list);
                        if (mAdapter.getCurrentTab() == 1)
                            mAdapter.notifyItemRangeInserted(start, list.size());
                    }
                } else {
                    // A first page always clears the likes. An empty first page leaves the tab
                    // empty and Likepn at 0.
                    userLikesList.clear();
                    if (!list.isEmpty()) {
                        Likepn++;
                        userLikesList.addAll(list);
                    }
                    if (mAdapter.getCurrentTab() == 1) mAdapter.notifyDataSetChanged();
                }
            }
        } else if (100 == _status) {
            //登陆过期
            go2Login();
        }
    }

    @Override
    public void onChallengeVideoSuccess(UserSelfVideosBean userSelfVideos, int pn) {
        // Unlike the other two callbacks, this one also resets the page state and the adapter's
        // loading state first. It has no status check, and any exception, including one from a
        // null response, is swallowed after the indicators are reset.
        handler.sendEmptyMessage(MSG_CHALLENGE_SUCCESS);
        setPageNormal();
        mAdapter.dismissLoading();
        try {
            UserSelfVideosBean.Body body = userSelfVideos.getBody();
            if (body == null) {
                mAdapter.notifyDataSetChanged();
                return;
            }

            List<UserSelfVideosBean.UserVideos> list = body.getList();
            if (list == null) {
                if (2 == mAdapter.getCurrentTab()) {
                    mAdapter.notifyDataSetChanged();
                }
                return;
            }
            // A further page is appended even when empty. Only a non-empty page advances chalPn;
            // an empty one calls setLoadingMore(false).
            if (pn != 0) {
                if (list.isEmpty()) {
                    swrfl_usercenter.setLoadingMore(false);
                } else {
                    chalPn++;
                }
                userChallengesList.addAll(list);
                if (2 == mAdapter.getCurrentTab()) {
                    mAdapter.notifyDataSetChanged();
                }

            } else {
                userChallengesList.clear();
                userChallengesList.addAll(list);
                if (2 == mAdapter.getCurrentTab()) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onFailure() {

    }

    /**
     * Only redraws the list; the no-network state itself comes from showNoNetwrok, called next by
     * the handler.
     */
    private void showPageError() {
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    /**
     * Used for USER_FAILURE: a short toast, then both indicators are reset. The toast is skipped
     * once the fragment has no activity.
     */
    private void showFailure() {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getString(R.string.usercenter_getuserinfo_error),
                Toast.LENGTH_SHORT).show();
        }
        hideRefreshing();
        hideLoadMore();
    }

    private void initData() {
        // The header is filled from the stored user whether or not the network is up.
        loadCacheInfo();
        // Without a network the page shows the no-network state.
        if (CommonTools.isNetworkConnected()) {
            getUserInfo();
            fetchData(0, false);
        } else {
            handler.sendEmptyMessage(NO_NETWORK);
        }
    }

    /**
     * Handles USER_SUCCESS, where message.obj must be the profile JSON. Empty text, unparsable
     * JSON or an unknown status post USER_FAILURE, and status 100 opens login. On status 0 the
     * profile replaces userDetail and is copied into the stored user, but the adapter is not told
     * here.
     */
    private void refreshUserInfo(Message message) {
        String obj = (String) message.obj;
        if (TextUtils.isEmpty(obj)) {
            handler.sendEmptyMessage(USER_FAILURE);
        } else {
            UserProfileBean profileBean = JsonUtils.fromJson(obj, UserProfileBean.class);
            if (profileBean == null) {
                handler.sendEmptyMessage(USER_FAILURE);
            } else {
                int status = profileBean.getHead().getStatus();
                if (0 == status) {
                    userDetail = profileBean.getBody();
                    UserBean bean = preferencesManager.getUser();
                    bean.setUser_icon("" + userDetail.getUser_icon());
                    bean.setUser_icon_origin("" + userDetail.getUser_icon_origin());
                    bean.setUser_name(userDetail.getUser_name());
                    bean.setUser_icon(userDetail.getUser_icon());
                    String gender = userDetail.getUser_gender();
                    if (!TextUtils.isEmpty(gender)) {
                        // Gender text is stored as a number, so "2" becomes 2; an empty value is
                        // stored as 0.
                        bean.setUser_gender(Integer.valueOf(gender));
                    } else {
                        bean.setUser_gender(0);
                    }
                    bean.setUser_intro(userDetail.getUser_intro());
                    bean.setLove_count(userDetail.getLove_count());
                    bean.setFollow_count(userDetail.getFollow_count());
                    bean.setFans_count(userDetail.getFans_count());
                    bean.setLikes_count(userDetail.getLikes_count());
                    bean.setVideos_count(userDetail.getVideos_count());
                    bean.setVideo_likes_count(userDetail.getVideo_likes_count());
                    preferencesManager.saveUser(bean);
                } else if (100 == status) {
                    go2Login();
                } else {
                    handler.sendEmptyMessage(USER_FAILURE);
                }
            }
        }

    }

    /**
     * Calls setLoadingMore(true). The callbacks call setLoadingMore(false) when a further page
     * comes back empty, and changeVideoList calls it with true after every tab switch.
     */
    private void hideLoadMore() {
        if (swrfl_usercenter != null)
            swrfl_usercenter.setLoadingMore(true);
    }

    private void hideRefreshing() {
        if (swrfl_usercenter != null) {
            // View.post runs the change on the UI thread from the layout's queue, after any work
            // already queued there.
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
        // Only a return from the edit screen with result 103 refreshes: the title takes the stored
        // name at once, and the profile is fetched again.
        if (REQUEST_CODE == requestCode && resultCode == 103) {
            String user_name = preferencesManager.getUser().getUser_name();
            if (!TextUtils.isEmpty(user_name)) {
                tv_user_name.setText(user_name);
            }
            getUserInfo();
        }
    }

    public void toEditActivity() {
        Intent intent = new Intent(getActivity(), EditInformationActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Points the adapter at the tab's list and always sends a request: isMore false restarts at
     * page 0, and true asks for the next page. An unknown index does nothing.
     */
    private void fetchData(int index, boolean isMore) {
        switch (index) {
            case 0:
                mAdapter.setCurrentTab(0);
                mAdapter.setData(userSelfVideos);
                requestVideos(isMore);
                break;
            case 1:
                mAdapter.setCurrentTab(1);
                mAdapter.setData(userLikesList);
                requestLikesVideo(isMore);
                break;
            case 2:
                mAdapter.setCurrentTab(2);
                mAdapter.setData(userChallengesList);
                fetchChallengeVideo(isMore);
                break;
            default:
                break;
        }
    }

    /**
     * Tab switch: a request is sent only when that tab's list is empty; otherwise the cached rows
     * are shown again. Callers pass false, so an empty tab starts at page 0.
     */
    private void changeVideoList(int index, boolean isLoadMore) {
        switch (index) {
            case 0:
                mAdapter.setCurrentTab(0);
                mAdapter.setData(userSelfVideos);
                if (userSelfVideos.isEmpty()) {
                    requestVideos(isLoadMore);
                } else hideLoadMore();
                break;
            case 1:
                mAdapter.setCurrentTab(1);
                mAdapter.setData(userLikesList);
                if (userLikesList.isEmpty()) {
                    requestLikesVideo(isLoadMore);
                } else hideLoadMore();
                break;
            case 2:
                mAdapter.setCurrentTab(2);
                mAdapter.setData(userChallengesList);
                if (userChallengesList.isEmpty()) {
                    fetchChallengeVideo(isLoadMore);
                } else hideLoadMore();
                break;
            default:
                break;
        }
        // Runs for every index, including unknown ones, after the request or the hideLoadMore
        // call.
        swrfl_usercenter.setLoadingMore(true);
    }

    /**
     * Without a network this posts NO_NETWORK and skips the request. It also does nothing if the
     * profile presenter has not been created yet.
     */
    private void getUserInfo() {
        if (!NetworkUtils.isNetworkAvailable()) {
            handler.sendEmptyMessage(NO_NETWORK);
        } else if (presenter != null) {
            presenter.loadUserInfo(u_id);
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: leave the event bus, release the video presenter and cancel the profile
        // request, then drop queued messages and clear the weak reference so the handler ignores
        // anything still posted.
        Logger.i(TAG, "ondestory");
        EventBus.unregister(this);
        if (_presenterVideo != null) _presenterVideo.release();
        if (presenter != null) presenter.cancel();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.clearReference();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns the fetched profile, the object built by loadCacheInfo, or null before
     * createSuccessView has run.
     */
    public UserProfileBean.UserDetail getUserDetail() {
        return userDetail;
    }

    /**
     * Worked example: a refresh sets selfPn to 0 and asks for page 0, and a non-empty answer makes
     * it 1, so load-more asks for page 1. If rows already exist while selfPn is still 0, load-more
     * first moves it to 1 so page 0 is not asked for twice.
     */
    private void requestVideos(boolean isMore) {
        if (isMore) {
            if (!userSelfVideos.isEmpty() && selfPn == 0) {
                selfPn++;
            }
        } else {
            selfPn = 0;
        }
        _presenterVideo.loadSelfVideos(this, selfPn);
    }

    /**
     * Applies requestVideos' paging rule to the liked-videos list, with Likepn in place of selfPn.
     */
    private void requestLikesVideo(boolean isMore) {
        if (isMore) {
            if (!userLikesList.isEmpty() && Likepn == 0) {
                Likepn++;
            }
        } else {
            Likepn = 0;
        }
        _presenterVideo.loadLikeVideos(this, Likepn);
    }

    /**
     * Same paging rule as requestVideos, applied to the challenges list and chalPn. The success
     * callback advances chalPn after each non-empty load-more page.
     */
    private void fetchChallengeVideo(boolean isMore) {
        if (isMore) {
            if (!userChallengesList.isEmpty() && chalPn == 0) {
                chalPn++;
            }
        } else {
            chalPn = 0;
        }
        _presenterVideo.loadChallengeVideos(this, chalPn);
    }

    @Override
    public void onMsg(Object sender, String eventName, Object... params) {
        // params[0] is read as the deleted video's String id; an empty id is ignored.
        if ("DELETE_VIDEO".equals(eventName)) {
            if (!TextUtils.isEmpty((String) params[0])) {
                String v_id = (String) params[0];
                if (userLikesList != null) {
                    // Only the first matching entry is removed. The break right after remove is
                    // required, since a for-each loop over an ArrayList throws
                    // ConcurrentModificationException if it continues after a removal.
                    for (UserSelfVideosBean.UserVideos videos : userLikesList) {
                        if (v_id.equals(videos.getV_id())) {
                            userLikesList.remove(videos);
                            if (userDetail != null) {
                                // Counts drop by one but never below zero: 3 likes become 2, while
                                // 0 stays 0.
                                if (userDetail.getLikes_count() != 0) {
                                    userDetail.setLikes_count(userDetail.getLikes_count() - 1);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                // The own-videos list is searched separately, so a video found in both lists is
                // removed from both.
                if (userSelfVideos != null) {
                    for (UserSelfVideosBean.UserVideos videos : userSelfVideos) {
                        if (v_id.equals(videos.getV_id())) {
                            userSelfVideos.remove(videos);
                            if (userDetail != null) {
                                if (userDetail.getVideos_count() != 0) {
                                    userDetail.setVideos_count(userDetail.getVideos_count() - 1);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onUserInfoSuccess(UserProfileBean.UserDetail user) {
        // Keeps the profile for the header and copies it into the stored user, which loadCacheInfo
        // and the title read on later starts.
        userDetail = user;
        UserBean bean = preferencesManager.getUser();
        bean.setUser_icon("" + userDetail.getUser_icon());
        bean.setUser_icon_origin("" + userDetail.getUser_icon_origin());
        bean.setUser_name(userDetail.getUser_name());
        bean.setUser_icon(userDetail.getUser_icon());
        String gender = userDetail.getUser_gender();
        if (!TextUtils.isEmpty(gender)) {
            bean.setUser_gender(Integer.valueOf(gender));
        } else {
            bean.setUser_gender(0);
        }
        bean.setUser_intro(userDetail.getUser_intro());
        bean.setLove_count(userDetail.getLove_count());
        bean.setFollow_count(userDetail.getFollow_count());
        bean.setFans_count(userDetail.getFans_count());
        bean.setLikes_count(userDetail.getLikes_count());
        bean.setVideos_count(userDetail.getVideos_count());
        bean.setVideo_likes_count(userDetail.getVideo_likes_count());
        preferencesManager.saveUser(bean);
        // The stored user is saved even when the fragment is no longer added; only the view
        // updates require it to be attached.
        if (isAdded()) {
            hideRefreshing();
            mAdapter.setUserDetail(userDetail);
            mAdapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onUserInfoFailure() {

    }

    /**
     * Holds the fragment through a WeakReference so a queued message does not keep a destroyed
     * fragment alive; each message acts only while the fragment is still reachable.
     */
    private static class UserCenterHandler extends Handler {
        private WeakReference<UserCenterFragment> fragmentRef;

        private UserCenterHandler(UserCenterFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        private void clearReference() {
            fragmentRef.clear();
        }

        @Override
        public void dispatchMessage(Message message) {
            // super.dispatchMessage runs first, so a posted Runnable or handleMessage still runs
            // before the switch below.
            super.dispatchMessage(message);
            UserCenterFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (message.what) {
                    // The pull spinner is hidden before parsing; if parsing fails, refreshUserInfo
                    // posts USER_FAILURE, which then shows the toast.
                    case USER_SUCCESS:
                        fragment.hideRefreshing();
                        fragment.refreshUserInfo(message);
                        break;
                    case USER_FAILURE:
                        fragment.showFailure();
                        break;
                    case VIDEO_SUCCESS:
                        fragment.hideRefreshing();
                        fragment.hideLoadMore();
                        break;
                    case VIDEO_LOADMORE_SUCCESS:
                        fragment.hideLoadMore();
                        break;
                    case VIDEO_FAILURE:
                        fragment.hideRefreshing();
                        fragment.hideLoadMore();
                        break;
                    case LIKE_SUCCESS:
                        fragment.hideLoadMore();
                        fragment.hideRefreshing();
                        break;
                    case LIKE_LOADMORE_SUCCESS:
                        fragment.hideLoadMore();
                        break;
                    case LIKE_FAILURE:
                        fragment.hideRefreshing();
                        fragment.hideLoadMore();
                        break;
                    // With no network the page shows its no-network state, and both indicators are
                    // reset.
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
                    default:
                        break;
                }
            }
        }
    }
}
