package com.solrorel.me.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrorel.me.R;
import com.solrorel.me.TestBackend;
import com.solrorel.me.bean.AdBean;
import com.solrorel.me.tools.AdXmlParser;
import com.solrorel.me.ui.activity.AdActivity;
import com.solrorel.me.ui.activity.MainActivity;
import com.solrorel.me.ui.activity.HomeScreenTest;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The home tab's feed from the server, pull to refresh, load more at the end, and its ad cell. */
public class HomeFragment_bTest extends HomeScreenTest {

    /** Adds a video of user 2 uploaded at the given time, with the play count that its cell shows. */
    private static void addVideo(String id, long uploadAt, int plays) throws IOException {
        synchronized (TestBackend.get()) {
            JsonArray videos = video().getAsJsonArray("videos");
            JsonObject v = new JsonParser().parse(videos.get(0).toString()).getAsJsonObject();
            v.addProperty("v_id", id);
            v.addProperty("user_id", "2");
            v.addProperty("upload_at", uploadAt);
            v.addProperty("play_count", plays);
            videos.add(v);
        }
    }

    /** Scrolls the feed down a screen at a time, as the user flings, until the text shows. */
    private static void scrollUntilShown(MainActivity main, RecyclerView feed, String text) {
        for (int i = 0; i < 40 && find(main, text) == null; i++) {
            feed.smoothScrollBy(0, feed.getHeight());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        }
    }

    @Test
    public void feedRefreshLoadMoreAndAdCell() throws IOException {
        for (int i = 0; i < 20; i++) {
            addVideo("900" + i, 1600000000L - i, 300 + i);
        }
        MainActivity main = launch();
        View home = main.findViewById(R.id.swrfl_home);
        RecyclerView feed = main.findViewById(R.id.rv_home);

        // load more: the oldest video is on the second page, fetched when the end is reached
        scrollUntilShown(main, feed, "319");
        assertTrue(texts(main).contains("319"));

        // the ad slot after the fourth video carries the ad feed's ad, which opens the ad screen
        feed.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        scrollUntilShown(main, feed, "Try the new camera");
        View cell = find(main, "Try the new camera");
        while (cell.getParent() != feed) {
            cell = (View) cell.getParent();
        }
        cell.findViewById(R.id.iv_home_ad_cover).performClick();
        AdActivity ad = follow(main, AdActivity.class);
        assertEquals("ad1", ((AdBean) ad.getIntent().getParcelableExtra("adBean")).getId());
        assertTrue(texts(ad).contains("Install"));

        // pull to refresh: a video uploaded since shows at the top
        addVideo("999", 1800000000L, 777);
        feed.scrollToPosition(0);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(home, "mListener")).onRefresh();
        idleUntil(() -> texts(main).contains("777"));
    }

    /** A thumbnail Icon that also names a program keeps its size, and the ad feed is still read. */
    @Test
    public void adThumbnailWithAProgram() throws Exception {
        String xml = "<VAST version=\"3.0\"><Ad id=\"ad9\"><Icon type=\"thumbnail\" width=\"540\" program=\"camera\">"
                + "<StaticResource>http://host/ad9.png</StaticResource></Icon></Ad></VAST>";
        List<AdBean> ads = new AdXmlParser().parseAds(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        assertEquals(540f, ads.get(0).getImgWidth(), 0f);
    }
}
