/*
 * Static front for one shared MsgObservable: every method forwards to that single instance, so any
 * code can register listeners under message names and fire messages without holding a reference to
 * the observable.
 */
package com.solrorel.me.tools.observer;

public class MsgCenter {

    private static MsgObservable observable = new MsgObservable();

    public static void addListener(MsgListener listener, String... names) {
        observable.addListener(listener, names);
    }

    public static void remove(String name, MsgListener listener) {
        observable.remove(name, listener);
    }

    /**
     * Removes the listener under each given name only; its global registration stays, and an empty
     * names array removes nothing.
     */
    public static void remove(MsgListener listener, String... names) {
        for (String name : names) {
            observable.remove(name, listener);
        }
    }

    public static void remove(MsgListener listener) {
        observable.remove(listener);
    }

    public static void clear() {
        observable.clear();
    }

    public static void fireSender(Object sender, String name, Object... params) {
        observable.fire(sender, name, params);
    }

    public static void fireNull(String name, Object... params) {
        observable.fire(null, name, params);
    }

}
