package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.widget.Button;

/**
 * Stand-in for Twitter Kit's TwitterLoginButton: the project only names the class (its own
 * TwitterLoginBtn does the work).
 */
public class TwitterLoginButton extends Button {
    public TwitterLoginButton(Context context) {
        super(context);
    }
}
