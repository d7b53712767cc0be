/*
 * Hides a RelativeLayout inside a CoordinatorLayout once a nested scrolling sibling scrolls its
 * content toward the end. CoordinatorLayout first asks onStartNestedScroll whether to follow a
 * gesture, then reports each step to onNestedScroll, which sets the layout GONE; nothing here
 * makes it visible again.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class LoginTipRelativeLayout extends CoordinatorLayout.Behavior<RelativeLayout>
{
	public LoginTipRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, RelativeLayout child, View directTargetChild,
			View target, int nestedScrollAxes)
	{
		// This is an equality test, not a bit mask, so a gesture that reports both axes is
		// declined, and a declined gesture sends no onNestedScroll calls here.
		return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
	}

	@Override
	public void onNestedScroll(CoordinatorLayout coordinatorLayout, RelativeLayout child, View target, int dxConsumed,
				 int dyConsumed, int dxUnconsumed, int dyUnconsumed)
	{
		super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

		// Only a positive dyConsumed hides the child, meaning the target actually scrolled toward
		// its end; upward scrolling or unconsumed overscroll leaves it as it is.
		if (dyConsumed > 0)
		{
			child.clearAnimation();
			child.setVisibility(View.GONE);
		}

	}
}
