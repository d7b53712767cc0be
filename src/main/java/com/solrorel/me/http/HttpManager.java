package com.solrorel.me.http;

import com.solrorel.me.network.NetworkManagerBase;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking requests to plain JSON services (the link shortener); run it off the main thread.
 */
public class HttpManager {

    /**
     * Volatile so a change made by setEnabled on one thread is seen by requests on other threads.
     */
    private static volatile boolean enabled = true;

    /** While disabled, requests are not sent and fail at once. */
    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /** Asks for a short link; the answer's "id" is the short link. */
    public static void shortenUrl(String longUrl, HttpResponseListener listener) {
        if (!enabled) {
            // Fails with -1 and no body, the same way as the exception path, so -1 means no HTTP
            // reply.
            listener.onFail(-1, "disabled", null);
            return;
        }
        try {
            String json = new JSONObject().put("longUrl", longUrl).toString();
            Request request = new Request.Builder().url(HttpUrl.shortenUrl)
                    .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
            // try-with-resources closes the response and releases its connection.
            try (Response response = NetworkManagerBase.getOkHttpClient().newCall(request).execute()) {
                // The body is read before the success check so that failing replies also hand
                // their body to onFail.
                String body = response.body().string();
                if (response.isSuccessful()) {
                    listener.onSuccess(response.code(), body);
                } else {
                    listener.onFail(response.code(), response.message(), body);
                }
            }
        } catch (Exception e) {
            // String.valueOf turns a null exception message into "null" rather than passing null.
            listener.onFail(-1, String.valueOf(e.getMessage()), null);
        }
    }
}
