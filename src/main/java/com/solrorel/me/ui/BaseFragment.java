/*
 * Base fragment that builds its view from createSuccessView, wires an optional title bar, and
 * turns user-visible hints into onVisible and onInVisible calls, with onVisible running lazyLoad.
 * The page state helpers show an empty, error, title or text tip inside the view passed to
 * setRootView. They do nothing until that view is set and the fragment is added. The class also
 * resumes the shared ImageLoader, opens login, toggles the MainActivity shoot button and stops
 * refresh indicators.
 */
package com.solrorel.me.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.solrorel.me.R;
import com.solrorel.me.listener.TitleBarListener;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.ui.activity.LoginActivity;
import com.solrorel.me.ui.activity.MainActivity;
import com.solrorel.me.ui.widgets.TitleBar;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

/**
 * 所有Fragment的基类
 */
public abstract class BaseFragment extends Fragment implements TitleBarListener {

    protected String u_id;
    /**
     * Set only from outside through setActivityCreated and cleared again in onDetach.
     */
    private boolean isActivityCreated;
    /**
     * Mirrors the latest user-visible hint and is updated before onVisible or onInVisible runs.
     */
    protected boolean isVisible;
    private View rootView;

    /**
     * Supplies the fragment's view; a null result skips title bar setup.
     */
    public abstract View createSuccessView();

    public abstract Object loadData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Resumes the shared ImageLoader as the view is built, just as onResume does.
        ImageLoader.getInstance().resume();
        View view = createSuccessView();
        initTitleBar(view);
        return view;
    }

    private void initTitleBar(View view) {
        if (view != null) {
            View titleBarView = view.findViewById(R.id.titlebar);
            if (titleBarView != null) {
                TitleBar titleView = new TitleBar();
                titleView.setListener(this);
                titleView.bindViews(titleBarView);
                initTitle(titleView);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is read back after super stores it; true runs onVisible, which loads lazily by
        // default, and false runs onInVisible.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInVisible();
        }
    }

    /**
     * fragment可见
     */
    protected void onVisible() {
        // A subclass that overrides onVisible skips lazyLoad unless it calls super.
        lazyLoad();
    }

    /**
     * fragment不可见
     */
    protected void onInVisible() {
    }

    /**
     * fragment可见的时候才会调用
     */
    protected void lazyLoad() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaching resets the flag, so a reattached fragment reads false until setActivityCreated
        // is called again.
        isActivityCreated = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setActivityCreated(boolean isActivityCreated) {
        this.isActivityCreated = isActivityCreated;
    }

    protected boolean isActivityCreated() {
        return this.isActivityCreated;
    }

    /**
     * -1 is the default id; subclasses may override it.
     */
    public int getFragmentId() {
        return -1;
    }


    /**
     * 用以给子Fragment内的标题栏赋值
     */
    protected void initTitle(TitleBar titleBar) {
    }

    @Override
    public void onClickBtnLeft() {
    }

    @Override
    public void onClickBtnRight() {
    }

    /**
     * Unlike BaseActivity, the back button does nothing here by default.
     */
    @Override
    public void onClickBtnBack(View backBtn) {
    }

    @Override
    public void onCheckCbRight(CompoundButton cbRight, boolean isChecked) {
    }

    @Override
    public void onClickTitle() {
    }

    @Override
    public void onResume() {
        ImageLoader.getInstance().resume();
        super.onResume();
    }

    protected void go2Login() {
        // Without a host activity no Intent is started.
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    protected void hideRefreshing(SwipeRefreshLoadMoreLayout swipeRefreshLoadMoreLayout) {
        // Stops both the refresh and the load-more indicators; any exception is swallowed.
        try {
            if (swipeRefreshLoadMoreLayout != null) {
                swipeRefreshLoadMoreLayout.setRefreshing(false);
                swipeRefreshLoadMoreLayout.setLoadingMore(false);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 控制拍摄按钮的显示和隐藏
     */
    protected void setShootStatus(boolean isShow) {
        // Takes effect only when the host is MainActivity; otherwise the call is ignored.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            try {
                ((MainActivity) getActivity()).setShootBtnStatus(isShow);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Must receive the view holding iv_page_tip and the tip text views before the page state
     * helpers below have any effect.
     */
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * 内容为空时显示
     */
    protected void setPageEmpty() {
        // The isAdded check keeps getContext usable for Picasso; the same ImageView shows either
        // the empty drawable or the error drawable.
        if (rootView != null && isAdded()) {
            ImageView iv = (ImageView) rootView.findViewById(R.id.iv_page_tip);
            if (iv != null) {
                iv.setVisibility(View.VISIBLE);
                Picasso.with(getContext()).load(R.drawable.content_empty).into(iv);
            }
        }
    }

    /**
     * 数据加载失败时默认显示
     */
    protected void setPageError() {
        if (rootView != null && isAdded()) {
            ImageView iv = (ImageView) rootView.findViewById(R.id.iv_page_tip);
            if (iv != null) {
                iv.setVisibility(View.VISIBLE);
                Picasso.with(getContext()).load(R.drawable.content_error).into(iv);
            }
        }
    }

    protected void setPageTitleTip(int resId) {
        setPageTitleTip(getString(resId));
    }

    /**
     * 指定内容加载显示(即标题)
     */
    protected void setPageTitleTip(String tip) {
        if (rootView != null && isAdded()) {
            TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_page_title_tip);
            if (tvTitle != null) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(tip);
            }
        }
    }


    protected void setPullToRefreshTip() {
        setPageTip(R.string.pull_down_refresh_tip);
    }

    protected void setPageTip(int resId) {
        // getString needs an attached fragment, hence the check before the string is resolved.
        if (isAdded()) {
            setPageTip(getString(resId));
        }
    }

    /**
     * 指定内容加载显示
     */
    protected void setPageTip(String tip) {
        if (rootView != null && isAdded()) {
            TextView tvPage = (TextView) rootView.findViewById(R.id.tv_page_tip);
            if (tvPage != null) {
                tvPage.setVisibility(View.VISIBLE);
                tvPage.setText(tip);
            }
        }
    }

    /**
     * 常规模式
     */
    protected void setPageNormal() {
        // Restores the normal page: the text tip becomes INVISIBLE and keeps its space, while the
        // title tip and the image become GONE.
        if (rootView != null && isAdded()) {
            TextView tvPage = (TextView) rootView.findViewById(R.id.tv_page_tip);
            if (tvPage != null) {
                tvPage.setVisibility(View.INVISIBLE);
            }
            TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_page_title_tip);
            if (tvTitle != null) {
                tvTitle.setVisibility(View.GONE);
            }
            ImageView iv = (ImageView) rootView.findViewById(R.id.iv_page_tip);
            if (iv != null) {
                iv.setVisibility(View.GONE);
            }
        }
    }

    protected void showNoNetwrok() {
        // The toast is shown only while the fragment is attached to an activity.
        if (isAdded() && getActivity() != null) {
            ToastUtils.showToast(getActivity(), getResources().getString(R.string.network_error));
        }
    }
}
