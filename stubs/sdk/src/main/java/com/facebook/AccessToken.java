package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken: the token that LoginManager's stand-in gives the
 * local test account when it signs in.
 */
public final class AccessToken {
    private static volatile AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    /**
     * Package-private here; the SDK's getUserId is public.
     */
    String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return token;
    }
}
