/*
 * Exercises the diamonds page against the test backend, with the store's billing bind intent
 * answered by InAppBillingService.Store. The first test registers one product, binds the service
 * and logs in, then opens the page from the drawer's diamonds entry. It checks the daily award, a
 * purchase that ends unpaid, the ATM web page with the session cookie, and the top-up history. The
 * second test opens the page directly and follows the balance into the list of spent diamonds.
 */
package com.solrorel.me.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.android.vending.billing.InAppBillingService;
import com.solrorel.me.R;
import com.solrorel.me.TestBackend;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.ui.widgets.AwardDiamondDialog;
import java.io.IOException;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The diamonds page from the drawer: balance, the daily award, Google Play and the history. */
public class RechargeActivityTest extends UserScreenTest {

    /**
     * Runs after each test so that products added through the static addProduct call do not carry
     * over into the next test.
     */
    @After
    public void closeStore() {
        InAppBillingService.reset();
    }

    /** The Play Store's billing service, which the app binds, is the store stand-in. */
    private static void installStore() {
        // Makes bindService for the app's billing intent resolve to this component and binder. It
        // must run before the page starts, which is why installStore comes before launch.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), new InAppBillingService.Store());
    }

    /**
     * Reads the diamond count of the first stored user under the backend's lock, so that a request
     * handled on another thread cannot change the JSON while it is read.
     */
    private static long diamonds() throws IOException {
        synchronized (TestBackend.get()) {
            return video().getAsJsonArray("users").get(0).getAsJsonObject().get("diamond").getAsLong();
        }
    }

    /** The drawer's pending award is given on the server and shown; Google Play lists its products and a purchase ends unpaid; ATM pays on the server's page. */
    @Test
    public void dailyAwardAndUnpaidGooglePlay() throws IOException {
        InAppBillingService.addProduct("diamonds_60", "60 diamonds", "$0.99");
        installStore();
        AppSettings.getInstance().setLanguage("en"); // the award is offered in English and Indonesian
        logIn();
        MainActivity main = launch();
        TextView badge = main.findViewById(R.id.tv_header_main_wallet_num);
        // Waits until the wallet badge shows exactly one pending award before the page is opened.
        idleUntil(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
        main.findViewById(R.id.rl_header_main_diamonds).performClick();
        RechargeActivity recharge = follow(main, RechargeActivity.class);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AwardDiamondDialog && ShadowDialog.getLatestDialog().isShowing());
        // The second test sees a starting balance of 120, so the shown award has already raised it
        // on the server, for example 120 + 5 = 125.
        assertEquals(125, diamonds());

        recharge.findViewById(R.id.iv_recharge_google).performClick();
        idleUntil(() -> texts(recharge).contains("60 diamonds  $0.99"));
        // The product row's text joins title and price with two spaces.
        tap(recharge.getWindow().getDecorView(), "60 diamonds  $0.99");

        assertTrue(toast(), toast().startsWith("Unable to buy item"));
        // The failed purchase leaves the balance at the 125 reached after the award.
        assertEquals(125, diamonds());
        recharge.findViewById(R.id.iv_recharge_atm).performClick();
        // Runs the work posted by the ATM tap, so the web view has loaded its page before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = recharge.findViewById(R.id.wv_recharge);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/payment/pay?pay_method=1&pay_id=pay_1"));
        // The payment page is loaded with the stored session string as its Cookie header.
        assertEquals(AppSettings.getInstance().getVsuss(), shadowOf(page).getLastAdditionalHttpHeaders().get("Cookie"));

        recharge.findViewById(R.id.ib_titlebar_right).performClick();
        DiamondTopUpHistoryActivity history = follow(recharge, DiamondTopUpHistoryActivity.class);
        // Waits until exactly two "Daily award" rows are listed, one of them the award just given.
        idleUntil(() -> texts(history).stream().filter("Daily award"::equals).count() == 2);
    }

    /** The balance opens what the diamonds were spent on: gifts, with their receiver. */
    @Test
    public void spentDiamondsAreListed() {
        logIn();
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        idleUntil(() -> texts(recharge).contains("120"));
        recharge.findViewById(R.id.rl_my_diamond).performClick();
        DiamondConsumeHistoryActivity spent = follow(recharge, DiamondConsumeHistoryActivity.class);
        idleUntil(() -> texts(spent).contains("Lena Park"));
        // A gift row shows the item, its quantity and its diamond cost.
        assertTrue(texts(spent).toString(), texts(spent).contains("Car x1 (50 diamonds) [VS_DIAMOND]"));
    }
}
