package com.solrorel.me.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.tools.AppSettings;

import java.util.Map;

/**
 * The older request helpers on loopj handlers, built on ApiClient's client: the session cookie,
 * the 20 s timeout and the common query parameters are the same as for every other request.
 */
public class SimpleNetWorkManager {

    public static AsyncHttpClient getClient() {
        AsyncHttpClient client = ApiClient.getAsyncClient();
        // The cookie is read at every call, so each request carries the current session; loopj's
        // addHeader replaces an earlier value of the same header.
        client.addHeader("Cookie", AppSettings.getInstance().getVsuss());
        // 20000 ms, that is 20 s, for connecting and reading.
        client.setTimeout(20000);
        return client;
    }

    public static String buildUrlWithCommonParams(String url, Map<String, String> params, boolean addCommon) {
        // With addCommon false, only the given params are added to the URL.
        return ApiClient.buildUrl(url, params, addCommon);
    }

    /** A GET with the parameters in the query string. */
    public static RequestHandle getWithParams(String url, Map<String, String> params, TextHttpResponseHandler handler) {
        // Always adds the common parameters.
        return getClient().get(buildUrlWithCommonParams(url, params, true), handler);
    }

    /** A POST of the form. */
    public static RequestHandle post(String url, Map<String, String> form, TextHttpResponseHandler handler) {
        return ApiClient.asyncPost(url, null, form, handler);
    }

    public static RequestHandle postWithParams(String url, Map<String, String> params, Map<String, String> form,
            TextHttpResponseHandler handler) {
        return ApiClient.asyncPost(url, params, form, handler);
    }

    /** Counts a play of the video. */
    public static void reportVideoClick(String videoId) {
        // Sent without callbacks: the reply is not read.
        ApiClient.countVideoView(videoId, null, null);
    }
}
