/*
 * Tests the GCM push listener service end to end under Robolectric. Each message is first resolved
 * through the package manager, so the manifest declaration is checked, and is then started on the
 * service with its JSON payload in the "message" extra. The push helper waits until the shadow
 * NotificationManager holds one more notification than before and returns the last one. The tests
 * fire that notification's content or delete PendingIntent, then check the activity started, the
 * push_clicks rows stored on the test backend, or the hits recorded by the app's default tracker.
 */
package com.solrorel.me.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;
import com.solrorel.me.MainApplication;
import com.solrorel.me.TestBackend;
import com.solrorel.me.SystemTest;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.ui.activity.ActivitiesActivity;
import com.solrorel.me.ui.activity.LiveActivity;
import com.solrorel.me.ui.activity.MainActivity;
import com.solrorel.me.ui.activity.UserCenterActivity;
import com.solrorel.me.ui.activity.VideoDetailActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** GCM messages as Play services hands them to the app's listener service (the GCM stand-in). */
public class GCMPushReceiverServiceTest extends SystemTest {
    /**
     * Both fields come from the same Robolectric application, so the notification counts read
     * through the shadow reflect everything posted during the current test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /** Delivers a GCM message to the service that the manifest declares for it. */
    private void deliver(String json) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("from", "YOUR_GCM_SENDER_ID").putExtra("message", json);
        // Resolving the intent rather than naming the class makes a missing or changed intent
        // filter fail the assertion below instead of being bypassed.
        ResolveInfo service = app.getPackageManager().resolveService(message, 0);
        assertEquals(GCMPushReceiverService.class.getName(), service.serviceInfo.name);
        // Only create and one start command are run, with flags 0 and start id 1; the service is
        // never destroyed here.
        Robolectric.buildService(GCMPushReceiverService.class, message).create().startCommand(0, 1);
    }

    /** Delivers a GCM message and waits for its notification. */
    private Notification push(String json) {
        // The baseline is taken before delivery, so a notification still present from an earlier
        // step in the same test is not mistaken for the new one.
        int shown = shadowOf(notifications).size();
        deliver(json);
        idleUntil(() -> shadowOf(notifications).size() > shown);
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        // Takes the last entry of the shadow's list as the notification just posted.
        return all.get(all.size() - 1);
    }

    /**
     * Depth-first walk that appends each TextView's text in child order, so list indexes in the
     * assertions follow layout order; any other view adds nothing.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * A hit with no "action" entry yields null, and action.equals(null) is false, so such hits
     * never match.
     */
    private static boolean tracked(String action) {
        return MainApplication.getInstance().getDefaultTracker().hits.stream().anyMatch(h -> action.equals(h.get("action")));
    }

    @Test
    public void aVideoPushShowsItsPictureAndATapOpensTheVideoAndIsReported() throws Exception {
        Backend backend = TestBackend.get();
        Notification shown = push("{\"flag\":\"identifier=3\",\"message\":\"Maya posted a video\",\"imageurl\":\"http://"
                + backend.host() + "/media/banner/3.png\"}");
        // The custom RemoteViews layout is inflated so its text views can be read; index 1 holds
        // the message and index 2 the time stamp.
        List<String> texts = texts(shown.contentView.apply(app, null), new ArrayList<>());
        assertEquals("Maya posted a video", texts.get(1));
        // The stamp must be three two-digit groups joined by slashes, two spaces, then two-digit
        // hours and minutes.
        assertTrue(texts.get(2).matches("\\d\\d/\\d\\d/\\d\\d  \\d\\d:\\d\\d"));
        // The predicate accepts every row, so this counts all stored click reports before the tap.
        long clicks = stored("push_clicks", c -> true);

        shown.contentIntent.send();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The tap must leave no notification showing.
        assertEquals(0, shadowOf(notifications).size());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("3", opened.getStringExtra("v_id"));
        assertEquals("push", opened.getStringExtra("from_page"));
        // The click report reaches the backend asynchronously, so the test waits for the count to
        // exceed the baseline.
        idleUntil(() -> stored("push_clicks", c -> true) > clicks);
    }

    @Test
    public void eachFlagOpensItsScreenAndADismissIsCounted() throws Exception {
        // Each row holds the flag, the expected activity, the extra key and its expected value;
        // the empty flag expects the Integer -1, the others Strings, so assertEquals checks the
        // type as well.
        Object[][] routes = {{"", MainActivity.class, "position", -1}, {"uid=7", UserCenterActivity.class, "u_id", "7"},
                {"tagid=5", ActivitiesActivity.class, "tag_id", "5"}, {"live=9", LiveActivity.class, "roomId", "9"}};
        Notification shown = null;
        for (Object[] route : routes) {
            // Clearing first makes push compare against zero, so each iteration reads only its own
            // notification.
            notifications.cancelAll();
            shown = push("{\"flag\":\"" + route[0] + "\",\"message\":\"Come and see\"}");
            assertEquals("Come and see", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // The content intent carries the real activity intent in its "realIntent" extra, so
            // the target is checked without sending it.
            Intent target = shadowOf(shown.contentIntent).getSavedIntent().getParcelableExtra("realIntent");
            assertEquals(((Class<?>) route[1]).getName(), target.getComponent().getClassName());
            assertEquals(route[3], target.getExtras().get((String) route[2]));
        }
        // Only the last route's notification, the live one, is dismissed, and its tracker action
        // names live.
        shown.deleteIntent.send();
        idleUntil(() -> tracked("push-closedisplay-live"));
    }

    @Test
    public void withThePushSwitchOffNothingIsShown() {
        AppSettings.getInstance().setReceiveMsg(false);
        deliver("{\"flag\":\"home\",\"message\":\"Come and see\"}");
        // Waiting for the tracker hit shows the service has handled the message; without it, the
        // zero count below could pass before the service ran.
        idleUntil(() -> tracked("push-receive-colse"));
        assertEquals(0, shadowOf(notifications).size());
    }
}
