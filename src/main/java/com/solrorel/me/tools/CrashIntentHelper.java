/*
 * Routes uncaught exceptions to a crash screen. install replaces the default handler with one that
 * packs the stack trace, the launcher activity's class name and an image id into an intent, starts
 * the crash activity and ends the process. The crash screen reads that intent back through
 * hasErrorDetails, getErrorDetails, getErrorImageResId and getRestartActivityClass. It then
 * restarts with restartWithIntent or restartApp.
 */
package com.solrorel.me.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import com.solrorel.me.R;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The crash handler: an uncaught exception opens the crash screen in place of the app, and the
 * screen reads what happened and where to restart from the intent built here.
 */
public class CrashIntentHelper {

    /**
     * These keys are shared by install and the reading methods; renaming one on only one side
     * breaks the crash screen's reads.
     */
    private static final String EXTRA_STACK_TRACE = "crash_stack_trace";
    private static final String EXTRA_RESTART_ACTIVITY_CLASS = "crash_restart_activity_class";
    private static final String EXTRA_IMAGE_DRAWABLE_ID = "crash_image_drawable_id";

    /** Installs the handler; the restart target is the app's launcher activity. */
    public static void install(final Context context, final Class<? extends Activity> crashActivity) {
        final Context app = context.getApplicationContext();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Logger.e("CrashIntentHelper", "uncaught exception: " + throwable);
                StringWriter trace = new StringWriter();
                throwable.printStackTrace(new PrintWriter(trace));
                Intent intent = new Intent(app, crashActivity);
                intent.putExtra(EXTRA_STACK_TRACE, trace.toString());
                // Without a launch intent or component, no restart class is stored, and
                // getRestartActivityClass later returns null.
                Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                if (launch != null && launch.getComponent() != null) {
                    intent.putExtra(EXTRA_RESTART_ACTIVITY_CLASS, launch.getComponent().getClassName());
                }
                intent.putExtra(EXTRA_IMAGE_DRAWABLE_ID, R.drawable.customactivityoncrash_error_image);
                // NEW_TASK is required to start an activity from a non-activity context;
                // CLEAR_TASK drops the activities left in the crashed task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                app.startActivity(intent);
                // The crashed process ends right after the start request; the system still brings
                // up the crash screen.
                Process.killProcess(Process.myPid());
            }
        });
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> getRestartActivityClass(Intent intent) {
        String name = intent.getStringExtra(EXTRA_RESTART_ACTIVITY_CLASS);
        try {
            // The class is looked up by name; a missing extra or an unknown class gives null.
            return name == null ? null : (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static boolean hasErrorDetails(Intent intent) {
        return intent.getStringExtra(EXTRA_STACK_TRACE) != null;
    }

    /** The app version, the device and the stack trace. */
    public static String getErrorDetails(Context context, Intent intent) {
        return "Version: " + CommonTools.getAppVersionName() + "\nDevice: " + Build.MANUFACTURER + " "
                + Build.MODEL + "\nAndroid: " + Build.VERSION.RELEASE + "\n\n"
                + intent.getStringExtra(EXTRA_STACK_TRACE);
    }

    public static int getErrorImageResId(Intent intent) {
        return intent.getIntExtra(EXTRA_IMAGE_DRAWABLE_ID, R.drawable.customactivityoncrash_error_image);
    }

    public static void restartWithIntent(Activity activity, Intent intent) {
        // Finishes the crash screen, opens the intent in a fresh task, then ends the process so
        // nothing from the crashed run is kept.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.finish();
        activity.startActivity(intent);
        Process.killProcess(Process.myPid());
    }

    /** Restarts from the launcher activity. */
    public static void restartApp(Activity activity) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launch != null) {
            // A new intent carrying only the launcher's component, without its action or
            // categories.
            restartWithIntent(activity, new Intent().setComponent(launch.getComponent()));
        } else {
            // With no launcher entry, the app just closes.
            activity.finish();
            Process.killProcess(Process.myPid());
        }
    }
}
