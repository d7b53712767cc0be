package com.solrorel.me.network;

import okhttp3.Call;

/**
 * A request that has been sent; cancel() stops it (its callback then gets a failure).
 */
public class RequestHandle {

    private final Call call;

    public RequestHandle(Call call) {
        this.call = call;
    }

    public void cancel() {
        // OkHttp's cancel; on a call that has already finished it does nothing.
        call.cancel();
    }
}
