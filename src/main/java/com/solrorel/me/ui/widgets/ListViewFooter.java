/*
 * A list footer that shows a load-more message and a progress indicator for an integer state, and
 * can collapse or restore its height. initView() inflates a separate root view, adds it as the
 * only child and caches its text and progress children. setState() then chooses which of them show
 * and which string resource the text holds. hide(), show() and setBottomMargin() rewrite the
 * root's LinearLayout.LayoutParams. normal() and loading() toggle the two children directly and
 * leave the stored state unchanged.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.solrorel.me.R;

public class ListViewFooter extends LinearLayout {
	/**
	 * These are the state codes for setState(). STATE_NORMAL, and any code not listed here, falls
	 * to its final else branch.
	 */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_RELEASE = 2;
	public final static int STATE_LOADING = 3;//正在加载的状态;

	private Context mContext;

	private View mRootView;
	private MyTextView mTextView;
	private View mProgressBar;

	private int state;

	public ListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public ListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	/**
	 * 获取状态
	 */
	public int getState() {
		return state;
	}
	/**
	 * 设置状态
	 */
	public void setState(int state) {
		this.state = state;
		// Both children are reset to INVISIBLE first, so only the branch below decides what shows.
		// For example, STATE_READY leaves the progress bar INVISIBLE and shows the text with
		// load_more_ready.
		mTextView.setVisibility(View.INVISIBLE);
		// 隐藏进度条；
		mProgressBar.setVisibility(View.INVISIBLE);
		// 隐藏文字；
		mTextView.setVisibility(View.INVISIBLE);

		// 如果为加载好的状态
		if (state == STATE_READY) {
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(R.string.load_more_ready);
		}
		// 如果为释放立即加载状态
		else if (state == STATE_RELEASE) {
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(R.string.load_more_release);
		}
		// 如果为正在加载的状态
		else if (state == STATE_LOADING) {
			mProgressBar.setVisibility(View.VISIBLE);
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(R.string.load_more_loading);
		} else {
			// STATE_NORMAL and unknown codes use GONE, so both children give up their space
			// instead of leaving a blank gap.
			mTextView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
		}
	}
	/**
	 * 设置视图的下边距
	 * 
	 * @param height
	 */
	public void setBottomMargin(int height) {
		// A negative height is ignored and the margin stays as it was.
		if (height < 0)
			return;
		// The cast holds because initView() gave the root LinearLayout.LayoutParams. Passing the
		// params back through setLayoutParams requests a new layout with the changed margin.
		LayoutParams lp = (LayoutParams) mRootView.getLayoutParams();
		lp.bottomMargin = height;
		mRootView.setLayoutParams(lp);
	}
	/**
	 * 获取视图的下边界
	 * 
	 * @return
	 */
	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams) mRootView.getLayoutParams();
		return lp.bottomMargin;
	}
	/**
	 * 获取视图的高度
	 * 
	 * @return
	 */
	public int getBottomHeight() {
		LayoutParams lp = (LayoutParams) mRootView.getLayoutParams();
		return lp.height;
	}
	/**
	 * normal status
	 */
	public void normal() {
		mTextView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
	}

	
	/**
	 * loading status 
	 */
	public void loading() {
		mTextView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * hide footerview
	 */
	public void hide() {
		LayoutParams lp = (LayoutParams) mRootView.getLayoutParams();
		// Height 0 collapses the footer while it stays attached; show() restores WRAP_CONTENT.
		lp.height = 0;
		mRootView.setLayoutParams(lp);
	}

	/**
	 * show footerview
	 */
	public void show() {
		LayoutParams lp = (LayoutParams) mRootView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mRootView.setLayoutParams(lp);
	}
	
	/**
	 * 初始化视图
	 * 
	 * @param context
	 */
	private void initView(Context context) {
		mContext = context;
		// Inflating with a null root drops the layout's own root params. The params set below fill
		// the width and wrap the height, and the other methods rely on them being
		// LinearLayout.LayoutParams.
		mRootView = View.inflate(mContext, R.layout.recycle_foot_loading, null);
		this.addView(mRootView);
		mRootView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		

		mProgressBar = (View) mRootView.findViewById(R.id.pw_recycle_foot);
		mTextView = (MyTextView) mRootView.findViewById(R.id.tv_recycle_foot);
	}
}
