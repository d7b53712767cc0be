/*
 * A bound service that hands out the binder of one AccountSyncAdapter shared by every instance of
 * the service. onCreate builds the adapter once under a static lock, and onBind returns its
 * binder, which relies on onCreate having run first.
 */
package com.solrorel.me.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solrorel.me.global.AccountSyncAdapter;

public class VshowDataSyncService extends Service {

    /**
     * Static so the adapter outlives a single service instance; creation is guarded by syncLock.
     */
    private static AccountSyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        /*
         * Create the sync adapter as a singleton.
         */
        synchronized (syncLock) {
            if (syncAdapter == null) {
                syncAdapter = new AccountSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    // Object use for locking
    private static final Object syncLock = new Object();
}
