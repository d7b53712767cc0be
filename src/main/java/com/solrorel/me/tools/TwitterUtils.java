/*
 * Signs a user in to Twitter through the Twitter SDK, or reuses an active session, and keeps the
 * Twitter id and name in the locally stored user. It then sends that profile to a login-review
 * endpoint and posts tweets. login2Twitter builds a JSON profile with createUserInfo and passes it
 * to toLoginReview, which runs the blocking doPost on a single-thread executor. The server reply
 * then replaces the stored user id and notifies the listener. That listener lives in a field set
 * by login2Twitter, so the review callbacks always report to whichever listener the latest login
 * call supplied. share2Twitter logs in first when there is no session and then hands off to
 * build2Twitter.
 */
package com.solrorel.me.tools;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;
import com.solrorel.me.bean.BaseBeanLogin;
import com.solrorel.me.bean.UserBean;
import com.solrorel.me.http.HttpResponseListener;
import com.solrorel.me.interfaces.TwitterLoginListener;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.executor.SingleThreadExecutor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.protocol.HTTP;

public class TwitterUtils {
    /**
     * Base URL for the review request; the query string is appended to it in toLoginReview.
     */
    public static String LOGIN_REVIEW = ApiUrls.loginReviewUrl;
    /**
     * Both timeouts are in milliseconds and feed doPost: 5 seconds to connect and 5 seconds of
     * socket inactivity.
     */
    private static final int CONNECTION_TIMEOUT = 5000;
    private static final int SO_TIMEOUT = 5000;
    /**
     * Written by login2Twitter and read later on the executor thread by toLoginReview's callbacks,
     * so a newer login call redirects any review still in flight to the new listener.
     */
    TwitterLoginListener twitterLoginListener;

    public TwitterUtils(Activity context) {
        mActivity = context;
    }

    private Activity mActivity;

    /**
     * Takes one of three paths: with no active session it starts an interactive login; with a
     * session but no stored user id it reuses the session; with both a session and a user id it
     * does nothing and calls no listener method. In bind mode the listener gets loading() and
     * waits for the server review to report success; otherwise success(null) is reported at once.
     */
    public void login2Twitter(final TwitterLoginListener twitterLoginListener, final boolean isBind) {
        this.twitterLoginListener = twitterLoginListener;
        if (!isLogin2Twitter()) {
            Logger.d("lrn", "Twitter用户没有登录");
            Twitter.logIn(mActivity, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    // A null result or null session data is reported as a failure rather than
                    // stored.
                    if (result != null && result.data != null) {
                        //success
                        TwitterSession twitterSession = result.data;
                        PreferencesManager preferencesManager = PreferencesManager.getInstance();
                        UserBean userBean = preferencesManager.getUser();
                        long uid = twitterSession.getUserId();
                        // The numeric Twitter id is stored as text, e.g. 12345 becomes "12345";
                        // toLoginReview later overwrites it with the server's uid.
                        userBean.setUser_id(uid + "");
                        String name = twitterSession.getUserName();
                        userBean.setUser_name(name);
                        userBean.setLoginType(2);
                        preferencesManager.setUser(userBean);
                        // Gender is always sent as "0" and the icon as an empty string.
                        final String info = createUserInfo(uid + "", name, "0", "");
                        // Returns immediately; the server reply arrives later on the executor
                        // thread, so in non-bind mode success can be reported a second time once
                        // the review succeeds.
                        toLoginReview(info);
                        if (isBind) {
                            if (twitterLoginListener != null) {
                                twitterLoginListener.loading();
                            }
                        } else {
                            if (twitterLoginListener != null) {
                                twitterLoginListener.success(null);
                            }
                        }
                    } else {
                        //failed
                        if (twitterLoginListener != null) {
                            twitterLoginListener.failed("failed-userinfo error");
                        }
                    }
                }

                // Login failure is passed on as "failed-" plus the SDK message, e.g.
                // "failed-Authorization failed".
                @Override
                public void failure(TwitterException exception) {
                    if (twitterLoginListener != null) {
                        twitterLoginListener.failed("failed-" + exception.getMessage());
                    }
                }
            });
        } else if (!CommonTools.hasUserId()) {
            Logger.d("lrn", "Twitter用户没有登录任何平台");
            if(isBind){
                // The session is non-null here because isLogin2Twitter returned true just above.
                TwitterSession twitterSession = Twitter.getSessionManager().getActiveSession();
                // A fresh UserBean replaces the stored user, so fields of the previous stored user
                // are not kept, and unlike the first branch no login type is set.
                UserBean userBean = new UserBean();
                long uid = twitterSession.getUserId();
                userBean.setUser_id(uid + "");
                String name = twitterSession.getUserName();
                userBean.setUser_name(name);

                PreferencesManager.getInstance().setUser(userBean);
                toLoginReview(createUserInfo(uid + "", name, "0", ""));
                if (twitterLoginListener != null) {
                    twitterLoginListener.loading();
                }
            }else {
                if (twitterLoginListener != null) {
                    twitterLoginListener.success(null);
                }
            }
        }
    }

    public void logout2Twitter() {
        // Calls logOut only while a session is active.
        if (isLogin2Twitter()) {
            Twitter.logOut();
        }
    }

    public boolean isLogin2Twitter() {
        return Twitter.getSessionManager().getActiveSession() != null;
    }

    /**
     * title and imageFilePath are passed along, but build2Twitter posts only the message and the
     * link.
     */
    public void share2Twitter(final String title, final String message, final String link, final String imageFilePath,
        final TwitterShareListener listener) {
        if (!isLogin2Twitter()) {
            // Login failure is reported as code 1, which keeps it apart from a failed post,
            // reported as code 2 by build2Twitter.
            Twitter.logIn(mActivity, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    build2Twitter(title, message, link, imageFilePath, listener);
                }

                @Override
                public void failure(TwitterException exception) {
                    if (listener != null) {
                        listener.failed(1);
                    }
                }
            });
        } else {
            build2Twitter(title, message, link, imageFilePath, listener);
        }
    }

    final void build2Twitter(final String title, final String message, final String link, final String imageFilePath,
        final TwitterShareListener listener) {
        Log.d("TwitterUtils", "start share 2 twitter...");
        StatusesService statusesService = Twitter.getApiClient().getStatusesService();
        statusesService.update(message + " " + link, null, null, null, null, null, null, null, new Callback<Tweet>() {
            @Override
            public void failure(TwitterException exception) {
                Log.d("TwitterUtils", "twitter share failed:" + exception.toString());
                if (listener != null) {
                    listener.failed(2);
                }
            }

            @Override
            public void success(Result<Tweet> result) {
                if (listener != null) {
                    listener.success();
                }
            }
        });
    }

    /**
     * Values are inserted verbatim with no escaping, so they must not contain quotes or other
     * characters that need JSON escaping. For example, ("12","n","0","") gives
     * {"user_id":"12","user_gender":"0","user_icon":"","user_name":"n"}.
     */
    final String createUserInfo(String userId, String name, String gender, String icon) {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"user_id\":\"").append(userId).append("\",");
        sb.append("\"user_gender\":\"").append(gender).append("\",");
        sb.append("\"user_icon\":\"").append(icon).append("\",");
        sb.append("\"user_name\":\"").append(name).append("\"}");
        return sb.toString();
    }

    final void toLoginReview(final String userInfo) {
        // The single-thread executor keeps doPost's blocking network call off the caller's thread
        // and runs successive reviews one at a time in submission order.
        SingleThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The JSON profile travels as the form field "userinfo" in the POST body.
                final Map<String, String> strBuffer = new HashMap<String, String>();
                strBuffer.put("userinfo", userInfo);
                // Each query value is encoded with the one-argument URLEncoder.encode, which uses
                // the platform default charset.
                String linkurl =
                    LOGIN_REVIEW + "?VSCODE=" + java.net.URLEncoder.encode(KeyStoreUtils.toSercertVscode()) + "&t="
                        + java.net.URLEncoder.encode(KeyStoreUtils.getToMd5Time() + "") + "&type="
                        + java.net.URLEncoder.encode("facebook");
                doPost(linkurl, strBuffer, new HttpResponseListener() {
                    @Override
                    public void onSuccess(int statusCode, String responseBody) {// 请求成功
                        // An empty body, an unparsable body or a non-zero head status calls no
                        // listener method at all, so the caller is told neither success nor
                        // failure.
                        if (!TextUtils.isEmpty(responseBody)) {
                            BaseBeanLogin bean = JsonUtils.fromJson(responseBody, BaseBeanLogin.class);
                            if (bean != null && bean.getHead().status == 0) {
                                PreferencesManager preferencesManager = PreferencesManager.getInstance();
                                UserBean userBean = preferencesManager.getUser();
                                // Replaces the Twitter id stored at login with the uid issued by
                                // the server.
                                userBean.setUser_id(bean.getBody().getUid());
                                preferencesManager.setUser(userBean);
                                if (twitterLoginListener != null) {
                                    twitterLoginListener.success(null);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(int statusCode, String error_msg, String body) {
                        // Runs on the executor thread, not the UI thread, like the success
                        // callback.
                        if (twitterLoginListener != null) {
                            twitterLoginListener.failed("failed-server error");
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs synchronously and blocks until the response is read or a timeout fires, so it must be
     * called off the main thread; each call builds its own client.
     */
    public static void doPost(String url, Map<String, String> param, HttpResponseListener responseListener) {
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
            HttpClient client = new DefaultHttpClient(httpParams);
            HttpPost post = new HttpPost(url);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // With a null map the POST is sent with no body.
            if (param != null) {
                for (Map.Entry<String, String> entry : param.entrySet()) {
                    params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                post.setEntity(entity);
            }
            HttpResponse httpResponse = client.execute(post);
            int code = httpResponse.getStatusLine().getStatusCode();
            // Any status below 300 counts as success; 300 and above goes to onFail with that code.
            if (code < 300) {// 正常返回
                InputStream is = httpResponse.getEntity().getContent();
                StringBuffer stringBuffer = new StringBuffer();
                // Reads with the platform default charset and joins the lines without separators,
                // so line breaks in the body are dropped.
                BufferedReader bf = new BufferedReader(new InputStreamReader(is));
                String line = null;
                while ((line = bf.readLine()) != null) {
                    stringBuffer.append(line);
                }
                String json = stringBuffer.toString();
                // The listener runs before the VSUSS cookie is stored, so code in onSuccess still
                // sees the previous stored value.
                if (responseListener != null) {
                    responseListener.onSuccess(code, json);
                }
                Header[] cookies = httpResponse.getHeaders("Set-Cookie");
                // Arrays.toString renders the headers as "[Set-Cookie: A=1, Set-Cookie: VSUSS=x;
                // path=/]". Cutting at the first "VSUSS", removing "Set-Cookie:" and turning "]"
                // into ";" gives "VSUSS=x; path=/;", and any cookies after it stay in the text.
                String vsuss = Arrays.toString(cookies);
                // keep the stored value when the response carries no VSUSS cookie
                int vsussIndex = vsuss.indexOf("VSUSS");
                if (vsussIndex >= 0) {
                    vsuss = vsuss.substring(vsussIndex);
                    vsuss = vsuss.replace("Set-Cookie:", "");
                    vsuss = vsuss.replace("]", ";");
                    PreferencesManager.getInstance().setVsuss(vsuss);
                }
                // The reader is closed only on this success path.
                bf.close();
                client.getConnectionManager().closeExpiredConnections();
            } else {
                if (responseListener != null) {
                    // Non-success statuses report the HTTP code with a fixed message and body.
                    responseListener.onFail(code, "出错", "Abnormal network");
                }
                Logger.syso("Abnormal network request:" + code);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A code of 0 marks an I/O failure that produced no HTTP status.
            if (responseListener != null) {
                responseListener.onFail(0, e.getMessage(), "Abnormal network");
            }
        }
    }

}
