/*
 * Broadcasts a Play install-referrer intent to the app and checks that the URL-encoded referrer's
 * source and campaign values are saved in the settings. It then checks that a second identical
 * broadcast leaves the count of stored install reports unchanged.
 */
package com.solrorel.me.ui.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.solrorel.me.SystemTest;
import com.solrorel.me.tools.AppSettings;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CustomAnalyticsReceiverTest extends SystemTest {

    /**
     * Counts the stored install records whose ad source field equals the given value.
     */
    private static long reported(String adSource) {
        return stored("installs", i -> adSource.equals(field(i, "adsource")));
    }

    @Test
    public void theInstallReferrerIsKeptAndReportedOnce() {
        Application app = RuntimeEnvironment.getApplication();
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source%3Dplay%26utm_medium%3Dcpc%26utm_campaign%3Dspring");
        app.sendBroadcast(referrer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("play", AppSettings.getInstance().getUtmSource());
        assertEquals("spring", AppSettings.getInstance().getUtmContent());
        // Waits for both a stored report and the uploaded flag, so the second broadcast is sent
        // only after the first upload is marked done.
        idleUntil(() -> reported("spring") > 0 && AppSettings.getInstance().isUploadInstallInfo());

        long sent = reported("spring");
        app.sendBroadcast(referrer);
        settleRequests();
        assertEquals(sent, reported("spring"));
    }
}
