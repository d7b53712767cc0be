/*
 * A frame layout that takes its own size from the parent's measure specs but measures its children
 * against a width and height set from outside through the setters.
 */
package com.solrorel.me.editing.advance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 可指定大小的Framelayout
 */
public class ExactilyFrameLayout extends FrameLayout{

	
	private int mWidth,mHeight;
	
	public ExactilyFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ExactilyFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ExactilyFrameLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = View.MeasureSpec.makeMeasureSpec(mWidth, View.MeasureSpec.EXACTLY);
		int heightSpecMode = View.MeasureSpec.makeMeasureSpec(mHeight, View.MeasureSpec.EXACTLY);
		
		// Measures normally first, then measureChildren measures each non-gone child again against
		// exact mWidth by mHeight specs, so a match_parent child gets those sizes minus padding.
		// Both default to zero, and the setters do not request layout.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthSpecMode, heightSpecMode);
	}
	
	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
	}
	
	public void setmWidth(int mWidth) {
		this.mWidth = mWidth;
	}
	
	public int getmHeight() {
		return mHeight;
	}
	
	public int getmWidth() {
		return mWidth;
	}

}
