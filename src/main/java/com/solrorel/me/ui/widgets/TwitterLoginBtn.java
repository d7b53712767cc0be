/*
 * Image button that signs the user in with Twitter and then with the app's own server. A tap
 * starts TwitterAuthClient.authorize on the remembered Activity. On success, the Twitter id and
 * name are written into the stored user and a JSON user info is posted to the login review URL; a
 * success reply yields the VSUSS cookie and the server uid, both saved in AppSettings. Progress
 * and errors go to the ActionCallback given to setCallback, and the host Activity must forward
 * onActivityResult here so the login result reaches the client.
 */
package com.solrorel.me.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.appcompat.widget.AppCompatImageButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.loopj.android.http.TextHttpResponseHandler;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.internal.CommonUtils;
import com.twitter.sdk.android.core.Twitter;
import com.solrorel.me.R;
import com.solrorel.me.bean.BaseBeanLogin;
import com.solrorel.me.bean.UserBean;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.listener.ActionCallback;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.tools.KeyStoreUtils;
import com.solrorel.me.tools.AppSettings;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TwitterLoginBtn extends AppCompatImageButton {
    static final String ERROR_MSG_NO_ACTIVITY = "TwitterLoginButton requires an activity. "
            + "Override getActivity to provide the activity for this button.";
    static final String TAG = "Twitter";

    /**
     * Filled from the context during field initialization, so a button inflated in an Activity
     * needs no setActivity call; with no Activity, a tap does nothing.
     */
    WeakReference<Activity> activityRef = new WeakReference<Activity>(getActivity());
    View.OnClickListener onClickListener;
    /**
     * Volatile so that the double-checked creation in getTwitterAuthClient publishes the client to
     * every thread.
     */
    volatile TwitterAuthClient authClient;
    private ActionCallback twitterLoginListener;

    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference(activity);
    }

    public TwitterLoginBtn(Context context) {
        this(context, null);
    }

    public TwitterLoginBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwitterLoginBtn(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, null);
    }

    /**
     * Passing a client here skips lazy creation; the public constructors pass null.
     */
    TwitterLoginBtn(Context context, AttributeSet attrs, int defStyle, TwitterAuthClient authClient) {
        super(context, attrs, defStyle);
        this.authClient = authClient;
        setupButton();
        checkTwitterCoreAndEnable();
    }

    private void setupButton() {
        // super is needed because this class's setOnClickListener only stores a listener, which
        // keeps the login listener as the real one.
        super.setBackgroundResource(R.drawable.login_twitter_normal);
        super.setOnClickListener(new LoginClickListener());
    }

    public void setCallback(ActionCallback callback) {
        // A null callback is rejected at once, though the click path also checks for null before
        // each use.
        if (callback == null) {
            throw new IllegalArgumentException("Callback cannot be null");
        }
        twitterLoginListener = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Other request codes are ignored, so the host can forward every result without filtering.
        if (requestCode == getTwitterAuthClient().getRequestCode()) {
            getTwitterAuthClient().onActivityResult(requestCode, resultCode, intent);
        }
    }

    protected Activity getActivity() {
        if (this.getContext() instanceof Activity) {
            return (Activity) this.getContext();
        }

        if (this.isInEditMode()) {
            return null;
        } else {
            return null;
        }
    }

    /**
     * An outside listener is called after the login has started instead of replacing the login
     * click.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    TwitterAuthClient getTwitterAuthClient() {
        if (authClient == null) {
            // The second null check under the lock stops two threads from each creating a client.
            synchronized (TwitterLoginButton.class) {
                if (authClient == null) {
                    authClient = new TwitterAuthClient();
                }
            }
        }

        return authClient;
    }

    private void checkTwitterCoreAndEnable() {
        if (!isInEditMode()) {
            // TwitterCore.getInstance throws IllegalStateException when Twitter is not set up,
            // which leaves the button disabled. The check is skipped in the layout editor.
            try {
                TwitterCore.getInstance();
            } catch (IllegalStateException ex) {
                Twitter.getLogger().e(TAG, ex.getMessage());
                this.setEnabled(false);
            }
        }
    }

    private class LoginClickListener implements View.OnClickListener {
        private LoginClickListener() {
        }

        @Override
        public void onClick(View view) {
            // A missing callback is reported through Twitter's CommonUtils helper, and the flow
            // continues with null checks at each use below.
            checkCallback(twitterLoginListener);
            if (activityRef.get() != null) {
                getTwitterAuthClient().authorize(activityRef.get(), new Callback<TwitterSession>() {
                    @Override
                    public void success(Result<TwitterSession> result) {
                        // An empty result is treated as a failure, and nothing is saved.
                        if (result == null || result.data == null) {
                            if (twitterLoginListener != null) {
                                twitterLoginListener.onDismissMessage("failed-userinfo error");
                            }
                            return;
                        }
                        TwitterSession session = result.data;
                        AppSettings appSettings = AppSettings.getInstance();
                        // The stored user is updated with the Twitter id, name and login type
                        // before the server has confirmed the login.
                        UserBean userBean = appSettings.getUser();
                        long uid = session.getUserId();
                        userBean.setUser_id("" + uid);
                        String userName = session.getUserName();
                        userBean.setUser_name(userName);
                        userBean.setLoginType(2);
                        appSettings.saveUser(userBean);
                        String userinfo = createUserInfo("" + uid, userName, "0", "");
                        toLoginReview(userinfo);
                        if (twitterLoginListener != null) {
                            // onShow comes right after the review request is sent, before its
                            // reply arrives.
                            twitterLoginListener.onShow();
                        }
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        if (twitterLoginListener != null) {
                            twitterLoginListener.onDismissMessage("failed-" + exception.getMessage());
                        }
                    }
                });
                // These two calls run right after authorize is started, so onDismiss fires before
                // success or failure comes back through onActivityResult.
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
                if (twitterLoginListener != null) {
                    twitterLoginListener.onDismiss();
                }
            }


        }

        private void checkCallback(ActionCallback callback) {
            if (callback == null) {
                CommonUtils.logOrThrowIllegalStateException(TAG, "Callback must not be null, did you call setCallback?");
            }
        }
    }

    /**
     * Keys come out in the order user_id, user_gender, user_icon, user_name. For example, id "42",
     * name "bob", gender "0" and an empty icon give
     * {"user_id":"42","user_gender":"0","user_icon":"","user_name":"bob"}.
     */
    private String createUserInfo(String user_id, String user_name, String user_gender, String user_icon) {
        // values are quoted so that user names with quotes keep the JSON valid
        return "{\"user_id\":" + JSONObject.quote(user_id) + ",\"user_gender\":" + JSONObject.quote(user_gender)
                + ",\"user_icon\":" + JSONObject.quote(user_icon) + ",\"user_name\":" + JSONObject.quote(user_name) + "}";
    }


    private void toLoginReview(String userInfo) {
        // VSCODE and t come from KeyStoreUtils and go with type as request parameters, while the
        // user JSON goes in the form body under userinfo.
        Map baseParams = new HashMap<>();
        baseParams.put("VSCODE", KeyStoreUtils.toSercertVscode());
        baseParams.put("t", KeyStoreUtils.getToMd5Time() + "");
        baseParams.put("type", "twitter");

        Map<String, String> postParams = new HashMap<>();
        postParams.put("userinfo", userInfo);

        ApiClient.postForm(ApiUrls.loginReviewUrl, baseParams, postParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                if (twitterLoginListener != null) {
                    twitterLoginListener.onDismissMessage("failed-server error");
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                boolean isOk = false;
                if (!TextUtils.isEmpty(response)) {
                    BaseBeanLogin baseResult = JsonUtils.fromJson(response, BaseBeanLogin.class);
                    // A head status of 0 counts as success.
                    if (baseResult != null && baseResult.getHead().status == 0) {
                        // The cookie is cut from the joined header text. For example,
                        // "[Content-Type: text/html, Set-Cookie: VSUSS=abc]" gives the substring
                        // "VSUSS=abc]", which becomes "VSUSS=abc;". Text from any headers after it
                        // is kept as well.
                        String headerString = Arrays.toString(headers);
                        int index = headerString.indexOf("VSUSS");
                        if (index <= headerString.length() && index >= 0) {
                            isOk = true;
                            String vsuss = headerString.substring(index).replace("Set-Cookie:", "").replace("]", ";");
                            AppSettings appSettings = AppSettings.getInstance();
                            appSettings.setVsuss(vsuss);
                            UserBean userBean = appSettings.getUser();
                            // The server's uid replaces the Twitter id that was stored on
                            // authorize success.
                            userBean.setUser_id(baseResult.getBody().getUid());
                            appSettings.saveUser(userBean);
                            if (twitterLoginListener != null) {
                                twitterLoginListener.onShowMessage(null);
                            }
                        }
                    }
                }
                // An empty body, a nonzero status or no VSUSS in the headers all end here with the
                // same message.
                if (!isOk) {
                    if (twitterLoginListener != null) {
                        twitterLoginListener.onDismissMessage("failed-server error");
                    }
                }
            }

        });
    }
}
