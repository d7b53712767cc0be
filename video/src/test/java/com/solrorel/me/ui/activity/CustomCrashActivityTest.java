/*
 * Throws an uncaught exception on a new thread and then follows what the app's crash handling
 * starts. The test opens the crash screen from the recorded intent, opens its details dialog,
 * copies the details to the clipboard, and presses restart. Each step reads the intent, dialog or
 * screen that the step before it produced, so the steps must run in this order.
 */
package com.solrorel.me.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.solrorel.me.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The crash handler that MainApplication installs, and the crash screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class CustomCrashActivityTest {

    @Test
    public void aCrashOpensTheCrashScreenWhichShowsTheDetailsAndRestartsTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The exception escapes only this thread, so it goes to the uncaught-exception handling
        // instead of failing the test thread.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        // Joining waits for the thread to end, so the handler has recorded its started activity
        // before the next line reads it.
        crashing.join();

        // The crash screen is started from the application context, so its intent is read from the
        // application's shadow and not from an activity's.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomCrashActivity.class.getName(), intent.getComponent().getClassName());
        // The screen is built from that same intent, so the details it later shows come from what
        // the handler put into the intent.
        CustomCrashActivity screen = Robolectric.buildActivity(CustomCrashActivity.class, intent).setup().get();
        screen.findViewById(R.id.customactivityoncrash_error_activity_more_info_button).performClick();
        AlertDialog details = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String shown = ((TextView) details.findViewById(android.R.id.message)).getText().toString();
        // Passing the shown text as the failure message prints the whole details when the version
        // line or the exception's class and message is missing.
        assertTrue(shown, shown.startsWith("Version: 1.3.0") && shown.contains("IllegalStateException: boom"));
        details.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Drains the main looper so that any work the neutral button queued has run before the
        // clipboard is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        screen.findViewById(R.id.customactivityoncrash_error_activity_restart_button).performClick();
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
        // Masking with the two flags checks that both are set and ignores any other flags the
        // intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Restarting also finishes the crash screen.
        assertTrue(screen.isFinishing());
    }
}
