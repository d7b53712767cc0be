/*
 * Shows a ViewPager under two clickable title tabs and keeps their styling in step with the page
 * shown. Clicking a title selects page 0 or 1. Every page change, whether from a click or a swipe,
 * reaches changeTitleStyle through pageChangeListener, which brightens the active title and shows
 * its dot. HomePageAdapter is built on the child fragment manager, so the pages belong to this
 * fragment rather than to the activity.
 */
package com.solrorel.me.ui.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrorel.me.R;

/**
 * 首页
 */

public class HomeFragment extends Fragment implements View.OnClickListener {

    private View homeView;
    private TextView tv_home_vshow;
    private ImageView iv_home_dot_vshow;
    private TextView tv_home_star;
    private ImageView iv_home_dot_star;
    private ViewPager home_viewpager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        homeView = inflater.inflate(R.layout.fragment_home, container, false);
        initViews();

        return homeView;
    }

    private void initViews() {
        tv_home_vshow = (TextView) homeView.findViewById(R.id.tv_home_vshow);
        iv_home_dot_vshow = (ImageView) homeView.findViewById(R.id.iv_home_dot_vshow);
        tv_home_star = (TextView) homeView.findViewById(R.id.tv_home_star);
        iv_home_dot_star = (ImageView) homeView.findViewById(R.id.iv_home_dot_star);

        tv_home_vshow.setOnClickListener(this);
        tv_home_star.setOnClickListener(this);

        home_viewpager = (ViewPager) homeView.findViewById(R.id.home_viewpager);

        pageChangeListener changeListener = new pageChangeListener();
        home_viewpager.addOnPageChangeListener(changeListener);

        // The child fragment manager ties the pager's pages to this fragment's lifecycle.
        HomePageAdapter pageAdapter = new HomePageAdapter(getChildFragmentManager());
        home_viewpager.setAdapter(pageAdapter);

        // Set directly because the listener is not called for the initial page 0.
        changeTitleStyle(0);
    }

    /**
     * Only indexes 0 and 1 change the styling; any other page keeps whichever of the two styles
     * was applied last.
     */
    private void changeTitleStyle(int index) {

        switch (index) {
            case 0:
                tv_home_vshow.setTextColor(getResources().getColor(R.color.bg_color_white));
                tv_home_star.setTextColor(getResources().getColor(R.color.c_80ffffff));
                iv_home_dot_vshow.setVisibility(View.VISIBLE);
                iv_home_dot_star.setVisibility(View.GONE);
                break;
            case 1:
                tv_home_vshow.setTextColor(getResources().getColor(R.color.c_80ffffff));
                tv_home_star.setTextColor(getResources().getColor(R.color.bg_color_white));
                iv_home_dot_vshow.setVisibility(View.GONE);
                iv_home_dot_star.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * Usable only after onCreateView, since home_viewpager is assigned in initViews.
     */
    public int getCurrentPage() {
        return home_viewpager.getCurrentItem();
    }
    @Override
    public void onClick(View v) {

        int i = v.getId();
        switch (i) {
            case R.id.tv_home_vshow:
                home_viewpager.setCurrentItem(0);
                break;
            case R.id.tv_home_star:
                home_viewpager.setCurrentItem(1);
                break;
        }
    }


    private class HomePageAdapter extends FragmentPagerAdapter {

        public HomePageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return null;
        }

        /**
         * Reports four pages, while only the first two have a title tab.
         */
        @Override
        public int getCount() {
            return 4;
        }
    }

    private class pageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            changeTitleStyle(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
