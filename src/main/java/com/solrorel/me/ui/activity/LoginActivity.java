/*
 * Runs a sign-in screen with a fading, scaling login panel where the user signs in through
 * Facebook, Twitter, Google, Instagram or Path. Facebook and Twitter report through callbacks set
 * on their custom buttons, and Google reports through GoogleSignInHelper. Instagram and Path run
 * in LoginPagerActivity, which is launched for a result. The callbacks post message codes to
 * LoginHandler: each success code becomes GO_TO_MAIN and then loginSuccess runs, while
 * LOGIN_FAILURE runs loginFailure. While isLoginFb, isLoginTwitter or isLoginGoogle is set,
 * onKeyDown swallows the back key.
 */
package com.solrorel.me.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.global.EventBusHolder;
import com.solrorel.me.listener.ActionCallback;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.GoogleSignInHelper;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.PushTokenHelper;
import com.solrorel.me.tools.StatusCallback;
import com.solrorel.me.tools.ToastUtils2;
import com.solrorel.me.tools.EventTracker;
import com.solrorel.me.ui.BaseActivity;
import com.solrorel.me.ui.widgets.FacebookLoginBtn;
import com.solrorel.me.ui.widgets.TwitterLoginBtn;

import java.lang.ref.WeakReference;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes for LoginHandler. TWITTERCODE_SUCCESS and FACEBOOKCODE_SUCCESS are also
     * compared against result codes in onActivityResult.
     */
    private static final int LOGIN_FAILURE = -1;
    private static final int TWITTERCODE_SUCCESS = 101;
    private static final int FACEBOOKCODE_SUCCESS = 102;
    private static final int REQUEST_INSTAGRAMCODE = 103;
    private static final int REQUEST_PATHCODE = 104;
    private static final int GO_TO_MAIN = 110;
    private static final int GOOGLELOGIN_SUCCESS = 1206;
    /**
     * Handed back with setResult on success, so a caller that used startActivityForResult can tell
     * a sign-in from a plain close.
     */
    public static final int LOGIN_SUCCESS_RESULT_CODE = 0x6F;
    private static final String TAG = "---LoginActivity----";
    private RelativeLayout rl_login_root;
    private ImageView iv_login_bg;
    private RelativeLayout rl_loginloading;
    private RelativeLayout rl_login;
    private FacebookLoginBtn ib_login_facebook;
    private TwitterLoginBtn ib_login_twitter;
    private View tv_login_other;
    private ImageButton ib_login_instagram;
    private ImageButton ib_login_path;
    /**
     * Holds this activity only weakly, so messages still queued after onDestroy do nothing.
     */
    private LoginHandler mHandler;
    private AppSettings preferencesManager;
    /**
     * Compared with 2 in onKeyDown and reset to 0 in onDestroy.
     */
    private int isUserInfo = 0;
    private CallbackManager callbackManager;
    private GoogleSignInHelper googleUtils;
    /**
     * Each flag is set while its platform's flow is running. Any one being true makes onKeyDown
     * consume the back key.
     */
    private boolean isLoginGoogle = false;
    private boolean isLoginFb = false;
    private boolean isLoginTwitter = false;

    /**
     * Uses startActivity, so the caller gets no result code back.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, LoginActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_popupwindow_login);

        // On API 21 and later the content is laid out behind the status and navigation bars, and
        // the status bar is made transparent. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for
        // setStatusBarColor to take effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
        }

        preferencesManager = AppSettings.getInstance();
        mHandler = new LoginHandler(this);
        // initView has to run first, because initFacebook and initTwitter attach callbacks to the
        // button views it looks up. The handler is created before any callback can post to it.
        initView();
        initFacebook();
        preInitGoogle();
        initTwitter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonTools.sendScreenView(this, "login-page");
    }

    private void initView() {
        View rl_login_bg = findViewById(R.id.rl_login_bg);
        tv_login_other = findViewById(R.id.tv_login_other);
        rl_login_root = (RelativeLayout) findViewById(R.id.rl_login_root);
        iv_login_bg = (ImageView) findViewById(R.id.iv_login_bg);
        ib_login_twitter = (TwitterLoginBtn) findViewById(R.id.ib_login_twitter);
        ib_login_twitter.setActivity(this);
        ib_login_facebook = (FacebookLoginBtn) findViewById(R.id.ib_login_facebook);
        ib_login_instagram = (ImageButton) findViewById(R.id.ib_login_instagram);
        ImageButton ib_login_google = (ImageButton) findViewById(R.id.ib_login_google);
        ib_login_path = (ImageButton) findViewById(R.id.ib_login_path);
        rl_loginloading = (RelativeLayout) findViewById(R.id.rl_loginloading);
        rl_login = (RelativeLayout) findViewById(R.id.rl_login);
        TextView tv_login_policy = (TextView)findViewById(R.id.tv_login_policy);

        // The Facebook and Twitter buttons are not registered with this listener. They get their
        // callbacks in initFacebook and initTwitter instead.
        ib_login_instagram.setOnClickListener(this);
        ib_login_path.setOnClickListener(this);
        ib_login_google.setOnClickListener(this);
        // Tapping the root layout closes the screen through onClick.
        rl_login_root.setOnClickListener(this);
        tv_login_other.setOnClickListener(this);

        SpannableStringBuilder builder = new SpannableStringBuilder(tv_login_policy.getText());
        ClickableSpan clickableSpan = new ClickableSpan(){

            @Override
            public void onClick(View widget) {
                widget.invalidate();
                TermsActivity.start(LoginActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the policy link in the textcolor_aaa colour with an underline, replacing
                // the default link colour.
                ds.setColor(MainApplication.getInstance().getResources().getColor(R.color.textcolor_aaa));
                ds.setUnderlineText(true);
            }
        };
        // link covers everything after the leading "By logging in " text
        builder.setSpan(clickableSpan, "By logging in ".length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what makes the ClickableSpan respond to taps. Without it the span
        // is drawn but ignores touches.
        tv_login_policy.setMovementMethod(LinkMovementMethod.getInstance());
        tv_login_policy.setText(builder);

        iv_login_bg.setImageResource(R.drawable.login_inner_bg);
        // These zero-duration animators set the backdrop, background image and panel to fully
        // transparent at once, so the entry animations below start from invisible.
        ObjectAnimator.ofFloat(rl_login_bg, "alpha", 1, 0).setDuration(0).start();
        ObjectAnimator.ofFloat(iv_login_bg, "alpha", 1, 0).setDuration(0).start();
        ObjectAnimator.ofFloat(rl_login, "alpha", 1, 0).setDuration(0).start();
        rl_login_bg.setBackgroundColor(getResources().getColor(R.color.c_80000000));
        // The panel and background image grow from 90% to full size over 250 ms while fading in
        // over 200 ms. The backdrop fade starts 100 ms later and so ends at 300 ms.
        PropertyValuesHolder frameX = PropertyValuesHolder.ofFloat("scaleX", 0.9F, 1F);
        PropertyValuesHolder frameY = PropertyValuesHolder.ofFloat("scaleY", 0.9F, 1F);
        ObjectAnimator rl_loginFramAnimator = ObjectAnimator.ofPropertyValuesHolder(rl_login, frameX, frameY);
        rl_loginFramAnimator.setInterpolator(new DecelerateInterpolator());
        rl_loginFramAnimator.setDuration(250);
        rl_loginFramAnimator.start();
        ObjectAnimator iv_login_loginFramAnimator = ObjectAnimator.ofPropertyValuesHolder(iv_login_bg, frameX, frameY);
        iv_login_loginFramAnimator.setInterpolator(new DecelerateInterpolator());
        iv_login_loginFramAnimator.setDuration(250);
        iv_login_loginFramAnimator.start();
        ObjectAnimator iv_login_alphaAnimator = ObjectAnimator.ofFloat(iv_login_bg,
                "alpha", 0, 1F).setDuration(200);
        iv_login_alphaAnimator.setInterpolator(new DecelerateInterpolator());
        iv_login_alphaAnimator.setStartDelay(0);
        iv_login_alphaAnimator.setDuration(200).start();

        ObjectAnimator rl_login_alphaAnimator = ObjectAnimator.ofFloat(rl_login,
                "alpha", 0, 1F).setDuration(200);
        rl_login_alphaAnimator.setInterpolator(new DecelerateInterpolator());
        rl_login_alphaAnimator.setDuration(200).setStartDelay(0);
        rl_login_alphaAnimator.start();

        ObjectAnimator animAll = ObjectAnimator.ofFloat(rl_login_bg, "alpha", 0, 1).setDuration(200);
        animAll.setInterpolator(new DecelerateInterpolator());
        animAll.setDuration(200);
        animAll.setStartDelay(100);
        animAll.start();
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        int width;
        float deltaX;
        float buttonWidth;
        float rl_loginMargin;
        ObjectAnimator animator;
        switch (view.getId()) {
            // Closes the screen without setting a result.
            case R.id.rl_login_root:
                rl_login_root.setVisibility(View.GONE);
                finish();
                break;
            // Reveals the Path button. The "other" link is hidden, Twitter and Instagram slide
            // left, and Path fades in while sliding left, all over 300 ms.
            case R.id.tv_login_other:
                tv_login_other.setVisibility(View.GONE);
                CommonTools.trackEvent("平台登录", "login-more-click");
                // Widths are read at click time, when the views have already been laid out.
                width = rl_login.getWidth();
                Logger.debug(TAG, "width:" + width);
                rl_loginMargin = DensityUtils.dp2px(this, 38);
                // Instagram moves left by a fixed 22 dp plus the 38 dp margin, whatever the
                // measured widths are.
                deltaX = DensityUtils.dp2px(this, 22) + rl_loginMargin;
                buttonWidth = ib_login_twitter.getWidth();
                // space is the gap when three buttons share the width with four equal gaps. For a
                // width of 1000 px and 200 px buttons, space = (1000 - 600) / 4 = 100.
                float space = (width - 3f * buttonWidth) * 1f / 4f;
                // Twitter moves from the two-button gap, (width - 2 * buttonWidth) / 3, to the
                // three-button gap. With the numbers above that gives -((1000 - 400) / 3 - 100) =
                // -100 px.
                float twitterx = -((width - 2f * buttonWidth) * 1f / 3f - space);
                animator = ObjectAnimator.ofFloat(ib_login_twitter, "translationX", 0, twitterx).setDuration(300);
                animator.start();

                animator = ObjectAnimator.ofFloat(ib_login_instagram, "translationX", 0, -deltaX).setDuration(300);
                animator.start();

                animator = ObjectAnimator.ofFloat(ib_login_path, "alpha", 0, 1).setDuration(300);
                animator.start();
                // Path slides left by one gap plus one button width, which is -300 px in the
                // example above.
                animator = ObjectAnimator.ofFloat(ib_login_path, "translationX", 0, -(space + buttonWidth)).setDuration(300);
                animator.start();
                break;
            case R.id.ib_login_instagram:
                CommonTools.trackEventWithLabel("平台登录", "login-ig-click", "登录页");
                // The type extra chooses the platform. The request code lets onActivityResult
                // restore the panel if the user cancels.
                intent = new Intent(this, LoginPagerActivity.class);
                intent.putExtra(LoginPagerActivity.typeExtra, "instagram");
                startActivityForResult(intent, REQUEST_INSTAGRAMCODE);
                // The panel stays hidden behind the loading overlay until a result comes back.
                hideLogin();
                rl_loginloading.setVisibility(View.VISIBLE);
                break;
            case R.id.ib_login_path:
                CommonTools.trackEventWithLabel("平台登录", "login-path-click", "登录页");
                intent = new Intent(this, LoginPagerActivity.class);
                intent.putExtra(LoginPagerActivity.typeExtra, "path");
                startActivityForResult(intent, REQUEST_PATHCODE);
                hideLogin();
                rl_loginloading.setVisibility(View.VISIBLE);
                break;
            case R.id.ib_login_google:
                // The flag is cleared before the attempt starts. onLoginStart sets it again once
                // the helper begins.
                isLoginGoogle = false;
                CommonTools.trackEvent("平台登录", "login-google-click");
                go2LoginGoogle();
                break;
        }
    }

    private void go2LoginGoogle() {
        // When preInitGoogle did not create the helper, this tap only creates it, and sign-in
        // begins on the next tap.
        if (googleUtils == null) {
            googleUtils = new GoogleSignInHelper(this);
        } else {
            googleUtils.login(LoginActivity.this, new GoogleSignInHelper.LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    // The handler posts GO_TO_MAIN in turn, so loginSuccess runs on a later pass
                    // of the main loop.
                    mHandler.sendEmptyMessage(GOOGLELOGIN_SUCCESS);
                    isLoginGoogle = false;
                }

                @Override
                public void onLoginStart() {
                    isLoginGoogle = true;
                    rl_loginloading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoginFailure(String error) {
                    isLoginGoogle = false;
                    // The error text is appended to the event name, so each distinct error is
                    // tracked as its own event.
                    CommonTools.trackEvent("平台登录", "login-google-failed-" + error);
                    mHandler.sendEmptyMessage(LOGIN_FAILURE);
                }
            });
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the views keep their layout space while the loading
     * overlay shows.
     */
    private void hideLogin() {
        if (rl_login != null) {
            rl_login.setVisibility(View.INVISIBLE);
        }
        if (iv_login_bg != null) {
            iv_login_bg.setVisibility(View.INVISIBLE);
        }
    }

    private void initTwitter() {
        if (null != ib_login_twitter) {
            ib_login_twitter.setCallback(new ActionCallback() {

                @Override
                public void onShowMessage(String message) {
                    // onShowMessage counts as success and posts TWITTERCODE_SUCCESS. The message
                    // text is not used.
                    mHandler.sendEmptyMessage(TWITTERCODE_SUCCESS);
                    isLoginTwitter = false;
                }

                @Override
                public void onDismissMessage(String message) {
                    isLoginTwitter = false;
                    CommonTools.trackEventWithLabel("平台登录", "login-tw-" + message, "登录页");
                    mHandler.sendEmptyMessage(LOGIN_FAILURE);
                }

                @Override
                public void onDismiss() {
                    // Clears any active Twitter session, then hides the panel and shows the
                    // loading overlay.
                    isLoginTwitter = false;
                    CommonTools.trackEventWithLabel("平台登录", "login-tw-click", "登录页");
                    TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
                    if (session != null) {
                        TwitterCore.getInstance().getSessionManager().clearActiveSession();
                    }
                    hideLogin();
                    rl_loginloading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onShow() {
                    // Sets the in-progress flag that blocks the back key.
                    isLoginTwitter = true;
                }
            });
        }
    }

    /**
     * Creates the Google helper up front only when Play services report SUCCESS. An exception from
     * the check is swallowed and leaves googleUtils null, and a Google tap then creates the helper
     * on demand.
     */
    private void preInitGoogle() {
        try {
            //check google service is available or not
            int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            if (code == ConnectionResult.SUCCESS) {
                if (googleUtils == null) {
                    googleUtils = new GoogleSignInHelper(LoginActivity.this);
                }
            }
        } catch (Exception err) {

        }
    }

    private void initFacebook() {
        // Created only once. onActivityResult passes results to it, which is how the Facebook
        // callbacks get invoked.
        if (null == callbackManager) {
            callbackManager = CallbackManager.Factory.create();
        }
        if (null != ib_login_facebook) {
            ib_login_facebook.login(callbackManager, new StatusCallback() {
                @Override
                public void onFailure(String s) {
                    mHandler.sendEmptyMessage(FACEBOOKCODE_SUCCESS);
                    isLoginFb = false;
                }

                @Override
                public void onSuccess() {
                    // Sets isLoginFb and shows the loading overlay but posts no message to the
                    // handler.
                    isLoginFb = true;
                    rl_login_root.setVisibility(View.VISIBLE);
                    rl_loginloading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(String s) {
                    isLoginFb = false;
                    CommonTools.trackEventWithLabel("平台登录", "login-fb-" + s, "登录页");
                    mHandler.sendEmptyMessage(LOGIN_FAILURE);
                }

                @Override
                public void onCancel() {
                    // A cancel only records an event. The panel is left as it is and no toast is
                    // shown.
                    isLoginFb = false;
                    CommonTools.trackEventWithLabel("平台登录", "login-fb-click", "登录页");
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three SDK handlers receive every result regardless of request code. The checks below
        // then test the result code alone, so a result code of 101 or 102 from any launched screen
        // triggers them.
        if (googleUtils != null) {
            googleUtils.handleSignInResult(requestCode, resultCode, data);
        }
        if (null != callbackManager) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (ib_login_twitter != null) {
            ib_login_twitter.onActivityResult(requestCode, resultCode, data);
        }
        // This path finishes with LOGIN_SUCCESS_RESULT_CODE but skips the event bus post and push
        // token work done in loginSuccess.
        if (resultCode == TWITTERCODE_SUCCESS) {
            rl_loginloading.setVisibility(View.INVISIBLE);
            ToastUtils2.showToast(MainApplication.getInstance(),
                    getString(R.string.login_toast_success));
            setResult(LOGIN_SUCCESS_RESULT_CODE);
            finish();
        } else if (resultCode == FACEBOOKCODE_SUCCESS) {
            // Wipes the stored user and both session strings, shows the failure toast and finishes
            // without setting a result.
            preferencesManager.clearUser();
            preferencesManager.setVsuss("");
            preferencesManager.setPathVsuss("");
            rl_loginloading.setVisibility(View.INVISIBLE);
            ToastUtils2.showToast(MainApplication.getInstance(),
                    getString(R.string.login_toast_failed));
            finish();
        } else if ((requestCode == REQUEST_INSTAGRAMCODE || requestCode == REQUEST_PATHCODE)
                && resultCode == RESULT_CANCELED) {
            // A cancelled Instagram or Path screen brings the panel back and removes the loading
            // overlay.
            rl_login.setVisibility(View.VISIBLE);
            iv_login_bg.setVisibility(View.VISIBLE);
            rl_loginloading.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called from LoginHandler on GO_TO_MAIN. It posts login_succeed on the event bus and asks
     * PushTokenHelper to resend the token for the signed-in account. Then it sets
     * LOGIN_SUCCESS_RESULT_CODE and finishes.
     */
    private void loginSuccess() {
        AppSettings.getInstance().setMiui(false);
        EventTracker.onEvent(this, "login_succeed", "");
        EventBusHolder.getEventBus().post("login_succeed");
        PushTokenHelper.resendTokenAfterLogin(getApplicationContext());
        rl_loginloading.setVisibility(View.INVISIBLE);
        Logger.info("TAG", "最终成功。。。。");
        ToastUtils2.showToast(MainApplication.getInstance(),
                getString(R.string.login_toast_success));
        setResult(LOGIN_SUCCESS_RESULT_CODE);
        rl_login_root.setVisibility(View.GONE);
        finish();
    }

    private void loginFailure() {
        // Does nothing once the activity is finishing. The try block swallows any exception thrown
        // while updating views or showing the toast.
        if (!isFinishing()) {
            try {
                rl_login.setVisibility(View.VISIBLE);
                iv_login_bg.setVisibility(View.VISIBLE);
                rl_login_root.setVisibility(View.VISIBLE);
                rl_loginloading.setVisibility(View.INVISIBLE);
                ToastUtils2.showToast(MainApplication.getInstance(),
                        getString(R.string.login_toast_failed));
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the Google helper and drops the background bitmap before the views go away.
        if (googleUtils != null) {
            googleUtils.release();
        }
        if (iv_login_bg != null) {
            iv_login_bg.setImageBitmap(null);
        }
        ib_login_facebook = null;
        ib_login_instagram = null;
        ib_login_path = null;
        ib_login_twitter = null;
        preferencesManager = null;
        // Removes pending messages and clears the weak reference. A late SDK callback that still
        // posts a message then finds no activity and cannot reach loginSuccess or loginFailure.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.clearReference();
        isUserInfo = 0;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // While the screen is still open, the root layout is hidden before the default back
        // handling runs. Otherwise this only defers to the default.
        if (!isFinishing()) {
            rl_login_root.setVisibility(View.GONE);
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While any SDK flow is in progress, the back key is consumed and nothing else
            // happens.
            if (isLoginFb || isLoginTwitter || isLoginGoogle) {
                return true;
            }
            int visible = rl_loginloading.getVisibility();
            // With a stored login type of 5 and the loading overlay showing, back cancels the
            // Google attempt. The session string and user are cleared and the account is
            // disconnected.
            if (5 == preferencesManager.getUser().getLoginType()
                    && visible == View.VISIBLE && googleUtils != null) {
                Logger.debug(TAG, "login googleUtils onKeyDown");
                preferencesManager.setVsuss("");
                preferencesManager.clearUser();
                googleUtils.disconnectAccount();
                CommonTools.trackEvent("平台登录", "login-google-failed-back");
                rl_loginloading.setVisibility(View.INVISIBLE);
            }
            // visible was read before the overlay was hidden above, so the key is still consumed
            // in that case. The screen closes only when isUserInfo is 2.
            if (visible == View.VISIBLE) {
                if (2 == isUserInfo) {
                    preferencesManager.setVsuss("");
                    preferencesManager.setPathVsuss("");
                    preferencesManager.clearUser();
                    LoginActivity.this.finish();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private static class LoginHandler extends Handler {

        /**
         * Weak, so a queued message does not keep the destroyed activity in memory.
         */
        private WeakReference<LoginActivity> activityRef;

        private LoginHandler(LoginActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        private void clearReference() {
            activityRef.clear();
        }

        /**
         * Overrides dispatchMessage instead of handleMessage. super still calls handleMessage,
         * which does nothing by default, and the switch runs afterwards.
         */
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            LoginActivity activity = activityRef.get();
            if (null != activity) {
                switch (msg.what) {
                    // All three success codes turn into GO_TO_MAIN, which is posted as a new
                    // message rather than handled inline. Codes not listed are ignored.
                    case GOOGLELOGIN_SUCCESS:
                        sendEmptyMessage(GO_TO_MAIN);
                        break;
                    case FACEBOOKCODE_SUCCESS:
                        sendEmptyMessage(GO_TO_MAIN);
                        break;
                    case TWITTERCODE_SUCCESS:
                        sendEmptyMessage(GO_TO_MAIN);
                        break;
                    case GO_TO_MAIN:
                        activity.loginSuccess();
                        break;
                    case LOGIN_FAILURE:
                        activity.loginFailure();
                        break;
                }
            }
        }
    }
}
