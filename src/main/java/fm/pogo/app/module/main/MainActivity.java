package fm.pogo.app.module.main;

import fm.pogo.app.module.base.BaseActivity;
import fm.pogo.app.module.base.BaseFragment;

/**
 * The launcher: the main screen's tabs and play button, without a toolbar.
 */
public class MainActivity extends BaseActivity {
    @Override
    public BaseFragment createFragment() {
        // Returns a new fragment on every call; nothing is cached here.
        return MainFragment.newInstance();
    }
}
