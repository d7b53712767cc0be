/*
 * Reacts to system broadcasts. Boot, package replacement, external apps becoming available and a
 * custom restart action are only logged. A connectivity change is posted to the event bus as
 * "NETWORK_CHANGE" and may start GCM registration. Any exception in onReceive is caught and
 * logged.
 */
package com.solrorel.me.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.solrorel.me.service.GCMRegistrationIntentService;
import com.solrorel.me.tools.DeviceUtils;
import com.solrorel.me.tools.Logger;

public class AppBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// A broadcast with no action makes getAction() return null, so equals throws and the
			// catch below logs it.
			if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED") || intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")
					|| intent.getAction().equals(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE) || intent.getAction().equals("com.solrorel.me.push.restart")) {
				/* reboot or upgrade */
				Logger.log("AppBroadcastReceiver", "reboot");

			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				EventBusHolder.getEventBus().post("NETWORK_CHANGE");
				Logger.log("AppBroadcastReceiver", "network_change");
				// 获取gcm
				if (!DeviceUtils.shouldSkipGcm() && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
					// Registration starts only when the "isPush" flag in the "push" preferences is
					// false or missing, so it repeats on each network change until that flag is
					// set.
					boolean isPush = context.getSharedPreferences("push", Context.MODE_PRIVATE).getBoolean("isPush", false);
					if (!isPush) {
						Logger.log("AppBroadcastReceiver", "onReceive");
						context.startService(new Intent(context, GCMRegistrationIntentService.class));
					}
				}

			}
		} catch (Exception e) {
			Logger.log("AppBroadcastReceiver", "开启gcm定时任务异常");
		}
	}
}
