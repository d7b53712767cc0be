/*
 * Receives a request's outcome: a status code with the body, or a code and error.
 */
package com.solrorel.me.network;

public abstract class ResponseCallback {

    public abstract void onSuccess(int statusCode, String response);

    public abstract void onFailure(int statusCode, Throwable e);
}
