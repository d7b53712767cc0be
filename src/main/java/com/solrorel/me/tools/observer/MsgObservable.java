/*
 * Registry that hands named messages to listeners. A listener added with no names is global and
 * receives every message; otherwise it is stored under each name in a MultiHashMap, whose put
 * drops a repeated name/listener pair. Adding, removing and clearing synchronize on this object,
 * and fire copies the matching listeners under the same lock, then calls them after releasing it.
 */
package com.solrorel.me.tools.observer;

import java.util.ArrayList;
import java.util.List;

public class MsgObservable {
    private MultiHashMap<String, MsgListener> listeners;
    private ArrayList<MsgListener> globalListeners;

    public MsgObservable() {
        this.listeners = new MultiHashMap<String, MsgListener>(12);
        this.globalListeners = new ArrayList<MsgListener>();
    }

    public synchronized void addListener(MsgListener listener, String... names) {
        if (listener == null) {
            throw new IllegalArgumentException("listener can not be null!");
        }
        // Only the global list is checked: a listener that is already global is ignored, even when
        // names are given.
        if (globalListeners.contains(listener)) {
            return;
        }
        if (names.length == 0) { // 无指定监听
            this.globalListeners.add(listener);
        } else { // 指定监听
            for (String name : names) {
                this.listeners.put(name, listener);
            }
        }
    }

    public synchronized void remove(String name, MsgListener listener) {
        this.listeners.remove(name, listener);
    }

    public synchronized void remove(MsgListener listener) {
        this.listeners.removeValue(listener);
        this.globalListeners.remove(listener);
    }

    public synchronized void clear() {
        this.listeners.clear();
        this.globalListeners.clear();
    }

    public void fire(Object sender, String name, Object... params) {
        ArrayList<MsgListener> allListener = new ArrayList<MsgListener>(
                globalListeners.size() + 8);
        synchronized (this) {
            allListener.addAll(globalListeners);
            List<MsgListener> _listeners = this.listeners.get(name);
            // remove leaves emptied lists in the map, so a name can map to an empty list.
            if (_listeners != null && !_listeners.isEmpty()) {
                allListener.addAll(_listeners);
            }
        }
        // Listeners run outside the lock, global ones first, so one may add or remove listeners
        // during its call without changing this dispatch; an exception is printed and the
        // remaining listeners still run.
        for (MsgListener listener : allListener) {
            try {
                listener.onMsg(sender, name, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
