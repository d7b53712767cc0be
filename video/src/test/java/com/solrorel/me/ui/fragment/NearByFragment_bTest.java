package com.solrorel.me.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.solrorel.me.network.NetworkManagerBase;
import com.solrorel.me.tools.CacheUtil;
import com.solrorel.me.ui.activity.HomeScreenTest;
import com.solrorel.me.ui.activity.MainActivity;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;

/** The nearby tab asks the location service where the device is and shows the videos nearest to it. */
public class NearByFragment_bTest extends HomeScreenTest {

    @After
    public void noPlace() {
        // Clears the place a test set, so each test starts with none.
        System.clearProperty("baidu.location");
        // An empty cache makes the tab fetch again.
        CacheUtil.putCache("NearbyVideoListJson", ""); // the list shown comes from the new request
    }

    @Test
    public void nearestVideosFromTheDevicesPlace() {
        // The place is given as latitude, longitude, city.
        System.setProperty("baidu.location", "-6.2,106.82,Jakarta");
        MainActivity main = launch();
        click(main, "Nearby");
        idleUntil(() -> texts(main).contains("0.00 km"));
        int first = texts(main).indexOf("0.00 km");
        // Nearest first; anything past 50 km shows as ">50km".
        assertEquals(Arrays.asList("0.00 km", "2.48 km", "3.50 km", ">50km"), texts(main).subList(first, first + 4));
    }

    /** The place found on an earlier start serves at once while the location service has no fix yet. */
    @Test
    public void savedPlaceWhileTheServiceIsSilent() {
        System.setProperty("baidu.location", "37.55,126.99,Seoul");
        MainActivity first = launch();
        click(first, "Nearby");
        idleUntil(() -> texts(first).contains("0.00 km"));

        // With no property the service gives no fix, so only the saved place can serve.
        System.clearProperty("baidu.location");
        CacheUtil.putCache("NearbyVideoListJson", ""); // the list shown comes from the new request
        MainActivity second = launch();
        click(second, "Nearby");
        // Waiting for idle calls keeps a late response from replacing the list after the check.
        idleUntil(() -> texts(second).contains("0.00 km")
                && NetworkManagerBase.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        // Delivers results already posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        int nearest = texts(second).indexOf("0.00 km");
        assertEquals(Arrays.asList("0.00 km", "2.08 km"), texts(second).subList(nearest, nearest + 2));
    }
}
