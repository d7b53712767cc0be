package com.solrorel.me.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.solrorel.me.R;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CommonTools;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The login sheet with the sign-in stand-ins and the server's web login, the login tip and go2Login. */
public class LoginActivityTest extends UserScreenTest {

    private static void assertLoggedInAs(LoginActivity login, String name) {
        // A successful login finishes the sheet with the success result code.
        idleUntil(login::isFinishing);
        assertEquals(LoginActivity.LOGIN_SUCCESS_RESULT_CODE, shadowOf(login).getResultCode());
        // The stored session is the server's cookie, which starts with "VSUSS=".
        assertTrue(AppSettings.getInstance().getVsuss().startsWith("VSUSS="));
        String uid = AppSettings.getInstance().getUser().getUser_id();
        // Checks that the stored user's id and name sit next to each other in the server's JSON.
        assertTrue(stored("users"), stored("users").contains("\"user_id\":\"" + uid + "\",\"user_name\":\"" + name + "\""));
    }

    /** Logged out, the main screen's top-left button opens the sheet; Facebook's test account is the server's user 1. */
    @Test
    public void facebookLoginFromTheMainScreen() {
        MainActivity main = launch();
        // While logged out, this button opens the login sheet instead of the drawer.
        main.findViewById(R.id.main_navigation).performClick();
        LoginActivity login = follow(main, LoginActivity.class);

        login.findViewById(R.id.ib_login_facebook).performClick();

        assertLoggedInAs(login, "Maya Sari");
        assertEquals("1", AppSettings.getInstance().getUser().getUser_id());
    }

    /** Settings offer "Log in" while logged out (SwipeBackActivity.go2Login); Twitter's test account becomes a new user. */
    @Test
    public void twitterLoginFromSettingsRegistersTheAccount() {
        SetupActivity settings = Robolectric.buildActivity(SetupActivity.class).setup().get();
        click(settings, "Log in");
        LoginActivity login = follow(settings, LoginActivity.class);

        login.findViewById(R.id.ib_login_twitter).performClick();

        assertLoggedInAs(login, "testuser");
    }

    /** A Google sign-in that comes back without an account fails and keeps the sheet; the next one logs in. */
    @Test
    public void googleLoginAfterACancelledOne() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ib_login_google).performClick();
        IntentForResult cancelled = shadowOf(login).getNextStartedActivityForResult();
        // A cancelled result with no data must fail the login and keep the user logged out.
        shadowOf(login).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        idleUntil(() -> "Login failed".equals(toast()));
        assertFalse(login.isFinishing());
        assertFalse(CommonTools.hasUserId());

        login.findViewById(R.id.ib_login_google).performClick();
        IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        // The request itself comes back as the result's data.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);

        assertLoggedInAs(login, "Maya Sari");
    }

    /** Instagram logs in on the server's web page: its link leads to /auth/after, whose session LoginPagerActivity keeps. */
    @Test
    public void instagramWebLogin() throws IOException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ib_login_instagram).performClick();
        IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        LoginPagerActivity pager = Robolectric.buildActivity(LoginPagerActivity.class, request.intent).setup().get();

        // the web view: shows the page it was given, and the user follows its link
        WebView web = (WebView) ((ViewGroup) pager.findViewById(R.id.fl_loginpager)).getChildAt(0);
        // The shadow WebView loads no pages. The test fetches the page itself and follows its
        // first link through the client, as a tap would.
        URL page = new URL(shadowOf(web).getLastLoadedUrl());
        String html;
        try (InputStream in = page.openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, link.find());
        // A relative href is resolved against the page's address.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new URL(page, link.group(1)).toString());
        idleUntil(pager::isFinishing);
        // Only the pager's result code is passed back; the session was already kept by the pager.
        shadowOf(login).receiveResult(request.intent, shadowOf(pager).getResultCode(), null);

        assertEquals("/auth/page/instagram", page.getPath());
        assertLoggedInAs(login, "instagram user");
    }

    /** Logged out, the sheet opens by itself 3 s into the app's second start, not the first. */
    @Test
    public void loginTipOnTheSecondStart() {
        // A count of 0 makes the next launch the app's first start.
        AppSettings.getInstance().setOpenAppCount(0);
        launch();
        // 4 s passes the sheet's 3 s delay.
        waitFor(Duration.ofSeconds(4));
        Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Other screens, or none, may start on the first start; only the login sheet may not.
        assertTrue(String.valueOf(next), next == null || !next.getComponent().getClassName().endsWith("LoginActivity"));

        MainActivity second = launch();
        waitFor(Duration.ofSeconds(4));

        // On the second start, the next screen started must be the login sheet.
        follow(second, LoginActivity.class);
    }

    /** A session the server no longer knows sends a BaseActivity screen (the diamonds page) to login through go2Login. */
    @Test
    public void expiredSessionOpensLogin() {
        logIn();
        // A cookie the server does not know.
        AppSettings.getInstance().setVsuss("VSUSS=expired; Path=/;");
        RechargeActivity diamonds = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        // Waits for the server to reject the session, which starts the login sheet.
        idleUntil(() -> shadowOf(diamonds).peekNextStartedActivity() != null);

        follow(diamonds, LoginActivity.class);
    }
}
