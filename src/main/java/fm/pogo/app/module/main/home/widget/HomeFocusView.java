/*
 * Banner block for the home list: a fixed-size ViewPager of slides with a dot indicator that
 * advances one page every three seconds. Auto-scroll runs only while the host has resumed it and
 * it is attached to a window, since the runnable exists only between attach and detach.
 * isScheduled keeps the runnable from being posted twice. A touch down stops the timer, and
 * lifting or cancelling the touch restarts it if resumed.
 */
package fm.pogo.app.module.main.home.widget;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import fm.pogo.app.R;
import fm.pogo.app.util.DensityUtils;
import fm.pogo.app.bean.common.SlideBean;
import fm.pogo.app.widget.banner.CircleIndicator;

import java.util.List;

public class HomeFocusView extends FrameLayout {
  private ViewPager viewPager;
  private HomeBannerViewPagerAdapter bannerAdapter;
  private CircleIndicator indicator;
  /**
   * Set by resume and cleared by pause, which the host calls from its own lifecycle.
   */
  private boolean isResumed = false;
  /**
   * True while a post of autoScrollRunnable is pending.
   */
  private boolean isScheduled = false;
  private Runnable autoScrollRunnable = null;


  public HomeFocusView(Context context) {
    super(context);
    this.initView();
  }

  public HomeFocusView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.initView();
  }

  public HomeFocusView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.initView();
  }

  private void cancelAutoScroll() {
    removeCallbacks(autoScrollRunnable);
    isScheduled = false;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      cancelAutoScroll();
    } else if (ev.getAction() == MotionEvent.ACTION_UP ||
        ev.getAction() == MotionEvent.ACTION_CANCEL) {
      if (isResumed) {
        scheduleAutoScroll();
      }
    }
    // The event still reaches the pager so swipes work; only the timer is affected.
    return super.dispatchTouchEvent(ev);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    autoScrollRunnable = new Runnable() {
      @Override
      public void run() {
        // Cleared because this post has fired. With one slide or while paused, the loop stops here
        // until something schedules it again.
        isScheduled = false;
        try {
          if (viewPager != null && bannerAdapter != null && isResumed) {
            if (bannerAdapter.getRealCount() > 1) {
              viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
              isScheduled = false;
              scheduleAutoScroll();
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
    if (isResumed) {
      scheduleAutoScroll();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    cancelAutoScroll();
    // With the runnable null, scheduleAutoScroll does nothing until the view is attached again.
    autoScrollRunnable = null;

  }

  private void initView() {
    LayoutInflater.from(getContext()).inflate(R.layout.home_focus_view, this, true);
    // The block is scaled from a 320 by 107 design size, with a 15 dp gap below it.
    int width = DensityUtils.scaleSize(getContext(), 320);
    int height = DensityUtils.scaleSize(getContext(), 107);
    FrameLayout.LayoutParams params = new LayoutParams(width, height);
    params.setMargins(0, 0, 0, DensityUtils.dpToPx(getContext(), 15));
    setLayoutParams(params);
    viewPager = (ViewPager) findViewById(R.id.viewpager);
    DensityUtils.resizeView(320, 107, viewPager);
    indicator = (CircleIndicator) findViewById(R.id.indicator);
  }

  /**
   * 计划执行自动轮播任务
   */
  private void scheduleAutoScroll() {
    if (!isScheduled && autoScrollRunnable != null) {
      // Any leftover post is removed so at most one copy of the runnable is queued.
      removeCallbacks(autoScrollRunnable);
      postDelayed(autoScrollRunnable, 3000);
      isScheduled = true;
    }
  }

  /**
   * 暂停轮播
   */
  public void pause() {
    isResumed = false;
    cancelAutoScroll();
  }

  /**
   * 恢复轮播
   */
  public void resume() {
    isResumed = true;
    scheduleAutoScroll();
  }

  public void setSlides(List<SlideBean> slides) {
    if (bannerAdapter == null) {
      bannerAdapter = new HomeBannerViewPagerAdapter();
      viewPager.setAdapter(bannerAdapter);
    }
    bannerAdapter.setSlides(slides);
    indicator.setViewPager(viewPager);
    // The indicator shows only when it has more than one child, so a single slide hides it.
    if (indicator.getChildCount() > 1) {
      indicator.setVisibility(VISIBLE);
    } else {
      indicator.setVisibility(GONE);
    }
    bannerAdapter.notifyDataSetChanged();
    // Jumping to the middle without animation lets the user swipe backwards from the first slide
    // at once.
    viewPager.setCurrentItem(bannerAdapter.getMiddlePosition(), false);
    setContentDescription("HomeFocusView");
    if (isResumed) {
      scheduleAutoScroll();
    }
  }


}
