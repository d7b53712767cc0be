package com.solrorel.me.ui.activity;

import static org.junit.Assert.assertEquals;

import com.solrorel.me.R;
import com.solrorel.me.TestBackend;
import java.io.IOException;
import org.junit.Test;

/** V21: gift income from the drawer and what it is exchanged for. */
public class IncomeActivityTest extends UserScreenTest {

    private static int mine(String field) throws IOException {
        synchronized (TestBackend.get()) {
            return video().getAsJsonArray("users").get(0).getAsJsonObject().get(field).getAsInt();
        }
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
}
