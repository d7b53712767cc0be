/*
 * Keeps GCM connected by firing two heartbeat broadcasts from a repeating alarm. start() checks
 * that GCM is not skipped and that Play services are available. It then schedules the alarm, which
 * later calls onReceive, and starts registration if the "push" flag is not set.
 */
package com.solrorel.me.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.solrorel.me.service.GCMRegistrationIntentService;
import com.solrorel.me.tools.DeviceUtils;
import com.solrorel.me.tools.Logger;

public class GCMHeartbeatAlarm extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Both sends share one try block, so if the first throws, the second is skipped.
			context.sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
			context.sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
		} catch (Exception e) {
			Logger.log("GCMHeartbeatAlarm", "onReceive heartbeat exception" + e.toString());
		}
	}

	public void start(Context context) {
		try {
			if (context != null && !DeviceUtils.shouldSkipGcm()) {
				if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context.getApplicationContext()) == ConnectionResult.SUCCESS) {
					Logger.log("GCMHeartbeatAlarm", "This device support for Google Play Service");
					// The alarm is scheduled before the flag check, so the heartbeat runs even
					// when registration is already done.
					startHeartbeatAlarm(context);
					boolean isPush = context.getSharedPreferences("push", Context.MODE_PRIVATE).getBoolean("isPush", false);
					if (!isPush) {
						context.startService(new Intent(context, GCMRegistrationIntentService.class));
					}

				}
			}
		} catch (Exception e) {
			Logger.log("GCMHeartbeatAlarm", "判断google出现异常,异常信息" + e.toString());
		}
	}

	/**
	 * 固定周期定时器
	 * */
	private void startHeartbeatAlarm(Context context) {

		if (context != null) {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Uses request code 0 and no update flag, so calling start again reuses the same
			// PendingIntent and replaces the alarm rather than adding a second one.
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, GCMHeartbeatAlarm.class), PendingIntent.FLAG_IMMUTABLE);
			// First fires 30 minutes from now (30 * 60 * 1000 = 1,800,000 ms) and then every 30
			// minutes; elapsed time keeps counting while the device sleeps, and the alarm wakes
			// it.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 30 * 60 * 1000, 30 * 60 * 1000, pi);
		}
	}
}
