package com.solrorel.me.global;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.solrorel.me.SystemTest;
import com.solrorel.me.service.GCMRegistrationIntentService;
import com.solrorel.me.tools.AppSettings;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppBroadcastReceiverTest extends SystemTest {

    @Test
    public void aNetworkChangeStartsGcmRegistrationAndReportsAPendingInstall() {
        Application app = RuntimeEnvironment.getApplication();
        launch();
        AppSettings.getInstance().setReferrer("utm_source=offline-install");
        // Services started during the launch are cleared, so the next started service can only
        // come from the broadcast.
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GCMRegistrationIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        idleUntil(() -> stored("installs", i -> "utm_source=offline-install".equals(field(i, "referrer"))) > 0);
    }
}
