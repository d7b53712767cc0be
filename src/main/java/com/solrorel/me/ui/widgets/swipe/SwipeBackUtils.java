package com.solrorel.me.ui.widgets.swipe;

import android.app.Activity;

/**
 * Helpers of the swipe-back screens.
 */
public final class SwipeBackUtils {

    /**
     * Only turns translucency on; nothing in this class ever turns it back off.
     */
    private SwipeBackUtils() {
    }

    /** Makes the activity translucent, so the screen below shows while it slides out. */
    public static void prepareFinish(Activity activity) {
        activity.setTranslucent(true);
    }
}
