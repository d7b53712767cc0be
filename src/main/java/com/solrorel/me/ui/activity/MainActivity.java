/*
 * Hosts the main screen: a ViewPager of up to four feed fragments under a bottom tab bar, a left
 * drawer with the user's profile and shortcuts, a shoot button, and a board that follows encoding
 * and uploading of a recorded video. Startup, notification and web-link intents all pass through
 * initFromIntent, which picks the starting tab from a "position" extra. Network and SDK callbacks
 * are turned into Message codes for MainHandler, which calls back into the activity on the main
 * thread it was created on. Login state, read through CommonTools.hasUserId, decides whether the
 * follow fragment exists, and that changes how page indices map to fragment keys throughout the
 * class.
 */
package com.solrorel.me.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.google.android.material.appbar.AppBarLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.CallbackManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.bean.StartUpBean;
import com.solrorel.me.bean.UnReadMessageBean;
import com.solrorel.me.bean.UserBean;
import com.solrorel.me.bean.UserProfileBean;
import com.solrorel.me.download.ImageDownloader;
import com.solrorel.me.executor.ExecutorHolder;
import com.solrorel.me.global.EventBusHolder;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.presenter.UserMessagePresenter;
import com.solrorel.me.callback.UnReadMsgCallback;
import com.solrorel.me.callback.UserProfileCallback;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.recorder.RecordCameraTools;
import com.solrorel.me.recorder.VideoRecordManager;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.AssetUnzipper;
import com.solrorel.me.tools.CacheCleaner;
import com.solrorel.me.tools.CacheUtil;
import com.solrorel.me.tools.ClickThrottle;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DateFormatter;
import com.solrorel.me.tools.DeviceUtils;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.InstallReporter;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.PushTokenHelper;
import com.solrorel.me.tools.ShareManager;
import com.solrorel.me.tools.StatusBarUtils;
import com.solrorel.me.tools.StoragePaths;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.tools.VideoEncoderManager;
import com.solrorel.me.tools.VideoUploadManager;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.tools.event.EventListener;
import com.solrorel.me.ui.fragment.FollowFragment;
import com.solrorel.me.ui.fragment.HomeFragment_b;
import com.solrorel.me.ui.fragment.NearByFragment_b;
import com.solrorel.me.ui.fragment.NewDiscoverFragment;
import com.solrorel.me.ui.widgets.CircleImageView;
import com.solrorel.me.ui.widgets.MyTextView;
import com.solrorel.me.ui.widgets.UpdateDialog;
import com.solrorel.me.ui.widgets.VideoUploadBoard;
import com.solrorel.me.ui.widgets.badge.ShortcutBadger;
import com.solrorel.me.ui.widgets.dialog.TwoButtonDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives unread counts and profile data from UserMessagePresenter, string events from the app's
 * own EventBus through onMsg, and greenrobot events through onReceivedMsg.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, UnReadMsgCallback, UserProfileCallback, EventListener {
    /**
     * These tab codes are the values carried in the "position" extra and saved as the last
     * selected tab; they are not page indices. HOT is routed like HOME in initFromIntent.
     */
    private static final int HOME = -1;
    private static final int FOLLOW = 1;
    private static final int HOT = 3;
    private static final int DISCOVER = 4;
    private static final int NEARBY = 5;
    /**
     * Message codes handled by MainHandler. They share one switch with MSG_LOGIN_TIP, so every
     * code must stay distinct.
     */
    private static final int EXIT_OUT = 100;
    private static final int MSG_CODE = 101;
    private static final int FOLLOW_REFRESH = 103;
    private static final int SEND_DIAMOND = 104;
    private static final int CLOSE_DRAWER = 106;
    private static final int NOT_SEND_DIAMOND = 107;
    private static final int UPDATE_CHECK = 111;

    private DrawerLayout drawer;
    private AppBarLayout appbar;
    private AppBarLayout.LayoutParams mParams;
    private TextView tv_header_main_newversion;
    private ImageView main_navigation;
    private ViewPager vp_viewpager;
    private ImageButton btn_shoot;
    private MyTextView tv_messagemain_count;

    // 底部栏
    private View rl_main_home, rl_main_follow, rl_main_nearby, rl_main_discover;
    private View iv_bottom_home, iv_bottom_attention, iv_bottom_nearby, iv_bottom_my;
    private View iv_bottom_attention_redpoint;

    // 侧边栏
    private CircleImageView iv_header_main_avatar;
    private TextView tv_header_main_name, tvfollowers, tvfans, tvHearts;
    private TextView tv_header_main_message_num, tv_header_main_notify_num, tv_header_main_drafts_num, tv_header_main_wallet_num;
    private RelativeLayout rl_header_main_message, rl_header_main_notify, rl_header_main_drafts, rl_header_main_diamonds, rl_header_main_income;
    private View rl_main_unlogin, view_main_attention_space, ll_main_login_follow_view;
    private TextView tv_main_unlogin_tip;

    private String u_id;
    private VideoUploadBoard mUploadBoard;
    private LocationClient mLocationClient = null;
    /**
     * Holds whether AppSettings reported a first visit during onCreate. It keeps the update dialog
     * from showing and makes checkCountryLanguage clear the extra music directory.
     */
    private boolean isFirst;

    /**
     * Latest upload time from the unread-message response; refreshNewMsg and the page listener
     * compare it with the saved LATEST_FOLLOW_VIDEO time to show or hide the follow tab's red
     * point.
     */
    private Long mLatesteFollowVideoTime = 0L;
    /**
     * Static, so the two-press exit window is shared by every instance; onDestroy puts it back to
     * false.
     */
    private static Boolean isExit = false;
    /**
     * Task path of the current upload, kept so a re-upload from the board restarts the same task.
     */
    private String mUploadFile = null;
    private String TAG = MainActivity.class.getSimpleName();
    private Handler handler;
    private MyPagerAdapter mPagerAdapter;
    /**
     * Id of the selected bottom tab view, or -1 before any tab has been chosen. isHome, isFollow,
     * isNearby and isDiscover all compare against this value, and board visibility depends on it.
     */
    private int checkId = -1;

    private UserMessagePresenter presenter;
    private boolean showSendDiamondsTip = false;
    /**
     * Stays true until the follow page is first shown with no newer video; until then
     * refreshNewMsg never hides the follow red point, it can only show it.
     */
    private boolean firstGetUnReadMsg = true;
    private boolean showGuideRate = false;
    /**
     * Fragments keyed by tab: 0 home, 1 follow, 2 nearby, 3 discover. Key 1 exists only while a
     * user is logged in, so the adapter count is 4 logged in and 3 as a guest, and size() != 4 is
     * how the code detects a missing follow fragment.
     */
    private SparseArray<Fragment> fragmentCache = new SparseArray<>();

    private CallbackManager callbackManager;

    private int chatMsgCount = 0;
    private int notificationsCount = 0;
    /**
     * Attempt number handed to startUpload: set to 0 for a new upload and raised by one on each
     * re-upload from the board.
     */
    private int uploadCounter = 0;
    private static final int MSG_LOGIN_TIP = 1001;

    /**
     * Receives off-screen encoder events. It is attached to VideoEncoderManager only when the
     * follow intent finds encoding in progress or the board asks to re-encode.
     */
    private VideoEncoderManager.EncodeListener mEncodeListener = new VideoEncoderManager.EncodeListener() {
        @Override
        public void onProgress(int samplesForMuxer, int totalSampleCount) {
            Logger.debug("VideoOffScreenEncoder", "MAIN   onPregress  " + samplesForMuxer + "   " + totalSampleCount);
            if (isFollow()) {
                // Progress becomes a whole percentage by integer math, e.g. 30 of 120 samples
                // gives 3000 / 120 = 25. It is drawn only while the follow tab is selected.
                mUploadBoard.updateProgress(samplesForMuxer * 100 / totalSampleCount, true);
            }
        }

        @Override
        public void onEncodeFinished(String coverPath) {

        }

        @Override
        public void onComplete(String recordPath, String coverPath, int duration, int width, int height) {
            Logger.debug("VideoOffScreenEncoder", "MAIN   onEncodeSuccess  " + coverPath + "  " +
                    recordPath + "  " + duration);
            // The finished output is turned into a publish task and uploaded, then the encoder is
            // reset so a later follow intent does not find the finished state again.
            uploadAfterEncodeSuccess(coverPath, recordPath, duration, width, height);
            VideoEncoderManager.getInstance().reset();
            showShootAccess();
        }

        @Override
        public void onCoverReady(String path) {
            Logger.debug("VideoOffScreenEncoder", "main  onCoverCreate  " + path);
            mUploadBoard.setCover(path);
        }

        @Override
        public void onFailed(String errorCode) {
            Logger.debug("VideoOffScreenEncoder", "MAIN  onEncodeFailed ");
            mUploadBoard.showEncodeFail();
        }
    };

    /**
     * Replaces the calling activity: the caller is finished right after the main screen is
     * started.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    /**
     * Returns the raw page index; for a guest, index 1 is the nearby fragment, not follow.
     */
    public int getCurrPosition() {
        return vp_viewpager.getCurrentItem();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The handler must exist before updateCheck, the location listener or the delayed login
        // tip can post to it.
        handler = new MainHandler(this);
        setStatusT(findViewById(R.id.main_view));
        setStatusT(findViewById(R.id.nav_view));
        // The app's own EventBus delivers only the CLOSE_DRAWER and LOGIN_EXIT names to onMsg.
        EventBus.register(this, new String[]{"CLOSE_DRAWER", "LOGIN_EXIT"});

        //检查更新
        updateCheck();

        //是否第一次访问，获取客户端默认定位
        isFirst = AppSettings.getInstance().isFirstVisit();
        Logger.info("location", "  " + isFirst);
        // On a first visit the follow tab is forced through the extra and saved as the last tab,
        // and a location request is started whose result applies the region's language. A failure
        // to create the location client is only logged.
        if (isFirst) {
            getIntent().putExtra("position", 1);
            try {
                mLocationClient = new LocationClient(MainApplication.getAppContext());
                mLocationClient.registerLocationListener(new LocationReceiver());
                initLocation();
            } catch (Exception e) {
                Logger.error(TAG, "百度定位异常：" + e.toString());
            }
            AppSettings.getInstance().setLastSelectedPosition(FOLLOW);
        }

        //监听来源跳转,如果没有来自系统通知跳转，检查上一次退出时选择的位置，进入app时展示
        int tmpPosition = getIntent().getIntExtra("position", -100);
        Logger.debug(TAG, "是否有调转逻辑:" + tmpPosition + ",上一次位置：" + AppSettings.getInstance().getLastSelectedPosition());
        if (tmpPosition == -100) {
            int lastPosition = AppSettings.getInstance().getLastSelectedPosition();
            if (lastPosition == NEARBY || lastPosition == DISCOVER || lastPosition == FOLLOW || lastPosition == HOME) {
                getIntent().putExtra("position", lastPosition);
            }
        }
        // initView must run first, because initData reads the views and selects a tab through
        // them.
        initView();
        initData();
        // A pending language-set flag is cleared once the main screen has been built.
        if (AppSettings.getInstance().isLanguageSet()) {
            AppSettings.getInstance().setLanguageSet(false);
        }
        checkPermissions();
        // The presenter is created after initData, so the first unread-count load happens in
        // onResume.
        presenter = new UserMessagePresenter();
        presenter.setUnReadListener(this);
        presenter.setUserInfoListener(this);

        // The shoot button starts two button sizes below its place and slides back in with a
        // slight overshoot after a 1.5 s delay, taking 400 ms.
        btn_shoot.setTranslationY(getResources().getDimensionPixelOffset(R.dimen.btn_fab_size) * 2);
        btn_shoot.animate().translationY(0).setInterpolator(new OvershootInterpolator(1f)).setStartDelay(1500).setDuration(400).start();
        //取消自动下载图片
        ImageDownloader.getInstance().setRunning(false);

        //appsflyer
        AppsFlyerLib.getInstance().setGCMProjectNumber("YOUR_GCM_SENDER_ID");
        AppsFlyerLib.getInstance().startTracking(getApplication(), "YOUR_APPSFLYER_DEV_KEY");

        // Registers with the greenrobot bus for onReceivedMsg; the app's own EventBus registration
        // above serves onMsg.
        EventBusHolder.getEventBus().register(this);

        //登陆提示
        handler.sendEmptyMessageDelayed(MSG_LOGIN_TIP, 3000);
    }

    /**
     * An open count of -1 turns the login prompt off; a logged-in user sets it. For a guest the
     * stored count rises on each run and login opens only when the stored value was 1, e.g. 0 to 1
     * on one launch with no prompt, 1 to 2 on the next with the prompt, and no prompt after that.
     */
    private void checkIsShowLoginTip() {
        if (CommonTools.hasUserId()) {
            AppSettings.getInstance().setOpenAppCount(-1);
        } else {
            long count = AppSettings.getInstance().getOpenAppCount();
            if (count != -1) {
                AppSettings.getInstance().setOpenAppCount(count + 1);
                if (count == 1) {
                    go2Login();
                }
            }
        }

        // The package's install and update times are only logged here.
        try {
            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            long firstInstallTime = packageInfo.firstInstallTime;
            long lastUpdateTime = packageInfo.lastUpdateTime;
            Logger.debug(TAG, "first install time : " + firstInstallTime + " last update time :" + lastUpdateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a link opened from a web page: it records web-open analytics, then for a known path
     * starts a fresh main screen with the target screen on top. Returns true when it launched a
     * screen and false otherwise, including after any exception.
     */
    private boolean getUrlFromH5(Intent intent) {
        try {
            String action = intent.getAction();
            String scheme = intent.getScheme();
            Uri uri = intent.getData();
            Logger.debug(TAG, "action:" + action);
            Logger.debug(TAG, "scheme:" + scheme);
            if (uri != null) {
                String h5Source = uri.getQueryParameter("from");
                Logger.debug(TAG, "h5from:" + h5Source);
                long currentTime = System.currentTimeMillis();
                // initFromIntent calls this before saving the new open time, so lastOpen is the
                // previous launch. A back user is counted when both times fall on the same day and
                // the last web open came before that launch; a new user only when both times read
                // -1.
                long lastOpen = AppSettings.getInstance().getLastAppOpenTime();
                long lastH5 = AppSettings.getInstance().getLastH5OpenTime();
                if (lastOpen != -1 && lastH5 != -1) {
                    if (DateFormatter.isSameDay(lastOpen, lastH5)) {
                        if (lastH5 < lastOpen) {
                            //每天第一次从H5打开app，backusers
                            CommonTools.trackEvent("H5页面", "H5-backusers");
                        }
                    }
                }
                if (lastOpen == -1 && lastH5 == -1) {
                    //第一次从h5打开，newusers
                    CommonTools.trackEvent("H5页面", "H5-newusers");
                }
                // The web-open time is saved for every link with data, whether or not a known path
                // follows.
                AppSettings.getInstance().setLastH5OpenTime(currentTime);
                String host = uri.getHost();
                String dataString = intent.getDataString();
                String path = uri.getPath();
                uri.getEncodedPath();
                String queryString = uri.getQuery();
                Logger.debug(TAG, "queryString:" + queryString);
                Logger.debug(TAG, "path:" + path);
                Logger.debug(TAG, "host:" + host);
                Logger.debug(TAG, "dataString:" + dataString);
                if (path != null) {
                    switch (path) {
                        case "/page/profile":
                            try {
                                String user_id = uri.getQueryParameter("user_id");
                                if (!TextUtils.isEmpty(user_id)) {
                                    Intent intent2 = new Intent(this, UserCenterActivity.class);
                                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent2.putExtra("u_id", user_id);
                                    // Both intents start together so the target screen lands on
                                    // top of a new main screen and back returns there. An empty or
                                    // missing id skips the launch and falls through to break.
                                    Intent[] intents = new Intent[]{new Intent(this, MainActivity.class), intent2};
                                    startActivities(intents);
                                    return true;
                                }
                            } catch (Exception e) {
                                Logger.error(TAG, e.toString());
                            }
                            break;
                        case "/page/play":
                            try {
                                String identifier = uri.getQueryParameter("identifier");
                                if (!TextUtils.isEmpty(identifier)) {
                                    Intent intent2 = new Intent(this, VideoDetailActivity.class);
                                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent2.putExtra("v_id", identifier);
                                    Intent[] intents = new Intent[]{new Intent(this, MainActivity.class), intent2};
                                    startActivities(intents);
                                    return true;
                                }
                            } catch (Exception e) {
                                Logger.error(TAG, e.toString());
                            }
                            break;
                        case "/page/live":
                            try {
                                String roomId = uri.getQueryParameter("room_id");
                                Logger.debug(TAG, "roomId:" + roomId);
                                if (!TextUtils.isEmpty(roomId)) {
                                    Intent intent2 = new Intent(this, LiveActivity.class);
                                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent2.putExtra("isHost", false);
                                    intent2.putExtra("roomId", roomId);
                                    Intent[] intents = new Intent[]{new Intent(this, MainActivity.class), intent2};
                                    startActivities(intents);
                                    return true;
                                }
                            } catch (Exception e) {
                                Logger.error(TAG, e.toString());
                            }
                            break;
                        case "/page/event":
                            try {
                                String tagId = uri.getQueryParameter("id");
                                if (!TextUtils.isEmpty(tagId)) {
                                    Intent intent2 = new Intent(this, ActivitiesActivity.class);
                                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent2.putExtra("tag_id", tagId);
                                    Intent[] intents = new Intent[]{new Intent(this, MainActivity.class), intent2};
                                    startActivities(intents);
                                    return true;
                                }
                            } catch (Exception e) {
                                Logger.error(TAG, e.toString());
                            }
                            break;
                        // Both paths open the music center. m_type must parse as an integer; a
                        // non-number throws inside the try, is logged, and nothing is launched.
                        case "/page/music":
                        case "/page/shoot":
                            try {
                                String mId = uri.getQueryParameter("m_id");
                                String mType = uri.getQueryParameter("m_type");
                                Logger.debug(TAG, "mId:" + mId + "  mType:" + mType);
                                if (!TextUtils.isEmpty(mId) && !TextUtils.isEmpty(mType)) {
                                    int musicType = Integer.valueOf(mType);
                                    Intent intent2 = new Intent(this, MusicCenterActivity.class);
                                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent2.putExtra("m_id", mId);
                                    intent2.putExtra("m_type", musicType);
                                    Intent[] intents = new Intent[]{new Intent(this, MainActivity.class), intent2};
                                    startActivities(intents);
                                    return true;
                                }
                            } catch (Exception e) {
                                Logger.error(TAG, e.toString());
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Runs from the location callback with the address text, which may be empty. On a first visit
     * the extra music directory is deleted before the region's language is applied, and the
     * first-visit flag is then cleared so the location path is not started on later launches.
     */
    private void checkCountryLanguage(String value) {
        boolean firstStart = isFirst;
        if (firstStart) {
            CacheUtil.deleteRecursive(StoragePaths.moreMusicPath);
        }
        CommonTools.applyLanguageForRegion(value);
        AppSettings.getInstance().setFirstVisit(false);
    }

    private void showGiftFunction() {
    }

    /**
     * Builds the fragment map before the adapter, because getCount and getItem read it. Follow is
     * added only when a user id exists. An offscreen limit of 3 keeps all four pages alive.
     * initFromIntent picks the starting tab, so it must run after the adapter is set.
     */
    private void initData() {
        if (fragmentCache == null) {
            fragmentCache = new SparseArray<>();
        }
        fragmentCache.put(0, new HomeFragment_b());
        if (CommonTools.hasUserId()) {
            fragmentCache.put(1, new FollowFragment());
        }
        fragmentCache.put(2, new NearByFragment_b());
        fragmentCache.put(3, new NewDiscoverFragment());
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        vp_viewpager.setAdapter(mPagerAdapter);
        vp_viewpager.setOffscreenPageLimit(3);
        vp_viewpager.addOnPageChangeListener(new pageChangeListener());
        initFromIntent(getIntent());
        initNavigationData();
        unZipFire();
    }

    /**
     * Unpacks the eff/fire.zip asset into the live directory on a background executor; any failure
     * is only printed.
     */
    private void unZipFire() {
        ExecutorHolder.getExecutor().execute(new Runnable(){

            @Override
            public void run() {
                try {
                    AssetUnzipper.unzip(MainActivity.this,"eff/fire.zip", StoragePaths.livePath,true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化百度定位客户端参数
     */
    private void initLocation() {
        // The listener stops the client on its first result, so the 1000 ms scan span yields one
        // fix. GPS is off and battery-saving mode is used, so the fix comes from network sources.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        int span = 1000;
        option.setScanSpan(span);//设置发起定位请求的间隔
        option.setIsNeedAddress(true);//设置是否需要地址信息
        option.setOpenGps(false);//设置是否使用gps
        option.setLocationNotify(true);//设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationPoiList(true);//设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位SDK的进程
        option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
        option.setEnableSimulateGps(false);//设置是否需要过滤GPS仿真结果
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    private void initView() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Opening the drawer refreshes the profile from the server. Closing it re-adds the follow
        // fragment when a user is logged in but fewer than four fragments are cached.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                getUserInfo();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (CommonTools.hasUserId()) {
                    //fragment数量可能有不匹配的问题
                    if (fragmentCache.size() != 4) {
                        addFollow();
                    }
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        appbar = (AppBarLayout) findViewById(R.id.appbar);

        tv_header_main_newversion = (TextView) findViewById(R.id.tv_header_main_newversion);
        main_navigation = (ImageView) findViewById(R.id.main_navigation);
        vp_viewpager = (ViewPager) findViewById(R.id.vp_viewpager);
        btn_shoot = (ImageButton) findViewById(R.id.btn_shoot);
        tv_messagemain_count = (MyTextView) findViewById(R.id.tv_messagemain_count);

        //底部菜单
        iv_bottom_home = findViewById(R.id.iv_bottom_home);
        iv_bottom_nearby = findViewById(R.id.iv_bottom_nearby);
        iv_bottom_attention = findViewById(R.id.iv_bottom_attention);
        iv_bottom_attention_redpoint = findViewById(R.id.iv_bottom_attention_redpoint);
        iv_bottom_my = findViewById(R.id.iv_bottom_my);
        mUploadBoard = (VideoUploadBoard) findViewById(R.id.main_video_upload_board);

        //抽屉状态页面
        iv_header_main_avatar = (CircleImageView) findViewById(R.id.iv_header_main_avatar);
        tv_header_main_name = (TextView) findViewById(R.id.tv_header_main_name);
        RelativeLayout rl_header_main_content = (RelativeLayout) findViewById(R.id.rl_header_main_content);
        RelativeLayout rl_following = (RelativeLayout) findViewById(R.id.rl_following);
        RelativeLayout rl_followers = (RelativeLayout) findViewById(R.id.rl_followers);
        tvfollowers = (TextView) findViewById(R.id.tvfollowers);
        tvfans = (TextView) findViewById(R.id.tvfans);
        tvHearts = (TextView) findViewById(R.id.tvHearts);
        tv_header_main_message_num = (TextView) findViewById(R.id.tv_header_main_message_num);
        tv_header_main_notify_num = (TextView) findViewById(R.id.tv_header_main_notify_num);
        tv_header_main_drafts_num = (TextView) findViewById(R.id.tv_header_main_drafts_num);
        tv_header_main_wallet_num = (TextView) findViewById(R.id.tv_header_main_wallet_num);
        rl_header_main_message = (RelativeLayout) findViewById(R.id.rl_header_main_message);
        rl_header_main_notify = (RelativeLayout) findViewById(R.id.rl_header_main_notify);
        RelativeLayout rl_header_main_discover = (RelativeLayout) findViewById(R.id.rl_header_main_discover);
        RelativeLayout rl_header_main_search = (RelativeLayout) findViewById(R.id.rl_header_main_search);
        rl_header_main_drafts = (RelativeLayout) findViewById(R.id.rl_header_main_drafts);
        RelativeLayout rl_header_main_settings = (RelativeLayout) findViewById(R.id.rl_header_main_settings);
        ll_main_login_follow_view = findViewById(R.id.ll_main_follow_view);//已经登陆时退出显示
        rl_main_unlogin = findViewById(R.id.rl_main_login);//未登录时显示
        tv_main_unlogin_tip = (TextView) findViewById(R.id.tv_main_login_tip);
        view_main_attention_space = findViewById(R.id.view_main_attention_space);//登陆后关注tab显示

        rl_main_home = findViewById(R.id.rl_main_home);
        rl_main_follow = findViewById(R.id.rl_main_follow);
        rl_main_nearby = findViewById(R.id.rl_main_nearby);
        rl_main_discover = findViewById(R.id.rl_main_discover);

        rl_header_main_diamonds = (RelativeLayout) findViewById(R.id.rl_header_main_diamonds);
        rl_header_main_income = (RelativeLayout) findViewById(R.id.rl_header_main_income);

        // The four bottom tabs share one TabClickListener; other taps go to onClick below, and the
        // shoot button has its own click and long-click handlers that both open the shoot page.
        TabClickListener tabClickListener = new TabClickListener();
        rl_main_home.setOnClickListener(tabClickListener);
        rl_main_follow.setOnClickListener(tabClickListener);
        rl_main_nearby.setOnClickListener(tabClickListener);
        rl_main_discover.setOnClickListener(tabClickListener);

        tv_header_main_newversion.setOnClickListener(this);
        main_navigation.setOnClickListener(this);
        rl_header_main_content.setOnClickListener(this);
        rl_following.setOnClickListener(this);
        rl_followers.setOnClickListener(this);
        rl_header_main_message.setOnClickListener(this);
        rl_header_main_notify.setOnClickListener(this);
        rl_header_main_discover.setOnClickListener(this);
        rl_header_main_search.setOnClickListener(this);
        rl_header_main_settings.setOnClickListener(this);
        rl_header_main_drafts.setOnClickListener(this);
        rl_main_unlogin.setOnClickListener(this);

        btn_shoot.setOnClickListener(listener);
        btn_shoot.setOnLongClickListener(new ShootLongClickListener());

        rl_header_main_diamonds.setOnClickListener(this);
        rl_header_main_income.setOnClickListener(this);
    }

    /**
     * The dialog is built only while the activity is not finishing and shown only when this is not
     * the first visit. With force_upgrade "1", confirming or cancelling both send EXIT_OUT, so the
     * app exits once the store page has been opened. Without Google Play installed, the store page
     * is opened with an ACTION_VIEW intent.
     */
    private void showUpdateDialog(final StartUpBean.Body body) {
        if (!isFinishing()) {
            UpdateDialog mUpdateDialog = new UpdateDialog(MainActivity.this, body);
            mUpdateDialog.setListener(new UpdateDialog.UpdateDialogListener() {
                @Override
                public void onConfirmed(DialogInterface dialog) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (CommonTools.isGooglePlayInstalled()) {
                        CommonTools.openAppStorePage(getApplicationContext());
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.solrorel.me"));
                        startActivity(intent);
                    }
                    if ("1".equals(body.getForce_upgrade())) {
                        handler.sendEmptyMessage(EXIT_OUT);
                    }
                }

                @Override
                public void onCancelled(DialogInterface dialog) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if ("1".equals(body.getForce_upgrade())) {
                        handler.sendEmptyMessage(EXIT_OUT);
                    }
                }
            });
            if (!isFirst) {
                mUpdateDialog.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (RecordCameraTools.isFastDoubleClick()) {
        }
        switch (v.getId()) {
            case R.id.main_navigation:
                if (CommonTools.hasUserId()) {
                    CommonTools.trackEventWithLabel("topbartab切换", "topbar-user-click", "topbar");
                    if (drawer != null) {
                        if (drawer.isDrawerOpen(Gravity.LEFT)) {
                            drawer.closeDrawer(Gravity.LEFT);
                        } else {
                            drawer.openDrawer(Gravity.LEFT);
                        }
                    }
                } else {
                    CommonTools.trackEventWithLabel("topbartab切换", "topbar-login-click", "topbar");
                    go2Login();
                }
                break;
            case R.id.rl_header_main_content:
                if (CommonTools.hasUserId()) {
                    CommonTools.trackEventWithLabel("个人中心操作", "my-home-click", "个人中心页");
                    Intent intent = new Intent(MainActivity.this, UserCenterActivity.class);
                    // Request code 2001 is matched in onActivityResult, which rebuilds the drawer
                    // when this screen returns cancelled.
                    startActivityForResult(intent, 2001);
                } else {
                    CommonTools.trackEventWithLabel("个人中心操作", "my-login-click", "个人中心页");
                    go2Login();
                }
                break;
            case R.id.rl_following:
                CommonTools.trackEventWithLabel("个人中心操作", "my-following-click", "个人中心页");
                if (CommonTools.hasUserId()) {
                    Intent intent = new Intent(MainActivity.this, FollowersAndFansActivity.class);
                    intent.putExtra("fftype", "followers");
                    intent.putExtra("u_id", u_id);
                    // Request code 2000 is matched in onActivityResult, which reloads the profile
                    // counts when the list returns cancelled. The same code serves both the
                    // following and the fans lists.
                    startActivityForResult(intent, 2000);
                } else {
                    go2Login();
                }
                break;
            case R.id.rl_followers:
                CommonTools.trackEventWithLabel("个人中心操作", "my-followers-click", "个人中心页");
                if (CommonTools.hasUserId()) {
                    Intent intent = new Intent(MainActivity.this, FollowersAndFansActivity.class);
                    intent.putExtra("fftype", "fans");
                    intent.putExtra("u_id", u_id);
                    startActivityForResult(intent, 2000);
                } else {
                    go2Login();
                }
                break;
            case R.id.rl_header_main_message:
                if (!ClickThrottle.isWithinThrottle()) {
                    if (CommonTools.hasUserId()) {
                        Intent userIntent = new Intent(MainActivity.this, MessageNotifyActivity.class);
                        userIntent.putExtra("isPrivateChat", true);
                        // The message screen is told whether unread private letters exist, using
                        // the count last stored by refreshUnreadMsg.
                        userIntent.putExtra("unReadMsg", (chatMsgCount > 0));
                        startActivity(userIntent);
                    } else {
                        go2Login();
                    }
                }
                break;
            case R.id.rl_header_main_notify:
                if (!RecordCameraTools.isFastDoubleClick()) {
                    CommonTools.trackEventWithLabel("个人中心操作", "topbar-message-click", "topbar");
                    if (CommonTools.hasUserId()) {
                        startActivity(new Intent(MainActivity.this, MessageNotifyActivity.class));
                    } else {
                        go2Login();
                    }
                }
                break;
            case R.id.rl_header_main_diamonds:
                if (!ClickThrottle.isWithinThrottle()) {
                    if (CommonTools.hasUserId()) {
                        Intent sndDia = new Intent(MainActivity.this, RechargeActivity.class);
                        // The recharge screen receives whether the diamond tip is pending; the tip
                        // and the wallet badge are cleared as soon as it opens.
                        sndDia.putExtra("isShow", showSendDiamondsTip);
                        startActivity(sndDia);
                        showSendDiamondsTip = false;
                        tv_header_main_wallet_num.setVisibility(View.INVISIBLE);
                    } else {
                        go2Login();
                    }
                }
                break;
            case R.id.rl_header_main_income:
                if (!ClickThrottle.isWithinThrottle()) {
                    if (CommonTools.hasUserId()) {
                        startActivity(new Intent(MainActivity.this, IncomeActivity.class));
                    } else {
                        go2Login();
                    }
                }
                break;
            case R.id.rl_header_main_drafts:
                if (!ClickThrottle.isWithinThrottle()) {
                    CommonTools.trackEventWithLabel("个人中心操作", "my-drafts-click", "个人中心页");
                    if (CommonTools.hasUserId()) {
                        Intent intent = new Intent(MainActivity.this, DraftBoxActivity.class);
                        startActivity(intent);
                    } else {
                        go2Login();
                    }
                }
                break;
            case R.id.rl_header_main_settings:
                if (!ClickThrottle.isWithinThrottle()) {
                    CommonTools.trackEventWithLabel("个人中心操作", "my-settings-click", "个人中心页");
                    Intent intent = new Intent(MainActivity.this, SetupActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_header_main_search:
                CommonTools.trackEventWithLabel("个人中心操作", "topbar-search-click", "topbar");
                Intent intent = new Intent(MainActivity.this, DiscoverFriendActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_main_login:
                if (!CommonTools.hasUserId()) {
                    go2Login();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取未读消息数
     */
    @Override
    public void onUnReadMsgSuccess(UnReadMessageBean.UnReadMessage item) {
        // The unread total sums every notification type except private letters, which get their
        // own badge; e.g. notice 2, comments 1+0, reward 0, mentions 1+1 and gifts 0 give 5. Each
        // part is then cached per user so onUnReadMsgFailure can show the same counts offline.
        mLatesteFollowVideoTime = item.getLatest_upload_time();
        int noticeCount = item.getNew_type_first_count();
        int commentCount = item.getNew_type_second_count() + item.getNew_type_third_count();
        int rewardCount = item.getNew_type_fourth_count();
        int chatmsgCount = item.getNew_private_letter_count();
        int atCount = item.getNew_type_sixth_count() + item.getNew_type_eight_count();
        int giftCount = item.getNew_type_seventh_count();
        int totalCount = noticeCount + commentCount + rewardCount + atCount + giftCount;
        refreshUnreadMsg(totalCount, chatmsgCount);
        AppSettings instance = AppSettings.getInstance();
        String userId = instance.getUser().getUser_id();
        instance.setNoticeCount(userId, noticeCount);
        instance.setCommentCount(userId, commentCount);
        instance.setRewardCount(userId, rewardCount);
        instance.setAtMessageCount(userId, atCount);
        instance.setGiftCount(userId, giftCount);
        instance.setPrivateLetterCount(userId, chatmsgCount);
    }

    @Override
    public void onUnReadMsgFailure() {
        // Cached counts are used only when a user is logged in and the network is down; any other
        // failure leaves the badges as they are. The same total as the success path is rebuilt
        // from the cached parts.
        if (CommonTools.hasUserId() && !NetworkUtils.isNetworkAvailable()) {
            AppSettings instance = AppSettings.getInstance();
            String userId = instance.getUser().getUser_id();
            int commentCount = instance.getCommentCount(userId);
            int atCount = instance.getAtMessageCount(userId);
            int noticeCount = instance.getNoticeCount(userId);
            int giftCount1 = instance.getGiftCount(userId);
            int giftCount2 = instance.getRewardCount(userId);
            int giftAndRewardCount = giftCount1 + giftCount2;
            int chatmsgCount = instance.getPrivateLetterCount(userId);
            int totalCount = noticeCount + commentCount + giftAndRewardCount + atCount;
            refreshUnreadMsg(totalCount, chatmsgCount);
        }
    }

    /**
     * Badge text caps at "99+" and zero hides the badge. The app-wide total is then sent as
     * MSG_CODE: pending upload tasks plus notices plus chats plus 1 for a pending diamond tip,
     * e.g. 2 tasks, 5 notices, 3 chats and a tip give 11. Any exception is logged and skips the
     * rest.
     */
    private void refreshUnreadMsg(int noticeCount, int chatmsgCount) {
        try {
            chatMsgCount = chatmsgCount;
            notificationsCount = chatmsgCount;
            if (tv_header_main_message_num != null) {
                if (chatmsgCount == 0) {
                    tv_header_main_message_num.setVisibility(View.INVISIBLE);
                } else if (chatmsgCount > 99) {
                    tv_header_main_message_num.setVisibility(View.VISIBLE);
                    tv_header_main_message_num.setText("99+");
                } else if (chatmsgCount > 0) {
                    tv_header_main_message_num.setVisibility(View.VISIBLE);
                    tv_header_main_message_num.setText(String.valueOf(chatmsgCount));
                }
            }
            if (noticeCount == 0) {
                if (tv_header_main_notify_num != null) {
                    tv_header_main_notify_num.setVisibility(View.INVISIBLE);
                }
            } else if (noticeCount > 99) {
                if (tv_header_main_notify_num != null) {
                    tv_header_main_notify_num.setVisibility(View.VISIBLE);
                    tv_header_main_notify_num.setText("99+");
                }
            } else if (noticeCount > 0) {
                if (tv_header_main_notify_num != null) {
                    tv_header_main_notify_num.setVisibility(View.VISIBLE);
                    tv_header_main_notify_num.setText(String.valueOf(noticeCount));
                }
            }
            //更新icon及tab上面的未读数
            Message message = Message.obtain();
            message.what = MSG_CODE;
            int sendDiamondTip = showSendDiamondsTip ? 1 : 0;
            // Only valid upload tasks are counted, the same list that drives the drafts badge in
            // initNavigationData.
            List<VideoUploadManager.UploadTask> tasks = VideoUploadManager.getInstance().getValidUploadTasks(false,MainActivity.this);
            int uploadCount = (tasks != null && tasks.size() > 0) ? tasks.size() : 0;
            // The sum is boxed as an Integer; refreshNewMsg casts it back.
            message.obj = uploadCount + (noticeCount + chatmsgCount + sendDiamondTip);
            handler.sendMessage(message);
        } catch (Exception e) {
            Logger.debug(TAG, "Exception:" + e.toString());
        }
    }

    /**
     * A new intent for the running activity goes through the same tab and upload routing as
     * startup.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initFromIntent(intent);
    }

    /**
     * Reads "position" with -1 as default; FOLLOW without a logged-in user falls back to -1 and so
     * to home. Tabs are chosen through performClick, so TabClickListener's page mapping applies.
     * The open time is saved after the web-link check, which needs the previous value.
     */
    private void initFromIntent(Intent intent) {
        PushTokenHelper.resendTokenAfterLogin(getApplicationContext());

        getUrlFromH5(intent);
        long currentTime = System.currentTimeMillis();
        AppSettings.getInstance().setLastAppOpenTime(currentTime);
        int position = intent.getIntExtra("position", -1);
        if (position == FOLLOW && !CommonTools.hasUserId()) {
            position = -1;
        }
        switch (position) {
            case FOLLOW:
                rl_main_follow.performClick();
                handler.sendEmptyMessage(CLOSE_DRAWER);

                // An "uploadTask" extra starts that upload directly. Otherwise the board follows
                // the shared encoder's state: while encoding it shows live progress with the
                // encode listener attached, when finished it uploads the output, and on failure it
                // shows the failure.
                String uploadTaskPath = intent.getStringExtra("uploadTask");
                if (uploadTaskPath != null) {
                    upload(uploadTaskPath);
                } else {
                    initUploadBoardCover();
                    hideShootAccess();
                    VideoEncoderManager encoderManager = VideoEncoderManager.getInstance();
                    int state = encoderManager.getState();
                    Logger.debug("VideoOffScreenEncoder", "onNEWINTENT  " + state);
                    if (state == 2) {//编码中
                        mUploadBoard.setVisibility(View.VISIBLE);
                        mUploadBoard.showProgress(mUploadBoardListener, true);
                        encoderManager.addListener(mEncodeListener);
                        EventBus.post(this, "UPLOAD_BOARD_SHOW", Boolean.valueOf(true));
                    } else if (state == 3) {//编码完成
                        // Encoding finished while this screen was away. The listener missed
                        // onComplete, so the result is read from the manager and
                        // uploaded here, then the encoder is reset.
                        uploadAfterEncodeSuccess(encoderManager.getCoverPath(), encoderManager.getOutputPath(),
                                encoderManager.getDuration(), encoderManager.getVideoWidth(), encoderManager.getVideoHeight());
                        encoderManager.reset();
                        showShootAccess();
                    } else if (state == 4) {//编码失败
                        mUploadBoard.setVisibility(View.VISIBLE);
                        mUploadBoard.showEncodeFail();
                        EventBus.post(this, "UPLOAD_BOARD_SHOW", Boolean.valueOf(true));
                    }
                }
                break;
            case HOME:
            case HOT:
                rl_main_home.performClick();
                // HOME and HOT both land on the home tab, and the home icon is also selected
                // directly.
                setNavigationImage(0);
                break;
            case DISCOVER:
                rl_main_discover.performClick();
                break;
            case NEARBY:
                rl_main_nearby.performClick();
                break;
            default:
                rl_main_home.performClick();
                setNavigationImage(0);
                break;
        }
    }

    /**
     * The cover falls back from the encoder's cover to the recorded video's cover, and to null
     * when neither file exists on disk.
     */
    private void initUploadBoardCover() {
        Logger.debug("XXX", "initUploadBoardCover");
        String coverPath = VideoRecordManager.getInstance().getEncoderCoverPath();
        if (coverPath == null || !new File(coverPath).exists()) {
            coverPath = VideoRecordManager.getInstance().getVideoCoverPath();
            if (coverPath == null || !new File(coverPath).exists()) {
                coverPath = null;
            }
        }
        mUploadBoard.setCover(coverPath);
    }

    /**
     * Only one upload runs at a time; a second request shows a toast and leaves the current upload
     * alone. A new upload starts at attempt 0 and takes its cover from the returned task. The
     * board is made visible only on the follow tab.
     */
    private void upload(String path) {
        if (VideoUploadManager.getInstance().isUploading()) {
            Toast.makeText(getApplicationContext(), "Please wait for current upload task!", Toast.LENGTH_LONG).show();
        } else {
            Logger.debug(TAG, "MAIN  INITDATA   " + path);
            mUploadFile = path;
            mUploadBoard.showProgress(mUploadBoardListener, false);
            VideoUploadManager.getInstance().setCallback(mUploadVideoListener);
            uploadCounter = 0;
            VideoUploadManager.UploadTask task = VideoUploadManager.getInstance().startUpload(MainActivity.this, mUploadFile, uploadCounter);
            if (task != null) {
                mUploadBoard.setCover(task.videoCoverPath);
                EventBus.post(this, "UPLOAD_BOARD_SHOW", Boolean.valueOf(true));
            }
        }
        if (isFollow()) {
            mUploadBoard.setVisibility(View.VISIBLE);
        }
    }

    //视频编码成功及获得封面图后调用该方法
    private void uploadAfterEncodeSuccess(String coverPath, String recordPath, int videoDuration, int videoWidth, int videoHeight) {
        String taskPath = VideoUploadManager.getInstance().createPublishTask(recordPath, coverPath,
                videoDuration, videoWidth, videoHeight);
        if (taskPath == null) {
            mUploadBoard.showEncodeFail();
            VideoRecordManager.getInstance().reset();
            VideoEncoderManager.getInstance().reset();
            VideoUploadManager.getInstance().reset();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mUploadBoard.hide();
                    // The board-hidden event is posted with the Runnable as sender, not the
                    // activity.
                    EventBus.post(this, "UPLOAD_BOARD_SHOW", Boolean.valueOf(false));
                }
            }, 300);
        } else {
            upload(taskPath);
        }
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            go2ShootPage();
        }
    };

    /**
     * Board states 1 and 5 block the shoot page so a running job is not reset. Otherwise the
     * record, edit, music and effect caches and the three managers are reset, so the shoot page
     * starts from an empty state.
     */
    private void go2ShootPage() {
        CommonTools.trackEventWithLabel("拍摄点击", "topbar-shoot-click", "topbar");
        //上传面板处理中时不允许进入拍摄
        if (mUploadBoard.getState() != 5 && mUploadBoard.getState() != 1) {
            VideoRecordManager.getInstance().reset();
            CacheCleaner.clearRecordCache();
            CacheCleaner.clearEditCache();
            CacheCleaner.clearMusicCache();
            CacheCleaner.clearEffectCache();
            VideoEncoderManager.getInstance().reset();
            VideoUploadManager.getInstance().reset();
            startActivity(new Intent(MainActivity.this, ShootActivity.class));
        } else {
            Toast.makeText(getApplicationContext(), R.string.main_video_process_tip,
                    Toast.LENGTH_LONG).show();
        }
    }

    protected void go2Login() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * The board reports its state as a number; 6 is treated as an encoding failure in both
     * callbacks.
     */
    private VideoUploadBoard.UploadBoardListener mUploadBoardListener = new VideoUploadBoard.UploadBoardListener() {

        @Override
        public void onClose(int fromState) {
            EventBus.post(this, "UPLOAD_BOARD_SHOW", Boolean.valueOf(false));
            if (fromState == 6) {//编码失败
                VideoEncoderManager.getInstance().reset();
                VideoRecordManager.getInstance().reset();
                showShootAccess();
            }
            // The board hides whatever state it was closed from; only an encoding failure also
            // resets the encoder and recorder.
            mUploadBoard.hide();
        }

        @Override
        public void onShare(VideoUploadManager.UploadTask task, String hash, String posterUrl, String vUrl) {
            // Shares through the lazily built callback manager, so results come back through
            // onActivityResult.
            ShareManager.getInstance().share(MainActivity.this, getCallbackManager(), task, hash, posterUrl, vUrl);
            ShareManager.getInstance().shareToSelected();
        }

        // From state 6 the board restarts encoding with the encode listener attached. From any
        // other state the saved task path is uploaded again with the attempt counter raised, e.g.
        // the second retry passes 2.
        @Override
        public void onReupload(int fromState) {
            if (fromState == 6) {//编码失败
                CommonTools.trackEventWithLabel("主页重新编码", "re-encode-click", null);
                mUploadBoard.showProgress(mUploadBoardListener, true);
                VideoEncoderManager encoderManager = VideoEncoderManager.getInstance();
                encoderManager.addListener(mEncodeListener);
                encoderManager.startEncode(getApplicationContext());
            } else {
                uploadCounter++;
                CommonTools.trackEventWithLabel("主页重新上传", "re-upload-click", null);
                mUploadBoard.showProgress(mUploadBoardListener, false);
                VideoUploadManager.getInstance().setCallback(mUploadVideoListener);
                VideoUploadManager.getInstance().startUpload(MainActivity.this, mUploadFile, uploadCounter);
            }
        }
    };

    /**
     * Set on VideoUploadManager before each start, so progress and results reach the board.
     * Progress is drawn only while the follow tab is selected.
     */
    private VideoUploadManager.UploadCallback mUploadVideoListener = new VideoUploadManager.UploadCallback() {

        @Override
        public void onUploadStart() {

        }

        @Override
        public void onProgress(int progress) {
            if (isFollow()) {
                mUploadBoard.updateProgress(progress, false);
            }
        }

        @Override
        public void onUploadFailure(int code, String responseString) {
            // Code 9 is handled as a finished publish: the board shows success, FOLLOW_REFRESH
            // posts the follow refresh at once, and the board hides 10 s later. Code 7 shows the
            // failure state; any other code changes nothing.
            switch (code) {
                case 9:
                    mUploadBoard.showSuccess();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                                EventBus.post(this, "UPLOAD_BOARD_SHOW", Boolean.valueOf(false));
                                mUploadBoard.hide();
                        }
                    }, 10000);
                    handler.sendEmptyMessage(FOLLOW_REFRESH);
                    break;
                case 7:
                    mUploadBoard.showFail();
                    break;
                default:
                    break;
            }
        }

        // The share data is kept on the board so its share action can hand it back through
        // onShare.
        @Override
        public void onUploadSuccess(final VideoUploadManager.UploadTask task,
                                    String hash, String posterUrl, String vUrl) {
            Logger.debug(TAG, "READTO SHARE  " + posterUrl + "    " + vUrl);
            if (mUploadBoard != null) {
                mUploadBoard.setShareInfo(task, hash, posterUrl, vUrl);
            }
        }
    };

    /**
     * Picks the push channel on each start: the fallback push runs when the device prefers it or
     * when Google Play services report anything but SUCCESS; otherwise the token is synced.
     * Exceptions are swallowed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            boolean result = DeviceUtils.preferFallbackPush();
            if (result) {
                DeviceUtils.startFallbackPush(getApplicationContext());
            } else {
                GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
                int resultCode = apiAvailability.isGooglePlayServicesAvailable(MainActivity.this);
                if (resultCode == ConnectionResult.SUCCESS) {
                    PushTokenHelper.syncToken();
                } else {
                    DeviceUtils.startFallbackPush(getApplicationContext());
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Both buses are unregistered, the exit timer is cancelled and every pending handler message
     * and Runnable is removed, so no queued work reaches this activity after destruction.
     */
    @Override
    protected void onDestroy() {
        isExit = false;
        EventBus.unregister(this);
        EventBus.unregisterAll();
        if (tExit != null) {
            tExit.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        EventBusHolder.getEventBus().unregister(this);
    }

    /**
     * Every key returns false without calling super.onKeyDown; a back press goes only to the
     * two-press exit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitByDoubleClick();

        }
        return false;
    }

    Timer tExit = new Timer();

    /**
     * A second back press within 2000 ms sends EXIT_OUT. The first shows a toast and schedules a
     * Timer task that clears the flag when the window ends.
     */
    private void exitByDoubleClick() {
        if (!isExit) {
            isExit = true;
            ToastUtils.show(MainApplication.getAppContext(), getResources().getString(R.string.press_again_exit));
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            handler.sendEmptyMessage(EXIT_OUT);
        }
    }

    /**
     * 设置新消息数
     */
    private void setShortcutBadgerCount(int num) {
        // The launcher badge receives the count that refreshNewMsg has already capped at 99.
        ShortcutBadger.applyCount(this, num);
    }

    /**
     * For a guest the tab badge and launcher count are cleared. For a user the unread counts
     * reload, and a missing follow fragment is added back after the saved tab is reset to home.
     * The new-version label follows the HAS_NEW_VERSION flag stored by checkUpdate, and
     * trackAppExit runs on each resume.
     */
    @Override
    protected void onResume() {
        if (!CommonTools.hasUserId()) {
            if (tv_messagemain_count != null) {
                tv_messagemain_count.setVisibility(View.INVISIBLE);
            }
            //角标相关
            setShortcutBadgerCount(0);
        } else {
            if (presenter != null) {
                presenter.loadUnReadMessages();
            }
            if (fragmentCache.size() != 4) {
                AppSettings.getInstance().setLastSelectedPosition(HOME);
                addFollow();
            }
        }
        ImageLoader.getInstance().resume();
        if (tv_header_main_newversion != null) {
            if (AppSettings.getInstance().getBoolean("FirstConfig", "HAS_NEW_VERSION", false)) {
                tv_header_main_newversion.setVisibility(View.VISIBLE);
            } else {
                tv_header_main_newversion.setVisibility(View.INVISIBLE);
            }
        }
        super.onResume();
        trackAppExit();
        InstallReporter.reportInstall();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ImageLoader.getInstance().pause();
    }

    /**
     * Shows the MSG_CODE total, capped at 99 on both the tab badge and the launcher badge. The
     * follow red point shows when a saved LATEST_FOLLOW_VIDEO exists and is older than the latest
     * upload time, e.g. saved 100 and latest 150; otherwise it is hidden, but only once
     * firstGetUnReadMsg is false. Exceptions are swallowed.
     */
    private void refreshNewMsg(Message msg) {
        try {
            int newMsgCount = (Integer) msg.obj;
            Logger.debug(TAG, "newMsgCount:" + newMsgCount);
            if (newMsgCount > 0) {
                tv_messagemain_count.setVisibility(View.VISIBLE);
                if (newMsgCount > 99) {
                    setShortcutBadgerCount(99);
                    tv_messagemain_count.setText(String.valueOf(99));
                } else {
                    setShortcutBadgerCount(newMsgCount);
                    tv_messagemain_count.setText(String.valueOf(newMsgCount));
                }
            } else {
                setShortcutBadgerCount(0);
                tv_messagemain_count.setVisibility(View.INVISIBLE);
            }
            if (mLatesteFollowVideoTime == null) {
                mLatesteFollowVideoTime = 0L;
            }
            if (AppSettings.getInstance().getLong("latestConfigue", "LATEST_FOLLOW_VIDEO", -1L) != -1 &&
                    AppSettings.getInstance().getLong("latestConfigue", "LATEST_FOLLOW_VIDEO", -1L) <
                            mLatesteFollowVideoTime) {
                iv_bottom_attention_redpoint.setBackgroundResource(R.drawable.shape_circle_msg_bg);
                iv_bottom_attention_redpoint.setVisibility(View.VISIBLE);
            } else if (!firstGetUnReadMsg) {
                iv_bottom_attention_redpoint.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Stops the client on the first result, so only one fix is used. The address is read only for
     * result type 161; every other type passes an empty string to checkCountryLanguage. Exceptions
     * are swallowed.
     */
    private class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            try {
                mLocationClient.stop();
                String value = "";
                int type = location.getLocType();

                //只有161类型的结果取地址
                if (61 == type) {
                } else if (161 == type) {
                    value = location.getAddrStr();
                } else if (66 == type) {
                } else if (167 == type) {
                } else if (63 == type) {
                } else if (62 == type) {
                }
                Logger.info("location", "0BaiduLocationApiDem:  " + location.getLocationDescribe());
                Logger.info("location", "1BaiduLocationApiDem:  " + value);

                checkCountryLanguage(value);
            } catch (Exception e) {

            }

        }
    }


    /**
     * Clears the exit caches, stops the image loader and empties its memory cache, then finishes
     * and ends the whole process with status 1.
     */
    private void exitApp() {
        CacheCleaner.clearOnExit(getApplicationContext());
        ImageLoader.getInstance().stop();
        ImageLoader.getInstance().clearMemoryCache();
        finish();
        System.exit(1);
    }

    /**
     * Posts ATTENTION_REFRESH on the app's EventBus so subscribers can reload the follow feed
     * after an upload is reported done.
     */
    private void refreshFollowPage() {
        Logger.debug("videoUpload", "handler   follow refresh");
        EventBus.post(this, "ATTENTION_REFRESH", new Object[]{""});
    }

    /**
     * Sets the pending diamond tip and a "1" wallet badge, then reloads unread counts so the
     * MSG_CODE total adds the tip's 1; hideSendDiamodTip below does the reverse and the next total
     * drops it.
     */
    private void showSendDiamondTip() {
        showSendDiamondsTip = true;
        tv_header_main_wallet_num.setText("1");
        tv_header_main_wallet_num.setVisibility(View.VISIBLE);
        if (CommonTools.hasUserId() && presenter != null) {
            presenter.loadUnReadMessages();
        }
    }

    private void hideSendDiamodTip() {
        showSendDiamondsTip = false;
        tv_header_main_wallet_num.setText("");
        tv_header_main_wallet_num.setVisibility(View.INVISIBLE);
        if (CommonTools.hasUserId() && presenter != null) {
            presenter.loadUnReadMessages();
        }
    }

    /**
     * Closes the drawer only if it is open, so CLOSE_DRAWER can be sent any time.
     */
    private void closeDrawer() {
        if (drawer != null && drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * Runs on the handler with the parsed startup response; only status 0 with a body is used. It
     * handles the session state first, then the rating flag, then update prompts. Elapsed time is
     * logged, and any exception is logged and ends the check.
     */
    private void checkUpdate(Message msg) {
        long startTime = System.currentTimeMillis();
        try {
            StartUpBean startupBean = ((StartUpBean) msg.obj);
            boolean hasNewVersion = false;
            if (startupBean != null && startupBean.getHead().getStatus() == 0 && startupBean.getBody() != null) {
                final StartUpBean.Body body = startupBean.getBody();
                StartUpBean.LoginInfo loginInfo = body.getLogin_info();
                String version = body.getVersion();
                if (loginInfo != null) {
                    // The server reports no session: the tip is hidden, the stored user and
                    // session strings are cleared, and LOGIN_EXIT is posted only if a user id
                    // existed before clearing, so a guest does not run the logout path.
                    if (loginInfo.getIs_login() == 0) {//session过期的情况
                        handler.sendEmptyMessage(NOT_SEND_DIAMOND);
                        boolean wasLoggedIn = CommonTools.hasUserId();
                        AppSettings instance = AppSettings.getInstance();
                        instance.clearUser();
                        instance.setVsuss("");
                        instance.setPathVsuss("");
                        if (wasLoggedIn) {
                            EventBus.post(this, "LOGIN_EXIT", new Object[]{""});
                        }
                        if (body.getSys_diamond()) {
                        }
                    } else if (1 == loginInfo.getIs_login() && body.getSys_diamond()) {
                        if (CommonTools.isEnglishOrIndonesian()) {
                            handler.sendEmptyMessage(SEND_DIAMOND);
                        } else {
                            handler.sendEmptyMessage(NOT_SEND_DIAMOND);
                        }
                    } else {
                        handler.sendEmptyMessage(NOT_SEND_DIAMOND);
                    }
                }
                // Only "1" sets the rating flag, and nothing here clears it again.
                if ("1".equals(body.getGuide_rate())) {
                    showGuideRate = true;
                }
                // A forced upgrade shows the dialog at once and skips both the version check and
                // the 24-hour limit.
                if ("1".equals(body.getForce_upgrade())) {
                    showUpdateDialog(body);//服务端下发强制更新，则仅显示更新弹窗
                } else if (!TextUtils.isEmpty(version)) {//不需要强制更新，则判断当前版本是否小于服务端版本
                    // Versions are compared segment by segment as integers, so "1.3.0" is newer
                    // than "1.2.10". If parsing fails, no update is reported.
                    try {
                        hasNewVersion = AboutActivity.isNewerVersion(version, CommonTools.getAppVersionName());
                    } catch (Exception e) {
                    }
                    // The result is stored so onResume and initNavigationData can show the
                    // new-version label. The dialog then shows at most once per 24 hours, when at
                    // least 86,400,000 ms have passed since the saved time.
                    AppSettings.getInstance().setBoolean("FirstConfig", "HAS_NEW_VERSION", hasNewVersion);
                    if (hasNewVersion) {
                        AppSettings instance = AppSettings.getInstance();
                        long mLastUpdateTime = instance.getLastUpdateTime();
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - mLastUpdateTime >= 24 * 3600 * 1000) {
                            instance.setLastUpdateTime(currentTime);
                            showUpdateDialog(body);
                        }
                    }
                }
            }
            Logger.debug(TAG, "timemIan1: " + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
        }
    }

    /**
     * 启动接口
     */
    private void updateCheck() {
        // Sends version, device, network and operator to the startup endpoint; if gathering params
        // throws, the request still goes out with what was filled in.
        Map<String, String> params = new HashMap<>();
        try {
            params.put("version_name", CommonTools.getAppVersionName());//版本号
            params.put("device_name", CommonTools.getBrand() + CommonTools.getModel());//手机型号
            params.put("network", NetworkUtils.getNetworkTypeName());//网络状态
            params.put("operator_name", CommonTools.getNetworkOperatorName());//运营商
            Logger.debug(TAG, "startInfo:\n" + CommonTools.getNetworkOperatorName() + "\n" + CommonTools.getAppVersionName() + "\n" + CommonTools.getModel() + "\n" + NetworkUtils.getNetworkTypeName());
        } catch (Exception e) {
        }
        ApiClient.get(ApiUrls.baseUrl + ApiUrls.startPath, params, true, new ResponseCallback() {
            @Override
            public void onFailure(int code, Throwable cause) {
                Logger.error(TAG, "获取启动信息失败");
            }

            @Override
            public void onSuccess(int statusCode, String res) {
                Logger.info(TAG, "获取启动信息" + res);
                System.currentTimeMillis();
                // A non-empty response that parses is handed to MainHandler as UPDATE_CHECK, so
                // checkUpdate runs on the main thread; an empty or unparsable response is dropped
                // silently.
                if (!TextUtils.isEmpty(res)) {
                    StartUpBean startupBean = JsonUtils.fromJson(res, StartUpBean.class);
                    if (startupBean != null) {
                        Message msg = Message.obtain();
                        msg.what = UPDATE_CHECK;
                        msg.obj = startupBean;
                        handler.sendMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * Holds the activity through a WeakReference; after it is collected, messages are dropped.
     * dispatchMessage runs the normal dispatch first and then routes by what, so the switch runs
     * for every message, sent or posted.
     */
    private static class MainHandler extends Handler {
        private WeakReference<MainActivity> activityRef;

        private MainHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            MainActivity instance = activityRef.get();
            if (instance != null) {
                switch (msg.what) {
                    case EXIT_OUT:
                        instance.exitApp();
                        break;
                    case MSG_CODE://更新
                        instance.refreshNewMsg(msg);
                        break;
                    case FOLLOW_REFRESH:
                        instance.refreshFollowPage();
                        break;
                    case UPDATE_CHECK:
                        instance.checkUpdate(msg);
                        break;
                    case SEND_DIAMOND:
                        instance.showSendDiamondTip();
                        break;
                    case NOT_SEND_DIAMOND:
                        instance.hideSendDiamodTip();
                        break;
                    case CLOSE_DRAWER:
                        instance.closeDrawer();
                        break;
                    case MSG_LOGIN_TIP:
                        instance.checkIsShowLoginTip();
                        break;
                }
            }
        }
    }

    /**
     * Each of the three levels shown clears the image loader's memory cache; any other level does
     * nothing.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        try {
            if (level == TRIM_MEMORY_UI_HIDDEN) {
                ImageLoader.getInstance().clearMemoryCache();
            } else if (level == TRIM_MEMORY_RUNNING_LOW) {
                ImageLoader.getInstance().clearMemoryCache();
            } else if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
                ImageLoader.getInstance().clearMemoryCache();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Set by checkUpdate when guide_rate is "1".
     */
    public boolean isShowGuideRate() {
        return showGuideRate;
    }

    /**
     * Takes a fragment key (0 home, 1 follow, 2 nearby, 3 discover), not a page index. It marks
     * the tab icon, sets checkId, saves the tab code for the next launch and sends a screen view.
     * The upload board stays hidden off the follow tab and shows on it only when its state is not
     * 0.
     */
    private void setNavigationImage(int currentItem) {
        iv_bottom_home.setSelected(false);
        iv_bottom_attention.setSelected(false);
        iv_bottom_nearby.setSelected(false);
        iv_bottom_my.setSelected(false);
        switch (currentItem) {
            case 0:
                iv_bottom_home.setSelected(true);
                checkId = R.id.rl_main_home;
                AppSettings.getInstance().setLastSelectedPosition(HOME);
                CommonTools.sendScreenView(this, "home-page");
                break;
            case 1:
                iv_bottom_attention.setSelected(true);
                checkId = R.id.rl_main_follow;
                if (CommonTools.hasUserId()) {
                    CommonTools.sendScreenView(this, "follow-1-page");
                } else {
                    CommonTools.sendScreenView(this, "follow-2-page");
                }
                AppSettings.getInstance().setLastSelectedPosition(FOLLOW);
                break;
            case 2:
                iv_bottom_nearby.setSelected(true);
                checkId = R.id.rl_main_nearby;
                CommonTools.sendScreenView(this, "nearby-page");
                AppSettings.getInstance().setLastSelectedPosition(NEARBY);
                break;
            case 3:
                iv_bottom_my.setSelected(true);
                checkId = R.id.rl_main_discover;
                CommonTools.sendScreenView(this, "discover-page");
                AppSettings.getInstance().setLastSelectedPosition(DISCOVER);
                break;
        }
        if (!isFollow()) {
            mUploadBoard.setVisibility(View.GONE);
        } else {
            Logger.debug("sharetest", "VideoUploadManager.getInstance().isUploading()" + VideoUploadManager.getInstance().isUploading());
            if (mUploadBoard.getState() != 0) {
                mUploadBoard.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the follow tab's red point only when it is visible.
     */
    public void hideAttentionNewsPoint() {
        if (iv_bottom_attention_redpoint != null && iv_bottom_attention_redpoint.getVisibility() == View.VISIBLE) {
            iv_bottom_attention_redpoint.setVisibility(View.GONE);
        }
    }

    private void showShootAccess() {
    }

    private void hideShootAccess() {
    }

    /**
     * A long press opens the shoot page too and consumes the event, so no click follows.
     */
    private class ShootLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            go2ShootPage();
            return true;
        }
    }

    /**
     * Tapping the tab already selected also posts a SEND_*_TOP event to its page. Page indices
     * depend on login: for a guest, nearby is page 1 and discover page 2, since follow is absent
     * and its tab is hidden. Pages switch without animation, and board visibility is rechecked
     * after checkId changes.
     */
    private class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_main_home:
                    //重复点击首页，刷新数据
                    if (isHome()) {
                        EventBus.post(this, "SEND_HOME_TOP", "null");
                    }
                    checkId = v.getId();
                    vp_viewpager.setCurrentItem(0, false);
                    CommonTools.trackEventWithLabel("topbartab切换", "topbar-home-click", "topbar");
                    break;
                case R.id.rl_main_follow:
                    if (isFollow()) {
                        EventBus.post(this, "SEND_ATTENTION_TOP", "null");
                    }
                    checkId = v.getId();
                    vp_viewpager.setCurrentItem(1, false);
                    CommonTools.trackEventWithLabel("topbartab切换", "topbar-follow-click", "topbar");
                    break;
                case R.id.rl_main_nearby:
                    if (isNearby()) {
                        EventBus.post(this, "SEND_NEARBY_TOP", "null");
                    }
                    checkId = v.getId();
                    if (CommonTools.hasUserId()) {
                        vp_viewpager.setCurrentItem(2, false);
                    } else {
                        vp_viewpager.setCurrentItem(1, false);
                    }
                    CommonTools.trackEventWithLabel("topbartab切换", "topbar-nearby-click", "topbar");
                    break;

                case R.id.rl_main_discover:
                    if (isDiscover()) {
                        EventBus.post(this, "SEND_DISCOVER_TOP", "null");
                    }
                    checkId = v.getId();
                    if (CommonTools.hasUserId()) {
                        vp_viewpager.setCurrentItem(3, false);
                    } else {
                        vp_viewpager.setCurrentItem(2, false);
                    }
                    CommonTools.trackEventWithLabel("topbartab切换", "topbar-hot-click", "topbar");
                    break;
            }
            if (!isFollow()) {
                mUploadBoard.setVisibility(View.GONE);
            } else {
                Logger.debug("sharetest", "VideoUploadManager.getInstance().isUploading()" + VideoUploadManager.getInstance().isUploading());
                if (mUploadBoard.getState() != 0) {
                    mUploadBoard.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Built on first use and reused, so share callbacks and onActivityResult talk to the same
     * instance.
     */
    public CallbackManager getCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    /**
     * Codes 2000 and 2001 are the drawer's list and profile screens; a cancelled result refreshes
     * the drawer. Any other request returning LoginActivity's success code resends the push token.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getCallbackManager() != null) {
            getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 2000 && resultCode == RESULT_CANCELED) {
            getUserInfo();//该方法，会刷新用户界面
        }

        if (requestCode == 2001 && resultCode == RESULT_CANCELED) {
            initNavigationData();
        } else if (resultCode == LoginActivity.LOGIN_SUCCESS_RESULT_CODE) {
            PushTokenHelper.resendTokenAfterLogin(getApplicationContext());
        }
    }

    /**
     * Runs on the main thread for greenrobot string events: a network change re-reports the
     * install; a login success adds follow, closes the drawer, rechecks startup info and turns off
     * the login prompt; a language change reloads the drawer's fixed labels.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedMsg(String msg) {
        if ("NETWORK_CHANGE".equals(msg)) {
            InstallReporter.reportInstall();
        }

        if ("login_succeed".equals(msg) && CommonTools.hasUserId()) {
            addFollow();
            handler.sendEmptyMessage(CLOSE_DRAWER);
            // 检查版本更新
            updateCheck();
            AppSettings.getInstance().setOpenAppCount(-1);
        }
        if ("CHANGE_LANGUAGE".equals(msg)) {
            tv_main_unlogin_tip.setText(getResources().getString(R.string.nav_login_tip));
            ((TextView) findViewById(R.id.tv_followers_title)).setText(MainApplication.getAppContext().getResources().getString(R.string.usercenter_followers));
            ((TextView) findViewById(R.id.tv_fans_title)).setText(MainApplication.getAppContext().getResources().getString(R.string.usercenter_fans));
            ((TextView) findViewById(R.id.tv_hearts_title)).setText(MainApplication.getAppContext().getResources().getString(R.string.usercenter_hearts));
            ((TextView) findViewById(R.id.tv_header_main_message)).setText(MainApplication.getAppContext().getResources().getString(R.string.message_title));
            ((TextView) findViewById(R.id.tv_header_main_notify)).setText(MainApplication.getAppContext().getResources().getString(R.string.my_notification));
            ((TextView) findViewById(R.id.tv_header_main_search)).setText(MainApplication.getAppContext().getResources().getString(R.string.search));
            ((TextView) findViewById(R.id.tv_header_main_drafts)).setText(MainApplication.getAppContext().getResources().getString(R.string.draftbox_tittle_str));
            ((TextView) findViewById(R.id.tv_header_main_settings)).setText(MainApplication.getAppContext().getResources().getString(R.string.setup_title));
        }
    }

    /**
     * Events from the app's EventBus. LOGIN_EXIT removes the follow fragment at key 1, so the
     * count drops to 3 and every later page shifts down by one; POSITION_NONE makes
     * notifyDataSetChanged rebuild all pages. A running encode (state 2) is stopped and any upload
     * is cancelled.
     */
    @Override
    public void onMsg(Object sender, String msg, Object... params) {
        if ("CLOSE_DRAWER".equals(msg)) {
            handler.sendEmptyMessage(CLOSE_DRAWER);
        }
        if ("LOGIN_EXIT".equals(msg)) {
            AppSettings.getInstance().setLastSelectedPosition(HOME);
            showSendDiamondsTip = false;
            fragmentCache.remove(1);
            mPagerAdapter.notifyDataSetChanged();
            Logger.debug(TAG, "fragmentCache:" + fragmentCache.size());
            initNavigationData();
            if (VideoEncoderManager.getInstance().getState() == 2) {
                VideoEncoderManager.getInstance().stop();
            }
            if (VideoUploadManager.getInstance().isUploading()) {
                VideoUploadManager.getInstance().cancelUpload();
            }
            if (mUploadBoard != null) {
                mUploadBoard.hide();
                EventBus.post(this, "UPLOAD_BOARD_SHOW", Boolean.valueOf(true));
            }
        }
    }

    /**
     * Pads the view's top by the status bar height so content starts below it.
     */
    protected void setStatusT(View v) {
        v.setPadding(0, StatusBarUtils.getStatusBarHeight(MainActivity.this), 0, 0);
        StatusBarUtils.applyThemeStatusBar(MainActivity.this);
    }

    /**
     * Without storage write access a dialog opens that can close the app.
     */
    private void checkPermissions() {
        boolean canWriteStorage = CommonTools.canWriteExternalStorage();
        if (!canWriteStorage) {
            showSettingTip(R.string.deny_storage_tip, true);
        }
    }

    /**
     * 弹窗提示启动权限开启
     *
     * @param isCloseApp 是否因为此原因需要关闭应用
     */
    private void showSettingTip(int msgResId, final boolean isCloseApp) {
        TwoButtonDialog.CommonDialogBuilder builder = new TwoButtonDialog.CommonDialogBuilder(this);
        TwoButtonDialog permissionDialog = builder.setTitleRes(msgResId).setOkListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
                    MainActivity.this.startActivity(intent);
                    MainActivity.this.finish();
                } catch (Exception e) {
                }
            }
        }).setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (isCloseApp)
                        exitApp();
                } catch (Exception e) {
                }
            }
        }).buildPermission();
        permissionDialog.setCancelable(false);
        permissionDialog.show();
    }

    /**
     * GONE frees the button's space; a null button is ignored.
     */
    public void setShootBtnStatus(boolean visible) {
        if (null != btn_shoot) {
            if (visible) {
                btn_shoot.setVisibility(View.VISIBLE);
            } else {
                btn_shoot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the stored user id first; a guest gets a rebuilt guest drawer, otherwise the presenter
     * loads the profile and answers through onUserInfoSuccess or onUserInfoFailure.
     */
    private void getUserInfo() {
        u_id = AppSettings.getInstance().getUser().getUser_id();
        if (!CommonTools.hasUserId()) {
            onUserInfoFailure();
        } else {
            presenter.loadUserInfo(u_id);
        }
    }

    /**
     * 信息获取成功回调
     *
     * @param userDetail 具体用户信息实体
     */
    @Override
    public void onUserInfoSuccess(UserProfileBean.UserDetail userDetail) {
        // The stored user is updated field by field and saved before the drawer is rebuilt from
        // it. Gender must be empty or a number string; empty becomes 0.
        UserBean user = AppSettings.getInstance().getUser();
        user.setUser_icon(userDetail.getUser_icon() + "");
        user.setUser_icon_origin(userDetail.getUser_icon_origin() + "");
        user.setUser_name(userDetail.getUser_name());
        String gender = userDetail.getUser_gender();
        if (!TextUtils.isEmpty(gender)) {
            user.setUser_gender(Integer.valueOf(gender));
        } else {
            user.setUser_gender(0);
        }
        user.setUser_intro(userDetail.getUser_intro());
        user.setLove_count(userDetail.getLove_count());
        user.setFollow_count(userDetail.getFollow_count());
        user.setFans_count(userDetail.getFans_count());
        user.setLikes_count(userDetail.getLikes_count());
        user.setVideos_count(userDetail.getVideos_count());
        user.setVideo_likes_count(userDetail.getVideo_likes_count());
        user.setShowPay("1".equals(userDetail.getIs_blue()));
        AppSettings.getInstance().saveUser(user);
        initNavigationData();
        ImageDownloader.getInstance().downloadAvatar(userDetail.getUser_icon() + "");//成功后预下载头像
        showGiftFunction();
    }

    /**
     * 信息获取失败回调
     */
    @Override
    public void onUserInfoFailure() {
        initNavigationData();
    }

    /**
     * Rebuilds the drawer and bottom bar from the stored user. Logged in: drawer unlocked, follow
     * tab and paid entries shown, avatar aligned left, counts formatted compactly, drafts badge
     * from valid upload tasks and wallet badge from the diamond tip. Guest: drawer locked closed,
     * those entries hidden, avatar centered and every count and badge cleared.
     */
    private void initNavigationData() {
        UserBean user = AppSettings.getInstance().getUser();
        u_id = user.getUser_id();
        if (CommonTools.hasUserId()) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            main_navigation.setVisibility(View.VISIBLE);
            main_navigation.setImageResource(R.drawable.selector_main_navigation);
            view_main_attention_space.setVisibility(View.VISIBLE);
            rl_main_follow.setVisibility(View.VISIBLE);
            rl_header_main_diamonds.setVisibility(View.VISIBLE);//显示付费功能
            rl_header_main_income.setVisibility(View.VISIBLE);//显示付费功能
            rl_header_main_notify.setVisibility(View.VISIBLE);
            rl_header_main_message.setVisibility(View.VISIBLE);
            rl_header_main_drafts.setVisibility(View.VISIBLE);
            showGiftFunction();
            ll_main_login_follow_view.setVisibility(View.VISIBLE);
            rl_main_unlogin.setVisibility(View.GONE);
            String icon = user.getUser_icon();
            // 非菜单模式下头像位置
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_header_main_avatar.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iv_header_main_avatar.setLayoutParams(params);
            if (TextUtils.isEmpty(icon)) {
                iv_header_main_avatar.setImageResource(R.drawable.default_avatar_small);
            } else {
                ImageLoader.getInstance().displayImage(icon, iv_header_main_avatar, ImageOptions.avatarOptions);
            }
            tv_header_main_name.setVisibility(View.VISIBLE);
            String user_name = user.getUser_name();
            if (user_name != null) {
                tv_header_main_name.setText(user.getUser_name());
            }
            // An empty count shows "0"; a formatting failure leaves the earlier text.
            if (tvfollowers != null && !"".equals(user.getFollow_count())) {
                try {
                    tvfollowers.setText(CommonTools.formatCompactCount(user.getFollow_count()));
                } catch (Exception e) {

                }
            } else {
                tvfollowers.setText(String.valueOf(0));
            }
            if (tvfans != null && !"".equals(user.getFans_count())) {
                try {
                    tvfans.setText(CommonTools.formatCompactCount(user.getFans_count()));
                } catch (Exception e) {

                }
            } else {
                tvfans.setText(String.valueOf(0));
            }
            if (tvHearts != null && !"".equals(user.getVideo_likes_count())) {
                try {
                    tvHearts.setText(CommonTools.formatCompactCount(user.getVideo_likes_count()));
                } catch (Exception e) {

                }
            } else {
                tvHearts.setText(String.valueOf(0));
            }
            // 草稿箱任务
            List<VideoUploadManager.UploadTask> tasks = VideoUploadManager.getInstance().getValidUploadTasks(false,MainActivity.this);
            // The drafts badge shows the task count, e.g. 3 tasks show "3", and hides when there
            // are none.
            if (tasks != null && tasks.size() != 0) {
                tv_header_main_drafts_num.setVisibility(View.VISIBLE);
                tv_header_main_drafts_num.setText(String.valueOf(tasks.size()));
            } else {
                tv_header_main_drafts_num.setVisibility(View.INVISIBLE);
            }
            if (showSendDiamondsTip) {
                tv_header_main_wallet_num.setText("1");
                tv_header_main_wallet_num.setVisibility(View.VISIBLE);
            } else {
                tv_header_main_wallet_num.setVisibility(View.INVISIBLE);
            }
        } else {
            // 锁定侧滑
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            main_navigation.setImageResource(R.drawable.lock_login_bg);
            main_navigation.setVisibility(View.VISIBLE);
            view_main_attention_space.setVisibility(View.GONE);
            rl_main_follow.setVisibility(View.GONE);
            rl_header_main_diamonds.setVisibility(View.GONE);
            rl_header_main_income.setVisibility(View.GONE);
            rl_header_main_notify.setVisibility(View.GONE);
            rl_header_main_message.setVisibility(View.GONE);
            rl_header_main_drafts.setVisibility(View.GONE);

            // Centering is added and left alignment removed, the reverse of the logged-in layout,
            // so the avatar does not keep both rules after logout. removeRule needs API 17.
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) iv_header_main_avatar.getLayoutParams();
            // 菜单模式位置（无登陆状态下）
            params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params2.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            iv_header_main_avatar.setLayoutParams(params2);
            if (null != iv_header_main_avatar) {
                iv_header_main_avatar.setImageResource(R.drawable.default_avatar_small);
            }
            ll_main_login_follow_view.setVisibility(View.GONE);
            rl_main_unlogin.setVisibility(View.VISIBLE);
            tv_header_main_name.setVisibility(View.GONE);
            tv_header_main_name.setText(getResources().getString(R.string.nav_login));
            if (tvfollowers != null) {
                tvfollowers.setText("0");
            }
            if (tvfans != null) {
                tvfans.setText("0");
            }
            if (tvHearts != null) {
                tvHearts.setText("0");
            }
            tv_header_main_drafts_num.setVisibility(View.INVISIBLE);
            if (null != tv_header_main_notify_num) {
                tv_header_main_notify_num.setVisibility(View.INVISIBLE);
            }
            if (null != tv_header_main_message_num) {
                tv_header_main_message_num.setVisibility(View.INVISIBLE);
            }
            if (null != tv_messagemain_count) {
                tv_messagemain_count.setVisibility(View.INVISIBLE);
            }
            setShortcutBadgerCount(0);
            if (null != tv_header_main_wallet_num) {
                tv_header_main_wallet_num.setVisibility(View.INVISIBLE);
            }
        }

        if (tv_header_main_newversion != null) {
            if (AppSettings.getInstance().getBoolean("FirstConfig", "HAS_NEW_VERSION", false)) {
                tv_header_main_newversion.setVisibility(View.VISIBLE);
            } else {
                tv_header_main_newversion.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * 发布与编码失败，上报app退出事件
     */
    private void trackAppExit() {
        if (AppSettings.getInstance().getBoolean("AppExit", "exitWhenEncode", false)) {
            AppSettings.getInstance().setBoolean("AppExit", "exitWhenEncode", false);
            CommonTools.trackEventWithLabel("视频编码失败", "app_exit", null);
        }
        if (AppSettings.getInstance().getBoolean("AppExit", "exitWhenPublish", false)) {
            AppSettings.getInstance().setBoolean("AppExit", "exitWhenPublish", false);
            CommonTools.trackEventWithLabel("视频上传失败", "app_exit", null);
        }
    }

    /**
     * 添加关注
     */
    private void addFollow() {
        if (fragmentCache != null && mPagerAdapter != null) {
            getUserInfo();
            AppSettings.getInstance().setLastSelectedPosition(HOME);
            fragmentCache.put(1, new FollowFragment());
            mPagerAdapter.notifyDataSetChanged();
            //根据上一次选中的位置选择到当前tab
            initNavigationData();
            if (isHome()) {
                vp_viewpager.setCurrentItem(0);
            } else if (isFollow()) {
                vp_viewpager.setCurrentItem(1);
            } else if (isNearby()) {
                vp_viewpager.setCurrentItem(2);
            } else if (isDiscover()) {
                vp_viewpager.setCurrentItem(3);
            }
        }
    }

    /**
     * 是否是首页
     */
    public boolean isHome() {
        return getCheckBtnId() == R.id.rl_main_home;
    }

    /**
     * 是否是关注
     */
    public boolean isFollow() {
        return getCheckBtnId() == R.id.rl_main_follow;
    }

    /**
     * 是否是附近
     */
    public boolean isNearby() {
        return getCheckBtnId() == R.id.rl_main_nearby;
    }

    public boolean isRanking() {
        return false;
    }

    /**
     * 是否是最热
     */
    public boolean isDiscover() {
        return getCheckBtnId() == R.id.rl_main_discover;
    }

    private int getCheckBtnId() {
        return checkId;
    }

    /**
     * Maps a page index back to a fragment key: for a guest, pages above 0 shift up by one, e.g.
     * page 2 becomes key 3, discover.
     */
    private class pageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(final int position) {
            int currentItem = position;
            if (!CommonTools.hasUserId() && position > 0) {
                currentItem = position + 1;
            }
            setNavigationImage(currentItem);
            try {
                // The first time the follow page opens on its own first inner page with no upload
                // newer than the saved time, or no saved time, firstGetUnReadMsg is cleared and
                // the red point hidden; later calls skip this.
                if (currentItem == 1) {
                    Fragment fragment = fragmentCache.get(1);
                    if (fragment != null) {
                        if (fragment instanceof FollowFragment && ((FollowFragment) fragment).getCurrPage() == 0
                                && (AppSettings.getInstance().getLong("latestConfigue", "LATEST_FOLLOW_VIDEO", -1L) == -1 ||
                                AppSettings.getInstance().getLong("latestConfigue", "LATEST_FOLLOW_VIDEO", -1L) >= mLatesteFollowVideoTime)) {
                            if (firstGetUnReadMsg) {
                                firstGetUnReadMsg = false;
                                hideAttentionNewsPoint();
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * POSITION_NONE makes every notifyDataSetChanged recreate all pages, which is needed because
     * adding or removing follow changes which fragment sits at each index.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {

        private MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Uses the same index shift as the page listener. A cached fragment is returned as is;
         * otherwise one is created for the key and cached, so getItem and fragmentCache stay in
         * step.
         */
        @Override
        public Fragment getItem(int position) {
            int currentItem = position;
            if (!CommonTools.hasUserId() && position > 0) {
                currentItem = position + 1;
            }
            if (fragmentCache.get(currentItem) != null) {
                return fragmentCache.get(currentItem);
            }
            if (currentItem == 0) {
                fragmentCache.put(currentItem, new HomeFragment_b());
            } else if (currentItem == 1) {
                fragmentCache.put(currentItem, new FollowFragment());
            } else if (currentItem == 2) {
                fragmentCache.put(currentItem, new NearByFragment_b());
            } else if (currentItem == 3) {
                fragmentCache.put(currentItem, new NewDiscoverFragment());
            }
            return fragmentCache.get(currentItem);
        }

        /**
         * The count is the map size: 4 logged in, 3 for a guest.
         */
        @Override
        public int getCount() {
            return fragmentCache.size();
        }
    }
}
