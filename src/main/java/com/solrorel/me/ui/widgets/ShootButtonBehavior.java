/*
 * CoordinatorLayout behavior for an ImageButton that reacts to vertical nested scrolling. A scroll
 * that consumes distance in the positive direction fades and shrinks the button over 200 ms and
 * then makes it INVISIBLE. Any other nested scroll event makes it visible and fades and grows it
 * back. The alpha animators are created once and reused, while the scale animators are built on
 * each use.
 */
package com.solrorel.me.ui.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;

public class ShootButtonBehavior extends CoordinatorLayout.Behavior<ImageButton> {

    public ShootButtonBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, ImageButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Accepting only vertical scrolls means onNestedScroll is called only for them.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    private ObjectAnimator hideAnimator;
    private ObjectAnimator showAnimator;
    private final AccelerateInterpolator interpolator = new AccelerateInterpolator();

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, final ImageButton button, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, button, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // dyConsumed of 0 or less, including a scroll that consumed nothing, takes the show
        // branch.
        if (dyConsumed > 0) {
            if (hideAnimator == null)
                hideAnimator = ObjectAnimator.ofFloat(button, "alpha", 1.0f, 0.0f).setDuration(200);

            // Starting only when the button is visible and no hide is running keeps repeated
            // scroll events from restarting the fade.
            if (!hideAnimator.isRunning() && button.getVisibility() == View.VISIBLE) {
                hideAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // INVISIBLE keeps the button's layout space and is exactly the state the
                        // show branch checks for.
                        button.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                hideAnimator.setInterpolator(interpolator);
                hideAnimator.start();
                ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(button, "scaleX", 1.0f, 0.0f).setDuration(200);
                objectAnimatorX.setInterpolator(interpolator);
                objectAnimatorX.start();

                ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(button, "scaleY", 1.0f, 0.0f).setDuration(200);
                objectAnimatorY.setInterpolator(interpolator);
                objectAnimatorY.start();
            }
        } else {
            if (showAnimator == null)
                showAnimator = ObjectAnimator.ofFloat(button, "alpha", 0.0f, 1.0f).setDuration(200);

            if (!showAnimator.isRunning() && button.getVisibility() == View.INVISIBLE) {
                // The button must be visible first, or the fade-in would not be seen.
                button.setVisibility(View.VISIBLE);
                showAnimator.setInterpolator(interpolator);
                showAnimator.start();
                ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(button, "scaleX", 0.0f, 1.0f).setDuration(200);
                objectAnimatorX.setInterpolator(interpolator);
                objectAnimatorX.start();

                ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(button, "scaleY", 0.0f, 1.0f).setDuration(200);
                objectAnimatorY.setInterpolator(interpolator);
                objectAnimatorY.start();
            }
        }
    }
}
