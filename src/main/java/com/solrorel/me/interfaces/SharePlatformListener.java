package com.solrorel.me.interfaces;

/**
 * Told when a share went out; the number says the platform (1 Facebook, 2 Twitter, 3 Instagram,
 * 4 Path, 5 LINE, 6 WhatsApp, 7 BBM).
 */
public interface SharePlatformListener {
    /**
     * platform is one of 1 to 7, as listed above.
     */
    void shareSuccess(int platform);
}
