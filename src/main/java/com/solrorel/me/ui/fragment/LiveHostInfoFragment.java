/*
 * Shows the broadcaster panel of a live room: the name, the avatar, the viewer, gift and fire
 * counts, and the start time or duration, plus two buttons whose roles change once the stream
 * ends. The owning activity calls initData before the view is built. It then calls resume to
 * request info through LivePresenter, showEnd when the stream stops, and reset when the room
 * changes; an event-bus LiveDataBean event also triggers reset. Loaded info is cached in mHostInfo
 * and posted to FragmentHandler, which calls refreshUi. mHaveDestroyed blocks view writes while
 * the view is gone, and initView replays the cached state when the view is rebuilt.
 */
package com.solrorel.me.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.CallbackManager;
import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.bean.ActivityRankBean;
import com.solrorel.me.bean.LiveDataBean;
import com.solrorel.me.bean.LiveHostInfoBean;
import com.solrorel.me.bean.MenuMoreItem;
import com.solrorel.me.bean.UserBean;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.ShareBoard;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.tools.ToastUtils2;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.ui.activity.LiveActivity;
import com.solrorel.me.ui.activity.MainActivity;
import com.solrorel.me.ui.activity.UserCenterActivity;
import com.solrorel.me.ui.widgets.dialog.BottomMenuDialog;
import com.solrorel.me.ui.widgets.dialog.MenuMoreDialog;
import com.solrorel.me.ui.widgets.live.presenter.HostInfoListener;
import com.solrorel.me.ui.widgets.live.presenter.LivePresenter;
import com.solrorel.me.ui.widgets.live.presenter.LivePresenterImpl;
import com.solrorel.me.global.EventBusHolder;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;

/**
 * 直播间主播信息页
 */
public class LiveHostInfoFragment extends Fragment {


    /**
     * The log tag is shared with the activity's name, so this fragment's log lines appear under
     * "LiveActivity"; FragmentHandler logs under its own literal tag.
     */
    private final String TAG = "LiveActivity";

    /**
     * handler
     */
    public static final int WHAT_GET_INFO_SUCCESS = 1;
    public static final int WHAT_GET_INFO_FAILED = 2;
    public static final int WHAT_NO_NETWORK = 3;
    public static final int WHAT_REFRESH = 4;

    /**
     * 标题
     */
    private TextView tv_live_host_info_tittle;
    /**
     * 头像
     */
    private ImageView iv_live_host_info_avatar;
    /**
     * 昵称
     */
    private TextView tv_live_host_info_name;
    /**
     * 观看人数
     */
    private TextView tv_live_host_info_viewer_num;
    /**
     * 礼物数量
     */
    private TextView tv_live_host_info_gift_num;
    /**
     * Filled from info.getFire() in refreshUi and cleared by reset, like the other counters.
     */
    private TextView tv_live_host_info_fire_num;
    /**
     * 开播时间
     * 如果是直播结束页面 则显示直播时长
     */
    private TextView tv_live_host_info_start_time;
    /**
     * 开播时间 / 直播时长 的标签
     */
    private TextView tv_live_host_info_time;

    /**
     * 主播身份
     */
    private boolean mIsHost = false;
    /**
     * roomId
     */
    private String mRoomId;
    /**
     * 时间戳 转时间
     */
    private SimpleDateFormat mFormater;

    /**
     * 直播结束后 根据身份显示不同的文字
     */
    private Button btn_live_report;
    /**
     * While live, this opens the share board; after the end it opens the host's personal page,
     * with its caption set by viewsShowEnd.
     */
    private Button btn_live_share;
    /**
     * 直播间信息的接口
     */
    private LivePresenter livePresenter;
    /**
     * Built on the first showReport call and reused afterwards, so its items are added only once.
     */
    private BottomMenuDialog mReportDialog;

    /**
     * 活动数据
     */
    private ActivityRankBean.ActivityInfo activityInfo = new ActivityRankBean.ActivityInfo();

    /**
     * 是否显示直播结束 TRUE 结束 FALSE 直播中
     */
    private boolean mShowEnd = false;
    /**
     * getHostInfo 获取到的主播信息
     */
    private LiveHostInfoBean.LiveHostInfo mHostInfo;

    /**
     * fragment是否已经销毁
     */
    private boolean mHaveDestroyed = false;
    /**
     * 主播昵称 头像
     */
    private String mHostIcon = null;
    /**
     * Kept outside the views so that initView can show a viewer the name and avatar again after
     * the view is recreated; reset clears both.
     */
    private String mHostName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy rather than with the view, so room
        // changes still arrive while the view is destroyed; reset copes with a missing view.
        EventBusHolder.getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.info(TAG, "LiveHostInfoFragment   onCreateView");
        // Cleared so that refreshUi, showEnd and reset may write to the newly inflated views
        // again.
        mHaveDestroyed = false;
        View view = inflater.inflate(R.layout.fragment_live_host_info,
                container, false);
        initView(view);
        // The presenter outlives view recreation; getHostInfo creates it the same way, so
        // whichever runs first builds it and attaches mHostListener.
        if (livePresenter == null) {
            livePresenter = new LivePresenterImpl();
            livePresenter.setHostInfoListener(mHostListener);
        }
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here until the next onCreateView, late showEnd, refreshUi and reset calls update
        // only fields and leave the old detached views alone.
        mHaveDestroyed = true;
        Logger.info(TAG, " HOSTINFO  onDestroyView");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only after a live share click has created both the CallbackManager
        // and the ShareBoard.
        if (mShareBoard != null && callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Must run before onCreateView, because initView reads mIsHost to decide whether to fill in
     * the user's own profile and hide the report button.
     */
    public void initData(boolean isHost, String roomId) {
        mIsHost = isHost;
        mRoomId = roomId;
    }

    public void resume() {
        Logger.info(TAG, "RESUME");
        // Info is requested only while the stream is live; after showEnd the ended panel stays as
        // it is and no new request is made.
        if (!mShowEnd) {
            getHostInfo();
        }
    }

    private void initView(View rootView) {
        tv_live_host_info_tittle = (TextView) rootView.findViewById(R.id.tv_live_host_info_tittle);
        iv_live_host_info_avatar = (ImageView) rootView.findViewById(R.id.iv_live_host_info_avatar);
        tv_live_host_info_name = (TextView) rootView.findViewById(R.id.tv_live_host_info_name);
        tv_live_host_info_viewer_num = (TextView) rootView.findViewById(R.id.tv_live_host_info_viewer_num);
        tv_live_host_info_gift_num = (TextView) rootView.findViewById(R.id.tv_live_host_info_gift_num);
        tv_live_host_info_fire_num = (TextView) rootView.findViewById(R.id.tv_live_host_info_fire_num);
        tv_live_host_info_start_time = (TextView) rootView.findViewById(R.id.tv_live_host_info_start_time);
        tv_live_host_info_time = (TextView) rootView.findViewById(R.id.tv_live_host_info_time);

        btn_live_report = (Button) rootView.findViewById(R.id.btn_live_report);
        btn_live_share = (Button) rootView.findViewById(R.id.btn_live_share);

        btn_live_share.setOnClickListener(mOnClickListener);
        btn_live_report.setOnClickListener(mOnClickListener);

        // The pattern keeps only the clock time in the default time zone, so the start time shows
        // no day.
        mFormater = new SimpleDateFormat("HH:mm:ss");
        /**
         * 填充主播自己的信息
         */
        if (mIsHost) {
            // The host's name and avatar come from the stored user, not from the server; refreshUi
            // also skips the name and avatar for hosts.
            btn_live_report.setVisibility(View.GONE);
            UserBean user = AppSettings.getInstance().getUser();
            mHostName = user.getUser_name();
            mHostIcon = user.getUser_icon();
            tv_live_host_info_name.setText(mHostName);
            // 头像
            ImageLoader.getInstance().displayImage(mHostIcon, iv_live_host_info_avatar, ImageOptions.AVATAR);
        }
        // The end labels are applied whenever the stream has ended, but the counters are refilled
        // only when the cached info says offline ("0"); with no cached info they stay as inflated.
        if (mShowEnd) {
            viewsShowEnd();
            if (mHostInfo != null && mHostInfo.getIs_online().equals("0")) {
                showEnd(mHostInfo);
            }
        } else {
            // While live, cached server info takes priority; without it, a viewer falls back to
            // the name and icon kept by an earlier setHostInfo.
            if (mHostInfo != null) {
                refreshUi(mHostInfo);
            } else if (!mIsHost && mHostName != null) {
                Logger.info(TAG, "HERERRRR");
                tv_live_host_info_name.setText(mHostName);
                // 头像
                ImageLoader.getInstance().displayImage(mHostIcon, iv_live_host_info_avatar, ImageOptions.AVATAR);
            }
        }
    }

    public void viewsShowEnd() {
        Logger.info(TAG, "viewsShowEnd");
        btn_live_report.setVisibility(View.VISIBLE);
        btn_live_share.setVisibility(View.VISIBLE);
        /**
         * <p>标题</p>
         * <p>直播结束</p>
         */
        tv_live_host_info_tittle.setText("LIVE Ended");
        /**
         * 直播时长
         */
        tv_live_host_info_time.setText("Duration");
        // The click listener branches on mShowEnd and mIsHost in the same way. Report becomes
        // Homepage for a host and Back for a viewer, and Share becomes Personal Page for both.
        if (mIsHost) {
            btn_live_share.setText("Personal Page");
            btn_live_report.setText("Homepage");
        } else {
            btn_live_share.setText("Personal Page");
            btn_live_report.setText("Back");
        }
    }

    /**
     * 直播结束
     */
    public void showEnd(LiveHostInfoBean.LiveHostInfo hostinfo) {
        Logger.info(TAG, "showEnd  12");
        if (mShowEnd && mHostInfo != null) {
        }
        // State is stored before the destroyed check, so if the view is gone now, initView applies
        // the end state through its mShowEnd branch once the view is rebuilt.
        mShowEnd = true;
        mHostInfo = hostinfo;
        if (mHaveDestroyed)
            return;
        viewsShowEnd();
        refreshUi(hostinfo);
    }

    public boolean isShowEnd() {
        return mShowEnd;
    }

    public boolean isShowEndReal() {
        // Stricter than isShowEnd: showEnd(null), or ended info with an empty duration, leaves
        // isShowEnd true but returns false here.
        return mShowEnd && mHostInfo != null &&
                !TextUtils.isEmpty(mHostInfo.getDuration());
    }


    /**
     * 观众端设置主播昵称和头像
     */
    public void setHostInfo(String anchorIcon, String anchorName) {
        Logger.info(TAG, "livehostinfo  setHostInfo  " + anchorName);
        // Returns before caching, so a name passed before onCreateView is not kept; for hosts the
        // profile from initView stays.
        if (mIsHost || tv_live_host_info_name == null)
            return;
        mHostIcon = anchorIcon;
        mHostName = anchorName;
        tv_live_host_info_name.setText(mHostName);
        // 头像
        ImageLoader.getInstance().displayImage(mHostIcon, iv_live_host_info_avatar, ImageOptions.AVATAR);
    }

    private void getHostInfo() {
        Logger.info(TAG, "getHostInfo");
        if (livePresenter == null) {
            livePresenter = new LivePresenterImpl();
            livePresenter.setHostInfoListener(mHostListener);
        }
        // The result reaches mHostListener.onHostInfoLoaded, which caches it and hands it to the
        // handler.
        livePresenter.requestHostInfo(mRoomId);
    }

    /**
     * 用主播信息刷新界面
     */
    private void refreshUi(LiveHostInfoBean.LiveHostInfo info) {
        // A null counter view means initView has not run, so there is nothing to update.
        if (tv_live_host_info_viewer_num == null)
            return;
        if (info == null || mHaveDestroyed) {
            // While ended, a null info or a destroyed view blanks the time text, so no stale start
            // time stays under the Duration label.
            if (mShowEnd)
                tv_live_host_info_start_time.setText(null);
            return;
        }
        Logger.info(TAG, "hostinfo  refreshUi");
        tv_live_host_info_viewer_num.setText(info.getViewer());
        tv_live_host_info_gift_num.setText(info.getGift());
        tv_live_host_info_fire_num.setText(info.getFire());
        // "0" means offline: the label switches to Duration, and the value is shown only if
        // non-empty. "1" means live. Any other value leaves the time fields untouched.
        if (info.getIs_online().equals("0")) { //已下播
            tv_live_host_info_time.setText("Duration");
            if (!TextUtils.isEmpty(info.getDuration()))
                tv_live_host_info_start_time.setText(info.getDuration());
        }
        else if (info.getIs_online().equals("1")) { //直播中
            // start_time is in epoch seconds, multiplied to milliseconds; for example "90" becomes
            // 90000 ms and shows 00:01:30 when the device zone is UTC.
            tv_live_host_info_start_time.setText(mFormater.format(new Date(Long.valueOf(info.getStart_time()) * 1000)));
        }

        // For viewers, server data overrides the values set by setHostInfo. An empty icon shows
        // default_avatar, and URLs containing "facebook" load with ImageOptions.AVATAR while all
        // others use the loader's default options.
        if (!mIsHost) {
            tv_live_host_info_name.setText(info.getAnchor_name());
            // 头像
            if (TextUtils.isEmpty(info.getAnchor_icon())) {
                iv_live_host_info_avatar.setImageResource(R.drawable.default_avatar);
            } else {
                if (info.getAnchor_icon().contains("facebook")) {
                    ImageLoader.getInstance().displayImage(info.getAnchor_icon(), iv_live_host_info_avatar, ImageOptions.AVATAR);
                } else {
                    ImageLoader.getInstance().displayImage(info.getAnchor_icon(), iv_live_host_info_avatar);
                }
            }
        }
        // 没有分享页时隐藏分享按钮
        if (!isShowEnd()) {
            // Only done while live; after the end this button is the personal-page button and
            // stays visible.
            if (TextUtils.isEmpty(info.getShare_page())) {
                btn_live_share.setVisibility(View.GONE);
            } else {
                btn_live_share.setVisibility(View.VISIBLE);
            }
        }
        Logger.info(TAG, "refreshUi  " + info.getAnchor_icon());
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Logs when the garbage collector finalizes this instance, which shows in logs that the
        // fragment was released.
        Logger.info(TAG, "====LiveHostInfoFragment has been recycled!");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "LiveHostInfoFrag  onDestroy ");
        if (mHandler != null) {
            // Removes every pending message, including the self-reposting WHAT_REFRESH loop,
            // before the fragment goes away.
            mHandler.removeCallbacksAndMessages(null);
        }
        EventBusHolder.getEventBus().unregister(this);
    }

    /**
     * handler
     */
    private static class FragmentHandler extends Handler {

        /**
         * A static class holding only a weak reference, so queued messages do not keep the
         * fragment alive.
         */
        private WeakReference<LiveHostInfoFragment> fragmentRef;

        private FragmentHandler(LiveHostInfoFragment liveHostInfoFragment) {
            fragmentRef = new WeakReference<>(liveHostInfoFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LiveHostInfoFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // The fragment must be hosted by LiveActivity; any other host makes this cast
                // throw ClassCastException.
                LiveActivity livePushActivity = (LiveActivity) fragment.getActivity();
                // Messages are dropped once the activity is gone or finishing.
                if (livePushActivity == null || livePushActivity.isFinishing())
                    return;
                Logger.info("LiveHostInfoFragment", "handleMessage  " + (livePushActivity.isVisible(fragment) ? true : false));
                switch (msg.what) {
                    // msg.obj holds the LiveHostInfo posted by mHostListener.
                    case WHAT_GET_INFO_SUCCESS:
                        if (fragment != null && !livePushActivity.isFinishing()) {
                            fragmentRef.get().refreshUi((LiveHostInfoBean.LiveHostInfo) msg.obj);
                        }
                        break;
                    // Changes no UI; it only re-posts itself every 1000 ms, once started, until
                    // onDestroy clears the queue.
                    case WHAT_REFRESH:
                        if (fragmentRef.get() != null)
                            fragmentRef.get().mHandler.sendEmptyMessageDelayed(WHAT_REFRESH, 1000);
                        break;
                }
            }
        }
    }

    /**
     * A Handler made by the no-argument constructor binds to the Looper of the thread that
     * constructs the fragment.
     */
    private Handler mHandler = new FragmentHandler(this);

    /**
     * 主播信息的回调
     * 通过 handler 在主线程更新ui
     */
    private HostInfoListener mHostListener = new HostInfoListener() {
        @Override
        public void onHostInfoLoaded(LiveHostInfoBean.LiveHostInfo info) {
            Logger.info(TAG, "onHostInfoSuccess");
            // A null result is ignored and the previous cache kept; otherwise the info is cached
            // at once, so the buttons and showEnd see it before the handled refresh runs.
            if (info != null) {
                mHostInfo = info;
                Message message = new Message();
                message.what = LiveHostInfoFragment.WHAT_GET_INFO_SUCCESS;
                message.obj = info;
                mHandler.sendMessage(message);
            }
            if (getActivity() != null && ((LiveActivity) getActivity()).isVisible(LiveHostInfoFragment.this)) {

            }
        }

        @Override
        public void onHostInfoError(int nType) {
        }
    };


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // After the end, a host goes to MainActivity and a viewer goes back. While live, only
            // a viewer gets the report menu, and a host click does nothing.
            switch (v.getId()) {
                case R.id.btn_live_report:
                    if (mShowEnd) {   /* 主播回首页 观众返回*/
                        if (mIsHost) {
                            go2MainActivity();
                        } else {
                            getActivity().onBackPressed();
                        }
                    } else {
                        if (!mIsHost)
                            showReport();
                    }
                    break;

                case R.id.btn_live_share:
                    // After the end, the host's page opens only if info was cached. While live,
                    // the CallbackManager and ShareBoard are created once and reused, and the
                    // dialog opens only when a share page exists.
                    if (mShowEnd) {
                        // 主页
                        if (mHostInfo != null)
                            UserCenterActivity.start(getContext(), mHostInfo.getU_id());
                    } else {
                        CommonTools.trackEventWithLabel("打开分享", "live-share-click", "直播间页");
                        if (callbackManager == null) {
                            callbackManager = CallbackManager.Factory.create();
                        }
                        if (mShareBoard == null) {
                            mShareBoard = new ShareBoard(callbackManager);
                        }
                        if (mHostInfo != null && !TextUtils.isEmpty(mHostInfo.getShare_page())) {
                            mShareBoard.bindLiveHost(getActivity(), mHostInfo);
                            mShareBoard.showShareDialog();
                        }
                    }
                    break;
            }
        }
    };


    private void go2MainActivity() {
        Intent intent = new Intent(MainApplication.getAppContext(), MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing MainActivity in the
        // task and gives that instance the intent, rather than stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**************************share****************************************/
    private ShareBoard mShareBoard;
    /**
     * Created lazily together with the share board; onActivityResult checks both before
     * forwarding.
     */
    private CallbackManager callbackManager;

    /******************************report**********************************************/
    private void showReport() {
        if (mReportDialog == null) {
            mReportDialog = new BottomMenuDialog(getActivity());
            // Ids 1 and 3 to 7 are report types sent as "type"; there is no id 2. Id 8 is Cancel,
            // and the listener's "< 8" check ignores it.
            mReportDialog.addItem(new MenuMoreItem(1, getString(R.string.porn)));
            mReportDialog.addItem(new MenuMoreItem(3, getString(R.string.personal_abuse)));
            mReportDialog.addItem(new MenuMoreItem(4, getString(R.string.scam)));
            mReportDialog.addItem(new MenuMoreItem(5, getString(R.string.abusive)));
            mReportDialog.addItem(new MenuMoreItem(6, getString(R.string.violence)));
            mReportDialog.addItem(new MenuMoreItem(7, getString(R.string.other)));
            mReportDialog.addItem(new MenuMoreItem(8, "Cancel"));
        }
        mReportDialog.showAt(-1, -2, Gravity.BOTTOM, 0, 0);
        // Set on every call, which replaces the listener on the reused dialog.
        mReportDialog.setListener(new MenuMoreDialog.MenuMoreListener() {
            @Override
            public void onItemClick(View rootView, MenuMoreItem item, int position) {
                // For example, picking scam (id 4) logs live-report-scam-click and posts roomId
                // with type "4"; the tracking event fires even when offline.
                if (item.getId() < 8) {
                    //1：色情暴力；3：人身攻击；4：营销诈骗；5：辱骂攻击；6：暴力恐怖；7：其他
                    switch (item.getId()) {
                        case 1:
                            CommonTools.trackEventWithLabel("用户举报", "live-report-porn-click", "直播间页");
                            break;
                        case 3:
                            CommonTools.trackEventWithLabel("用户举报", "live-report-abuse-click", "直播间页");
                            break;
                        case 4:
                            CommonTools.trackEventWithLabel("用户举报", "live-report-scam-click", "直播间页");
                            break;
                        case 5:
                            CommonTools.trackEventWithLabel("用户举报", "live-report-abusive-click", "直播间页");
                            break;
                        case 6:
                            CommonTools.trackEventWithLabel("用户举报", "live-report-violence-click", "直播间页");
                            break;
                        case 7:
                            CommonTools.trackEventWithLabel("用户举报", "live-report-others-click", "直播间页");
                            break;
                    }

                    // With no network, a toast is shown and nothing is sent.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        ToastUtils2.showNetworkError(getActivity());
                    } else {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("roomId", mRoomId);
                        map.put("type", String.valueOf(item.getId()));
                        ApiClient.post(ApiUrls.LIVE_REPORT, map, new ResponseCallback() {

                            @Override
                            public void onSuccess(int statusCode, String response) {
                                Logger.info(TAG, "LIVE  report " + response);
                                // Both callbacks check that the activity still exists and is not
                                // finishing before showing a toast.
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.success));
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Throwable error) {
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    ToastUtils2.showToastResource(getActivity(), R.string.failure);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * 切换到新的房间时清空界面
     */
    public void reset(boolean isHost, String roomId) {
        Logger.info(TAG, "HOST INFO RESET " + roomId);
        // Acts only on a different room id; a null current id always resets, while the same id
        // keeps all state.
        if (mRoomId == null || !mRoomId.equals(roomId)) {
            mIsHost = isHost;
            mRoomId = roomId;
            mHostIcon = null;
            mHostName = null;
            mHostInfo = null;
            mShowEnd = false;
            // Fields are cleared before this check, so a destroyed view is rebuilt from a clean
            // state.
            if (mHaveDestroyed || iv_live_host_info_avatar == null)
                return;
            iv_live_host_info_avatar.setImageResource(R.drawable.default_avatar_small);
            tv_live_host_info_tittle.setText("");
            tv_live_host_info_name.setText("");
            tv_live_host_info_viewer_num.setText("");
            tv_live_host_info_gift_num.setText("");
            tv_live_host_info_fire_num.setText("");
            tv_live_host_info_start_time.setText("");
            // This restores the running-live labels that viewsShowEnd replaced.
            tv_live_host_info_time.setText("Start Time");
            // The captions go back to the live roles that the click listener expects when mShowEnd
            // is false.
            btn_live_report.setText("Report");
            btn_live_share.setText("Share");
            mShowEnd = false;
        }
    }

    /**
     * 换房间
     *
     * @param data 包含房间号
     */
    @Subscribe
    public void onChangeRoom(LiveDataBean data) {
        // A null event is ignored. A room change always resets the panel as a viewer, and any
        // exception from reset is printed and not passed on to the event bus.
        if (data != null) {
            try {
                Logger.info(TAG, "onChangeRoom  " + data.getRoomId());
                reset(false, data.getRoomId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
