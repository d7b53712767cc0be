/*
 * Screen that hosts DiscoverFragment in the fl_discover container under a title bar. onCreate
 * records a screen view, adjusts the root for the status bar and places the fragment only when
 * there is no saved state; getLayoutID and initTitle override BaseActivity hooks to supply the
 * layout and the localized title.
 */
package com.solrorel.me.ui.activity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.solrorel.me.R;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.ui.BaseActivity;
import com.solrorel.me.ui.fragment.DiscoverFragment;
import com.solrorel.me.ui.widgets.TitleView;

public class DiscoverActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonTools.sendScreenView(this, "discove-page");
		setStatusT(findViewById(R.id.discover_root_layout));
		// Fragment is added only on first creation; the system restores it after a configuration change.
		if (savedInstanceState == null) {
			initFragment(new DiscoverFragment());
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_discover;
	}

	@Override
	protected void initTitle(TitleView top) {
		super.initTitle(top);
		top.getTitle().setText(getResources().getString(R.string.discover_title));
		top.getBtnBack();
	}

	private void initFragment(Fragment frag) {
		getSupportFragmentManager().a().b(R.id.fl_discover, frag, frag.getClass().getSimpleName()).b();
	}

}
