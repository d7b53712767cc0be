/*
 * Launches the app, checks that the home fragment sits under tag "0", then taps the My tab and
 * waits for MyFragment under tag "1". The tab's full alpha and the visible history view confirm
 * that the switch took effect.
 */
package fm.pogo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import fm.pogo.app.module.main.MainActivity;
import fm.pogo.app.module.main.home.HomeFragment;
import fm.pogo.app.module.main.my.MyFragment;
import org.junit.Test;

/** The launcher shows the home tab from the server and switches to the My tab. */
public class StartTest extends AudioAppTest {
    @Test
    public void launcherShowsHomeTabThenMyTab() {
        MainActivity main = launch();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("0") instanceof HomeFragment);

        tap(main.findViewById(R.id.main_tab_my));
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("1") instanceof MyFragment);
        // A delta of 0 demands exactly 1.0: the selected tab is fully opaque.
        assertEquals(1.0f, main.findViewById(R.id.main_tab_my).getAlpha(), 0f);
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_tab_history).getVisibility());
    }
}
