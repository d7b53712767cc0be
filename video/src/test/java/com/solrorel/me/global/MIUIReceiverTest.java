package com.solrorel.me.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import java.io.Serializable;

import com.solrorel.me.SystemTest;
import com.solrorel.me.ui.activity.MainActivity;
import com.solrorel.me.ui.activity.UserCenterActivity;
import com.solrorel.me.ui.activity.VideoDetailActivity;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import java.util.Collections;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/** Xiaomi push on a Xiaomi phone: what Xiaomi push hands the app reaches MIUIReceiver through the manifest. */
public class MIUIReceiverTest extends SystemTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Limiting the intent to the app's package lets the receiver declared in the manifest take it.
     */
    private void deliver(Serializable message) {
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("message", message));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean uploaded(String id) {
        // Counts stored tokens that have both this register_id and sys "1".
        return stored("push_tokens", t -> id.equals(field(t, "register_id")) && "1".equals(field(t, "sys"))) > 0;
    }

    @Test
    public void theAppRegistersWithXiaomiPushAndUploadsItsRegistrationId() {
        // With the manufacturer set and the SDK's static registration cleared, the launch below is
        // expected to register the app again.
        ShadowBuild.setManufacturer("Xiaomi");
        ReflectionHelpers.setStaticField(MiPushClient.class, "regId", null);
        MiPushClient.registeredAppId = null;
        launch();
        assertEquals("YOUR_MIPUSH_APP_ID", MiPushClient.registeredAppId);

        // The first result has a non-zero result code, and its id must never be uploaded. The
        // success that follows is uploaded.
        deliver(new MiPushCommandMessage("register", Collections.singletonList("xm-failed"), 70000001));
        deliver(new MiPushCommandMessage("register", Collections.singletonList("xm-reg-1"), 0));
        idleUntil(() -> uploaded("xm-reg-1"));
        assertEquals("xm-reg-1", MiPushClient.getRegId(app));
        // All requests are answered before the negative check, so a late upload of the failed id
        // would still be seen.
        settleRequests();
        assertFalse(uploaded("xm-failed"));
    }

    @Test
    public void aTappedNotificationOpensThePageItNames() {
        // Each row holds the page value, the expected activity, the extra's key and the extra's
        // value. For example, "uid=4" must open UserCenterActivity with u_id "4", and "hot" must
        // open MainActivity with the integer position 3.
        Object[][] pages = {{"hot", MainActivity.class, "position", 3}, {"uid=4", UserCenterActivity.class, "u_id", "4"},
                {"identifier=5", VideoDetailActivity.class, "v_id", "5"}};
        for (Object[] page : pages) {
            deliver(new MiPushMessage("Come and see", Collections.singletonMap("page", (String) page[0]), true));
            // One message may start more than one activity, so the loop drains the queue and
            // checks the last one started.
            Intent opened = shadowOf(app).getNextStartedActivity();
            while (shadowOf(app).peekNextStartedActivity() != null) {
                opened = shadowOf(app).getNextStartedActivity();
            }
            assertEquals(((Class<?>) page[1]).getName(), opened.getComponent().getClassName());
            assertEquals(page[3], opened.getExtras().get((String) page[2]));
        }
    }
}
