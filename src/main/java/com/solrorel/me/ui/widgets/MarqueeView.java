/*
 * Scrolls a row of child views horizontally as a marquee. Views enter through addChildView into
 * one inflated LinearLayout, and their widths are summed into contentWidth. startScroll,
 * setLooping or showMarquee then posts this view as a Runnable. In direction 1, run shifts the row
 * one pixel per call and reposts itself; direction 2 starts a ten-second translationX animation
 * sized from the measured text width. reset hides the view and drops pending posts, and touch
 * input is ignored.
 */
package com.solrorel.me.ui.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrorel.me.R;
import com.solrorel.me.listener.SimpleAnimatorListener;
import com.solrorel.me.tools.DensityUtils;

public class MarqueeView extends HorizontalScrollView implements Runnable {

  //滚动速度
  private int scrollSpeed = 5;
  //滚动方向
  private int scrollDirection = 1;
  //组件之间的间距
  private int viewMargin = 20;
  private LinearLayout contentLayout;
  /**
   * Each added child's measured width plus viewMargin, summed; it only grows, and it is the start
   * offset for direction 1.
   */
  private int contentWidth;
  private int scrollPosition;
  private boolean running;
  /**
   * Default display width in pixels, read once in init; it bounds how far direction 1 travels
   * before stopping or looping.
   */
  private int screenWidth;
  private boolean looping = true;
  private Context context;
  /**
   * Taken by id from the most recently added child; if that child lacks the id it is null, and
   * textWidth keeps its old value.
   */
  private TextView textView;
  private Paint paint;
  /**
   * Measured text width plus 100dp; direction 2 animates between plus and minus this value.
   */
  private float textWidth;

  public MarqueeView(Context context) {
    this(context, null);
  }

  public MarqueeView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    init();
  }


  void init() {
    initPaint();
    WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    screenWidth = display.getWidth();
    contentLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.scroll_content, null);
    // The inflated LinearLayout is the scroll view's only direct child, and every marquee item is
    // added into it.
    addView(contentLayout);
  }


  /**
   * 文字设置，画笔
   */
  private void initPaint() {
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStrokeWidth(1f);
    paint.setStrokeCap(Paint.Cap.ROUND);
  }



  public void addChildView(View view) {
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    lp.setMargins(viewMargin, 0, 0, 0);
    view.setLayoutParams(lp);
    contentLayout.addView(view);
    // Zero is an unspecified measure spec in both dimensions, so the view gets its natural size; a
    // 200px child with margin 20 adds 220 to contentWidth.
    view.measure(0, 0);
    textView=(TextView)view.findViewById(R.id.tv_live_leave);
    contentWidth += view.getMeasuredWidth() + viewMargin;
    // The view stays hidden until run first executes and sets it VISIBLE.
    setVisibility(GONE);
  }

  //设置文字部分的属性。
  private void measureTextWidth(TextView view) {
    if (view != null) {
      paint.setTextSize(view.getTextSize());
      paint.setTypeface(view.getTypeface());
      // The Paint copies the TextView's size and typeface, so the measured width matches how the
      // text is drawn.
      textWidth = paint.measureText(view.getText().toString());
      textWidth=textWidth+ DensityUtils.dp2px(getContext(),100);
      float dx = Math.abs(textWidth - getMeasuredWidth()) + 5;
    }
  }



  public void startScroll() {
    measureTextWidth(textView);
    // Dropping any pending post first keeps a single run chain, so repeated calls don't speed up
    // the scroll.
    removeCallbacks(this);
    // run reads scrollPosition only in direction 1.
    scrollPosition = (scrollDirection == 1) ? contentWidth : -screenWidth;
    this.post(this);
    running = true;
  }



  public void setLooping(boolean newLooping) {
    // The restart is skipped only when looping is already on, a scroll is running and looping is
    // asked for again. Every other call stores the flag and restarts from the start offset;
    // passing false mid-loop, for example, restarts a single pass.
    if (!looping || !running || !newLooping) {
      looping = newLooping;
      startScroll();
    }
  }

  public void reset() {
    running = false;
    setVisibility(GONE);
    // This stops the direction 1 chain; the direction 2 animator is not kept in a field, so this
    // call does not reach it.
    removeCallbacks(this);
  }

  /** Runs the marquee, over and over when looping. */
  public void showMarquee(boolean looping) {
    setLooping(looping);
  }

  //组件之间的间距
  public void setViewMargin(int viewMargin) {
    // Read as each child is added, so only later addChildView calls use the new value.
    this.viewMargin = viewMargin;
  }



  /**
   * 设置滚动速度
   */
  public void setScrollSpeed(int scrollSpeed) {
    // Delay in milliseconds between one-pixel steps in direction 1; larger values scroll more
    // slowly.
    this.scrollSpeed = scrollSpeed;
  }

  /**
   * 设置滚动方向
   */
  public void setScrollDirection(int scrollDirection) {
    // run does nothing but show the view for values other than 1 or 2.
    this.scrollDirection = scrollDirection;
  }

  @Override
  public void run() {
    setVisibility(VISIBLE);
    switch (scrollDirection) {
      case 1:
        contentLayout.scrollTo(scrollPosition, 0);
        // The position moves one pixel per call, one call every scrollSpeed ms.
        scrollPosition--;
        // After a full screen width of travel, looping jumps back to contentWidth; otherwise the
        // scroll stops there.
        if (-scrollPosition >= screenWidth) {
          if (looping) {
            contentLayout.scrollTo(contentWidth, 0);
            scrollPosition = contentWidth;
          }
        }
        // With contentWidth 300 and screenWidth 1080, the row scrolls from 300 to -1079, 1380
        // steps. Without looping the chain ends there; with looping it restarts at 300.
        if (looping || -scrollPosition < screenWidth) {
          postDelayed(this, scrollSpeed);
        }
        break;
      case 2:
        // The zero-duration animation snaps the row to textWidth before the ten-second pass to
        // -textWidth. This branch never reposts, so it runs once per startScroll.
        ObjectAnimator.ofFloat(contentLayout, "translationX", 0, textWidth).setDuration(0).start();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(contentLayout, "translationX",
            textWidth, -textWidth).setDuration(10000);
        objectAnimator.addListener(new SimpleAnimatorListener() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
          }
        });
        objectAnimator.start();
        break;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Returning false without calling super skips HorizontalScrollView's drag handling, so the
    // user can't move the marquee by hand.
    return false;
  }
}
