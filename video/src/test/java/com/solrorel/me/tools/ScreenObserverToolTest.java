/*
 * Checks that ScreenObserverTool reports screen changes to its listener until unregisterListener
 * is called. The expected list opens with "on" although no screen-on broadcast is sent before
 * unregistering, so the test requires beginAction itself to report the current screen state. The
 * broadcasts sent afterwards must reach the listener in order, and the screen-on sent after
 * unregistering must not.
 */
package com.solrorel.me.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenObserverToolTest {

    @Test
    public void screenChangesReachTheListenerUntilItStops() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        ScreenObserverTool tool = new ScreenObserverTool(app);
        tool.beginAction(new ScreenObserverTool.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                heard.add("on");
            }

            @Override
            public void onScreenOff() {
                heard.add("off");
            }

            @Override
            public void onUserPresent() {
                heard.add("present");
            }
        });
        for (String action : new String[]{Intent.ACTION_SCREEN_OFF, Intent.ACTION_USER_PRESENT}) {
            app.sendBroadcast(new Intent(action));
            // Idling the main looper delivers each broadcast before the next is sent, which keeps
            // the recorded order.
            shadowOf(Looper.getMainLooper()).idle();
        }
        tool.unregisterListener();
        // This broadcast follows unregisterListener, so it must add nothing to the list.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("on", "off", "present"), heard);
    }
}
