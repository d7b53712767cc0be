/*
 * A title bar that inflates a header layout into itself and fills it from custom XML attributes,
 * read by name in the app's resource namespace. init() inflates the layout and caches its
 * children. The three-argument constructor, which the other two reach through, then applies the
 * title, background and button text. The setters change the title and attach click listeners
 * afterward. init() must run before any attribute is applied, since those steps write into the
 * cached children.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrorel.me.R;

public class LayoutHeaderView extends RelativeLayout {
	private View view;
	private ImageView iv_backarrow;
	private TextView tv_title;
	private Button btn_header;
	private RelativeLayout rl_layout_header;
	
	private int header_title;
	private int header_btn_text;
	private boolean header_iv_visible;
	private int header_backgroundcolor;

	public LayoutHeaderView(Context context) {
		this(context, null);
	}

	public LayoutHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * attrs may be null, as when the view is created from code; then no title, background or
	 * button text is applied and the button is hidden.
	 */
	public LayoutHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// init() runs first because both branches below use btn_header and the other cached
		// children, which are null until it runs.
		init();
		if (attrs == null) {
			btn_header.setVisibility(View.INVISIBLE);
			return;
		}

		// Integer.MAX_VALUE marks a missing attribute.
		header_title = attrs.getAttributeResourceValue(
				"http://schemas.android.com/apk/res/com.solrorel.me",
				"header_title", Integer.MAX_VALUE);
		header_btn_text = attrs.getAttributeResourceValue(
				"http://schemas.android.com/apk/res/com.solrorel.me",
				"header_btn_text", Integer.MAX_VALUE);
		header_backgroundcolor = attrs.getAttributeResourceValue(
				"http://schemas.android.com/apk/res/com.solrorel.me",
				"header_backgroundcolor", Integer.MAX_VALUE);
		header_iv_visible = attrs.getAttributeBooleanValue(
				"http://schemas.android.com/apk/res/com.solrorel.me",
				"header_iv_visible", false);

		if (header_title != Integer.MAX_VALUE) {
			tv_title.setText(header_title);
		}
		if (header_backgroundcolor != Integer.MAX_VALUE) {

			rl_layout_header.setBackgroundResource(header_backgroundcolor);
		}
		// A button text makes the button VISIBLE. Without one it stays INVISIBLE, so it keeps its
		// space in the header, unlike GONE.
		if (header_btn_text == Integer.MAX_VALUE) {
			btn_header.setVisibility(View.INVISIBLE);
		} else {
			btn_header.setVisibility(View.VISIBLE);
			btn_header.setText(header_btn_text);
		}

	}

	private void init() {
		// View.inflate with a non-null root attaches the layout to that root and returns it, so
		// view is this header and the lookups search its new children.
		view = View.inflate(getContext(), R.layout.layout_header, this);
		rl_layout_header = (RelativeLayout) view.findViewById(R.id.rl_layout_header);
		iv_backarrow = (ImageView) view.findViewById(R.id.iv_backarrow);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		// This looks up from this layout rather than from view, but both are the same object, so
		// it finds the same child.
		btn_header = (Button) findViewById(R.id.btn_header);
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	public void setButtonHeaderClickListener(OnClickListener listener) {
		// Listeners can be attached only after construction, because init() creates the children.
		// Each call replaces any earlier listener on that child.
		btn_header.setOnClickListener(listener);
	}

	public void setIVMoreClickListener(android.view.View.OnClickListener listener) {
		
	}

	public void setBackArrowClickListener(OnClickListener listener) {
		iv_backarrow.setOnClickListener(listener);
	}

}
