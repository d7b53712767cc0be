/*
 * A bound service that hands clients the binder of an AuthenticatorHelper built in onCreate;
 * Android runs onCreate before onBind, so the field is set by the time a client binds.
 */
package com.solrorel.me.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solrorel.me.global.AuthenticatorHelper;

public class VshowAuthenticationService extends Service {

    private AuthenticatorHelper authenticator;

    @Override
    public void onCreate() {
        authenticator = new AuthenticatorHelper(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
