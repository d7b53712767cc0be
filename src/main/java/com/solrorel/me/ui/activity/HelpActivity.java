/*
 * Hosts a HelpFragment in a swipe-back screen titled with the use_help string. onCreate applies
 * the status bar setting to the root layout, then places a new fragment in the fl_help container,
 * tagged with its class name.
 */
package com.solrorel.me.ui.activity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.solrorel.me.R;
import com.solrorel.me.ui.fragment.HelpFragment;
import com.solrorel.me.ui.widgets.TitleBar;

public class HelpActivity extends SwipeBackActivity{

    @Override
    protected int getLayoutID() {
        return R.layout.activity_help;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusT(findViewById(R.id.rl_help));
        initFragment(new HelpFragment());
    }

    @Override
    protected void initTitle(TitleBar title) {
        super.initTitle(title);
        title
                .setBackStyle(TitleBar.TitleBarStyle.BACK);
        title.setTitle(getResources().getString(R.string.use_help));
    }
    /**
     * replace swaps out any fragment already in fl_help instead of stacking a second one; commit
     * runs asynchronously.
     */
    private void initFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_help, fragment, fragment.getClass().getSimpleName())
                .commit();
    }


}
