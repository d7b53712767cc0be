package com.solrorel.me.ui.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher: goes straight on to the main screen. A logout restarts it with the extra
 * "showLogin", and then the login sheet opens above the main screen.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The main screen is started before login, so the login sheet opens on top of it.
        MainActivity.start(this);
        if (getIntent().getBooleanExtra("showLogin", false)) {
            LoginActivity.start(this);
        }
    }
}
