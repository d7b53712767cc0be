package com.solrorel.me.ui.widgets.badge;

import android.content.Context;

/**
 * The launcher icon's unread count, set through leolin's ShortcutBadger.
 */
public final class ShortcutBadger {

    private ShortcutBadger() {
    }

    /** Shows count on the launcher icon (0 removes it); false where the launcher has no badges. */
    public static boolean applyCount(Context context, int count) {
        // Fully qualified because this class has the same simple name.
        return me.leolin.shortcutbadger.ShortcutBadger.applyCount(context, count);
    }
}
