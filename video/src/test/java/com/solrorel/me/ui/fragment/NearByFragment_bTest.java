package com.solrorel.me.ui.fragment;

import static org.junit.Assert.assertEquals;

import com.solrorel.me.ui.activity.HomeScreenTest;
import com.solrorel.me.ui.activity.MainActivity;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;

/** V4: the nearby tab asks the location service where the device is and shows the videos nearest to it. */
public class NearByFragment_bTest extends HomeScreenTest {

    @After
    public void noPlace() {
        System.clearProperty("baidu.location");
    }

    @Test
    public void nearestVideosFromTheDevicesPlace() {
        System.setProperty("baidu.location", "-6.2,106.82,Jakarta");
        MainActivity main = launch();
        click(main, "Nearby");
        idleUntil(() -> texts(main).contains("0.00 km"));
        int first = texts(main).indexOf("0.00 km");
        assertEquals(Arrays.asList("0.00 km", "2.48 km", "3.50 km", ">50km"), texts(main).subList(first, first + 4));
    }
}
