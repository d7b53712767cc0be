/*
 * setViewPager builds one small dot view per counted page and registers this indicator as the
 * pager's page listener. onPageSelected then recolours every dot with a fresh oval. For the home
 * banner adapter, the count comes from getRealCount rather than getCount. The dots are built only
 * inside setViewPager, so it must run after the pager has its adapter, and again whenever the
 * count changes.
 */
package fm.pogo.app.widget.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import fm.pogo.app.module.main.home.widget.HomeBannerViewPagerAdapter;
import fm.pogo.app.util.DensityUtils;

/**
 * One dot per page of a pager, the current page's dot filled. A looping banner counts its real
 * slides, and its page maps to slide page % slides.
 */
public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private int count;

    public CircleIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        PagerAdapter adapter = viewPager.getAdapter();
        count = adapter == null ? 0 : adapter.getCount();
        if (adapter instanceof HomeBannerViewPagerAdapter) {
            count = ((HomeBannerViewPagerAdapter) adapter).getRealCount();
        }
        removeAllViews();
        int size = DensityUtils.dpToPx(getContext(), 6);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            // Half the dot size on each side gives one full dot size between neighbours, so 6 dp
            // dots sit 6 dp apart.
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        // Removing before adding keeps a repeated setViewPager from registering this listener
        // twice.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        // Colours the dots for the current page at once, because the listener fires only on later
        // page changes.
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // position % count folds a looping banner's page onto a dot; with 4 slides, page 9
            // lights dot 1. With a count of 0 the loop never runs, so the modulo is never reached.
            dot.setColor(i == position % count ? Color.WHITE : Color.GRAY);
            getChildAt(i).setBackground(dot);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
