package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/** Stand-in for Google Play services' GoogleSignInAccount: a signed-in account (no photo). */
public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Always null in this stub; Google Play services gives the account's profile photo URL when it
     * has one.
     */
    public Uri getPhotoUrl() {
        return null;
    }
}
