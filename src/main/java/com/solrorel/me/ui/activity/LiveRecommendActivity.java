/*
 * Shows the live recommendation list on a swipe-back screen. onCreate applies the status bar
 * treatment to the root layout, then places a new LiveRecommendFragment into the fragment
 * container. getLayoutID supplies the layout, and initTitle sets the title bar text from a string
 * resource.
 */
package com.solrorel.me.ui.activity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.solrorel.me.R;
import com.solrorel.me.ui.fragment.LiveRecommendFragment;
import com.solrorel.me.ui.widgets.TitleBar;

/**
 * 直播推荐页面
 */
public class LiveRecommendActivity extends SwipeBackActivity {

    private String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusT(findViewById(R.id.rl_live_recommend_root));
        LiveRecommendFragment fragment = new LiveRecommendFragment();
        initFragment(fragment);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_live_recommend;
    }

    @Override
    protected void initTitle(TitleBar titleBar) {
        super.initTitle(titleBar);
        titleBar.getTitleView().setText(getResources().getString(R.string.discovery_live));
        titleBar.getBackButton();
    }

    /**
     * Uses replace rather than add, so a second call swaps out any fragment already in the
     * container. The fragment's class simple name becomes its tag.
     */
    private void initFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.rl_recommend_fragment, fragment, fragment.getClass().getSimpleName())
                .commit();
    }
}
