package com.solrorel.me.presenter;

import android.app.Activity;

/**
 * The ads of the home feed's screen: created with the screen and destroyed with it.
 */
public class AdPresenterImpl {

    private Activity activity;

    public AdPresenterImpl(Activity activity) {
        this.activity = activity;
    }

    public void destroy() {
        activity = null;
    }
}
