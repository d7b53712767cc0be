package com.twitter.sdk.android.core;

/** Stand-in for Twitter Kit's SessionManager: holds the active session, in memory. */
public class SessionManager<T> {
    private volatile T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        activeSession = session;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
