package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play services' GoogleSignInApi. Sign-in is a service that is not rebuilt: the
 * sign-in intent stands for a sign-in screen that picks one local test account, whose id, email
 * and name ride in its extras. Handed back as the activity result's data (a test does that), it
 * signs that account in; no data means the user cancelled. Sign-out and revoke always succeed.
 */
public class GoogleSignInApi {
    private static final String ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION)
                .putExtra("id", "100000000000000000001")
                .putExtra("email", "test.user@example.com")
                .putExtra("displayName", "Test User");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra("id")) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"),
                data.getStringExtra("email"), data.getStringExtra("displayName")));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(Status.SUCCESS);
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return new PendingResult<>(Status.SUCCESS);
    }
}
