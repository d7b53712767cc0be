/*
 * Hosts one child fragment in the fl_follow container: the attention page (index 0) when a user id
 * is known, otherwise the recommend page (index 1). The event bus can later switch pages, refresh
 * the attention page or show and hide the upload board. currPage and fragmentManager are shared
 * state that every forwarding method reads to find the current child. fragmentManager stays null
 * until the first changePage call, so visibility and lazy-load calls made before that reach no
 * child. When the upload board shows, the container's top margin is pushed down and the current
 * child is told about it.
 */
package com.solrorel.me.ui.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.solrorel.me.R;
import com.solrorel.me.bean.UserBean;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.tools.event.EventListener;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.ui.BaseFragment;

public class FollowFragment extends BaseFragment implements EventListener {

	private boolean mUploadBoardShowing = false;
	private FragmentManager fragmentManager;
	private int currPage = 0;
	private AttentionFragment attentionFragment;
	/**
	 * 是否准备好资源
	 */
	private boolean isPrepared = false;
	private FrameLayout fl_follow;

	@Override
	public View createSuccessView() {
		Logger.log("FollowFragment", "createSuccessView");
		// These four ids are the only messages onMsg acts on; registration happens each time the
		// view is built.
		EventBus.register(this, new String[]{"FOLLOW_CHANGE_PAGE",
				"UPLOAD_BOARD_SHOW", "ATTENTION_REFRESH","login_succeed"});
		View view = View.inflate(getActivity(), R.layout.fragment_follow, null);
		fl_follow = (FrameLayout) view.findViewById(R.id.fl_follow);
		// The first child is placed here, before the view is returned, and isPrepared is set only
		// afterwards, which is what lets lazyLoad proceed.
		initData();
		return view;
	}

	@Override
	public Object loadData() {
		// A constant non-null value; this fragment fetches nothing itself, since its children load
		// their own content.
		return 1;
	}

	private void initData() {
		if (CommonTools.hasUserId()) {
			changePage(0);
		} else {
			changePage(1);
		}
		isPrepared = true;
	}


	@Override
	protected void onVisible() {
		super.onVisible();
		// Null until changePage has run once, in which case there is no child to notify.
		if (fragmentManager != null) {
			if (getCurrPage() == 0) {
				// 将数据传递给ChildrenFragment
				if (attentionFragment != null) {
					attentionFragment.onVisible();
				}
				// Children are found by tag; every replace transaction in this class uses the
				// child's simple class name as its tag.
				AttentionFragment attentionFragment = (AttentionFragment) fragmentManager
						.findFragmentByTag(AttentionFragment.class
								.getSimpleName());
				if (attentionFragment != null) {
					attentionFragment.onVisible();
				}
			} else {
				RecommendFragment discoveryFragment = (RecommendFragment) fragmentManager
						.findFragmentByTag(RecommendFragment.class
								.getSimpleName());
				if (discoveryFragment != null) {
				}
			}
		}
	}

	@Override
	protected void onInVisible() {
		super.onInVisible();
		if (fragmentManager != null) {
			if (getCurrPage() == 0) {
				// 将数据传递给ChildrenFragment
				AttentionFragment attentionFragment = (AttentionFragment) fragmentManager
						.findFragmentByTag(AttentionFragment.class
								.getSimpleName());
				if (attentionFragment != null) {
					attentionFragment.onInVisible();
				}
			} else {
				RecommendFragment discoveryFragment = (RecommendFragment) fragmentManager
						.findFragmentByTag(RecommendFragment.class
								.getSimpleName());
				if (discoveryFragment != null) {
				}
			}
		}
	}

	@Override
	protected void lazyLoad() {
		super.lazyLoad();
		// Proceeds only once initData has run, the isVisible flag is set and a child manager
		// exists; only the recommend child is passed the lazy load.
		if (!isPrepared || !isVisible || fragmentManager == null) {
			return;
		}
		if (getCurrPage() == 0) {
			AttentionFragment attentionFragment = (AttentionFragment) fragmentManager
					.findFragmentByTag(AttentionFragment.class
							.getSimpleName());
			if (attentionFragment != null) {
			}
		} else {
			RecommendFragment discoveryFragment = (RecommendFragment) fragmentManager
					.findFragmentByTag(RecommendFragment.class.getSimpleName());
			if (discoveryFragment != null) {
				discoveryFragment.lazyLoad();
			}
		}
	}

	@Override
	public void onMsg(Object source, String msgId, Object... args) {
		if ("FOLLOW_CHANGE_PAGE".equals(msgId)) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				// Skipped while the activity is finishing, because changePage commits a fragment
				// transaction; args[0] must be an Integer or the cast throws.
				changePage((Integer) args[0]);
			}
		}
		if ("UPLOAD_BOARD_SHOW".equals(msgId)) {
			Logger.log("FollowFragment", "MsgID.upload_board_show");
			try {
				// The argument goes through String.valueOf and then Boolean.valueOf, so both a
				// Boolean and the string "true" give true and any other value gives false; an
				// exception from a missing argument is swallowed.
				uploadBoardShow(Boolean.valueOf(String.valueOf(args[0])));
			} catch (Exception e) {
			}
		}
		if ("ATTENTION_REFRESH".equals(msgId)) {
			// On the attention page the existing child is refreshed; from any other page this
			// switches to page 0, which builds a new AttentionFragment.
			if (getCurrPage()==0) {
				AttentionFragment discoveryFragment = (AttentionFragment) fragmentManager
						.findFragmentByTag(AttentionFragment.class.getSimpleName());
				if (discoveryFragment != null) {
					discoveryFragment.pullToRefresh();
				}
			} else {
				changePage(0);
			}
		}
		if("login_succeed".equals(msgId)){
			UserBean mUser = AppSettings.getInstance().getUser();
			// Switches to page 0 only when the stored user has a non-empty follow count.
			if(mUser!=null&&!TextUtils.isEmpty(mUser.getFollow_count())){
				changePage(0);
			}
		}
	}

	/**
	 * 跳转到不同页面
	 *
	 * @param pageIndex
	 */
	private void changePage(int pageIndex) {
		// Page 0 always builds a new AttentionFragment and keeps it in attentionFragment so
		// uploadBoardShow can reach it directly; other indexes go through createFollow, where
		// currPage is set.
		if (pageIndex == 0) {
			attentionFragment = new AttentionFragment();
			currPage = pageIndex;
			fragmentManager = getChildFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.fl_follow, attentionFragment,
							attentionFragment.getClass().getSimpleName()).commitAllowingStateLoss();
		}else{
			switchFragment(createFollow(pageIndex));
		}
	}


	private void switchFragment(Fragment pager) {

		// createFollow returns null for any index other than 0 or 1; then nothing is replaced and
		// currPage keeps its old value.
		if (pager != null) {
			fragmentManager = getChildFragmentManager();
			fragmentManager
					.beginTransaction()
					.replace(R.id.fl_follow, pager,
							pager.getClass().getSimpleName()).commitAllowingStateLoss();
		}
	}

	public Fragment createFollow(int pageIndex) {
		Fragment fragment = null;
		switch (pageIndex) {
			case 0:
				fragment = new AttentionFragment();
				currPage = pageIndex;
				break;
			case 1:
				fragment = new RecommendFragment();
				Bundle args = new Bundle();
				// Tells the recommend page it is hosted here.
				args.putBoolean("isFromFollow", true);
				fragment.setArguments(args);
				currPage = pageIndex;
				break;
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Runs after super.onCreateView so the margin matches mUploadBoardShowing;
		// changeContentMargin dereferences fl_follow, which createSuccessView assigns.
		changeContentMargin();
		return view;
	}

	public void uploadBoardShow(boolean isShowing) {
		// Stored first so this margin update and any later onCreateView both use the new state.
		mUploadBoardShowing = isShowing;
		View mRoot = fl_follow;
		if (mRoot == null) {
		}
		if (mRoot != null && isAdded()) {
			changeContentMargin();
		}
		// Page 0 uses the kept field; page 1 looks the child up by tag.
		if (getCurrPage() == 0 && attentionFragment != null) {
			if (isShowing) {
				attentionFragment.uploadboardShowed();
			} else {
				attentionFragment.uploadBoadHidden();
			}
		} else if (getCurrPage() == 1) {
			RecommendFragment discoveryFragment = (RecommendFragment) fragmentManager
					.findFragmentByTag(RecommendFragment.class.getSimpleName());
			if (discoveryFragment != null) {
				if (isShowing) {
					discoveryFragment.uploadBoardShowed();
				} else {
					discoveryFragment.uploadBoardHidden();
				}
			}
		}
	}

	public void changeContentMargin() {
		// The cast requires fl_follow's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fl_follow
				.getLayoutParams();
		if (mUploadBoardShowing) {
			// getDimension returns pixels as a float, and the cast truncates it: 48.6 becomes 48,
			// plus 2 gives a 50 px margin.
			lp.topMargin = (int) getResources().getDimension(
					R.dimen.video_upload_board_height) + 2;
		} else {
			lp.topMargin = 0;
		}
		fl_follow.setLayoutParams(lp);
	}

	public int getCurrPage() {
		return currPage;
	}

}
