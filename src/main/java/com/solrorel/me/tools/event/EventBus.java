package com.solrorel.me.tools.event;

/**
 * Static facade over one shared EventDispatcher, so every caller in the process talks to the same
 * set of listeners.
 */
public class EventBus {
    private static EventDispatcher dispatcher = new EventDispatcher();

    /**
     * @param keys empty for a global listener, so the listener can get all msg from bus.
     */
    public static void register(EventListener listener, String... keys) {
        dispatcher.register(listener, keys);
    }

    public static void unregisterKey(String key, EventListener listener) {
        dispatcher.unregisterKey(key, listener);
    }

    public static void unregisterKeys(EventListener listener, String... keys) {
        for (String key : keys) {
            dispatcher.unregisterKey(key, listener);
        }
    }

    public static void unregister(EventListener listener) {
        dispatcher.unregister(listener);
    }

    public static void unregister(EventListener listener, String... keys) {
        unregisterKeys(listener, keys);
    }

    public static void unregisterAll() {
        dispatcher.unregisterAll();
    }

    /**
     * not interrupt flow, it will call all listeners;
     */
    public static void post(Object sender, String msg, Object... objs) {
        // Every listener is called even if an earlier one throws; see EventDispatcher.post.
        dispatcher.post(sender, msg, objs);
    }
}
