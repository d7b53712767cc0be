/*
 * Onboarding pager that builds one full-bleed ImageView and one indicator dot per entry in images,
 * shows the pages in a ViewPager and slides a separate highlight dot as the user swipes. On the
 * last page the dots are hidden and the start button appears; tapping it opens MainActivity and
 * finishes this screen. onCreate order matters: initView must fill the fields before setStatusT
 * pads rl_guide_pager and before initData touches ll_container, vp_viewpager and btn_guide.
 */
package com.solrorel.me.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solrorel.me.R;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.TranslucentStatusTool;
import com.solrorel.me.ui.adapter.GuidePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */

public class GuideActivity extends Activity {



	private RelativeLayout rl_guide_pager;
	private ViewPager vp_viewpager;

	private List<ImageView> list;
	private ImageView btn_guide;
	private LinearLayout ll_container;
	private ImageView iv_dot;
	/**
	 * Drawable resource IDs; its length sets the number of pages and of dots, and the last-page
	 * check in onPageSelected depends on it.
	 */
	private static final int[] images = new int[] {};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_guide);

		initView();

		setStatusT(rl_guide_pager);

		initData();

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		rl_guide_pager = (RelativeLayout) findViewById(R.id.rl_guide_pager);
		vp_viewpager = (ViewPager) findViewById(R.id.vp_viewpager);
		btn_guide = (ImageView) findViewById(R.id.btn_guide);
		ll_container = (LinearLayout) findViewById(R.id.ll_container);
		iv_dot = (ImageView) findViewById(R.id.iv_dot);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		list = new ArrayList<ImageView>();

		for (int i = 0; i < images.length; i++) {
			// 循环创建ImageView,并且添加至集合中
			ImageView imageView = new ImageView(this);
			imageView.setImageDrawable(getResources().getDrawable(images[i]));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			list.add(imageView);

			// 创建点
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(R.drawable.dot_white_normal);
			// 配置点的布局参数
			int dp2Px = DensityUtils.dp2px(this, 10);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp2Px, dp2Px);
			// 除了第一个意外,其它的都需要设置左边距
			if (i != 0) {
				params.leftMargin = dp2Px;
			}
			// 设置参数
			iv.setLayoutParams(params);
			ll_container.addView(iv);
		}


		GuidePagerAdapter pagerAdapter = new GuidePagerAdapter<ImageView>(this);

		pagerAdapter.setList(list);
		// 将适配器设置给ViewPager
		vp_viewpager.setAdapter(pagerAdapter);

		vp_viewpager.setOnPageChangeListener(new GuidePageChangelistener());

		btn_guide.setOnClickListener(new GuideOnCLickListener());//点击图片触发事件 启动MainActivity

	}

	/**
	 * ViewPager页面监听的事件
	 *
	 */
	private class GuidePageChangelistener implements ViewPager.OnPageChangeListener {

		// 当页面被滑动时会调用
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// 根据当前ViewPager页面所在的位置以及移动偏移量，计算需要移动的距离
			int leftMargin = (int) (DensityUtils.dp2px(GuideActivity.this, 20) * (position + positionOffset));

			// 重新当前设置控件布局
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_dot
					.getLayoutParams();
			// The highlight moves 20dp per page, one dot pitch: at density 2 that is 40px, so
			// position 1 with offset 0.5 gives a 60px left margin. iv_dot must sit in a
			// RelativeLayout, or the cast above fails.
			layoutParams.leftMargin = leftMargin;

			// 重新设置布局
			iv_dot.requestLayout();
		}

		// 当页面选中时调用
		@Override
		public void onPageSelected(int position) {
			// Only the last page shows the start button; every other page hides it and shows the
			// dot row and highlight.
			if (position == list.size() - 1) {
				btn_guide.setVisibility(View.VISIBLE);
				ll_container.setVisibility(View.INVISIBLE);
				iv_dot.setVisibility(View.INVISIBLE);
			} else {
				btn_guide.setVisibility(View.INVISIBLE);
				ll_container.setVisibility(View.VISIBLE);
				iv_dot.setVisibility(View.VISIBLE);
			}
		}

		// 当页面状态发送变化时被调用
		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}

	/**
	 * 按钮的点击监听
	 *
	 */
	private class GuideOnCLickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 跳转到主页面
			Intent intent = new Intent(GuideActivity.this, MainActivity.class);
			// finish removes the guide from the back stack, so Back from MainActivity does not
			// return here.
			startActivity(intent);
			// 关闭当前页面
			finish();
		}

	}
	/**
	 * Pads the root's top by the status bar height so content starts below the translucent status
	 * bar; actionBarHeight only ever holds that height.
	 */
	private void  setStatusT(RelativeLayout root) {
		//	下面的代码控制沉浸式部分
		int actionBarHeight = 0;
		//状态栏高度
		int statusBar = TranslucentStatusTool.getStatusBarHeight(this);
		//paddingTop
		actionBarHeight += statusBar;
		root.setPadding(0,
				actionBarHeight, 0, 0);


		//		控制状态栏透明
		TranslucentStatusTool.setTranslucentStatus(this);
	}
}
