/*
 * Shows a web sign-in page for the login type named in the "type" extra and watches its redirects.
 * When a redirect comes back to the app's own host with the auth callback, the page does not load
 * it; instead it fetches that URL with an async HTTP client. The JSON body and the Set-Cookie
 * headers of the response become a session cookie string and a user record, which are stored in
 * AppSettings. Every step passes through LoginHandler messages (begin, succeeded, failed,
 * cancelled), and each end state sets result 101 or 102 and finishes. A "pathshare" extra switches
 * to a share mode that stores the cookie and finishes without a result code.
 */
package com.solrorel.me.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;
import com.solrorel.me.R;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.bean.BaseBeanLogin;
import com.solrorel.me.bean.UserBean;
import com.solrorel.me.global.EventBusHolder;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.ConfigurationTools;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.PushTokenHelper;
import com.solrorel.me.tools.event.EventBus;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class LoginPagerActivity extends Activity {
    /**
     * Name of the intent extra that holds the login type string, "path" or "instagram". The same
     * string is appended to the login page URL and checked in the redirect handling.
     */
    public static String typeExtra = "type";
    /**
     * Numeric login type saved on the user and used to pick analytics labels. onCreate sets it to
     * 4 for "path" and 3 for "instagram". Because it is static, any other type leaves the value it
     * already had, which is 0 at class load.
     */
    public static int loginType = 0;

    private static final String TAG = LoginPagerActivity.class.getSimpleName();

    /**
     * Message codes that LoginHandler maps onto doLogin, onLoginSucceed, onLoginFailed and
     * onLoginCancelled.
     */
    private static final int MSG_BEGIN_LOGIN = 1;
    private static final int MSG_LOGIN_SUCCEED = 2;
    private static final int MSG_LOGIN_FAILED = 3;
    private static final int MSG_LOGIN_CANCEL = 5;

    private WebView webView;
    private WebSettings webSettings;
    private FrameLayout webContainer;
    private RelativeLayout progressBar;
    private AppSettings userManager;
    private String loginTypeName;
    /**
     * Handle of the in-flight login request. It is cancelled on failure, on cancellation and in
     * onDestroy, so a late response cannot act on a finished activity.
     */
    private RequestHandle request;
    private LoginHandler handler;

    /**
     * Set while a login request is pending, so that a second callback redirect does not start a
     * duplicate request.
     */
    private boolean requesting = false;
    /**
     * Once true, it is never reset. From then on, page-finish and progress callbacks leave the
     * spinner visible until the activity ends.
     */
    private boolean loginStarted = false;

    /**
     * Value of the "pathshare" extra. Equal to "pathshare" means share mode, which changes how
     * cookies are stored and how back behaves.
     */
    private String pathShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_pager);
        // The handler is created before the WebView is set up, because the WebView callbacks post
        // messages to it.
        handler = new LoginHandler(this);
        userManager = AppSettings.getInstance();
        Logger.info(TAG, userManager.toString());
        Intent intent = getIntent();
        loginTypeName = intent.getStringExtra(typeExtra);
        if ("path".equals(loginTypeName)) {
            loginType = 4;
        } else if ("instagram".equals(loginTypeName)) {
            loginType = 3;
        }
        pathShare = intent.getStringExtra("pathshare");
        // initViews must run first, because initWebView configures the webView it creates.
        initViews();
        initWebView();
    }

    private void initViews() {
        // The WebView is built with the application context and added to the container in code.
        // onDestroy later detaches it and destroys it.
        webView = new WebView(getApplicationContext());
        webContainer = (FrameLayout) findViewById(R.id.fl_loginpager);
        webContainer.addView(webView);
        progressBar = (RelativeLayout) findViewById(R.id.pb_loginpager_progressbar);
    }

    /**
     * Runs on the main thread through LoginHandler, with msg.obj holding the rewritten callback
     * URL. The spinner is shown even when a request is already pending; the requesting flag then
     * drops the duplicate.
     */
    private void doLogin(final Message msg) {
        progressBar.setVisibility(View.VISIBLE);
        if (!requesting) {
            requesting = true;
            loginStarted = true;
            String url = (String) msg.obj;

            AsyncHttpClient client = ApiClient.getAsyncClient();
            // Timeout in milliseconds, so 20 seconds.
            client.setTimeout(20000);

            request = client.get(url,
                    new TextHttpResponseHandler() {

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Also cleared here, after either the success or the failure callback
                            // has run.
                            requesting = false;
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                String responseBody) {
                            requesting = false;
                            // A null bean, a null body or an empty uid each end in
                            // MSG_LOGIN_FAILED.
                            BaseBeanLogin baseBean = JsonUtils.fromJson(
                                    responseBody, BaseBeanLogin.class);
                            if (baseBean == null) {
                                handler.sendEmptyMessage(MSG_LOGIN_FAILED);
                            } else {
                                BaseBeanLogin.Body body = baseBean.getBody();
                                if (body == null) {
                                    handler.sendEmptyMessage(MSG_LOGIN_FAILED);
                                } else {
                                    if (TextUtils.isEmpty(body.getUid())) {
                                        handler.sendEmptyMessage(MSG_LOGIN_FAILED);
                                    } else {
                                        // Arrays.toString joins the headers as "[Name: value,
                                        // Name: value]". The text is cut from the first "VSUSS" to
                                        // the end, the "Set-Cookie:" prefixes are dropped, and the
                                        // closing bracket becomes ";". For example, "[Set-Cookie:
                                        // VSUSS=a, Set-Cookie: USS=b]" becomes "VSUSS=a,  USS=b;".
                                        String cookieHeader = Arrays.toString(headers);
                                        Logger.debug(TAG, "cookie before：");
                                        int vsussIndex = cookieHeader.indexOf("VSUSS");
                                        // With no VSUSS cookie in the headers, the login counts as
                                        // failed.
                                        if (vsussIndex > cookieHeader.length() || vsussIndex < 0) {
                                            handler.sendEmptyMessage(MSG_LOGIN_FAILED);
                                        } else {
                                            cookieHeader = cookieHeader.substring(vsussIndex);
                                            cookieHeader = cookieHeader.replace("Set-Cookie:", "")
                                                    .replace("vshow.me,", "vshow.me;")
                                                    .replace("]", ";");
                                            Message msg = Message.obtain();
                                            // A status of 0 together with a uid means success. Any
                                            // other status sends MSG_LOGIN_FAILED.
                                            if (baseBean.getHead().getStatus() == 0
                                                    && !TextUtils.isEmpty(body.getUid())) {
                                                String uid = body.getUid();
                                                String username = body.getUsername();
                                                String userIcon = body.getPhoto();
                                                // In share mode the activity finishes here without
                                                // sending a message. No result code is set, and the
                                                // broadcasts in onLoginSucceed do not happen. With
                                                // no stored user, the cookie becomes the main
                                                // session; otherwise the existing session stays and
                                                // the cookie is kept separately as the path cookie.
                                                if ("pathshare".equals(pathShare)) {
                                                    // 未登陆情况下进行分享 path
                                                    if (!CommonTools.hasUserId()) {
                                                        // set the userinfo for AppSettings
                                                        userManager.setVsuss(cookieHeader);
                                                        UserBean user = userManager.getUser();
                                                        if (!CommonTools.isNullOrEmpty(uid)) {
                                                            user.setUser_id(uid);
                                                        }
                                                        if (!CommonTools.isNullOrEmpty(username)) {
                                                            user.setUser_name(username);
                                                        }
                                                        if (!CommonTools.isNullOrEmpty(userIcon)) {
                                                            user.setUser_icon(userIcon);
                                                        }
                                                        user.setLoginType(loginType);
                                                        userManager.saveUser(user);
                                                    } else {
                                                        userManager.setPathVsuss(cookieHeader);
                                                    }
                                                    finish();
                                                    return;
                                                }

                                                Logger.info(TAG, "cookie:");

                                                if (TextUtils.isEmpty(cookieHeader)) {
                                                    handler.sendEmptyMessage(MSG_LOGIN_FAILED);
                                                }
                                                // set the userinfo for AppSettings
                                                userManager.setVsuss(cookieHeader);
                                                // Only non-empty fields overwrite the stored user,
                                                // so an empty username leaves the earlier name in
                                                // place.
                                                UserBean user = userManager.getUser();
                                                if (!CommonTools.isNullOrEmpty(uid)) {
                                                    user.setUser_id(uid);
                                                }
                                                if (!CommonTools.isNullOrEmpty(username)) {
                                                    user.setUser_name(username);
                                                }
                                                if (!CommonTools.isNullOrEmpty(userIcon)) {
                                                    user.setUser_icon(userIcon);
                                                }
                                                user.setLoginType(loginType);
                                                userManager.saveUser(user);
                                                msg.what = MSG_LOGIN_SUCCEED;
                                                Logger.info(TAG, "存储VSUSS+USS完成");
                                            } else {
                                                msg.what = MSG_LOGIN_FAILED;
                                            }
                                            handler.sendMessage(msg);
                                        }

                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode,
                                Header[] headers,
                                String responseBody, Throwable error) {
                            requesting = false;
                            // HTTP errors and timeouts are reported as a failed login.
                            handler.sendEmptyMessage(MSG_LOGIN_FAILED);
                        }
                    });
        }

    }

    /**
     * Announces "login_succeed" on two event buses, resends the push token, and returns result 101
     * to the caller.
     */
    private void onLoginSucceed() {
        AppSettings.getInstance().setMiui(false);
        EventBusHolder.getEventBus().post("login_succeed");
        PushTokenHelper.resendTokenAfterLogin(getApplicationContext());
        EventBus.post(this, "login_succeed", "");
        setResult(101);
        finish();
    }

    private void onLoginFailed() {
        // 登录失败
        // Any partial session from this attempt is wiped, including the path cookie. Cancelling
        // the request stops a late response from re-saving it. A share flow with an existing
        // user keeps that user's session.
        if (!"pathshare".equals(pathShare) || !CommonTools.hasUserId()) {
            userManager.clearUser();
            userManager.setVsuss("");
        }
        userManager.setPathVsuss("");
        // Only types 3 and 4 record a failure label; any other type records nothing.
        if (loginType == 3) {
            CommonTools.trackEventWithLabel("平台登录", "login-ig-failed-server error", "登录页");
        } else if (loginType == 4) {
            CommonTools.trackEventWithLabel("平台登录", "login-path-failed-server error", "登录页");
        }
        if (request != null) {
            request.cancel(true);
        }
        // This is the same code 102 that cancellation uses.
        setResult(102);
        finish();
    }

    /**
     * Reached from the back key outside share mode. Unlike failure, it leaves any stored session
     * untouched.
     */
    private void onLoginCancelled() {
        // 取消登录
        if (request != null) {
            request.cancel(true);
        }
        if (loginType == 3) {
            CommonTools.trackEventWithLabel("平台登录", "login-ig-failed-back", "登录页");
        } else if (loginType == 4) {
            CommonTools.trackEventWithLabel("平台登录", "login-path-failed-back", "登录页");
        }
        setResult(102);
        finish();
    }

    private void initWebView() {
        // 清除Form表单、历史记录、登陆后的cookie
        webView.clearFormData();
        webView.clearHistory();
        CookieManager.getInstance().removeSessionCookie();
        CookieManager.getInstance().removeAllCookie();
        webSettings = webView.getSettings();
        // Turns off saving of passwords and form data for the sign-in page.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setBlockNetworkImage(true);
        webSettings.setBlockNetworkImage(false);
        // Enabled because the sign-in page runs script. DOM storage is enabled further down.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // A wide viewport combined with overview mode fits the page to the screen width.
        // setInitialScale(25) below starts the page at 25 percent.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSupportZoom(true);

        webSettings.setDomStorageEnabled(true);
        // Removes these named JavaScript interfaces so that page script cannot call into them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setInitialScale(25);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!loginStarted) { // 正在请求登录则不关闭加载动画
                    progressBar.setVisibility(View.INVISIBLE);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view,
                    WebResourceRequest request,
                    WebResourceError error) {
                if (loginType == 3) {
                    CommonTools.trackEventWithLabel("平台登录",
                            "login-ig-failed-" + error.toString(), "登录页");
                } else if (loginType == 4) {
                    CommonTools.trackEventWithLabel("平台登录",
                            "login-path-failed-" + error.toString(), "登录页");
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                progressBar.setVisibility(View.VISIBLE);
                // The hard-coded host on port 8080 is swapped for ConfigurationTools.getHost()
                // before the authority check, so callbacks addressed to that fixed host still
                // match. Uri.getAuthority includes the port, so getHost must match exactly.
                if ("path".equals(loginTypeName)
                        && url.contains("vshow.me:8080")) {
                    url = url.replace("vshow.me:8080", ConfigurationTools.getHost());
                }
                // Only a URL on the app's own server starts the login. For path, any such URL
                // containing "after" does; Instagram requires the full
                // "auth/after?type=instagram&code=" pattern.
                if ("path".equals(loginTypeName) && url.contains("after")
                        && ConfigurationTools.getHost().equals(Uri.parse(url).getAuthority())) {
                    Message msg = Message.obtain();
                    msg.what = MSG_BEGIN_LOGIN;
                    msg.obj = url;
                    handler.sendMessage(msg);
                } else {
                    if ("instagram".equals(loginTypeName)
                            && url.contains("vshow.me:8080/auth/after?type=instagram&code=")) {
                        url = url.replace("vshow.me:8080", ConfigurationTools.getHost());
                    }
                    if ("instagram".equals(loginTypeName)
                            && url.contains("auth/after?type=instagram&code=")
                            && ConfigurationTools.getHost().equals(Uri.parse(url).getAuthority())) {
                        Message msg = Message.obtain();
                        msg.what = MSG_BEGIN_LOGIN;
                        msg.obj = url;
                        handler.sendMessage(msg);
                    } else {
                        // This includes "path" URLs that contain "after" but point to another
                        // host; they are simply shown in the page.
                        view.loadUrl(url);
                    }
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the spinner once progress passes 80, before the page-finished callback,
                // unless a login is under way.
                if (newProgress > 80) {
                    if (!loginStarted) { // 正在请求登录则不关闭加载动画
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Loads the sign-in page for the chosen type, for example LOGIN_PAGE_URL followed by
        // "path".
        webView.loadUrl(ApiUrls.LOGIN_PAGE_URL + loginTypeName);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            // Back is always consumed here. In share mode it just finishes with no result;
            // otherwise it goes through the cancel path, which cancels the request and returns
            // 102.
            case KeyEvent.KEYCODE_BACK: {
                if ("pathshare".equals(pathShare)) {
                    finish();
                } else {
                    handler.sendEmptyMessage(MSG_LOGIN_CANCEL);
                }
                break;
            }
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its container before it is destroyed. Cancelling the
        // request and emptying the handler stops queued or late messages from reaching this
        // activity.
        loginTypeName = null;
        if (webContainer != null && webView != null) {
            webContainer.removeView(webView);
        }
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        if (request != null) {
            request.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.clearActivity();
        }
        super.onDestroy();
    }

    /**
     * Static, holding the activity through a WeakReference, so queued messages do not keep the
     * activity alive. After clearActivity, any message that still arrives is ignored.
     */
    private static class LoginHandler extends Handler {
        private WeakReference<LoginPagerActivity> activityRef;

        private LoginHandler(LoginPagerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        private void clearActivity() {
            activityRef.clear();
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The default dispatch runs first, then the code is routed to the activity. Unknown
            // codes do nothing.
            super.dispatchMessage(msg);
            LoginPagerActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_BEGIN_LOGIN:
                        activity.doLogin(msg);
                        break;
                    case MSG_LOGIN_SUCCEED:
                        activity.onLoginSucceed();
                        break;
                    case MSG_LOGIN_FAILED:
                        activity.onLoginFailed();
                        break;
                    case MSG_LOGIN_CANCEL:
                        activity.onLoginCancelled();
                        break;
                }
            }

        }
    }
}
