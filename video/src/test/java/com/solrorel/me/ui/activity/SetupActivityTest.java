/*
 * Drives the settings screen in the test app and each screen it opens, then checks the visible
 * texts, the stored `AppSettings` values and what the test backend received. Most tests build
 * `SetupActivity` directly through `settings()`, and one reaches it from the main screen's drawer
 * header. Tests that change the shared `AppSettings` singleton or the push client's paused state
 * restore them in a `finally` block, so later tests start from the same values. Data seeded into
 * the backend is edited while holding the backend's lock.
 */
package com.solrorel.me.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import com.google.gson.JsonObject;
import com.solrorel.me.R;
import com.solrorel.me.TestBackend;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CommonTools;
import com.xiaomi.mipush.sdk.MiPushClient;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen from the drawer and the screens it opens. */
public class SetupActivityTest extends UserScreenTest {

    /**
     * Builds and resumes the settings screen on its own, without passing through the main screen
     * or the drawer.
     */
    private static SetupActivity settings() {
        return Robolectric.buildActivity(SetupActivity.class).setup().get();
    }

    /** From the drawer: the switches are stored and push is paused in the push client; clearing the cache empties it. */
    @Test
    public void switchesAndCache() throws IOException {
        // All three switches start on, so a single click on each one must turn it off.
        AppSettings prefs = AppSettings.getInstance();
        prefs.setAutoPlayWifi(true);
        prefs.setShowBarrage(true);
        prefs.setReceiveMsg(true);
        try {
            logIn();
            MainActivity main = launch();
            main.findViewById(R.id.rl_header_main_settings).performClick();
            SetupActivity settings = follow(main, SetupActivity.class);

            ((CheckBox) settings.findViewById(R.id.cb_setup_auto_wifi)).performClick();
            ((CheckBox) settings.findViewById(R.id.cb_setup_barrage)).performClick();
            ((CheckBox) settings.findViewById(R.id.cb_setup_receivemsg)).performClick();
            // A single `||` fails if even one of the three switches is still stored as on.
            assertFalse(prefs.isAutoPlayWifi() || prefs.isShowBarrage() || prefs.isReceiveMsg());
            assertTrue(MiPushClient.isPaused());
            assertEquals("Push notifications off", toast());

            // `createNewFile` returns true only when it creates the file, which proves the cache
            // held a new file before it was cleared.
            assertTrue(new File(settings.getCacheDir(), "cached.bin").createNewFile());
            click(settings, "Clear cache");
            // The shown cache size is updated asynchronously after the clear, so the test waits
            // until the label reads "0 B".
            idleUntil(() -> texts(settings).contains("0 B"));
            assertFalse(new File(settings.getCacheDir(), "cached.bin").exists());
        } finally {
            // `AppSettings` and the paused push state are process-wide, so they are restored even
            // when an assertion above fails.
            prefs.setAutoPlayWifi(true);
            prefs.setShowBarrage(true);
            prefs.setReceiveMsg(true);
            MiPushClient.resumePush(null, null);
        }
    }

    /** Logout signs out of Google, clears the session and restarts the welcome screen with the login sheet. */
    @Test
    public void logoutRestartsWelcomeWithLogin() {
        logIn();
        SetupActivity settings = settings();
        click(settings, "Log out");
        tapInDialog("Confirm");
        // Logout finishes the settings screen once the confirmed sign-out completes, and that
        // moment is when the next started activity can be read.
        idleUntil(settings::isFinishing);

        Intent welcome = shadowOf(settings).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue(welcome.getBooleanExtra("showLogin", false));
        assertFalse(CommonTools.hasUserId());
        // An empty session cookie and no stored user id together show that the session was
        // cleared.
        assertEquals("", AppSettings.getInstance().getVsuss());
        assertEquals("Logged out", toast());
    }

    /** A blocked user is listed, and unblocked from the list on the server. */
    @Test
    public void blockedUserIsUnblocked() throws IOException {
        // The backend's JSON is changed while holding its lock so that request handling does not
        // read it halfway through the change.
        synchronized (TestBackend.get()) {
            // Seeds one block as a pair of user ids, which the blocked-users list should show by
            // the user's name.
            video().getAsJsonArray("blocks").add(new com.google.gson.JsonParser().parse("[\"1\",\"4\"]"));
        }
        logIn();
        SetupActivity settings = settings();
        click(settings, "Blocked users");
        BlackListActivity blocked = follow(settings, BlackListActivity.class);
        idleUntil(() -> texts(blocked).contains("Arif Rahman"));

        click(blocked, "Arif Rahman");
        tapInDialog("Yes");

        idleUntil(() -> !texts(blocked).contains("Arif Rahman"));
        // After the unblock, the backend's block list holds no pairs.
        assertEquals("[]", stored("blocks"));
    }

    /** About asks the server for the current version; a newer one is offered in the update dialog. */
    @Test
    public void updateCheckOffersTheNewerVersion() throws IOException {
        // The server reports 1.4.0, which is newer than the app's own 1.3.0 shown on the About
        // screen.
        synchronized (TestBackend.get()) {
            ((JsonObject) video().get("app")).addProperty("version", "1.4.0");
        }
        SetupActivity settings = settings();
        click(settings, "About");
        AboutActivity about = follow(settings, AboutActivity.class);
        assertTrue(texts(about).contains("V 1.3.0 is the current version"));

        click(about, "Check for updates");

        // The update check runs asynchronously, so the test waits until the latest dialog is the
        // update dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof com.solrorel.me.ui.widgets.UpdateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Versions are compared part by part: a server "1.4" is newer than 1.3.0. */
    @Test
    public void updateCheckComparesEachPartOfTheVersion() throws IOException {
        // The server reports only two parts: 4 against 3 in the second part must be enough to
        // offer the update, even without a third part.
        synchronized (TestBackend.get()) {
            ((JsonObject) video().get("app")).addProperty("version", "1.4");
        }
        SetupActivity settings = settings();
        click(settings, "About");
        AboutActivity about = follow(settings, AboutActivity.class);

        click(about, "Check for updates");

        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof com.solrorel.me.ui.widgets.UpdateDialog);
    }

    /** Help lists the server's question categories; one opens its questions. */
    @Test
    public void helpCategoryListsItsQuestions() {
        SetupActivity settings = settings();
        click(settings, "Help");
        HelpActivity help = follow(settings, HelpActivity.class);
        // Categories arrive from the server after the screen opens.
        idleUntil(() -> texts(help).contains("Diamonds"));

        tap(help.getWindow().getDecorView(), "Diamonds");

        ProblemActivity questions = follow(help, ProblemActivity.class);
        idleUntil(() -> texts(questions).size() > 1);
        // The question screen lists exactly its title and that category's single question.
        assertEquals(Arrays.asList("Diamonds", "How do I get diamonds?"), texts(questions));
    }

    /** Feedback is posted to the server; back in settings a thank-you shows (FEEDBACK_SUCCESS through tools.event.EventBus). */
    @Test
    public void feedbackIsPostedAndThanked() {
        SetupActivity settings = settings();
        click(settings, "Feedback");
        FeedBackActivity feedback = follow(settings, FeedBackActivity.class);
        EditText description = (EditText) feedback.findViewById(R.id.et_poblems_desc);
        // Sending reads the focused view, so the description is given focus before text is typed
        // into it.
        shadowOf(feedback).setCurrentFocus(description);
        description.setText("Crashes on start");

        feedback.findViewById(R.id.ib_titlebar_right).performClick();

        idleUntil(feedback::isFinishing);
        // The stored feedback is passed as the failure message, so a mismatch shows what the
        // server received.
        assertTrue(stored("feedback"), stored("feedback").contains("\"content\":\"Crashes on start\""));
        // The thank-you dialog is shown once feedback finishes, and it closes on "Confirm".
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tapInDialog("Confirm");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Sending with no view focused and nothing filled in asks for a category or a text. */
    @Test
    public void emptyFeedbackAsksForAProblem() {
        SetupActivity settings = settings();
        click(settings, "Feedback");
        FeedBackActivity feedback = follow(settings, FeedBackActivity.class);

        feedback.findViewById(R.id.ib_titlebar_right).performClick();

        // With nothing focused and nothing filled in, sending shows the error toast and keeps the
        // screen open.
        assertEquals(feedback.getString(R.string.feedback_error), toast());
        assertFalse(feedback.isFinishing());
    }

    /** The chosen language is stored and the main screen restarts in it. */
    @Test
    public void languageChoiceRestartsMain() {
        // Keeps the current language so that the `finally` block can put it back for other tests.
        String before = AppSettings.getInstance().getLanguage();
        try {
            SetupActivity settings = settings();
            click(settings, "Language");
            LanguageSettingActivity languages = follow(settings, LanguageSettingActivity.class);
            click(languages, "Bahasa Indonesia");
            languages.findViewById(R.id.ib_titlebar_right).performClick();

            // The code stored for Bahasa Indonesia is "in".
            assertEquals("in", AppSettings.getInstance().getLanguage());
            // `follow` fails unless confirming the language started `MainActivity`.
            follow(languages, MainActivity.class);
        } finally {
            AppSettings.getInstance().setLanguage(before);
        }
    }

    /** The social rows open the page of their network; Terms opens the terms page. */
    @Test
    public void socialAndTermsPages() {
        logIn();
        SetupActivity settings = settings();
        click(settings, "Instagram");
        FollowEntrance page = follow(settings, FollowEntrance.class);
        // The social page puts its `WebView` as the first child of its container.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.fl_follow_entrance_container)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.instagram.com/"));

        // The settings screen stays alive after opening the social page, so it is clicked again.
        click(settings, "Terms of service");
        TermsActivity terms = follow(settings, TermsActivity.class);
        assertTrue(texts(terms).contains("Terms of service"));
    }
}
