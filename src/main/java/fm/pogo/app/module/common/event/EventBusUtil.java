/*
 * Routes every call through EventBus.getDefault(), so all subscribers and posts share one bus.
 */
package fm.pogo.app.module.common.event;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's events go through EventBus's default bus.
 */
public final class EventBusUtil {
    private EventBusUtil() {
    }

    public static boolean isRegistered(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }

    /**
     * EventBus throws for a subscriber already registered; callers can check isRegistered first.
     */
    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
