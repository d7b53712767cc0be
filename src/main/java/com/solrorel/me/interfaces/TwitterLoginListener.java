package com.solrorel.me.interfaces;

/**
 * The steps of a Twitter sign-in: the server login starts, succeeds, or fails with a reason.
 */
public interface TwitterLoginListener {
    void loading();

    /**
     * The result is passed as an Object; the listener casts it.
     */
    void success(Object result);

    void failed(String reason);
}
