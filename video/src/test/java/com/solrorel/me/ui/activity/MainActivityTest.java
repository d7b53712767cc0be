package com.solrorel.me.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrorel.me.R;
import com.solrorel.me.TestBackend;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CommonTools;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screen's start, drawer and deep links. */
public class MainActivityTest extends HomeScreenTest {

    /** Runs the screen's animation frames (the drawer settles while it is drawn). */
    private static void frames(Activity activity) {
        // The screen must be laid out, since Bitmap.createBitmap throws on a width or height of 0.
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms each run about 960 ms of animation, and each one is drawn.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    private static String next(Activity from) {
        // Pops the next started screen. The start must name its component, or this throws.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** The launcher opens the main screen on the home feed; restarted with showLogin (logout) it opens the login sheet above it. */
    @Test
    public void launcherOpensMainAndLogoutRestartOpensLogin() {
        MainActivity main = launch();
        assertTrue(texts(main).toString(), texts(main).containsAll(Arrays.asList("Maya Sari", "Lena Park", "Home", "Nearby", "Discover")));
        // The follow tab is shown only to a logged-in user.
        assertFalse(texts(main).contains("Follow"));

        Intent restart = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("showLogin", true);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, restart).setup().get();
        // The restart starts the login sheet first, then the main screen, and finishes itself.
        assertEquals(LoginActivity.class.getName(), next(welcome));
        assertEquals(MainActivity.class.getName(), next(welcome));
        assertTrue(welcome.isFinishing());
    }

    /** The drawer shows the signed-in user's name, counts and unread badges from the server, and each entry opens its screen. */
    @Test
    public void drawerShowsProfileAndOpensEntries() throws InterruptedException {
        logIn();
        MainActivity main = launch();
        main.findViewById(R.id.main_navigation).performClick();
        // Lets the drawer finish opening before its texts are read.
        frames(main);
        idleUntil(() -> texts(main).contains("Notifications"));
        // The drawer's texts begin at the user's name; everything before it belongs to the main
        // screen.
        List<String> drawer = texts(main).subList(texts(main).indexOf("Maya Sari"), texts(main).size());
        // Each count comes before its label: 2 following, 3 fans, 3 likes. The unread badges (1
        // message, 4 notifications) follow their labels.
        assertEquals(Arrays.asList("Maya Sari", "2", "Following", "3", "Fans", "3", "Likes", "Messages", "1", "Notifications", "4",
                "Diamonds", "Income", "Drafts", "Discover", "Search", "Settings"), drawer);

        String[][] entries = {{"Messages", MessageNotifyActivity.class.getName()}, {"Notifications", MessageNotifyActivity.class.getName()},
                {"Diamonds", RechargeActivity.class.getName()}, {"Income", IncomeActivity.class.getName()},
                {"Drafts", DraftBoxActivity.class.getName()}, {"Search", DiscoverFriendActivity.class.getName()},
                {"Settings", SetupActivity.class.getName()}, {"Fans", FollowersAndFansActivity.class.getName()},
                {"Maya Sari", UserCenterActivity.class.getName()}};
        for (String[] entry : entries) {
            // Lets the main looper finish what the previous tap queued. Only the sleep below meets
            // the tap guard.
            waitFor(Duration.ofSeconds(1));
            Thread.sleep(650); // entries ignore taps within 600 ms of the last one (wall clock)
            click(main, entry[0]);
            Intent started = shadowOf(main).getNextStartedActivity();
            // A start without a component is shown whole in the failure message.
            assertEquals(entry[0], entry[1], started.getComponent() == null ? started.toString() : started.getComponent().getClassName());
            if (entry[0].equals("Messages")) {
                // Messages opens the private chat with the unread flag set.
                assertTrue(started.getBooleanExtra("isPrivateChat", false) && started.getBooleanExtra("unReadMsg", false));
            }
        }
    }

    /** A /page/ link opens its screen above the main screen, at start and while the main screen runs. */
    @Test
    public void deepLinksOpenTheirScreens() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://videoapp.example/page/profile?user_id=2"))).setup();
        MainActivity main = controller.get();
        UserCenterActivity profile = follow(main, UserCenterActivity.class);
        idleUntil(() -> texts(profile).contains("Budi Santoso"));
        // The link's screen is started first, then the main screen again, and the checks take them
        // in that order.
        assertEquals(MainActivity.class.getName(), next(main));

        String[][] links = {{"/page/play?identifier=101", VideoDetailActivity.class.getName(), "v_id", "101"},
                {"/page/live?room_id=501", LiveActivity.class.getName(), "roomId", "501"},
                {"/page/event?id=11", ActivitiesActivity.class.getName(), "tag_id", "11"},
                {"/page/music?m_id=21&m_type=1", MusicCenterActivity.class.getName(), "m_id", "21"},
                {"/page/shoot?m_id=22&m_type=1", MusicCenterActivity.class.getName(), "m_id", "22"}};
        for (String[] link : links) {
            // Hands the link to the running main screen, as a link opened while the app runs does.
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://videoapp.example" + link[0])));
            Intent target = shadowOf(main).getNextStartedActivity();
            assertEquals(link[0], link[1], target.getComponent().getClassName());
            // The link's id reaches the screen as a string extra under that screen's own key, for
            // example room_id=501 becoming roomId "501".
            assertEquals(link[3], target.getStringExtra(link[2]));
            assertEquals(MainActivity.class.getName(), next(main));
        }
    }

    /** Logged out, the login sheet opens 3 s into the second start only, not in the first or the third. */
    @Test
    public void loginTipOnTheSecondLoggedOutStart() {
        List<String> opened = new ArrayList<>();
        for (int start = 1; start <= 3; start++) {
            launch();
            waitFor(Duration.ofSeconds(4));
            // Takes every screen started during this launch, so each entry is tagged with the
            // right start.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                opened.add(start + " " + i.getComponent().getShortClassName());
            }
        }
        // The short class name is relative to the app's package, so this means the second start
        // only.
        assertEquals(Collections.singletonList("2 .ui.activity.LoginActivity"), opened);
    }

    /** A stored user whose session the server no longer knows is signed out at start: no follow tab, a locked drawer whose button asks to log in. */
    @Test
    public void expiredSessionStartsLoggedOut() {
        logIn();
        AppSettings.getInstance().setVsuss("VSUSS=expired");
        MainActivity main = launch();
        // Waits for the server to reject the session, which clears the stored user id.
        idleUntil(() -> !CommonTools.hasUserId());
        main.findViewById(R.id.main_navigation).performClick();
        assertEquals(LoginActivity.class.getName(), next(main));
    }

    /** Links without their id, with a non-numeric music type or to an unknown page open nothing and leave the home tab shown. */
    @Test
    public void incompleteDeepLinksStayOnHome() {
        // The cases are a missing id, an empty id, a music type that is not a number, and an
        // unknown page.
        for (String link : new String[] {"/page/profile", "/page/play?identifier=", "/page/music?m_id=21&m_type=pop", "/page/unknown?id=1"}) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://videoapp.example" + link))).setup().get();
            Intent started = shadowOf(main).getNextStartedActivity();
            // Nothing may start, except an intent without a component or the login sheet.
            assertTrue(link + " " + started, started == null || started.getComponent() == null
                    || LoginActivity.class.getName().equals(started.getComponent().getClassName()));
            idleUntil(() -> texts(main).contains("Lena Park"));
        }
    }

    /** A badge shows at most 99+; a read-only count of 0 hides it. */
    @Test
    public void drawerBadgesCapAt99() throws Exception {
        synchronized (TestBackend.get()) {
            JsonArray letters = video().getAsJsonArray("letters");
            for (JsonElement letter : letters) {
                // With every letter read, the message count is 0 and its badge hides.
                letter.getAsJsonObject().addProperty("read", true);
            }
            // 100 notices is more than 99, so the badge shows "99+".
            for (int i = 0; i < 100; i++) {
                JsonObject notice = new JsonObject();
                notice.addProperty("to", "1");
                notice.addProperty("msg_type", "4");
                notice.addProperty("from", "2");
                // Each notice gets its own time, from 1700600000 to 1700600099.
                notice.addProperty("create_time", 1700600000 + i);
                video().getAsJsonArray("notices").add(notice);
            }
        }
        logIn();
        MainActivity main = launch();
        main.findViewById(R.id.main_navigation).performClick();
        frames(main);
        idleUntil(() -> texts(main).contains("99+"));
        // The badge is hidden but keeps its place.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_header_main_message_num).getVisibility());
        // The capped badge sits right after the Notifications label.
        assertEquals(texts(main).indexOf("Notifications") + 1, texts(main).indexOf("99+"));
    }

    /** The first start opens home (logged out) and ends the first visit once the place is known; later starts reopen the tab chosen last. */
    @Test
    public void laterStartsReopenTheLastTab() {
        // The device's location for this test, given as latitude, longitude and city.
        System.setProperty("baidu.location", "-6.2,106.82,Jakarta");
        try {
            MainActivity first = launch();
            assertTrue(first.findViewById(R.id.iv_bottom_home).isSelected());
            // The first visit ends only once the location is known.
            idleUntil(() -> !AppSettings.getInstance().isFirstVisit());
            click(first, "Nearby");

            MainActivity second = launch();
            assertTrue(second.findViewById(R.id.iv_bottom_nearby).isSelected());
            // Nearby is tab 1, after Home at 0.
            assertEquals(1, second.getCurrPosition());
        } finally {
            // System properties outlive the test, so this one is cleared even on failure.
            System.clearProperty("baidu.location");
        }
    }
}
