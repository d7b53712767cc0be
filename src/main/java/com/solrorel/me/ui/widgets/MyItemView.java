/*
 * A settings-style row with a title and an optional count, inflated into this RelativeLayout and
 * filled from custom XML attributes. init() caches both text views. The constructor then applies
 * my_item_title and my_item_count as string resources. setTitle() and setInformationCount() update
 * the two views later from code.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrorel.me.R;

public class MyItemView extends RelativeLayout {
	private View view;
	private TextView tv_my_item_title;
	private TextView tv_my_information_count;
	private int my_item_title;
	private int my_item_count;

	public MyItemView(Context context) {
		this(context, null);
	}

	public MyItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * attrs may be null, as with MyItemView(Context); then no title is applied and the count is
	 * hidden. A missing my_item_title leaves the title unset, and a missing my_item_count hides
	 * the count with INVISIBLE.
	 */
	public MyItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		if (attrs == null) {
			tv_my_information_count.setVisibility(View.INVISIBLE);
			return;
		}
		my_item_title = attrs.getAttributeResourceValue(
				"http://schemas.android.com/apk/res/com.solrorel.me",
				"my_item_title", Integer.MAX_VALUE);
		my_item_count = attrs.getAttributeResourceValue(
				"http://schemas.android.com/apk/res/com.solrorel.me",
				"my_item_count", Integer.MAX_VALUE);

		// Integer.MAX_VALUE is the default passed above, so it marks an attribute that was not
		// set.
		if (my_item_title != Integer.MAX_VALUE) {
			tv_my_item_title.setText(my_item_title);
		}
		if (my_item_count == Integer.MAX_VALUE) {
			tv_my_information_count.setVisibility(View.INVISIBLE);
		} else {
			tv_my_information_count.setVisibility(View.VISIBLE);
			tv_my_information_count.setText(my_item_count);
		}

	}

	private void init() {
		// With this as root, inflate attaches the layout and returns this row, so the lookups
		// search its new children.
		view = View.inflate(getContext(), R.layout.layout_item_my, this);
		tv_my_item_title = (TextView) view.findViewById(R.id.tv_my_item_title);
		tv_my_information_count = (TextView) view
				.findViewById(R.id.tv_my_information_count);

	}

	public void setTitle(String title) {
		tv_my_item_title.setText(title);
	}
	
	/**
	 * visibility takes a View constant such as View.VISIBLE or View.GONE. The text is set whatever
	 * the visibility, so a hidden count keeps its value for when it is shown again.
	 */
	public void setInformationCount(int visibility,String informationCount) {
		tv_my_information_count.setVisibility(visibility);
		tv_my_information_count.setText(informationCount);
	}
}
