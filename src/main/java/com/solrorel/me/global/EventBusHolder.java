/*
 * Gives callers the process-wide default EventBus, the same instance on every call.
 */
package com.solrorel.me.global;

import org.greenrobot.eventbus.EventBus;

public class EventBusHolder {
    public static EventBus getEventBus() {
        return EventBus.getDefault();
    }
}
