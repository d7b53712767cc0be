package com.solrorel.me.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.solrorel.me.R;
import com.solrorel.me.ui.activity.CustomCrashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void anUncaughtExceptionOpensTheCrashScreenWithItsDetails() {
        Application app = RuntimeEnvironment.getApplication();
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomCrashActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(CrashIntentHelper.getErrorDetails(app, intent).contains("IllegalStateException: boom"));

        CustomCrashActivity screen = Robolectric.buildActivity(CustomCrashActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE,
                screen.findViewById(R.id.customactivityoncrash_error_activity_more_info_button).getVisibility());
    }
}
