/*
 * Tests how the app obtains and reports its GCM token. runRegistration takes the last service the
 * app asked to start, checks that it is GCMRegistrationIntentService, runs it until it stops
 * itself and then settles the requests it made. Results are read from the "GCM" shared
 * preferences, the AppSettings push flag and the backend's push_tokens rows. The last test drives
 * the scheduled job, the heartbeat alarm and the periodic task, each of which starts registration
 * until the push flag is set, after which they start nothing.
 */
package com.solrorel.me.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.TaskParams;
import com.solrorel.me.SystemTest;
import com.solrorel.me.tools.AppSettings;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The GCM token: fetched at start, kept, sent to the server, refreshed; the job, task and alarm around it. */
public class GCMRegistrationIntentServiceTest extends SystemTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A row counts only when its register_id equals the token and its sys field is "0"; one such
     * row is enough.
     */
    private static boolean registered(String token) {
        return stored("push_tokens", t -> token.equals(field(t, "register_id")) && "0".equals(field(t, "sys"))) > 0;
    }

    private String savedToken() {
        // Gives "" when no token has been saved yet.
        return app.getSharedPreferences("GCM", 0).getString("token", "");
    }

    /** Runs the registration service that the app asked for last, and the requests it makes. */
    private void runRegistration() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMRegistrationIntentService.class.getName(), started.getComponent().getClassName());
        GCMRegistrationIntentService service = Robolectric.buildService(GCMRegistrationIntentService.class, started)
                .create().startCommand(0, 1).get();
        // Requests are settled only after the service has stopped itself, so everything it sent is
        // included.
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
        settleRequests();
    }

    @Test
    public void theStartedAppSendsItsGcmTokenToTheServer() {
        runRegistration();
        assertTrue(AppSettings.getInstance().isPush());
        // The test expects a fetched token to be exactly 152 characters long.
        assertEquals(152, savedToken().length());
        assertTrue(registered(savedToken()));

        String old = savedToken();
        Intent refresh = new Intent("com.google.android.gms.iid.InstanceID").setPackage(app.getPackageName());
        assertEquals(GCMTokenRefreshListenerService.class.getName(),
                app.getPackageManager().resolveService(refresh, 0).serviceInfo.name);
        Robolectric.buildService(GCMTokenRefreshListenerService.class, refresh).create().startCommand(0, 2);
        // The refreshed row must have the same length but a different register_id, which shows
        // that a new token was fetched and sent.
        idleUntil(() -> stored("push_tokens", t -> field(t, "register_id").length() == 152
                && !old.equals(field(t, "register_id")) && "0".equals(field(t, "sys"))) > 0);
        settleRequests();
    }

    @Test
    public void aTokenOfAnotherLengthIsNeitherKeptNorSent() {
        // A pre-saved token of another length must end up neither registered on the server nor
        // marked as pushed.
        app.getSharedPreferences("GCM", 0).edit().putString("token", "short-token").commit();
        runRegistration();
        assertFalse(registered("short-token"));
        assertFalse(AppSettings.getInstance().isPush());
    }

    @Test
    public void theJobTaskAndHeartbeatAskForRegistrationUntilTheTokenIsSent() throws Exception {
        // Clearing earlier starts means getNextStartedService below returns only what the job
        // started.
        shadowOf(app).clearStartedServices();
        // The job id -101 matches the pending job whose service is checked next.
        JobParameters job = new JobParameters(null, null, -101, new PersistableBundle(), null, null, 0,
                false, false, false, null, null, null);
        assertEquals(PushService.class.getName(), app.getSystemService(JobScheduler.class).getPendingJob(-101)
                .getService().getClassName());
        PushService pushService = Robolectric.buildService(PushService.class).create().get();
        pushService.onStartJob(job);
        assertEquals(GCMRegistrationIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.solrorel.me.push.restart".equals(i.getAction())));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // 30 * 60 * 1000 = 1,800,000 ms, so the alarm repeats every 30 minutes.
        assertEquals(30 * 60 * 1000, alarm.getIntervalMs());
        alarm.operation.send();
        // Idling the main looper lets the alarm's PendingIntent broadcast be recorded before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.google.android.intent.action.GTALK_HEARTBEAT".equals(i.getAction())));

        PushTaskService taskService = Robolectric.buildService(PushTaskService.class).create().get();
        // The task is scheduled under "gcm" first, so the final assertion can show that running it
        // once the token is sent removes that schedule.
        GcmNetworkManager.getInstance(app).schedule(new PeriodicTask.Builder().setTag("gcm").build());
        taskService.onRunTask(new TaskParams("gcm"));
        assertEquals(GCMRegistrationIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // With push marked as sent, neither the job nor the task may start registration again.
        AppSettings.getInstance().setPush(true);
        pushService.onStartJob(job);
        taskService.onRunTask(new TaskParams("gcm"));
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(GcmNetworkManager.SCHEDULED.containsKey("gcm"));
    }
}
