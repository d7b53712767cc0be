/*
 * Shows a live room's viewers together with the host's avatar, name, follower counts and a follow
 * button, filling them from a paged viewers endpoint. Loads start from swipe-to-refresh,
 * load-more, resume(), or a return from the login or user page. getViewersData sends the request,
 * and the network callback hands the raw JSON to MessageHandler as a Message. refreshUI then
 * parses it on the handler's thread into the host header, the viewer count and the list. Host
 * data, the count and the list are kept in fields so initView can redraw them when the view is
 * rebuilt, and EventBus events keep the follow state and the current room in step with other
 * screens.
 */
package com.solrorel.me.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.global.EventBusHolder;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.FollowCallback;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.bean.FollowUser;
import com.solrorel.me.bean.LiveDataBean;
import com.solrorel.me.bean.LiveMsgInfo;
import com.solrorel.me.bean.LiveMsgUserInfo;
import com.solrorel.me.bean.LiveViewersBean;
import com.solrorel.me.bean.UserBean;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.HeadParser;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.ui.activity.LiveActivity;
import com.solrorel.me.ui.activity.LoginActivity;
import com.solrorel.me.ui.activity.UserCenterActivity;
import com.solrorel.me.ui.adapter.LiveViewersInfoAdapter;
import com.solrorel.me.ui.widgets.CircleImageView;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.solrorel.me.json.JsonUtils;

/**
 * 直播间界面--观众列表fragment
 */
public class LiveViewersInfoFragment extends Fragment {

    /**
     * Message codes for MessageHandler. The two success codes carry the response body in
     * Message.obj; FAILURE and NO_NETWORK carry nothing and mainly stop the spinners.
     */
    private static final int REFRESH_SUCCESS = 0;
    private static final int LOADMORE_SUCCESS = 1;
    private static final int FAILURE = 2;
    private static final int NO_NETWORK = 3;

    /**
     * Page size sent as rn. A page shorter than this turns load-more off, so the last page is
     * detected without an extra empty request.
     */
    private static final int PAGE_SIZE = 30;

    /**
     * Request codes for startActivityForResult. Both make onActivityResult reload the first page,
     * and login does so only when a user id now exists.
     */
    private static final int REQUEST_LOGIN = 11;
    private static final int REQUEST_USERCENTER = 12;

    private Button btn_live_viewers_homepage;

    private SwipeRefreshLoadMoreLayout swrfl_live_viewers;
    private RecyclerView lv_live_viewers;


    private TextView tv_live_viewers_host_name;
    private TextView tv_live_viewers_followers;
    private TextView tv_live_viewers_following;

    private CircleImageView iv_live_viewers_host_avatar;

    private TextView tv_live_viewers_number;

    /**
     * Empty-state image, shown when a response leaves the list with no viewers.
     */
    private ImageView iv_live_viewers_zearo;

    private String TAG = "LiveViewersInfoFragment";
    /**
     * Next page number to request. It is reset to 0 on refresh and bumped once per non-empty page,
     * so after two full pages it is 2.
     */
    private int currPn = 0;
    private LiveViewersInfoAdapter mAdapter;

    private RequestHandle callGetViewers;
    /**
     * Last viewer count taken from room_info, kept so initView can show it again after the view is
     * recreated.
     */
    private String mViewerCount = null;

    /**
     * Backing list shared with the adapter by reference. It is cleared and appended in place, and
     * the adapter is then told to refresh.
     */
    private ArrayList<LiveViewersBean.LiveViewer> mViewerList = new ArrayList<>();

    /**
     * Guards follow(): while it is true, a click sends no follow request.
     */
    private boolean mIsFollowing = false;

    private String mRoomId;
    private boolean mIsHost;

    /**
     * Host entry from the last anchor_info. It is null until a response arrives or after reset,
     * and the follow and home-page paths read its user id.
     */
    private LiveViewersBean.LiveViewer mHost;
    /**
     * True between onDestroyView and the next onCreateView. reset uses it to avoid writing into
     * views that belong to a destroyed layout.
     */
    private boolean mHaveDestroyed = false;

    /**
     * Icon and name given through setHostInfo. They fill the header only until a response supplies
     * mHost.
     */
    private String mHostIcon = null;
    private String mHostName = null;

    /**
     * Single-flight flag. It is set when a request goes out and cleared by hideLoadMore or
     * hideRefreshing when a handler message is processed, so a refresh or load-more started in
     * between is dropped.
     */
    private boolean mIsLoading = false;

    private Handler mHandler = new MessageHandler(this);


    /**
     * Holds the fragment through a WeakReference so queued messages do not keep it alive.
     * onDestroy also removes pending messages.
     */
    private static class MessageHandler extends Handler {

        private WeakReference<LiveViewersInfoFragment> fragmentRef;

        private MessageHandler(LiveViewersInfoFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            LiveViewersInfoFragment fragment = fragmentRef.get();
            LiveActivity activity = null;
            if (null != fragment) {
                activity = (LiveActivity) fragment.getActivity();
                if (null != activity) {
                    // LiveActivity.isVisible is called with this fragment for each message before
                    // the message is handled.
                    activity.isVisible(fragment);
                }
            }
            // Messages that arrive after the fragment is collected or detached from its activity
            // are dropped, since every branch below uses views, context or resources.
            if (null == fragment || null == activity) {
                return;
            }

            switch (message.what) {
                // Refresh and load-more differ only in the flag passed to refreshUI, which decides
                // whether the list is replaced or extended.
                case REFRESH_SUCCESS:
                    Logger.d("LiveViewersInfoFragment", "handler  REFRESH_SUCCESS");
                    fragment.hideLoadMore();
                    fragment.hideRefreshing();
                    fragment.refreshUI(message, false);
                    break;
                case LOADMORE_SUCCESS:
                    Logger.d("LiveViewersInfoFragment", "handler  LOADMORE_SUCCESS");
                    fragment.hideRefreshing();
                    fragment.hideLoadMore();
                    fragment.refreshUI(message, true);
                    break;
                case FAILURE:
                    fragment.hideRefreshing();
                    fragment.hideLoadMore();
                    break;
                // Shows the network toast and stops both spinners so the user can pull again.
                case NO_NETWORK:
                    ToastUtils.show(fragment.getContext(), fragment.getResources().getString(R.string.network_error));
                    fragment.hideLoadMore();
                    fragment.hideRefreshing();
                    break;
            }
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_live_viewers_homepage:
                    // For a host the button is GONE. For a viewer it stays invisible until
                    // refreshHost reveals it, so mHost has been set by the time a viewer can click
                    // it.
                    if (mIsHost) {
                        UserCenterActivity.start(getContext(), mHost.getUser_id());
                    } else {
                        CommonTools.trackEventWithLabel("关注点击", "live-follow-click", "直播间页");
                        follow();
                    }
                    break;
            }
        }
    };

    /**
     * Adapter callbacks. A follow that needs login opens the login screen, and a viewer tap opens
     * that user's page unless the id is "0". Returning from either screen reloads the list.
     */
    private LiveViewersInfoAdapter.OnViewerActionListener mLiveViewerInfoListener = new LiveViewersInfoAdapter.OnViewerActionListener() {
        @Override
        public void onFollowed() {
            go2Login();
        }

        @Override
        public void onViewerClick(String userId) {
            if (!userId.equals("0")) {
                Intent intent = new Intent(getContext(), UserCenterActivity.class);
                intent.putExtra("u_id", userId);
                startActivityForResult(intent, REQUEST_USERCENTER);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events reach the fragment for its
        // whole life, not only while its view exists.
        EventBusHolder.getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d(TAG,"LiveViewersInfoFragment   onCreateView");
        // Cleared here so reset can write to the views again once a new layout is inflated.
        mHaveDestroyed = false;
        View view = inflater.inflate(R.layout.fragment_live_viewers_info, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHaveDestroyed = true;
        Logger.d(TAG," HOSTINFO  onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.d(TAG, "LiveViewerInfoFrag  onDestroy ");
        if (mHandler != null) {
            // A null token removes every pending callback and message, so no queued result reaches
            // refreshUI after destruction.
            mHandler.removeCallbacksAndMessages(null);
        }
        EventBusHolder.getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After login the list is reloaded only if a user id now exists, so a cancelled login
        // reloads nothing.
        if (requestCode == REQUEST_LOGIN && CommonTools.hasUserId()) {
            getViewersData(false);
        }

        // Follow states may have changed on the user page, so the first page is fetched again.
        if (requestCode == REQUEST_USERCENTER) {
            getViewersData(false);
        }
    }


    /**
     * Entry point for the host activity to reload from page zero. It goes through the same network
     * check and in-flight guard as any refresh.
     */
    public void resume() {
        Logger.d(TAG,"RESUME");
       getViewersData(false);
    }

    /**
     * Must run before the view is created: initView reads mIsHost to build the adapter and the
     * header, and requests send mRoomId.
     */
    public void initData(boolean isHost, String roomId){
        this.mIsHost = isHost;
        this.mRoomId = roomId;
    }

    private void initView(View view) {
        swrfl_live_viewers = (SwipeRefreshLoadMoreLayout) view
                .findViewById(R.id.swrfl_live_viewers);
        lv_live_viewers = (RecyclerView) view
                .findViewById(R.id.lv_live_viewers);

        swrfl_live_viewers.setEnableAutoLoadMore(true);
        swrfl_live_viewers.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger.d(TAG, "onRefresh");
                // The network check guards the refresh; when it fails the NO_NETWORK message
                // is sent, which shows the network-error toast.
                if (CommonTools.isNetworkConnected()) {
                    getViewersData(false);
                }else{

                    mHandler.sendEmptyMessage(NO_NETWORK);
                }
            }
        });

        // Load-more calls getViewersData directly. That method does its own network check and
        // posts NO_NETWORK when there is no connection.
        swrfl_live_viewers.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Logger.d(TAG, "onLoadMore");
                getViewersData(true);
            }
        });

        lv_live_viewers.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives mViewerList itself, so later changes to that list appear after
        // mAdapter.refresh().
        mAdapter = new LiveViewersInfoAdapter(getContext(), mViewerList, mIsHost);
        mAdapter.setListener(mLiveViewerInfoListener);
        lv_live_viewers.setAdapter(mAdapter);
        lv_live_viewers.setVerticalFadingEdgeEnabled(true);
        lv_live_viewers.setFadingEdgeLength(DensityUtils.dp2px(getContext(), 80));


        btn_live_viewers_homepage = (Button) view.findViewById(R.id.btn_live_viewers_homepage);
        btn_live_viewers_homepage.setOnClickListener(mOnClickListener);

        iv_live_viewers_host_avatar = (CircleImageView) view.findViewById(R.id.iv_live_viewers_host_avatar);

        tv_live_viewers_host_name = (TextView) view.findViewById(R.id.tv_live_viewers_host_name);
        tv_live_viewers_followers = (TextView) view.findViewById(R.id.tv_live_viewers_followers);
        tv_live_viewers_following = (TextView) view.findViewById(R.id.tv_live_viewers_following);

        tv_live_viewers_number = (TextView) view.findViewById(R.id.tv_live_viewers_number);
        iv_live_viewers_zearo = (ImageView) view.findViewById(R.id.iv_live_viewers_zearo);

        // A host sees their own profile from the stored user and never gets the follow button. A
        // viewer's button starts INVISIBLE, keeping its space until refreshHost knows the follow
        // state.
        if(mIsHost) {
            UserBean bean = AppSettings.getInstance().getUser();
            ImageLoader.getInstance().displayImage(bean.getUser_icon(), iv_live_viewers_host_avatar, ImageOptions.AVATAR);
            tv_live_viewers_host_name.setText(bean.getUser_name());
            btn_live_viewers_homepage.setVisibility(View.GONE);
        }else{
            btn_live_viewers_homepage.setVisibility(View.INVISIBLE);
        }

        // Restores the header when the view is recreated. It uses the full host entry if a
        // response has come, otherwise the icon and name from setHostInfo.
        if(mHost != null){
            refreshHost(mHost);
        }else{
            if(!mIsHost) {
                tv_live_viewers_host_name.setText(mHostName);
                ImageLoader.getInstance().displayImage(mHostIcon, iv_live_viewers_host_avatar, ImageOptions.AVATAR);
            }
        }

        if(mViewerCount != null){
            refreshCount(mViewerCount);
        }


    }

    /**
     * Runs for every handled message. Besides the layout call, it clears mIsLoading so the next
     * request can go out.
     */
    private void hideLoadMore() {
        Logger.d(TAG, "hideLoadMore");
        if(null != swrfl_live_viewers ){
            swrfl_live_viewers.setLoadingMore(true);
        }
        mIsLoading = false;
    }

    private void hideRefreshing() {
        if (null != swrfl_live_viewers) {
            // Stopping the spinner is posted to the view and runs on a later pass of the main
            // loop, while mIsLoading is cleared at once.
            swrfl_live_viewers.post(new Runnable() {
                @Override
                public void run() {
                    swrfl_live_viewers.setRefreshing(false);
                }
            });
        }
        mIsLoading = false;
    }


    /**
     * Turns a response body into UI state. An empty body or an unparsable head shows a retry
     * toast, while a non-zero status or a missing body changes nothing. On success, the host
     * header, viewer count and list are each updated only if present.
     */
    private void refreshUI(final Message msg, boolean isLoadMore) {
        Logger.d(TAG, "refreshUI  "+isLoadMore);
        String json = (String) msg.obj;
        if (TextUtils.isEmpty(json)) {
            ToastUtils.show(getContext(), getResources().getString(R.string.please_retry_later));
        } else {
            BaseBean.Head head = HeadParser.parseHead(json);

            if (head == null) {
                ToastUtils.show(getContext(), getResources().getString(R.string.please_retry_later));
            } else {
                if (head.getStatus() == 0) {
                    LiveViewersBean viewersBean = JsonUtils.fromJson(json, LiveViewersBean.class);

                    if(null == viewersBean || null == viewersBean.getBody()){

                    }else{
                        if(viewersBean.getBody().getAnchor_info() != null){
                            mHost = viewersBean.getBody().getAnchor_info();
                            refreshHost(mHost);
                        }

                        if(viewersBean.getBody().getRoom_info()!= null){
                            mViewerCount = viewersBean.getBody().getRoom_info().getViewer();
                            refreshCount(mViewerCount);
                        }

                        // When fans_list is absent, the list is left as it was, and the empty
                        // image shows only if nothing was loaded before.
                        if(viewersBean.getBody().getFans_list() == null){

                            if(null == mViewerList || mViewerList.size() == 0){
                                iv_live_viewers_zearo.setVisibility(View.VISIBLE);
                            }

                        }else{
                            List<LiveViewersBean.LiveViewer> list = viewersBean.getBody().getViewersList();
                            // On refresh the first entries are broadcast and the old list is
                            // cleared before appending, so a refresh replaces the list while
                            // load-more extends it.
                            if(!isLoadMore){
                                notifyPersonChange(list);
                                mViewerList.clear();
                            }

                            // Load-more is turned off on an empty page, a short page, or when the
                            // body reports containsUnlogin. For example, 30 viewers keep it on and
                            // 12 turn it off.
                            if( list==null || list.isEmpty() || viewersBean.getBody().containsUnlogin() || list.size()<PAGE_SIZE){
                                swrfl_live_viewers.setLoadingMore(false);
                            }

                            // currPn moves only on a non-empty page, so an empty page is requested
                            // again next time.
                            if(list.size() > 0){
                                currPn++;
                            }

                            mViewerList.addAll(list);
                            mAdapter.refresh();
                            if(mViewerList.size() == 0){
                                iv_live_viewers_zearo.setVisibility(View.VISIBLE);
                            }else{
                                iv_live_viewers_zearo.setVisibility(View.GONE);
                            }
                        }

                    }
                }
            }
        }
    }


    // 发送加入人物信息
    private void notifyPersonChange(List<LiveViewersBean.LiveViewer> list){
        // Runs only for refresh responses. mViewerCount has already been updated from this
        // response's room_info when that was present.
        LiveMsgInfo info = new LiveMsgInfo();
        info.setType("login");
        LiveMsgInfo.Content content = new LiveMsgInfo.Content();

        List<LiveMsgUserInfo> infos = new ArrayList<>();
        // At most three users are included: 5 viewers give 3 entries, and 2 viewers give 2.
        int count = list.size() >= 3 ? 3 : list.size();
        for(int i=0; i<count; i++){
            LiveViewersBean.LiveViewer item = list.get(i);
            LiveMsgUserInfo userInfo = new LiveMsgUserInfo();
            userInfo.setU_id(item.getUser_id());
            userInfo.setUser_pic(item.getUser_icon());
            infos.add(userInfo);
        }
        content.setUser_count(mViewerCount);
        content.setUser_list(infos);
        info.setContent(content);

        EventBusHolder.getEventBus().post(info);
    }

    private void refreshHost(LiveViewersBean.LiveViewer hostInfo) {
        if (!mIsHost) {
            // An empty icon falls back to the bundled avatar. Only URLs containing "facebook" use
            // the AVATAR display options; other URLs load with the loader's defaults.
            if(TextUtils.isEmpty(hostInfo.getUser_icon())){
                iv_live_viewers_host_avatar.setImageResource(R.drawable.default_avatar_small);
            }else if(hostInfo.getUser_icon().contains("facebook")){
                ImageLoader.getInstance().displayImage(hostInfo.getUser_icon(), iv_live_viewers_host_avatar, ImageOptions.AVATAR);

            }else{
                ImageLoader.getInstance().displayImage(hostInfo.getUser_icon(), iv_live_viewers_host_avatar);
            }
            tv_live_viewers_host_name.setText(hostInfo.getUser_name());
        }
        // Counts are shown as returned, for example 120 becomes "120 Followers".
        tv_live_viewers_followers.setText( hostInfo.getFans_count() + " Followers");
        tv_live_viewers_following.setText(hostInfo.getFollow_count() + " Following");
        if(mIsHost){
            btn_live_viewers_homepage.setVisibility(View.GONE);
        }else{
            // Only "1" counts as followed; any other value shows an enabled "+ Follow" button.
            setFollowBtn(hostInfo.getIs_followed().equals("1") ? true : false);
        }
    }

    private void refreshCount(String count) {

        // For example, a count of 25 shows "25 viewers now".
        tv_live_viewers_number.setText(count + " viewers now");
    }

    /**
     * Ignored for a host. Before the view exists the values are only stored for initView; a
     * non-null name view is taken to mean the header views exist.
     */
    public void setHostInfo(String icon, String name){
        if(!mIsHost) {
            mHostIcon = icon;
            mHostName = name;
            if (tv_live_viewers_host_name != null) {
                tv_live_viewers_host_name.setText(mHostName);
                ImageLoader.getInstance().displayImage(mHostIcon, iv_live_viewers_host_avatar, ImageOptions.AVATAR);
            }
        }
    }

    /**
     * Sends one viewers-page request for mRoomId. Without a network it only posts NO_NETWORK, and
     * while another request is in flight it returns. A refresh restarts at page 0, and load-more
     * uses currPn. Both callbacks post to mHandler, so results are handled on the handler's
     * thread.
     */
    private void getViewersData(final boolean isLoadMore) {
        if (!NetworkUtils.isNetworkAvailable()) {
            mHandler.sendEmptyMessage(NO_NETWORK);

        } else {
            if (mIsLoading)
                return;
            mIsLoading = true;
            if(!isLoadMore){
                currPn =0;
            }
            Logger.d(TAG, "getViewersData  "+isLoadMore);
            Map<String, String> params = new HashMap<>();
            params.put("roomId", mRoomId);
            params.put("pn", String.valueOf(currPn));
            params.put("rn", String.valueOf(PAGE_SIZE));
            // signature is the current time in milliseconds, so it differs on every call.
            params.put("signature", String.valueOf(System.currentTimeMillis()));
            Logger.d(TAG, "getViewersData  currPn  " + currPn+ "  rn  "+ PAGE_SIZE);

            // The handle is kept so cancelRequest can cancel this call.
            callGetViewers = ApiClient.getWithParams(ApiUrls.VIEWERS_LIST, params, new ResponseCallback() {

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    Logger.d(TAG, "onFailure  " + error.getLocalizedMessage());
                    mHandler.sendEmptyMessage(FAILURE);

                }

                @Override
                public void onSuccess(int statusCode, final String content) {
                    Logger.d(TAG, "getViewersData  "+ content);
                    Message msg = Message.obtain();
                    msg.obj = content;
                    if (isLoadMore) {
                        msg.what = LOADMORE_SUCCESS;
                    } else {
                        msg.what = REFRESH_SUCCESS;
                    }
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    private void cancelRequest() {
        if (callGetViewers != null) {
            callGetViewers.cancel();
        }
    }

    /**
     * Sends a follow request for the host in this room. Login-required opens LoginActivity. A
     * status of 0 with msg "ok" marks the host followed, posts a FollowUser event for other
     * screens and locks the button. Any other result resets the button to "+ Follow".
     */
    private void follow() {
        if (!mIsFollowing) {
            btn_live_viewers_homepage.isSelected();
            ApiClient.followUser(mHost.getUser_id(), mRoomId, new FollowCallback() {

                @Override
                public void onLoginRequired() {
                    go2Login();
                }

                @Override
                public void onNetworkError() {
                    ToastUtils.show(getContext(), getResources().getString(R.string.network_error));
                }


                @Override
                public void onFollowing() {
                    Logger.d(TAG, "onFollowing");
                    setFollowBtn(true);
                }

                @Override
                public void onSuccess(int statusCode, String data) {

                    Logger.d(TAG, "onSuccess  " + data);
                    BaseBean base = JsonUtils.fromJson(data, BaseBean.class);
                    mIsFollowing = false;
                    if (base != null && base.getHead() != null) {
                        int status = base.getHead().getStatus();
                        // toLowerCase makes "OK" and "ok" count the same.
                        if (status == 0 && "ok".equals(base.getHead().getMsg().toLowerCase())) {
                            Logger.d(TAG, "REALLY  FOLLOW");
                            EventBusHolder.getEventBus().post(new FollowUser(true,mHost.getUser_id()));
                            setFollowBtn(true);

                            // Stored on mHost so a later refreshHost or view rebuild shows the
                            // followed state without a new request.
                            mHost.setIs_followed("1");
                        } else {
                            setFollowBtn(false);
                        }
                    } else {
                        setFollowBtn(false);
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    Logger.d(TAG, "onFailure  " + error.getLocalizedMessage());
                    setFollowBtn(false);
                    mIsFollowing = false;
                }

            });
        }
    }

    /**
     * Uses REQUEST_LOGIN so that onActivityResult reloads the list after a successful login.
     */
    public void go2Login(){
        Intent intent = new Intent(getContext(), LoginActivity.class);
        startActivityForResult(intent,REQUEST_LOGIN);
    }

    /**
     * Keeps the button in step with follows made elsewhere. Only an event for this host's id
     * changes it, and a host's own view ignores it. The event is delivered on the main thread
     * because the handler touches the button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFollow(FollowUser followUser) {
        try {
            // Any exception here is caught and printed, so a bad event only gets logged.
            if (followUser != null && mHost != null && !TextUtils.isEmpty(mHost.getUser_id())) {
                String myUserId = mHost.getUser_id();
                if (followUser.getUserId().equals(myUserId)) {
                    if(!mIsHost) {
                        mHost.setIs_followed(followUser.isFollow() ? "1" : "0");
                        setFollowBtn( mHost.getIs_followed().equals("1") ? true : false);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Always makes the button visible. A followed host gets a selected, disabled "Followed"
     * button, so unfollowing is not offered from here.
     */
    private void setFollowBtn(boolean isFollow) {
        Logger.d(TAG, "setFollowBtn   " + isFollow);
        btn_live_viewers_homepage.setVisibility(View.VISIBLE);
        if (isFollow) {
            btn_live_viewers_homepage.setText("Followed");
            btn_live_viewers_homepage.setSelected(true);
            btn_live_viewers_homepage.setEnabled(false);
        } else {
            btn_live_viewers_homepage.setText("+ Follow");
            btn_live_viewers_homepage.setSelected(false);
            btn_live_viewers_homepage.setEnabled(true);
        }
    }

    /**
     * Switches to another room. The same room id returns at once, so repeated events do nothing.
     * Otherwise host data, the stored list and the page are cleared, and views are blanked only
     * while a view exists. No request is sent here.
     */
    public void reset(boolean isHost, String roomId){
        if(mRoomId!= null && mRoomId.equals(roomId)) return;

        mRoomId = roomId;
        mIsHost = isHost;
        mHost = null;
        mHostIcon = null;
        mHostName = null;
        mViewerList.clear();
        currPn = 0;
        if(!mHaveDestroyed){
            if(mAdapter != null && lv_live_viewers !=null) {
                mAdapter.refresh();
                tv_live_viewers_host_name.setText("");
                tv_live_viewers_followers.setText("");
                tv_live_viewers_following.setText("");
                tv_live_viewers_number.setText("");
            }
        }
    }

    /**
     * No thread mode is given, so EventBus delivers on the posting thread. Every room change calls
     * reset with isHost false, treating the user as a viewer.
     */
    @Subscribe
    public void onChangeRoom(LiveDataBean data){
        if(data != null){
            try{
                Logger.d(TAG,"onChangeRoom  " + data.getRoomId());
                reset(false,data.getRoomId());
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

}
