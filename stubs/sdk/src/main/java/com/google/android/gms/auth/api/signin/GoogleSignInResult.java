package com.google.android.gms.auth.api.signin;

/** Stand-in for Google Play services' GoogleSignInResult: the account, when sign-in succeeded. */
public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
