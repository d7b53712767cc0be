/*
 * Runs Google sign-in through a GoogleApiClient that is auto-managed by the activity, then
 * registers the account with the app server. login starts the sign-in activity with request code
 * 9001. The host activity must pass its onActivityResult arguments to handleSignInResult, which
 * saves the Google profile in AppSettings and posts it as JSON to the third-party login endpoint.
 * A successful server reply stores the cookie text that starts at "VSUSS" and replaces the saved
 * user id with the server's uid. Callbacks are kept in fields until replaced or until release.
 */
package com.solrorel.me.tools;

import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.solrorel.me.bean.BaseBeanLogin;
import com.solrorel.me.bean.UserBean;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 只需要在activity的onActivityResult()中执行 handleSignInResult(int requestCode, int responseCode, Intent intent)
 */
public class GoogleSignInHelper implements GoogleApiClient.OnConnectionFailedListener {
    private FragmentActivity activity;
    /**
     * Set to null by release; after that, login and logout report failure.
     */
    private GoogleApiClient apiClient;

    private LoginCallback loginListener = null;
    private LogoutCallback  logoutListener = null;

    public GoogleSignInHelper(FragmentActivity activity){
        this.activity = activity;
        // Configure sign-in to request the user's ID, email address, and basic profile
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage ties connect and disconnect to the activity's lifecycle and sends
        // unresolved connection failures to onConnectionFailed; requestEmail is needed because
        // handleSignInResult rejects accounts without an email.
        apiClient = new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity , this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();


    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Both callbacks are notified if set, so a callback kept from an earlier login or logout
        // also hears about the failure.
        if(loginListener != null)
            loginListener.onLoginFailure("Google Login Error");
        if(logoutListener != null)
            logoutListener.onLogoutFailure("Goolge Logout error");

    }

    public void logout(int loginType, LogoutCallback callback){
        // Stored before any branch, so a connection failure during logout reaches this callback.
        logoutListener = callback;
        /**
         * summary退出google
         *
         */
        // 5: google登录
        if(loginType == 5 && apiClient != null) {
            try{
                // Only a connected client revokes access, and the result arrives asynchronously
                // through the callback below.
                if(apiClient.isConnected()){
                    Logger.info("GoogleUtils", "google 退出时处于连接状态");
                    Auth.GoogleSignInApi.revokeAccess(apiClient).setResultCallback(
                            new ResultCallback<Status>() {
                                @Override
                                public void onResult(@NonNull Status status) {
                                    Logger.info("GoogleUtils", "退出状态：  "+status.isSuccess()+"----------        "+ status.isCanceled());
                                    if(logoutListener != null){
                                        if(status.isSuccess()){
                                            logoutListener.onLogoutSuccess();
                                        }else{
                                            logoutListener.onLogoutFailure(status.getStatusCode() + "##" + status.getStatusMessage());
                                        }
                                    }
                                }
                            }
                    );
                }else{
                    Logger.info("GoogleUtils", "google 退出时没有连接");
                    // Without a connection, sign-out is started and success is reported at once
                    // without waiting for its result; this call and the one in the catch block do
                    // not check for null, so a callback is required whenever loginType is 5.
                    disconnectAccount();
                    logoutListener.onLogoutSuccess();
                }
            }catch (Exception ex){
                Logger.info("GoogleUtils", "google 退出发生异常：" + ex.toString());
                // An exception during logout is still reported as success.
                logoutListener.onLogoutSuccess();
            }
        }else{
            // Reached for any other login type or after release has cleared the client.
            Logger.info("GoogleUtils", "退出失败" + apiClient);
            if(logoutListener != null)
                logoutListener.onLogoutFailure("Goolge Logout error");
        }
    }


    public void login(FragmentActivity activity, LoginCallback listener){
        loginListener = listener;
        // The new activity replaces the stored one, and the sign-in result is delivered to its
        // onActivityResult.
        this.activity = activity;
        if(loginListener != null)
            loginListener.onLoginStart();
        if(this.activity != null && apiClient != null ){
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
            this.activity.startActivityForResult(signInIntent, 9001);
        }else{
            if(loginListener != null)
                loginListener.onLoginFailure("Google Login Error");
        }
    }

    public void disconnectAccount(){
        // The sign-out result is ignored.
        Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                    }
                });
    }

    public void handleSignInResult(int requestCode, int responseCode, Intent intent){
        if(loginListener != null)
            loginListener.onLoginStart();
        // Any other request code is ignored without calling the listener.
        if(requestCode == 9001 ){
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            if(result != null && result.isSuccess()){
                Logger.info("GoogleUtils", "是否登录成功：  "+ result.isSuccess() );
                GoogleSignInAccount acct = result.getSignInAccount();

                if (acct != null) {
                    AppSettings appSettings = AppSettings.getInstance();
                    UserBean vsuser = appSettings.getUser();
                    String name = acct.getDisplayName();
                    String userid = acct.getId();
                    String email = acct.getEmail();
                    Logger.info("GoogleUtils", "名字-----"+ acct.getDisplayName());
                    Logger.info("GoogleUtils", "头像-----"+ acct.getPhotoUrl());
                    Logger.info("GoogleUtils", "email-----"+ acct.getEmail());
                    Logger.info("GoogleUtils", "userid-----"+ acct.getId());
                    // All three of name, id and email must be non-empty; a missing photo URL is
                    // sent as an empty string.
                    if(!CommonTools.isNullOrEmpty(name) && !CommonTools.isNullOrEmpty(userid) && !CommonTools.isNullOrEmpty(email) ) {
                        //需要展示名字，userid,sex,icon
                        String icon = acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString() : "";
                        if(CommonTools.isNullOrEmpty(icon)){
                            icon = "";
                        }
                        // The Google profile is saved locally before the server call, so it
                        // remains saved even if that call fails.
                        vsuser.setUser_icon(icon);
                        vsuser.setUser_name(name);
                        vsuser.setUser_id(userid);
                        vsuser.setUser_email(email);
                        vsuser.setLoginType(5); //google登录
                        //需要保存用户信息到本地。
                        appSettings.saveUser(vsuser);
                        //更新用户到服务器
                        String userInfo = buildLoginJson(userid, name, "0", icon, email);
                        Logger.info("GoogleUtils", "Login提交用户信息：   "+ userInfo);
                        loginToServer(userInfo);
                    }else{
                        if(loginListener != null)
                            loginListener.onLoginFailure("Google Login Error");
                    }
                }else{
                    if(loginListener != null)
                        loginListener.onLoginFailure("Google Login Error");
                }
            }else{
                if(loginListener != null)
                    loginListener.onLoginFailure("Google Login Error");
            }
        }
    }

    /**
     * Builds the JSON by hand with gender fixed to "0" by the caller; a null value becomes the
     * text null inside quotes, because StringBuilder appends null as "null".
     */
    private String buildLoginJson(String id, String name, String gender, String icon, String email){
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("\"user_id\":\"").append(escapeJson(id)).append("\",");
        builder.append("\"user_gender\":\"").append(escapeJson(gender)).append("\",");
        builder.append("\"user_icon\":\"").append(escapeJson(icon)).append("\",");
        builder.append("\"user_name\":\"").append(escapeJson(name)).append("\",");
        builder.append("\"email\":\"").append(escapeJson(email)).append("\"");
        builder.append("}");

        return builder.toString();
    }

    // 转义反斜杠和引号，避免值破坏JSON结构
    private String escapeJson(String value){
        if(value == null){
            return null;
        }
        // Backslashes are escaped first, so the backslash added before a quote is not doubled
        // again: a"b becomes a\"b rather than a\\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     *
     * @param credentils json格式的用户信息
     */
    private void loginToServer(String credentils){
        Map<String, String> headers = new HashMap<String, String>();
        // VSCODE and t come from KeyStoreUtils, and type names the provider for the server.
        headers.put("VSCODE", KeyStoreUtils.toSercertVscode() );
        headers.put("t", KeyStoreUtils.getToMd5Time() + "");
        headers.put("type", "google");

        Map<String, String> params = new HashMap<String, String>();
        params.put("userinfo", credentils);

        ApiClient.postForm(ApiUrls.THIRD_PARTY_LOGIN, headers, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                //login 失败
                if (loginListener != null) {
                    loginListener.onLoginFailure("failed-server error");
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if(!TextUtils.isEmpty(responseString)){
                    BaseBeanLogin bean = JsonUtils.fromJson(responseString, BaseBeanLogin.class);
                    // A head status of 0 counts as success; any other status or an unparsable body
                    // is reported as a server failure.
                    if(bean != null && bean.getHead().status == 0){
                        // Arrays.toString joins all response headers into one "[...]" string,
                        // which is searched for the first "VSUSS".
                        String info = Arrays.toString(headers);
                        int index = info.indexOf("VSUSS");
                        if(index > info.length() || index < 0 ){
                            loginListener.onLoginFailure("failed-server error");
                        }else{
                            // Everything from "VSUSS" to the end is kept, with "Set-Cookie:"
                            // removed and "]" turned into ";"; for example, text ending "VSUSS=x]"
                            // becomes "VSUSS=x;".
                            info = info.substring(index).replace("Set-Cookie:", "").replace("]", ";");
                            AppSettings appSettings = AppSettings.getInstance();
                            appSettings.setVsuss(info);
                            //保存
                            AppSettings settings = AppSettings.getInstance();
                            UserBean userBean = settings.getUser();
                            // Replaces the Google id saved in handleSignInResult with the uid
                            // returned by the server.
                            userBean.setUser_id(bean.getBody().getUid());
                            settings.saveUser(userBean);
                            if (loginListener != null) {
                                loginListener.onLoginSuccess();
                            }
                        }
                    }else{
                        if (loginListener != null) {
                            loginListener.onLoginFailure("failed-server error");
                        }
                    }
                }else{
                    if(loginListener != null){
                        loginListener.onLoginFailure("failed-server error");
                    }
                }

            }
        });

    }

    /**
     * Call when the helper is no longer needed; later callbacks from requests already in flight
     * find no listener.
     */
    public void release(){
        activity = null;
        apiClient = null;
        loginListener = null;
        logoutListener = null;
    }

    /**
     * Every failure reason is one of the fixed strings passed in this class, and none of them
     * carries the underlying error.
     */
    public interface LoginCallback{
        void onLoginSuccess();
        void onLoginStart();
        void onLoginFailure(String reason);
    }

    public interface LogoutCallback{
        void onLogoutSuccess();
        void onLogoutFailure(String msg);
    }

}
