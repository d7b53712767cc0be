/*
 * Static front over the shared Facebook login manager: init must run first, since login calls the
 * manager without a null check.
 */
package com.solrorel.me.tools;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

// 门面类
public class FacebookLoginFacade {

    private static FacebookLoginManager manager;

    public static void init() {
        manager = FacebookLoginManager.getInstance();
    }

    /**
     * Starts login before permissions and listener are set; the button reads them only on click.
     */
    public static void login(Activity authActivity, View authButton, String permission,
            FacebookLoginManager.LoginListener listener) {
        manager.setLoginActivity(authActivity);
        manager.setLoginButton(authButton);
        manager.startLogin();
        manager.setPermissions(permission);
        manager.setAuthListener(listener);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (manager != null)
            manager.onActivityResult(requestCode, resultCode, data);
    }

    public static void logout() {
        if (manager != null)
            manager.reset();
    }
}
