/*
 * Message screen that hosts one PrivateLetterFragment in fl_private_letter below a back-style
 * title reading my_message. onCreate adjusts rl_private_letter for the status bar and inserts the
 * fragment only when there is no saved state; getLayoutID supplies the layout to BaseActivity.
 */
package com.solrorel.me.ui.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;

import com.solrorel.me.R;
import com.solrorel.me.ui.BaseActivity;
import com.solrorel.me.ui.fragment.PrivateLetterFragment;
import com.solrorel.me.ui.widgets.TitleView;

public class PrivateLetterActivity extends BaseActivity {




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//控制沉浸式效果部分
		setStatusT(findViewById(R.id.rl_private_letter));
		if (savedInstanceState == null) {
		FragmentTransaction fragmentManager = getSupportFragmentManager().a();
		PrivateLetterFragment txVoiceLeftFragment = new PrivateLetterFragment();

		// Adds, not replaces; done only on first creation, as a recreated activity restores its fragment.
		fragmentManager.a(R.id.fl_private_letter, txVoiceLeftFragment);
		fragmentManager.b();
		}

	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_private_letter;
	}

	@Override
	protected void initTitle(TitleView top) {
		super.initTitle(top);
		top.setTitleStyle(TitleView.TitleStyle.BACK);
		top.setTitleRes(this, R.string.my_message);

	}
}
