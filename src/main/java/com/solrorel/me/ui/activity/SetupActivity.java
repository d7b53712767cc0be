/*
 * Settings screen that turns user choices into stored preferences and runs the logout sequence.
 * The push, autoplay-on-Wi-Fi and barrage checkboxes are loaded from AppSettings, and each change
 * is written back at once. Cache size is measured on a PriorityExecutor task and sent to the
 * main-thread handler, which also drives logout. The handler runs these steps in order: the server
 * push-token exit (GCMexit), then a provider logout picked by loginType (switchLogout), then
 * resetUsers, which clears stored user data and reopens WelcomeActivity. An EventBus subscription
 * to FEEDBACK_SUCCESS shows a confirmation dialog; onDestroy removes it.
 */
package com.solrorel.me.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.executor.priority.PriorityExecutor;
import com.solrorel.me.executor.priority.PriorityTask;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.tools.event.EventListener;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.VideoEncoderManager;
import com.solrorel.me.tools.VideoUploadManager;
import com.solrorel.me.tools.CacheUtil;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.StoragePaths;
import com.solrorel.me.tools.GoogleSignInHelper;
import com.solrorel.me.tools.ToastUtils2;
import com.solrorel.me.ui.widgets.MyButton;
import com.solrorel.me.ui.widgets.TitleBar;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;

/**
 * One onClick dispatches by view id for every settings row and for both buttons of the exit
 * dialog, so any new clickable row needs both a setOnClickListener call and a case there.
 */
public class SetupActivity extends SwipeBackActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, EventListener {

    /**
     * Overlay made visible when logout is confirmed; resetUsers hides it on success and the
     * EXITFAIL branch hides it on failure.
     */
    private RelativeLayout rl_exit_dialog;
    private MyButton btn_exit_account;
    /*显示缓存大小*/
    private TextView tv_cachesize;
    /*设置--接收新消息通知*/
    private CheckBox cb_setup_receivemsg;
    /**
     * Rebuilt on each exitAccountDialog call; the btn_exit_confirm and btn_exit_cancel cases
     * dismiss it, and those ids only exist inside this dialog's layout.
     */
    private AlertDialog dialog;
    private android.app.AlertDialog feedDialog;
    /**
     * Set in init only when Play services report SUCCESS, otherwise created lazily by exitGoogle;
     * released in onDestroy if it was ever made.
     */
    private GoogleSignInHelper googleUtils;
    private String TAG = "SetupActivity";
    /**
     * Read from the stored user in initView and onResume, only while a user id exists;
     * switchLogout branches on it, and a value outside 1 to 5 sends no further message.
     */
    private int loginType;
    /**
     * Visibility is refreshed on every onResume from the stored new-version flag.
     */
    private View btn_aboutvshow_newversion;
    private AppSettings preferencesManager;
    private View rl_use_black_list;
    private View divider_black_list;

    public static void start(Activity context) {
        context.startActivity(new Intent(context, SetupActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the layout from getLayoutID is already attached by the base class, since
        // rl_setup is looked up here.
        setStatusT(findViewById(R.id.rl_setup));
        // Only FEEDBACK_SUCCESS is delivered to onMsg; onDestroy unregisters.
        EventBus.register(this, new String[]{"FEEDBACK_SUCCESS"});
        preferencesManager = AppSettings.getInstance();
        // init needs no views, but initView must run before getCacheSize because the cache message
        // writes into tv_cachesize.
        init();
        initView();
        getCacheSize();
        // onResume repeats this check, so the label also follows logins that happen while the
        // screen is paused.
        if (CommonTools.hasUserId()) {
            btn_exit_account.setText(getString(R.string.setup_exit));
        } else {
            btn_exit_account.setText(getString(R.string.setup_login));
        }

    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_setup;
    }

    @Override
    protected void initTitle(TitleBar titleBar) {
        super.initTitle(titleBar);
        titleBar.setBackStyle(TitleBar.TitleBarStyle.BACK);
        titleBar.setTitleRes(this, R.string.setup_title);
    }

    @Override
    public void onClickBtnBack(View v) {
        onBackPressed();
    }

    private void showReceiveMessageSetting() {
        // Reads the stored push flag; initView calls this before attaching checkedChangeListener,
        // so setting the box here shows no toast and leaves push untouched.
        boolean isReceivemessage = preferencesManager.isReceiveMsg();
        Logger.v("dev", "Receive push notification  " + isReceivemessage);
        if (isReceivemessage) {
            Logger.v("dev", "SetupActivity--ture->推送按钮   " + isReceivemessage);
            cb_setup_receivemsg.setChecked(true);
        } else {
            Logger.v("dev", "SetupActivity--false->推送按钮   " + isReceivemessage);
            cb_setup_receivemsg.setChecked(false);
        }
    }

    private void init() {
        try {
            // Any exception from the availability check is caught and ignored, leaving googleUtils
            // null; exitGoogle later creates the helper if a Google logout is needed.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(SetupActivity.this) == ConnectionResult.SUCCESS) {
                if (googleUtils == null) {
                    googleUtils = new GoogleSignInHelper(this);
                }
            }
        } catch (Exception e) {

        }

    }

    private void initView() {
        divider_black_list = findViewById(R.id.divider_black_list);
        rl_use_black_list = findViewById(R.id.rl_use_black_list);
        btn_aboutvshow_newversion = findViewById(R.id.btn_aboutvshow_newversion);
        tv_cachesize = (TextView) findViewById(R.id.tv_cachesize);
        RelativeLayout rl_clearcache = (RelativeLayout) findViewById(R.id.rl_cleancache);
        rl_exit_dialog = (RelativeLayout) findViewById(R.id.rl_exit_dialog);

        TextView tv_feedback = (TextView) findViewById(R.id.tv_feedback);
        TextView btn_score = (TextView) super.findViewById(R.id.tv_score);
        TextView tv_terms = (TextView) super.findViewById(R.id.tv_terms);
        tv_feedback.setOnClickListener(this);
        btn_score.setOnClickListener(this);
        tv_terms.setOnClickListener(this);

        cb_setup_receivemsg = (CheckBox) findViewById(R.id.cb_setup_receivemsg);
        CheckBox cb_setup_auto_wifi = (CheckBox) findViewById(R.id.cb_setup_auto_wifi);
        CheckBox cb_setup_barrage = (CheckBox) findViewById(R.id.cb_setup_barrage);
        btn_exit_account = (MyButton) findViewById(R.id.btn_exit_account);
        // Initial states are set before each listener is attached; otherwise setChecked would fire
        // the listener and write the value back, and for the push box also toggle push.
        showReceiveMessageSetting();
        cb_setup_receivemsg.setOnCheckedChangeListener(checkedChangeListener);
        //自动播放开关
        cb_setup_auto_wifi.setChecked(AppSettings.getInstance().isAutoPlayWifi());
        cb_setup_auto_wifi.setOnCheckedChangeListener(autoPlayOnWifiListener);
        //弹幕下挂
        cb_setup_barrage.setChecked(AppSettings.getInstance().isShowBarrage());
        cb_setup_barrage.setOnCheckedChangeListener(barrageSwichListener);

        LinearLayout ll_exit_account = (LinearLayout) findViewById(R.id.ll_exit_account);
        RelativeLayout rl_aboutvshow = (RelativeLayout) findViewById(R.id.rl_aboutvshow);
        RelativeLayout rl_languagesetting = (RelativeLayout) findViewById(R.id.rl_languagesetting);
        RelativeLayout rl_userhelp = (RelativeLayout) findViewById(R.id.rl_use_help);
        RelativeLayout rl_facebook = (RelativeLayout) super.findViewById(R.id.rl_facebook);
        RelativeLayout rl_twitter = (RelativeLayout) super.findViewById(R.id.rl_twitter);
        RelativeLayout rl_instagram = (RelativeLayout) super.findViewById(R.id.rl_instagram);
        RelativeLayout rl_youtube = (RelativeLayout) super.findViewById(R.id.rl_youtube);
        rl_facebook.setOnClickListener(this);
        rl_userhelp.setOnClickListener(this);
        rl_twitter.setOnClickListener(this);
        rl_instagram.setOnClickListener(this);
        rl_youtube.setOnClickListener(this);
        ll_exit_account.setOnClickListener(this);
        rl_clearcache.setOnClickListener(this);
        rl_aboutvshow.setOnClickListener(this);
        rl_languagesetting.setOnClickListener(this);
        rl_use_black_list.setOnClickListener(this);
        // The blocked-list row and its divider are shown only to a logged-in user; onResume
        // repeats this check.
        if (CommonTools.hasUserId()) {
            loginType = preferencesManager.getUser().getLoginType();
            divider_black_list.setVisibility(View.VISIBLE);
            rl_use_black_list.setVisibility(View.VISIBLE);
        } else {
            divider_black_list.setVisibility(View.GONE);
            rl_use_black_list.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {

        // Login state may have changed while another screen was on top (for example after
        // go2Login), so the row visibility, button label and loginType are recomputed on every
        // resume.
        if (!CommonTools.hasUserId()) {
            divider_black_list.setVisibility(View.GONE);
            rl_use_black_list.setVisibility(View.GONE);
            btn_exit_account.setText(getString(R.string.setup_login));
        } else {
            loginType = preferencesManager.getUser().getLoginType();
            divider_black_list.setVisibility(View.VISIBLE);
            rl_use_black_list.setVisibility(View.VISIBLE);
            btn_exit_account.setText(getString(R.string.setup_exit));
        }
        if (btn_aboutvshow_newversion != null) {
            if (AppSettings.getInstance().getBoolean("FirstConfig", "HAS_NEW_VERSION", false)) {
                btn_aboutvshow_newversion.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
                // shift.
                btn_aboutvshow_newversion.setVisibility(View.INVISIBLE);
            }
        }
        super.onResume();
        CommonTools.sendScreenView(this, "setting-page");
    }

    private CompoundButton.OnCheckedChangeListener barrageSwichListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CommonTools.trackEventWithLabel("设置操作", "setting-barrage-click", "个人中心页");
            // The new value is written on every toggle, with no save step.
            AppSettings.getInstance().setShowBarrage(isChecked);
        }
    };

    private CompoundButton.OnCheckedChangeListener autoPlayOnWifiListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CommonTools.trackEventWithLabel("设置操作", "setting-autoplay-click", "个人中心页");
            AppSettings.getInstance().setAutoPlayWifi(isChecked);
        }
    };

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CommonTools.trackEventWithLabel("设置操作", "setting-push-click", "个人中心页");
            // The stored flag is updated first, then MiPush is resumed or paused to match, then
            // the user gets a toast for the new state.
            if (isChecked) {
                AppSettings.getInstance().setReceiveMsg(true);
                //开启推送
                MiPushClient.resumePush(SetupActivity.this, null);
                ToastUtils2.showToast(MainApplication.getAppContext(), SetupActivity.this.getString(R.string.setup_turnon));

            } else {
                AppSettings.getInstance().setReceiveMsg(false);
                //不开启
                MiPushClient.pausePush(SetupActivity.this, null);
                ToastUtils2.showToast(MainApplication.getAppContext(), SetupActivity.this.getString(R.string.setup_turnoff));
            }

        }
    };


    /**
     * First step of logout. Both branches end in GCM_EXITSUCCESS, which moves on to switchLogout;
     * only a failed server request sends EXITFAIL and stops the chain.
     */
    private void GCMexit() {

        String gcmId = AppSettings.getInstance().getGcmToken();
        // only a full-length token is unregistered on the server
        if (!"".equals(gcmId) && gcmId.length() == 152) {
            HashMap<String, String> map = new HashMap<String, String>();
            HashMap<String, String> valuesMap = new HashMap<String, String>();
            // Form fields are type=exit and sys=0, and the token is sent in the values map as
            // register_id.
            map.put("type", "exit");
            map.put("sys", "0");
            valuesMap.put("register_id", gcmId);
            ApiClient.postForm(ApiUrls.baseUrl + ApiUrls.pushRegisterPath, map, valuesMap, new ResponseCallback() {

                @Override
                public void onSuccess(int statusCode, String body) {
                    // The callback only posts a message, so switchLogout runs on the handler's
                    // thread whatever thread ApiClient calls back on.
                    handler.sendEmptyMessage(GCM_EXITSUCCESS);
                    Logger.w(TAG, "GCM--exit 成功：  response:  " + body);

                }

                @Override
                public void onFailure(int statusCode, Throwable t) {
                    handler.sendEmptyMessage(EXITFAIL);
                    Logger.d(TAG, "GCM--exit 失败:  status=    response:  ");
                }
            });
        } else {
            // An empty token or any other length skips the request and moves straight on to the
            // provider logout.
            Logger.d(TAG, "正常退出--不通知服务器GCM_id");
            handler.sendEmptyMessage(GCM_EXITSUCCESS);
        }
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String cache = (String) msg.obj;
                    tv_cachesize.setText(cache);
                    break;
                case EXITSUCCESS:
                    resetUsers();
                    // Posted after resetUsers has already started WelcomeActivity and finished
                    // this screen.
                    EventBus.post(this, "CLOSE_DRAWER", "");
                    break;
                case EXITFAIL:
                    rl_exit_dialog.setVisibility(View.INVISIBLE);
                    ToastUtils2.showToast(MainApplication.getAppContext(), "Exit the fail!");
                    break;
                case GCM_EXITSUCCESS:
                    switchLogout();
                    break;
            }
        }
    };
    private static final int EXITSUCCESS = 2;
    private static final int EXITFAIL = 3;
    private static final int GCM_EXITSUCCESS = 4;
    private static final int EXIT_GCM = 5;

    /**
     * Final logout step, run only on EXITSUCCESS: it clears cached content and user preferences,
     * then restarts at the welcome screen.
     */
    private void resetUsers() {
        Logger.d("TAG", "重置用户信息");
        // The disk cache is cleared on an executor task, while the avatar directory below is
        // cleared on the calling thread.
        PriorityExecutor.getInstance().execute(new PriorityTask(PriorityTask.Priority.IMMEDIATE) {

            @Override
            public void run() {
                CacheUtil.clearDiskCache();
            }
        });
        EventBus.post(this, "CLEAR_DATA", new Object[]{"0"});
        CacheUtil.clearDirectory(StoragePaths.avatarPath, false);
        // The user id is read before clearUser, because the per-user cache keys below need it;
        // clearing the user first would lose the id those entries are stored under.
        String user_id = preferencesManager.getUser().getUser_id();
        preferencesManager.setVsuss("");
        preferencesManager.setPathVsuss("");
        preferencesManager.setCacheInfo(user_id, "msgcache", "");
        preferencesManager.setCacheInfo(user_id, "selfvideos", "");
        preferencesManager.setCacheInfo(user_id, "likevideos", "");
        preferencesManager.setCacheInfo(user_id, "collectionvideos", "");
        preferencesManager.clearUser();
        preferencesManager.clearPushState();
        rl_exit_dialog.setVisibility(View.INVISIBLE);
        ToastUtils2.showToast(MainApplication.getAppContext(), MainApplication.getAppContext().getString(R.string.setup_exitaccount));
        EventBus.post(this, "LOGIN_EXIT", new Object[]{""});
        Intent intent = new Intent(SetupActivity.this, WelcomeActivity.class);
        // CLEAR_TOP finishes any activities above an existing WelcomeActivity; showLogin is passed
        // as an extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("showLogin", true);
        startActivity(intent);
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Shows the overlay, starts the GCMexit chain, then closes the confirmation dialog.
            case R.id.btn_exit_confirm:
                CommonTools.trackEventWithLabel("设置操作", "setting-signout-click", "个人中心页");
                rl_exit_dialog.setVisibility(View.VISIBLE);
                GCMexit();
                dialog.dismiss();
                break;
            case R.id.btn_exit_cancel:
                dialog.dismiss();
                break;
            case R.id.ll_exit_account:
                // The same row opens login for a guest and the exit confirmation for a logged-in
                // user.
                if (!CommonTools.hasUserId()) {
                    go2Login();
                } else {
                    exitAccountDialog();
                }
                break;
            case R.id.rl_use_black_list:
                if(CommonTools.hasUserId()) {
                    CommonTools.trackEventWithLabel("设置操作", "setting-blockedlist-click", "个人中心页");
                    BlackListActivity.start(this);
                }else{
                    LoginActivity.start(this);
                }
                break;
            case R.id.tv_score:
                CommonTools.trackEventWithLabel("设置操作", "setting-rate-click", "个人中心页");
                // Without the store app, an ACTION_VIEW intent opens the app's store page by URL.
                if (CommonTools.isGooglePlayInstalled()) {
                    CommonTools.openAppStorePage(getApplicationContext());
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.solrorel.me"));
                    startActivity(intent);
                }

                break;
            case R.id.rl_cleancache:
                CommonTools.trackEventWithLabel("设置操作", "setting-clear-click", "个人中心页");
                // The label is not updated here: getCacheSize measures again on the executor, and
                // the new text arrives through handler message 1.
                CacheUtil.clearAllCache(this);
                getCacheSize();
                ToastUtils2.showToast(MainApplication.getAppContext(), getString(R.string.setup_cleancache));
                break;
            case R.id.rl_aboutvshow:
                CommonTools.trackEventWithLabel("设置操作", "setting-about-click", "个人中心页");
                startActivity(new Intent(SetupActivity.this, AboutActivity.class));
                break;
            case R.id.rl_languagesetting:
                CommonTools.trackEventWithLabel("设置操作", "setting-lang-click", "个人中心页");
                startActivity(new Intent(SetupActivity.this, LanguageSettingActivity.class));
                break;
            case R.id.rl_use_help:
                CommonTools.trackEventWithLabel("设置操作", "setting-help-click", "个人中心页");
                startActivity(new Intent(SetupActivity.this, HelpActivity.class));
                break;
            case R.id.rl_facebook:
                CommonTools.trackEventWithLabel("设置操作", "setting-fb-click", "个人中心页");
                initIntentEntrance("facebook");
                break;
            case R.id.rl_twitter:
                CommonTools.trackEventWithLabel("设置操作", "setting-tw-click", "个人中心页");
                initIntentEntrance("twitter");
                break;
            case R.id.rl_instagram:
                CommonTools.trackEventWithLabel("设置操作", "setting-ig-click", "个人中心页");
                initIntentEntrance("instagram");
                break;
            case R.id.rl_youtube:
                CommonTools.trackEventWithLabel("设置操作", "setting-yb-click", "个人中心页");
                initIntentEntrance("youtube");
                break;
            case R.id.tv_terms:
                if (this != null)
                    TermsActivity.start(this);
                break;
            case R.id.tv_feedback:
                CommonTools.trackEventWithLabel("设置操作", "setting-feedback-click", "个人中心页");
                startActivity(new Intent(SetupActivity.this, FeedBackActivity.class));
                break;
        }
    }

    private void initIntentEntrance(String typeEntrance) {
        // Needs a user id first, then a network connection; the platform name (facebook, twitter,
        // instagram or youtube from onClick) goes to FollowEntrance as EXTRA_TYPE.
        if (CommonTools.hasUserId()) {
            if (NetworkUtils.isNetworkAvailable()) {
                Intent intent = new Intent(this, FollowEntrance.class);
                intent.putExtra(FollowEntrance.EXTRA_TYPE, typeEntrance);
                startActivity(intent);
            } else {
                ToastUtils.show(MainApplication.getAppContext(), getResources().getString(R.string.network_error));
            }
        } else {
            go2Login();
        }
    }

    private void exitAccountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View exitAccountView = View.inflate(this, R.layout.layout_popupwindow_setup_exit, null);
        Button btn_exit_cancel = (Button) exitAccountView.findViewById(R.id.btn_exit_cancel);
        Button btn_exit_confirm = (Button) exitAccountView.findViewById(R.id.btn_exit_confirm);
        TextView tvTitle = (TextView) exitAccountView.findViewById(R.id.tv_exit_title);
        btn_exit_cancel.setOnClickListener(this);
        btn_exit_confirm.setOnClickListener(this);
        // The title changes to the upload warning when the encoder manager reports state 2 or an
        // upload is running.
        if (VideoEncoderManager.getInstance().getState() == 2 || VideoUploadManager.getInstance().isUploading()) {
            tvTitle.setText(R.string.setup_exited_upload);
        }
        dialog = builder.create();
        // The size is 303 by 182 dp, converted to pixels and centred horizontally.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.dp2px(MainApplication.getAppContext(), 303), DensityUtils.dp2px(MainApplication.getAppContext(), 182));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dialog.show();
        // The content is set after show(), because AlertDialog installs its own layout when first
        // shown, which would replace content set earlier.
        dialog.setContentView(exitAccountView, params);
    }

    private void switchLogout() {
        Logger.d(TAG, "GCM_EXITSUCCESS:" + loginType);
        // Each branch must send EXITSUCCESS or EXITFAIL, directly or from a callback, to finish
        // the logout: 1 signs out of Facebook, 2 clears any active Twitter session, 3 and 4 call
        // the server logout, and 5 signs out of Google.
        switch (loginType) {
            case 1:
                exitFaceBook();
                break;
            case 2:
                TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
                if (session != null) {
                    TwitterCore.getInstance().getSessionManager().clearActiveSession();
                }
                // Sent whether or not a Twitter session existed, so logout proceeds even with no
                // active session.
                handler.sendEmptyMessage(EXITSUCCESS);
                break;
            case 3:
                exitAccount();
                break;
            case 4:
                exitAccount();
                break;
            case 5:
                exitGoogle(EXIT_GCM);
                break;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    /**
     * A helper is made here only when none exists yet; the logout then runs on it, and its
     * callback sends EXITSUCCESS or EXITFAIL.
     */
    private void exitGoogle(int TYPE) {
        Logger.i(TAG, "exitGoogle type:" + TYPE);
        if (googleUtils == null) {
            googleUtils = new GoogleSignInHelper(this);
        }
        googleUtils.logout(TYPE, new GoogleSignInHelper.LogoutCallback() {
                @Override
                public void onLogoutSuccess() {
                    Logger.i(TAG, "google onLoginOutSuccess");
                    // Both Google callbacks send a message instead of touching views directly.
                    handler.sendEmptyMessage(EXITSUCCESS);
                }

                @Override
                public void onLogoutFailure(String error) {
                    Logger.i(TAG, "google onLoginOutError");
                    handler.sendEmptyMessage(EXITFAIL);
                }
            });
    }

    private void exitFaceBook() {
        Logger.d(TAG, "退出Facebook开始");
        // Only the local Facebook sign-out happens here; success is sent at once, with no server
        // call.
        LoginManager.getInstance().logOut();
        handler.sendEmptyMessage(EXITSUCCESS);
    }

    private void exitAccount() {
        // Success needs three things: a non-empty body, a parse that returns non-null, and a
        // header status of 0. Anything else, such as a body with status 1, sends EXITFAIL, which
        // hides the overlay and keeps the user logged in.
        ApiClient.get(ApiUrls.logoutUrl, new ResponseCallback() {

            @Override
            public void onSuccess(int statusCode, String body) {
                if (!TextUtils.isEmpty(body)) {
                    Logger.i(TAG, body);
                    BaseBean baseBean = JsonUtils.fromJson(body, BaseBean.class);
                    if (baseBean != null && baseBean.getHead().getStatus() == 0) {
                        Logger.d(TAG, "退出成功。。。");
                        handler.sendEmptyMessage(EXITSUCCESS);
                    } else {
                        handler.sendEmptyMessage(EXITFAIL);
                    }
                } else {
                    handler.sendEmptyMessage(EXITFAIL);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable t) {
                handler.sendEmptyMessage(EXITFAIL);
            }
        });
    }

    public void getCacheSize() {
        // Measurement runs at IMMEDIATE priority on the executor; the text goes back through the
        // handler, which sets it on tv_cachesize.
        PriorityTask showCachetask = new PriorityTask(PriorityTask.Priority.IMMEDIATE) {

            @Override
            public void run() {
                try {

                    String ret = CacheUtil.getCacheSizeText(getApplicationContext());
                    Message msg = Message.obtain();
                    // what=1 matches the handler's cache-size case.
                    msg.what = 1;
                    msg.obj = ret;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // If measuring fails, the error is only logged and the label keeps its
                    // previous text.
                    Log.e("setupactivity", "cachesize", e);
                }
            }
        };
        PriorityExecutor.getInstance().execute(showCachetask);
    }

    public String format(Context context, long size) {
        // Formats a byte count with the platform's locale-aware size formatter.
        return Formatter.formatFileSize(context, size);
    }

    private void showFeedBackWindow() {
        // Skipped once the activity is finishing, because showing a dialog on a closing activity's
        // window can fail.
        if (!isFinishing()) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(SetupActivity.this, R.style.CustomDialog));
            builder.setCancelable(true);
            View feedtView = View.inflate(this, R.layout.layout_popupwindow_feedback, null);
            TextView confirm = (TextView) feedtView.findViewById(R.id.tv_confirm);
            feedDialog = builder.create();
            // The window feature must be requested before show() adds content to the window.
            feedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            confirm.setOnClickListener(new FeedDialogClickListener(feedDialog));
            feedDialog.show();
            // The content is set after show() for the same reason as in exitAccountDialog, and is
            // sized 290 by 132 dp.
            feedDialog.setContentView(feedtView, new RelativeLayout.LayoutParams(DensityUtils.dp2px(this, 290), DensityUtils.dp2px(this, 132)));
        }
    }

    /**
     * The constructor writes the dialog into the outer feedDialog field, and onClick dismisses
     * whatever that field holds at click time.
     */
    private class FeedDialogClickListener implements View.OnClickListener {

        public FeedDialogClickListener(android.app.AlertDialog dialog) {
            feedDialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (feedDialog != null)
                feedDialog.dismiss();
        }

    }

    @Override
    public void onMsg(Object eventSource, String eventName, Object... params) {
        // Only FEEDBACK_SUCCESS shows the dialog, and not while the activity is finishing.
        if ("FEEDBACK_SUCCESS".equals(eventName) && this != null && !isFinishing()) {
            showFeedBackWindow();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from calling onMsg on a destroyed activity.
        EventBus.unregister(this);
        // googleUtils is null here when Play services were unavailable and no Google logout ran.
        if (googleUtils != null) {
            googleUtils.release();
        }
    }
}
