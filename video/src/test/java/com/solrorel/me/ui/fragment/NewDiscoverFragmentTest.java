/*
 * Launches the main screen and opens the Discover tab, then waits until the discover list shows
 * both activity tags. It taps the #Travel card and checks that the challenge page it opens carries
 * that activity's tag id and loads its own content.
 */
package com.solrorel.me.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.solrorel.me.R;
import com.solrorel.me.ui.activity.ActivitiesActivity;
import com.solrorel.me.ui.activity.HomeScreenTest;
import com.solrorel.me.ui.activity.MainActivity;
import java.util.Arrays;
import org.junit.Test;

/** The discover tab lists the server's running activities; a card opens its challenge page. */
public class NewDiscoverFragmentTest extends HomeScreenTest {

    @Test
    public void activitiesOpenTheirChallengePage() {
        MainActivity main = launch();
        click(main, "Discover");
        idleUntil(() -> texts((View) main.findViewById(R.id.rv_discover)).containsAll(Arrays.asList("#DanceChallenge", "#Travel")));

        tap(main.findViewById(R.id.rv_discover), "#Travel");
        ActivitiesActivity challenge = follow(main, ActivitiesActivity.class);
        // The tag id arrives as a string extra, so it is compared as the text "12".
        assertEquals("12", challenge.getIntent().getStringExtra("tag_id"));
        idleUntil(() -> texts(challenge).contains("Places you love"));
    }
}
