package com.solrorel.me.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import com.solrorel.me.R;
import com.solrorel.me.TestBackend;
import com.solrorel.me.tools.AppSettings;
import java.io.IOException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Gift income from the drawer, what it is exchanged for, and who sent it. */
public class IncomeActivityTest extends UserScreenTest {

    private static int mine(String field) throws IOException {
        synchronized (TestBackend.get()) {
            return video().getAsJsonArray("users").get(0).getAsJsonObject().get(field).getAsInt();
        }
    }

    /** The income screen as the drawer opens it, once the gifts have loaded. */
    private static IncomeActivity income(String gifts) {
        logIn();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        IncomeActivity income = Robolectric.buildActivity(IncomeActivity.class).setup().get();
        idleUntil(() -> texts(income).contains(gifts));
        return income;
    }

    /** The screen that the given one started for a result (and only that). */
    private static Intent startedForResult(android.app.Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).getNextStartedActivity();
        return intent;
    }

    /** Income shows the gifts received; exchanging 10 of them for 10 diamonds moves them to the wallet on the server. */
    @Test
    public void incomeIsExchangedForDiamonds() throws IOException {
        logIn();
        MainActivity main = launch();
        main.findViewById(R.id.rl_header_main_income).performClick();
        IncomeActivity income = follow(main, IncomeActivity.class);
        idleUntil(() -> texts(income).contains("40"));
        income.findViewById(R.id.rl_income_ex_diamond).performClick();
        IncomeExchangeActcity exchange = follow(income, IncomeExchangeActcity.class);
        idleUntil(() -> texts(exchange).contains("55"));

        click(exchange, "10");
        tapInDialog("OK");

        idleUntil(() -> texts(exchange).contains("30"));
        assertEquals(30, mine("active_gift"));
        assertEquals(130, mine("diamond"));
    }

    /** A session the server no longer knows opens login from the income screen, not the failure toast. */
    @Test
    public void expiredSessionOpensLogin() {
        logIn();
        AppSettings.getInstance().setVsuss("VSUSS=expired; Path=/;");
        IncomeActivity income = Robolectric.buildActivity(IncomeActivity.class).setup().get();
        idleUntil(() -> shadowOf(income).peekNextStartedActivity() != null);

        follow(income, LoginActivity.class);
    }

    /** Phone credit: the number goes to the server's recharge address with the credit, and the history lists the request. */
    @Test
    public void phoneCreditIsRequestedAndListed() throws IOException {
        IncomeActivity income = income("40");
        income.findViewById(R.id.rl_income_ex_telephone).performClick();
        IncomeExchangeActcity exchange = follow(income, IncomeExchangeActcity.class);
        idleUntil(() -> texts(exchange).contains("Rp10,000"));
        click(exchange, "Rp10,000");
        Intent numberIntent = startedForResult(exchange);
        PhoneNumberActivity number = Robolectric.buildActivity(PhoneNumberActivity.class, numberIntent).setup().get();
        ((EditText) number.findViewById(R.id.et_phone_number)).setText("081234567890");
        number.findViewById(R.id.btn_phone_number_ok).performClick();
        idleUntil(number::isFinishing);
        shadowOf(exchange).receiveResult(numberIntent, shadowOf(number).getResultCode(), shadowOf(number).getResultIntent());

        assertTrue(texts(exchange).contains("20"));
        assertEquals(20, mine("active_gift"));
        exchange.findViewById(R.id.ib_titlebar_right).performClick();
        RechargeHistoryActivity history = follow(exchange, RechargeHistoryActivity.class);
        idleUntil(() -> texts(history).contains("081234567890"));
        assertTrue(texts(history).toString(), texts(history).contains("+ Rp10,000"));
    }

    /** Cashing out to a bank spends the coins on the server and shows the result; the ranking lists who sent the gifts. */
    @Test
    public void cashOutToBankAndGiftRanking() throws IOException {
        synchronized (TestBackend.get()) {
            video().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("active_gift", 5000);
        }
        IncomeActivity income = income("5,000");
        income.findViewById(R.id.rl_income_ex_reward).performClick();
        IncomeRewardActivity reward = Robolectric.buildActivity(IncomeRewardActivity.class, startedForResult(income)).setup().get();
        ((EditText) reward.findViewById(R.id.et_reward_name)).setText("Maya Sari");
        ((EditText) reward.findViewById(R.id.et_reward_account)).setText("1234567890");
        ((EditText) reward.findViewById(R.id.et_reward_bank)).setText("BCA");
        ((EditText) reward.findViewById(R.id.et_reward_branch)).setText("Jakarta");
        ((EditText) reward.findViewById(R.id.et_reward_phonenumber)).setText("081234567890");
        ((EditText) reward.findViewById(R.id.et_reward_reward)).setText("500000");
        reward.findViewById(R.id.btn_reward_confirm).performClick();
        idleUntil(() -> shadowOf(reward).peekNextStartedActivity() != null);

        ExchangeResultActivity result = follow(reward, ExchangeResultActivity.class);
        assertTrue(texts(result).toString(), texts(result).contains("Cash out requested"));
        assertEquals(4000, mine("active_gift"));
        assertTrue(stored("banks"), stored("banks").contains("\"account_number\":\"1234567890\""));

        income.findViewById(R.id.rl_phone_charge_gifts).performClick();
        TopActivity top = follow(income, TopActivity.class);
        idleUntil(() -> texts(top).contains("Budi Santoso"));
        assertTrue(texts(top).toString(), texts(top).contains("send 3 gifts"));
    }
}
