/*
 * Facebook login button that carries the login through to the app's own server. A click reuses a
 * stored access token or starts a login with three read permissions. The host registers the result
 * callback through login(), whose success path requests the profile from the Graph API. The
 * profile fills the shared UserBean, which is saved, turned into a JSON string and posted as the
 * userinfo form field to the third-party login endpoint. A successful server reply stores the
 * session cookie text and the server's user id, and each outcome goes to the StatusCallback given
 * to login().
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.loopj.android.http.TextHttpResponseHandler;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookButtonBase;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.solrorel.me.R;
import com.solrorel.me.bean.BaseBeanLogin;
import com.solrorel.me.bean.UserBean;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.tools.KeyStoreUtils;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.StatusCallback;

import cz.msebera.android.httpclient.Header;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FacebookLoginBtn extends FacebookButtonBase {

    @SuppressWarnings("unused")
    private static final String TAG = FacebookLoginBtn.class.getName();

    private LoginManager loginManager;

    private ArrayList<String> permissions;

    /**
     * Set only by login(); the Facebook, Graph and server handlers all report through it, so
     * login() must run before the button is clicked.
     */
    private StatusCallback loginCallback = null;

    public FacebookLoginBtn(Context context) {
        // All three constructors give the base class the same pair of event names.
        super(context, null, 0, 0, "fb_login_button_create", "fb_login_button_did_tap");
    }

    public FacebookLoginBtn(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0, "fb_login_button_create", "fb_login_button_did_tap");
    }

    public FacebookLoginBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0, "fb_login_button_create", "fb_login_button_did_tap");
    }

    /**
     * Registers on the shared LoginManager, so a result arrives only if the host forwards its
     * activity results into callbackManager. onSuccess is reported here and again when the profile
     * request returns HTTP 200.
     */
    public void login(CallbackManager callbackManager, final StatusCallback scb) {
        loginCallback = scb;
        getLoginManager().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                loginCallback.onSuccess();
                requestUserInfo(loginResult.getAccessToken());
            }

            @Override
            public void onError(FacebookException exception) {
                loginCallback.onError("failed-" + exception.getMessage());
            }

            @Override
            public void onCancel() {
                loginCallback.onError("failed-back");
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateView();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void configureButton(Context context, AttributeSet attrs,
                                   int defStyleAttr, int defStyleRes) {
        super.configureButton(context, attrs, defStyleAttr, defStyleRes);

        // Removes all four compound drawables, so the button shows no icon.
        setCompoundDrawables(null, null, null, null);

        // Installs the handler the base class runs on taps; the handler still forwards to any
        // click listener the app sets.
        setInternalOnClickListener(getNewLoginClickListener());

        loadPermissions(context, attrs, defStyleAttr, defStyleRes);
        if (isInEditMode()) {
        }
        updateView();
    }

    protected LoginClickListener getNewLoginClickListener() {
        return new LoginClickListener();
    }

    @Override
    protected int getDefaultStyleResource() {
        return R.style.com_facebook_loginview_default_style;
    }

    /**
     * Reads no attribute from the typed array, so the three permissions are fixed. The list is
     * kept between calls, so a second call would add the same names again.
     */
    private void loadPermissions(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.com_facebook_login_view, defStyleAttr, defStyleRes);
        if (permissions == null) {
            permissions = new ArrayList<String>();
        }
        permissions.add("public_profile");
        permissions.add("email");
        permissions.add("user_friends");
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void updateView() {
    }

    /**
     * Uses the SDK's login request code, so login results are routed to the callback registered in
     * login().
     */
    @Override
    protected int getDefaultRequestCode() {
        return CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
    }

    /**
     * Lazily takes the shared LoginManager; setLoginManager can replace it, but launchLogin gets
     * its manager from createLoginManager instead.
     */
    LoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = LoginManager.getInstance();
        }
        return loginManager;
    }

    void setLoginManager(LoginManager loginManager) {
        this.loginManager = loginManager;
    }

    private void requestUserInfo(final AccessToken accessToken) {
        // Copied into a final local so the asynchronous callback can store it in the user bean.
        final String newToken = accessToken.getToken();
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(
                            final JSONObject object,
                            GraphResponse response) {
                        try {
                            // A Graph error reports failure; a response with no error but a status
                            // other than 200 reports nothing.
                            if (response.getError() != null) {
                                loginCallback.onError("failed-userinfo error");
                            } else if (response.getConnection().getResponseCode() == HttpURLConnection.HTTP_OK) {
                                loginCallback.onSuccess();
                                Logger.info("FB", "FB用户信息:    " + object.toString());
                                String user_id = null;
                                String user_name = null;
                                String user_icon = null;
                                String user_gender = "0";
                                String user_email = null;
                                UserBean user = UserBean.getInstance();
                                // Only "male" and "female" are mapped. Male sets 0 and leaves the
                                // string at "0", female sets 1 in both, and any other or missing
                                // value leaves the bean's gender as it was.
                                String gender = object.optString("gender");

                                if (!TextUtils.isEmpty(gender)) {
                                    if ("male".equals(gender)) {
                                        user.setUser_gender(0);
                                    } else if ("female".equals(gender)) {
                                        user.setUser_gender(1);
                                        user_gender = "1";
                                    }
                                }
                                user.setAccessToken(newToken);
                                // getString throws on a missing key and the fields are read in
                                // order. A missing email therefore keeps id, name and icon, while
                                // a missing id leaves all four null.
                                try {
                                    user_id = object.getString("id");
                                    user_name = object.getString("name");
                                    // Graph picture URL for this id at 200 by 200 pixels.
                                    user_icon = "https://graph.facebook.com/" + user_id
                                            + "/picture?type=large" + "&height=200&width=200";
                                    user_email = object.getString("email");
                                } catch (Exception e) {
                                    Logger.error("FB", "Facebook用户信息打印异常==  " + e.toString());
                                }

                                user.setUser_email(user_email);
                                user.setUser_id(user_id);
                                user.setUser_name(user_name);
                                user.setUser_icon(user_icon);
                                Logger.debug("FB", "userinfo:" + user_icon);
                                user.setLoginType(1);
                                // Saved before the server call, so local state holds the Facebook
                                // profile even if the server then fails.
                                AppSettings.getInstance().saveUser(user);
                                String newUserinfo = buildUserInfoJson(
                                        user_id,
                                        user_name,
                                        user_gender,
                                        user_icon,
                                        user_email);
                                sendLoginToServer(newUserinfo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,gender,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * String.valueOf turns a null field into the text null. With no email, the output ends in
     * ,"email":"null"}, a quoted string rather than JSON null.
     */
    private String buildUserInfoJson(String userID, String userName, String userGender,
                                     String userIcon, String userEmail) {
        // values are escaped so that quotes in them cannot break the JSON
        final String json = "{\"user_id\":" + JSONObject.quote(String.valueOf(userID))
                + ",\"user_gender\":" + JSONObject.quote(String.valueOf(userGender))
                + ",\"user_icon\":" + JSONObject.quote(String.valueOf(userIcon))
                + ",\"user_name\":" + JSONObject.quote(String.valueOf(userName))
                + ",\"email\":" + JSONObject.quote(String.valueOf(userEmail)) + "}";
        return json;
    }

    private void sendLoginToServer(String userInfo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userinfo", userInfo);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("VSCODE", KeyStoreUtils.toSercertVscode());
        headers.put("t", KeyStoreUtils.getToMd5Time() + "");
        headers.put("type", "facebook");
        ApiClient.postForm(ApiUrls.THIRD_PARTY_LOGIN, headers, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                          String responseBody, Throwable error) {
                if (loginCallback != null) {
                    loginCallback.onError("failed-server error");
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                if (!TextUtils.isEmpty(responseBody)) {
                    BaseBeanLogin login =
                            JsonUtils.fromJson(responseBody, BaseBeanLogin.class);
                    // Status 0 in the response head means the server accepted the login. Any other
                    // status, an empty body or a null parse result ends in the generic server
                    // error.
                    if (login != null && login.getHead().status == 0) {
                        // Arrays.toString joins the headers as "[a, b, ...]", so the cookie text
                        // runs from "VSUSS" to the end of that string. Example: a last header
                        // printing as Set-Cookie: VSUSS=abc; path=/ yields "VSUSS=abc; path=/;"
                        // once "]" becomes ";".
                        String headerString = Arrays.toString(headers);
                        int index = headerString.indexOf("VSUSS");
                        if(index <= headerString.length() && index >= 0){
                            String vsuss = headerString.substring(index);
                            vsuss = vsuss.replace("Set-Cookie:", "");
                            vsuss = vsuss.replace("]", ";");
                            AppSettings.getInstance().setVsuss(vsuss);
                            AppSettings settings = AppSettings.getInstance();
                            UserBean user = settings.getUser();
                            // The id taken from Facebook is replaced by the server's uid before
                            // the user is saved again.
                            user.setUser_id(login.getBody().getUid());
                            settings.saveUser(user);
                            if (loginCallback != null) {
                                loginCallback.onFailure("facebook");
                            }
                            return;
                        }else {
                            loginCallback.onError("failed-server error");
                            return;
                        }
                    }
                }
                if (loginCallback != null) {
                    loginCallback.onError("failed-server error");
                }
            }
        });
    }

    protected class LoginClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Runs any click listener the app set on the button before the login starts.
            callExternalOnClickListener(v);

            if (loginCallback != null) {
                loginCallback.onCancel();
            }

            // A token kept from an earlier login skips the login dialog and goes straight to the
            // profile request.
            final AccessToken accessToken = AccessToken.getCurrentAccessToken();

            if (accessToken != null) {
                requestUserInfo(accessToken);
            } else {
                launchLogin();
            }
        }

        protected void launchLogin() {
            // Launches from the support fragment if the button has one, then from a native
            // fragment, otherwise from the activity, so the result returns to that host.
            final LoginManager _loginManager = createLoginManager();

            if (getFragment() != null) {
                _loginManager.logInWithReadPermissions(getFragment(), permissions);
            } else if (getNativeFragment() != null) {
                _loginManager.logInWithReadPermissions(getNativeFragment(), permissions);
            } else {
                _loginManager.logInWithReadPermissions(getActivity(), permissions);
            }
        }

        protected LoginManager createLoginManager() {
            return LoginManager.getInstance();
        }
    }
}
