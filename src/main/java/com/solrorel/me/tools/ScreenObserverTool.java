/*
 * Reports screen-on, screen-off and user-present events to one listener. beginAction stores the
 * listener, registers a broadcast receiver on the given Context for the three intent actions, and
 * then reports the current state through PowerManager, so the listener does not have to wait for
 * the next change. The inner receiver passes each broadcast to the stored listener.
 * unregisterListener removes that receiver from the same Context. beginAction has to run before
 * broadcasts can arrive, because the receiver reads the listener field that it sets.
 */
package com.solrorel.me.tools;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * ScreenObserverTool is used to observe whether the screen is turned on or screen is turned off
 */
public class ScreenObserverTool {
    /**
     * The same Context is used to register and to unregister the receiver, because Android matches
     * unregistration against the Context the receiver was registered with.
     */
    private Context mContext;
    private ScreenStateListener mScreenStateListener;
    /**
     * Created once in the constructor, so registerReceiver and unregisterReceiver are always given
     * the same instance.
     */
    private ScreenBroadcastReceiver mScreenReceiver;

    public ScreenObserverTool(Context context) {
        mContext = context;
        mScreenReceiver = new ScreenBroadcastReceiver();
    }

    /**
     * begin observing
     */
    public void beginAction(ScreenStateListener listener) {
        // The listener is stored before the receiver is registered, so any broadcast delivered
        // after registration finds it already set.
        mScreenStateListener = listener;
        registerListener();
        // Reports the state at once. The result is only ever onScreenOn or onScreenOff, never
        // onUserPresent.
        getScreenState();
    }

    /**
     * get screen state
     */
    @SuppressLint("NewApi")
    private void getScreenState() {
        if (mContext == null || mScreenStateListener == null) {
            return;
        }
        if (isScreenOn()) {
            mScreenStateListener.onScreenOn();
        } else {
            mScreenStateListener.onScreenOff();
        }
    }

    /**
     * the screen state
     * @return true indicate the screen is turning on, false indicate the screen is turning off
     */
    public boolean isScreenOn() {
        PowerManager pm = (PowerManager) mContext
                .getSystemService(Context.POWER_SERVICE);
        // Returns the state PowerManager reports at the moment of the call. No broadcast is
        // involved.
        return pm.isScreenOn();
    }

    /**
     * stop observing the screen state
     */
    public void unregisterListener() {
        if (mContext == null)
            return;
        mContext.unregisterReceiver(mScreenReceiver);
    }

    /**
     * register a broadcast receiver to observe
     */
    private void registerListener() {
        if (mContext != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // User-present is a separate broadcast from screen-on, so a single unlock can produce
            // both callbacks.
            filter.addAction(Intent.ACTION_USER_PRESENT);
            mContext.registerReceiver(mScreenReceiver, filter);
        }
    }

    /**
     * define ScreenStateListener
     */
    public static interface ScreenStateListener {
        public void onScreenOn();
        public void onScreenOff();
        public void onUserPresent();
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        private String action = null;
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions other than the three registered ones fall through without any callback.
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mScreenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mScreenStateListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                mScreenStateListener.onUserPresent();
            }
        }

    }
}
