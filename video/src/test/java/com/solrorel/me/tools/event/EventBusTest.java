/*
 * Tests the static EventBus. One listener throws and is registered without keys, and another is
 * keyed to FEEDBACK_SUCCESS. Only the first keyed post may reach the second listener, and the
 * throwing listener must not stop that delivery or make post throw. tearDown unregisters
 * everything, since registrations are static and would otherwise leak into later tests.
 */
package com.solrorel.me.tools.event;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    private final List<String> heard = new ArrayList<>();

    @After
    public void tearDown() {
        EventBus.unregisterAll();
    }

    @Test
    public void keyedListenerHearsOnlyItsKeysAndAThrowingListenerStopsNoOne() {
        // Registered first and for every message, so its exception is raised before the keyed
        // listener runs.
        EventListener failing = (sender, msg, objs) -> { throw new IllegalStateException("boom"); };
        EventListener settings = (sender, msg, objs) -> heard.add(msg + ":" + objs[0]);
        EventBus.register(failing);
        EventBus.register(settings, "FEEDBACK_SUCCESS");

        EventBus.post(this, "FEEDBACK_SUCCESS", "sent");
        // A message outside the listener's keys must not be heard.
        EventBus.post(this, "OTHER", "ignored");
        EventBus.unregister(settings);
        // Posted after unregistering, so it must not be heard either.
        EventBus.post(this, "FEEDBACK_SUCCESS", "late");

        assertEquals(List.of("FEEDBACK_SUCCESS:sent"), heard);
    }
}
