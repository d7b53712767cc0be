/*
 * Gives screens ready-made server calls on top of the inherited OkHttp helpers, plus a second path
 * through a shared loopj AsyncHttpClient for form posts and file upload. The feature methods
 * enterRoom, followUser, fetchVideo, countVideoView and reportShare fill a parameter map and send
 * it with the inherited get or post. enterRoom and followUser also read the reply head through
 * HeadParser and turn a non-zero status into onFailure. The async methods set the Cookie header
 * and a 20-second timeout on the one static client before each post, so those settings stay on it
 * for its later requests. Most remaining methods are alternate names that forward to get, post or
 * another method here unchanged.
 */
package com.solrorel.me.network;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.HeadParser;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * 网络请求
 */
public class ApiClient extends NetworkManagerBase {

    /**
     * Log tag for the view-count results in countVideoView.
     */
    private static final String TAG = ApiClient.class.getSimpleName();

    /**
     * Created once when the class loads and handed out by getAsyncClient, so outside code that
     * changes it also affects asyncPost, asyncPostParams and uploadFile.
     */
    private static AsyncHttpClient asyncClient = new AsyncHttpClient();

    /**
     * params go into the query string after the common parameters added by buildUrl, while
     * formParams become the form body. The returned handle is loopj's own type, not the
     * RequestHandle used by the OkHttp methods.
     */
    public static com.loopj.android.http.RequestHandle asyncPost(String url, Map<String, String> params, Map<String, String> formParams, TextHttpResponseHandler responseHandler) {
        RequestParams requestParams = new RequestParams(formParams);
        String vsuss = AppSettings.getInstance().getVsuss();
        // The Cookie value is read from AppSettings on each call, so a changed stored value takes
        // effect on the next post.
        asyncClient.addHeader("Cookie", vsuss);
        asyncClient.setTimeout(20000);
        return asyncClient.post(buildUrl(url, params), requestParams, responseHandler);
    }

    public static AsyncHttpClient getAsyncClient() {
        return asyncClient;
    }

    /**
     * Like asyncPost, but the caller builds the RequestParams body itself, so it can carry files
     * or other non-string parts that a string map can't.
     */
    public static com.loopj.android.http.RequestHandle asyncPostParams(String url, HashMap<String, String> params, RequestParams requestParams, TextHttpResponseHandler responseHandler) {
        String vsuss = AppSettings.getInstance().getVsuss();
        asyncClient.addHeader("Cookie", vsuss);
        asyncClient.setTimeout(20000);
        return asyncClient.post(buildUrl(url, params), requestParams, responseHandler);
    }

    /**
     * Checks run in order and each ends the call. A null callback returns with nothing reported,
     * an empty userId or roomId gives onFailure(-1), and no network gives onFailure(-100). On a
     * reply, status 0 in the parsed head is success and any other status is passed on as the
     * failure code with the head's message. A head that can't be parsed gives -404, and transport
     * failures keep the code from get.
     */
    public static void enterRoom(final String userId, final String roomId, final ResponseCallback callback) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(roomId)) {
            callback.onFailure(-1, new Throwable("null"));
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onFailure(-100, new Throwable("network unavailable"));
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", userId);
        map.put("roomId", roomId);
        // The current time in milliseconds, so calls made in different milliseconds send different
        // URLs.
        map.put("signature", String.valueOf(System.currentTimeMillis()));
        get(ApiUrls.enterRoomPath, map, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                BaseBean.Head head = HeadParser.parseHead(response);
                if (head != null) {
                    if (head.getStatus() == 0) {
                        callback.onSuccess(statusCode, response);
                    } else {
                        callback.onFailure(head.getStatus(), new Throwable(head.getMsg()));
                    }
                } else {
                    callback.onFailure(-404, new Throwable(""));
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e) {
                callback.onFailure(statusCode, e);
            }

        });
    }

    /**
     * Nothing is checked here. videoId is sent as v_id in the form body, with only the common
     * query parameters. The callback gets the raw reply without HeadParser, so callers read the
     * status themselves.
     */
    public static void fetchVideo(String videoId, ResponseCallback callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("v_id", videoId);
        ApiClient.post(ApiUrls.baseUrl + ApiUrls.fetchVideoPath, map, callback);
    }

    /**
     * Fire-and-forget view count: a null videoId sends nothing, an empty page or pageDetail is
     * left out, and the outcome is only logged. For example, videoId "7" with page "home" and an
     * empty pageDetail sends v_id=7, page=home and signature in the query string.
     */
    public static void countVideoView(String videoId, String page, String pageDetail) {
        if (videoId == null) {
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("v_id", videoId);

        if (!TextUtils.isEmpty(page)) {
            map.put("page", page);
        }

        if (!TextUtils.isEmpty(pageDetail)) {
            map.put("page_detail", pageDetail);
        }

        map.put("signature", String.valueOf(System.currentTimeMillis()));
        ApiClient.get(ApiUrls.baseUrl + ApiUrls.videoCountPath, map, new ResponseCallback() {

            @Override
            public void onSuccess(int statusCode, String response) {
                Logger.log(TAG, "take count of video。。。。 onSuccess");
            }

            @Override
            public void onFailure(int statusCode, Throwable e) {

                Logger.log(TAG, "take count of video。。。。 onFailure");
            }
        });
    }

    /**
     * Unlike enterRoom, userId isn't checked. The login check comes before the network check, so a
     * logged-out user who is offline gets only onLoginRequired. Offline gives onNetworkUnavailable
     * followed by onFailure(-1); otherwise onRequestStart is called before the request is sent.
     */
    public static void followUser(final String userId, final String roomId, final FollowCallback callback) {
        if (callback == null) {
            return;
        }

        if (!CommonTools.hasUserId()) {
            callback.onLoginRequired();
            return;
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onNetworkUnavailable();
            callback.onFailure(-1, new Throwable(""));
            return;
        }

        callback.onRequestStart();
        Map<String, String> map = new HashMap<String, String>();
        map.put("signature", String.valueOf(System.currentTimeMillis()));
        map.put("u_id", userId);
        // This map is passed as the query parameters, so type=follow and roomId, when given, go in
        // the URL, while map with signature and u_id becomes the form body.
        Map<String, String> extraFile = new HashMap<String, String>();
        extraFile.put("type", "follow");
        if (!TextUtils.isEmpty(roomId)) {
            extraFile.put("roomId", roomId);
        }
        ApiClient.post(ApiUrls.baseUrl + ApiUrls.followPath, extraFile, map, new ResponseCallback() {

            @Override
            public void onSuccess(int statusCode, String response) {
                BaseBean.Head head = HeadParser.parseHead(response);
                if (head != null) {
                    if (head.getStatus() == 0) {
                        callback.onSuccess(statusCode, response);
                    } else if (100 == head.getStatus()) {
                        callback.onLoginRequired();
                        callback.onFailure(head.getStatus(), new Throwable(head.getMsg()));
                    } else {
                        callback.onFailure(head.getStatus(), new Throwable(head.getMsg()));
                    }
                } else {
                    // An unparsable head is reported as -1 here, not -404 as in enterRoom.
                    callback.onFailure(-1, new Throwable(""));
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e) {
                callback.onFailure(statusCode, e);
            }
        });
    }

    /**
     * Same request with no room, so no roomId goes in the query string.
     */
    public static void followUser(final String userId, final FollowCallback callback) {
        followUser(userId, null, callback);
    }

    /**
     * Sends the file as the multipart part named file. If RequestParams.put throws
     * FileNotFoundException, the method returns and responseHandler is never called.
     */
    public static void uploadFile(String path, TextHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        try {
            File file = new File(path);
            params.put("file", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        final String deviceId = AppSettings.getInstance().getDeviceId();
        final String lang = CommonTools.getPromoRegionCode();
        // These use single-argument URLEncoder.encode, as buildUrl does for the same four values,
        // which encodes with the platform's default charset.
        String deviceIdKey = URLEncoder.encode("deviceId");
        String encodedDeviceId = URLEncoder.encode(deviceId);
        String languageKey = URLEncoder.encode("language");
        String encodedLang = URLEncoder.encode(lang);
        String platformKey = URLEncoder.encode("platform");
        String platformValue = URLEncoder.encode("0");
        String versionKey = URLEncoder.encode("version");
        String encodedVersion = URLEncoder.encode(String.valueOf(CommonTools.getAppVersionCode()));
        String vsuss = AppSettings.getInstance().getVsuss();
        asyncClient.addHeader("Cookie", vsuss);
        asyncClient.setTimeout(20000);
        // The common query parameters are built by hand here in the same order as buildUrl, against
        // the upload path of the server.
        String url = ApiUrls.baseUrl + "/file/put?" + deviceIdKey + "=" + encodedDeviceId + "&" + languageKey + "=" + encodedLang + "&" + platformKey + "=" + platformValue + "&" + versionKey + "=" + encodedVersion;
        // The returned loopj handle is dropped, so this upload can't be cancelled through this
        // method.
        asyncClient.post(url, params, responseHandler);
    }


    // The other names callers know these requests by: GETs carry the map in the query string,
    // POSTs send it as the form.

    public static RequestHandle request(String url, ResponseCallback callback) {
        // Only the common query parameters are sent, and the callback is posted through
        // MainThreadUtil because isMainThread defaults to false.
        return get(url, callback);
    }

    public static RequestHandle request(String url, Map<String, String> params, ResponseCallback callback) {
        return get(url, params, callback);
    }

    public static RequestHandle request(String url, Map<String, String> params, boolean isMainThread, ResponseCallback callback) {
        return get(url, params, isMainThread, callback);
    }

    public static RequestHandle requestNoParams(String url, ResponseCallback callback) {
        return get(url, callback);
    }

    public static RequestHandle requestWithParams(String url, Map<String, String> params, ResponseCallback callback) {
        return get(url, params, callback);
    }

    public static RequestHandle requestWithMap(String url, Map<String, String> params, ResponseCallback callback) {
        return get(url, params, callback);
    }

    public static RequestHandle requestWithMapAsync(String url, Map<String, String> params, ResponseCallback callback) {
        return get(url, params, callback);
    }

    public static RequestHandle sendRequest(String url, Map<String, String> params, ResponseCallback callback) {
        return get(url, params, callback);
    }

    public static RequestHandle fetchWithParams(String url, Map<String, String> params, ResponseCallback callback) {
        return get(url, params, callback);
    }

    public static RequestHandle getWithParams(String url, Map<String, String> params, ResponseCallback callback) {
        return get(url, params, callback);
    }

    public static RequestHandle getStickerList(String url, Map<String, String> params, ResponseCallback callback) {
        return get(url, params, callback);
    }

    public static RequestHandle fetchTags(String url, ResponseCallback callback) {
        return get(url, callback);
    }

    public static RequestHandle fetchRecommendList(String url, Map<String, String> params, boolean isMainThread, ResponseCallback callback) {
        return get(url, params, isMainThread, callback);
    }

    /** The headers go in the query string with the parameters. */
    public static RequestHandle getWithHeaders(String url, Map<String, String> params, Map<String, String> headers,
                                               boolean isMainThread, ResponseCallback callback) {
        // params must not be null, since it is copied. A header key equal to a parameter key
        // replaces that parameter's value; for example, params {a=1} and headers {a=2, b=3} send
        // a=2 and b=3.
        Map<String, String> query = new HashMap<String, String>(params);
        query.putAll(headers);
        return get(url, query, isMainThread, callback);
    }

    public static RequestHandle reportPushClick(String url, Map<String, String> params, ResponseCallback callback) {
        return get(url, params, callback);
    }

    public static RequestHandle post(String url, ResponseCallback callback) {
        // A null form gives an empty form body, and only the common parameters go in the URL.
        return post(url, null, callback);
    }

    public static RequestHandle postForm(String url, Map<String, String> form, ResponseCallback callback) {
        return post(url, form, callback);
    }

    /** Some callers' maps are typed Map<String, Object>; their values are strings all the same. */
    @SuppressWarnings("unchecked")
    public static RequestHandle postForm(String url, Map<String, ?> params, Map<String, ?> form, ResponseCallback callback) {
        // params becomes the query string and form the body, as in the four-argument post.
        return post(url, (Map<String, String>) params, (Map<String, String>) form, callback);
    }

    public static RequestHandle requestWithQuery(String url, Map<String, String> params, Map<String, String> form, ResponseCallback callback) {
        return post(url, params, form, callback);
    }

    public static RequestHandle postSigned(String url, Map<String, String> params, Map<String, String> form, ResponseCallback callback) {
        return post(url, params, form, callback);
    }

    public static RequestHandle postParams(String url, Map<String, String> form, ResponseCallback callback) {
        return post(url, form, callback);
    }

    public static RequestHandle postParamsAsync(String url, Map<String, String> form, ResponseCallback callback) {
        return post(url, form, callback);
    }

    public static RequestHandle postRequest(String url, Map<String, String> form, ResponseCallback callback) {
        return post(url, form, callback);
    }

    public static RequestHandle sendPost(String url, Map<String, String> form, ResponseCallback callback) {
        return post(url, form, callback);
    }

    /**
     * This overload takes a loopj handler, so it goes through the shared AsyncHttpClient instead
     * of OkHttp.
     */
    public static com.loopj.android.http.RequestHandle postForm(String url, Map<String, String> params, Map<String, String> form,
                                                                TextHttpResponseHandler responseHandler) {
        return asyncPost(url, params, form, responseHandler);
    }

    public static com.loopj.android.http.RequestHandle postBody(String url, Map<String, String> params, RequestParams requestParams,
                                                                TextHttpResponseHandler responseHandler) {
        // params is copied into a HashMap because asyncPostParams takes that type, so it must not
        // be null.
        return asyncPostParams(url, new HashMap<String, String>(params), requestParams, responseHandler);
    }

    public static void follow(String userId, FollowCallback callback) {
        followUser(userId, callback);
    }

    public static void toggleFollow(String userId, FollowCallback callback) {
        followUser(userId, callback);
    }

    /**
     * Sends the same request as enterRoom, with the same checks and failure codes.
     */
    public static void requestUserProfile(String userId, String roomId, ResponseCallback callback) {
        enterRoom(userId, roomId, callback);
    }

    /** Tells the server that the video was shared (its share count goes up). */
    public static RequestHandle reportShare(String videoId, ResponseCallback callback) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("v_id", videoId);
        // The reply goes to callback as-is; no head status is checked.
        return post(ApiUrls.baseUrl + ApiUrls.videoSharePath, form, callback);
    }

    /**
     * Same as countVideoView, including its silent return on a null videoId.
     */
    public static void reportPlay(String videoId, String page, String pageDetail) {
        countVideoView(videoId, page, pageDetail);
    }

    public static void trackUrl(String url) {
        // Sends the URL as given, with none of the common parameters and no Cookie header.
        trackAd(url);
    }

    public static OkHttpClient getHttpClient() {
        // Returns the shared base client, not one of the per-request clients that get and post
        // derive with their timeouts and interceptor.
        return getOkHttpClient();
    }
}
