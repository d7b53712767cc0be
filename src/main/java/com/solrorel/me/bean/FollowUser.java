package com.solrorel.me.bean;

/**
 * Event posted on the bus when the logged-in user follows or unfollows someone.
 */
public class FollowUser {
    /**
     * True for a follow, false for an unfollow. userId names the other user, not the logged-in
     * one.
     */
    private boolean follow;
    private String userId;

    public FollowUser(boolean follow, String userId) {
        this.follow = follow;
        this.userId = userId;
    }

    public boolean isFollow() {
        return follow;
    }

    public String getUserId() {
        return userId;
    }
}
