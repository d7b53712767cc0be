/*
 * A card-style item that inflates its layout into itself and fills a background, an image, a label
 * and a count from four custom XML attributes. The attributes are read by name in the app's
 * resource namespace. init() caches the four children. The constructor then resolves each
 * attribute and applies it, so every child receives a resource, either from XML or from the
 * default the constructor supplies.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solrorel.me.R;

public class LovecardMoreView extends RelativeLayout {
	private RelativeLayout rl_lovecard_item;
	private ImageView iv_lovecard_item;
	private MyTextView tv_lovecard_item;
	private MyTextView tv_lovecard_count;
	
	private int more_text;
	private int more_src;
	private int more_background;
	private int more_count;

	public LovecardMoreView(Context context) {
		this(context, null);
	}

	public LovecardMoreView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * attrs may be null, as with the one-argument constructor. Each missing attribute falls
	 * back to its own default resource.
	 */
	public LovecardMoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();

		// Each value is a resource id. Without attrs, or without that one attribute, it falls back
		// to the same default. For example, a layout that sets only more_text still shows
		// lovecard_share as its image.
		more_src = attrs == null ? R.drawable.lovecard_share : attrs.getAttributeResourceValue(
				"http://schemas.android.com/apk/res/com.solrorel.me", "more_src",
				R.drawable.lovecard_share);
		more_text = attrs == null ? R.string.lovecard_dailylogin : attrs.getAttributeResourceValue(
				"http://schemas.android.com/apk/res/com.solrorel.me", "more_text",
				R.string.lovecard_dailylogin);
		more_background = attrs == null ? R.drawable.shape_lovecard_dailylogin : attrs.getAttributeResourceValue(
				"http://schemas.android.com/apk/res/com.solrorel.me",
				"more_background", R.drawable.shape_lovecard_dailylogin);
		more_count = attrs == null ? R.string.lovecard_count : attrs.getAttributeResourceValue(
				"http://schemas.android.com/apk/res/com.solrorel.me",
				"more_count", R.string.lovecard_count);

		// These calls need the children that init() looked up. setText with an int takes a string
		// resource id, so more_text and more_count must name strings.
		rl_lovecard_item.setBackgroundResource(more_background);
		iv_lovecard_item.setImageResource(more_src);
		tv_lovecard_item.setText(more_text);
		tv_lovecard_count.setText(more_count);

	}

	private void init() {
		View view = View.inflate(getContext(), R.layout.layout_item_lovecard, this);
		rl_lovecard_item = (RelativeLayout) view.findViewById(R.id.rl_lovecard_item);
		iv_lovecard_item = (ImageView) view.findViewById(R.id.iv_lovecard_item);
		tv_lovecard_item = (MyTextView) view.findViewById(R.id.tv_lovecard_item);
		tv_lovecard_count = (MyTextView) view.findViewById(R.id.tv_lovecard_count);
	}
	
	

}
