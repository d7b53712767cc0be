package com.solrorel.me.network;

/**
 * The callback of a follow request (ApiClient.followUser). Screens override the names they know:
 * each group below is one event, and the first name of a group, which ApiClient calls, hands it on
 * to the others.
 */
public abstract class FollowCallback extends ResponseCallback {

    /** No user is signed in, or the server answered status 100. */
    public void onLoginRequired() {
        onNeedLogin();
        onNotLogin();
        onNotLoggedIn();
        // onFollowed belongs to this login group, so an override of it runs when login is
        // required.
        onFollowed();
    }

    public void onNeedLogin() {
    }

    public void onNotLogin() {
    }

    public void onNotLoggedIn() {
    }

    public void onFollowed() {
    }

    /** There is no network; onFailure follows. */
    public void onNetworkUnavailable() {
        // onNetworkError runs before onError.
        onNetworkError();
        onError();
    }

    public void onNetworkError() {
    }

    public void onError() {
    }

    /** The request is being sent. */
    public void onRequestStart() {
        onStart();
        onFollowStart();
        onFollowing();
    }

    public void onStart() {
    }

    public void onFollowStart() {
    }

    public void onFollowing() {
    }

    public void onFinish() {
    }

    public void onRevertSelection() {
    }
}
