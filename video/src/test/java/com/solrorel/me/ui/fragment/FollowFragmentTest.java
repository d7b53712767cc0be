/*
 * Checks the follow tab for user 1 with nobody followed. It first removes every follow made by
 * user 1 from the backend, then logs in and launches the main screen, which should list
 * recommended users. It unchecks one of them and submits the rest. It then expects the followed
 * users' video feed, and finally reads the backend to check which follows were stored.
 */
package com.solrorel.me.ui.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonElement;
import com.solrorel.me.R;
import com.solrorel.me.TestBackend;
import com.solrorel.me.ui.activity.HomeScreenTest;
import com.solrorel.me.ui.activity.MainActivity;
import java.io.IOException;
import java.util.Iterator;
import org.junit.Test;

/** The follow tab of a signed-in user: recommended users while they follow nobody, then the videos of those they follow. */
public class FollowFragmentTest extends HomeScreenTest {

    @Test
    public void recommendedUsersThenFollowedVideos() throws IOException {
        synchronized (TestBackend.get()) {
            // Each follow is a [follower, followed] pair; pairs with follower "1" are dropped
            // through the iterator, so the array is never changed under a running for-each loop.
            for (Iterator<JsonElement> it = video().getAsJsonArray("follows").iterator(); it.hasNext(); ) {
                if (it.next().getAsJsonArray().get(0).getAsString().equals("1")) {
                    it.remove();
                }
            }
        }
        logIn();
        MainActivity main = launch();
        idleUntil(() -> texts(main).contains("Budi Santoso"));
        assertTrue(texts(main).toString(), texts(main).containsAll(java.util.Arrays.asList("Follow people to see their videos here", "Lena Park", "Arif Rahman")));

        // all are checked; Budi is unchecked, the others are followed with the finish button
        View row = find(main, "Budi Santoso");
        // Climbs from the name's text view to the row that is the list's direct child, since the
        // checkbox sits in that row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.cb_userranking_follow).performClick();
        main.findViewById(R.id.ib_recommend_finish).performClick();

        idleUntil(() -> texts(main).contains("990 views"));
        // In a feed card the title comes three texts before the view count, as in [title, "1",
        // "6", "990 views"], so index minus 3 lands on the title.
        assertTrue(texts(main).toString(), texts(main).get(texts(main).indexOf("990 views") - 3).startsWith("Kimchi fried rice #Food"));
        String follows = stored("follows");
        assertTrue(follows, follows.contains("[\"1\",\"3\"]") && follows.contains("[\"1\",\"4\"]") && follows.contains("[\"1\",\"5\"]"));
        // Budi is user 2, so the unchecked row must leave no [1, 2] follow.
        assertFalse(follows, follows.contains("[\"1\",\"2\"]"));
    }
}
