/*
 * Keeps listeners either globally, receiving every message, or under message keys, and delivers
 * each post to the global ones first and then to those registered under that exact key.
 * Registration changes and the snapshot taken in post share one lock, while the listener calls run
 * outside it.
 */
package com.solrorel.me.tools.event;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher {
    private ListMultiMap<String, EventListener> keyedListeners = new ListMultiMap<String, EventListener>(12);
    private ArrayList<EventListener> globalListeners = new ArrayList<EventListener>();

    /**
     * @param keys empty for a global listener
     */
    public synchronized void register(EventListener listener, String... keys) {
        if (listener == null) {
            throw new IllegalArgumentException("listener can not be null!");
        }
        // A listener already registered globally is neither added again nor given keys; the
        // multimap drops duplicates under the same key.
        if (!globalListeners.contains(listener)) {
            if (keys.length == 0) {
                globalListeners.add(listener);
            } else {
                for (String key : keys) {
                    keyedListeners.addValue(key, listener);
                }
            }
        }
    }

    public synchronized void unregisterKey(String key, EventListener listener) {
        keyedListeners.removeValue(key, listener);
    }

    public synchronized void unregister(EventListener listener) {
        keyedListeners.removeValueFromAll(listener);
        globalListeners.remove(listener);
    }

    public synchronized void unregisterAll() {
        keyedListeners.clear();
        globalListeners.clear();
    }

    /**
     * not interrupt flow, it will call all listeners;
     */
    public void post(Object sender, String msg, Object... objs) {
        // Listeners are copied under the lock and called after it is released, so a listener that
        // registers or unregisters during onMsg does not change the list being walked.
        ArrayList<EventListener> toAlertList = new ArrayList<EventListener>(globalListeners.size() + 8);
        synchronized (this) {
            toAlertList.addAll(globalListeners);
            final List<EventListener> specListeners = keyedListeners.getValues(msg);
            if (specListeners != null && !specListeners.isEmpty()) {
                toAlertList.addAll(specListeners);
            }
        }

        for (EventListener listener : toAlertList) {
            try {
                listener.onMsg(sender, msg, objs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
