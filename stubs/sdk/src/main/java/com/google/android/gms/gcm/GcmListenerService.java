package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for Google Play services' GcmListenerService. Push is a service that is not rebuilt: a
 * test delivers a message by starting the service with an intent whose extras are the message's
 * data (the sender in "from"); onMessageReceived gets them on a worker thread, as with GCM.
 */
public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final Bundle data = intent == null ? null : intent.getExtras();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    onMessageReceived(data.getString("from"), data);
                }
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
