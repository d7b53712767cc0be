/*
 * A JobScheduler job that, for the one job id it handles, checks whether the push token was
 * already uploaded and, if not, starts GCMRegistrationIntentService. Either way it then broadcasts
 * the "com.solrorel.me.push.restart" action. All work finishes synchronously inside onStartJob.
 */
package com.solrorel.me.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.solrorel.me.tools.Logger;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PushService extends JobService {
    private String tag = "PushService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        switch (jobParameters.getJobId()) {
            case -0x65: {
                try {
                    SharedPreferences sharedPreferences = getSharedPreferences("push", Context.MODE_PRIVATE);
                    // The "isPush" flag in the "push" preferences defaults to false, so the
                    // registration service keeps being started until something sets it.
                    Boolean isPush = sharedPreferences.getBoolean("isPush", false);
                    if (isPush) {
                        Logger.w(tag, "gcm  has upload!!!!!!!!!!!!!!!");
                    } else {
                        Logger.w(tag, "获取并发送token!!!!!!!!!!!!!!!");
                        startService(new Intent(getApplicationContext(), GCMRegistrationIntentService.class));
                    }
                    // Sent whether or not a token was requested; only an exception earlier in the
                    // block skips it.
                    sendBroadcast(new Intent("com.solrorel.me.push.restart"));
                } catch (Exception e) {
                    Logger.i(tag, "发送广播异常" + e.toString());
                }

                Logger.i(tag, "PushService 执行定时重启");
            }
            break;
            default:
                Logger.i(tag, "PushService default task");
                break;
        }

        // Returning false tells JobScheduler the work is already finished, so no jobFinished call
        // is needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Logger.i(tag, "onStopJob");
        // Returning false asks JobScheduler not to reschedule a stopped job.
        return false;
    }
}
