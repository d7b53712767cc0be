/*
 * Drives token upload through GcmNetworkManager. When the availability check returns 0 on devices
 * below Lollipop, onInitializeTasks schedules a persisted periodic task tagged "gcm". On each run,
 * onRunTask starts GCMRegistrationIntentService, or cancels the task once the "isPush" flag in the
 * "push" preferences is true.
 */
package com.solrorel.me.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.TaskParams;
import com.solrorel.me.tools.Logger;

public class PushTaskService extends GcmTaskService {
    @Override
    public int onRunTask(TaskParams taskParams) {
        // Only the "gcm" tag does anything; any other tag falls through and still returns 0.
        switch (taskParams.getTag()) {
            case "gcm":
                SharedPreferences sharedPreferences = getSharedPreferences("push", Context.MODE_PRIVATE);
                Boolean isPush = sharedPreferences.getBoolean("isPush", false);
                if (isPush) {
                    // Cancelling here ends the periodic runs once the token is recorded as
                    // uploaded.
                    GcmNetworkManager.getInstance(getApplicationContext()).cancelTask("gcm", PushTaskService.class);
                    Logger.w("NetworkService", "gcm token has upload!!!!!!!!!!!!!!!");
                } else {
                    Logger.w("NetworkService", "获取并发送token!!!!!!!!!!!!!!!");
                    startService(new Intent(getApplicationContext(), GCMRegistrationIntentService.class));
                }
                break;
        }
        return 0;
    }

    @Override
    public void onInitializeTasks() {
        // GcmNetworkManager calls this after Google Play services is updated or the app is
        // reinstalled, when scheduled tasks are cleared, so the task is scheduled again here.
        super.onInitializeTasks();
        Logger.i("NetworkService", "Google Play Services 或者vshow更新了");
        int code = 0;
        try {
            code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            if (code == 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // Runs every 900 seconds with a 480-second flex window and survives reboots.
                    // setUpdateCurrent replaces any existing "gcm" task instead of adding a second
                    // one.
                    PeriodicTask task = new PeriodicTask.Builder()
                            .setService(PushTaskService.class)
                            .setPeriod(900L)
                            .setFlex(480L)
                            .setTag("gcm")
                            .setPersisted(true)
                            .setUpdateCurrent(true)
                            .setRequiresCharging(false)
                            .setRequiredNetwork(0)
                            .build();
                    GcmNetworkManager.getInstance(PushTaskService.this).schedule(task);
                } catch (Exception e) {
                    Logger.i("NetworkService", "PushTaskService 开启gcm定时任务异常");
                }
            }
        } catch (Exception e) {
            Logger.i("NetworkService", "判断google出现异常,异常信息" + e.toString());
        }
    }
}
