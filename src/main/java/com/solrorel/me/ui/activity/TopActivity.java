/*
 * Shows a gift ranking list chosen by the "page" intent extra. When the extra equals "rxchange" it
 * shows MyGiftRankingFragment under the top_title string; otherwise it shows
 * VideoGiftRankingFragment under the video title. The chosen fragment is placed into fl_gift.
 */
package com.solrorel.me.ui.activity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.solrorel.me.R;
import com.solrorel.me.ui.fragment.MyGiftRankingFragment;
import com.solrorel.me.ui.fragment.VideoGiftRankingFragment;
import com.solrorel.me.ui.widgets.TitleBar;

public class TopActivity extends SwipeBackActivity
{
    private String vid;
    private String page;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStatusT(findViewById(R.id.rl_layout));
        // page is read in initTitle, which super.onCreate calls only if the layout has
        // R.id.titlebar; without it page stays null and the video ranking branch runs.
        if ("rxchange".equals(page)) {
            initFragment(new MyGiftRankingFragment());
        } else {
            initFragment(new VideoGiftRankingFragment());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutID()
    {
        return R.layout.activity_top_layout;
    }

    @Override
    protected void initTitle(TitleBar titleBar)
    {
        super.initTitle(titleBar);
        page = getIntent().getStringExtra("page");
        if ("rxchange".equals(page)){
            titleBar.getTitleView().setText(getResources().getString(R.string.top_title));
        } else {
            // vid is read from the intent only on the video branch.
            vid = getIntent().getStringExtra("vid");
            titleBar.getTitleView().setText(getResources().getString(R.string.top_title_video));
        }
        titleBar.getBackButton();
    }

    private void initFragment(Fragment fragment)
    {
        // replace swaps out whatever fragment fl_gift holds and tags the new one with its class's
        // simple name.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_gift, fragment, fragment.getClass().getSimpleName())
                .commit();
    }

}
