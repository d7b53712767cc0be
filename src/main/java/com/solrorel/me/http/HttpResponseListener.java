package com.solrorel.me.http;

/**
 * The result of a plain HTTP request: the status code with the body, or with an error message.
 */
public interface HttpResponseListener {
    void onSuccess(int statusCode, String response);

    /**
     * In HttpManager, a statusCode of -1 with null content means no HTTP reply arrived.
     */
    void onFail(int statusCode, String errorMsg, String content);
}
