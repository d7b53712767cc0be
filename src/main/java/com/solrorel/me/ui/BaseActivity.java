/*
 * Base activity that sets the window feature and the content layout from subclass hooks, then
 * wires an optional title bar whose clicks come back through TitleBarListener. It also pauses and
 * resumes the shared ImageLoader with the activity and records when it is destroyed. It offers
 * helpers for opening login and for padding a view below the status bar.
 */
package com.solrorel.me.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.listener.TitleBarListener;
import com.solrorel.me.tools.StatusBarUtils;
import com.solrorel.me.ui.activity.LoginActivity;
import com.solrorel.me.ui.widgets.TitleBar;

public abstract class BaseActivity extends FragmentActivity implements TitleBarListener {

    private boolean isDestroyed;
    private TitleBar titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A hook result of 0 falls back to a window with no title; the feature is requested before
        // setContentView, which Android requires.
        if (setRequestWindowFeature() != 0) {
            requestWindowFeature(setRequestWindowFeature());
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        isDestroyed = false;
        // Layout id 0 skips setContentView, and the title bar lookup below then finds no view.
        if (getLayoutID() != 0) {
            setContentView(getLayoutID());
        }
        initTitleBar();
    }

    protected int getLayoutID() {
        return 0;
    }

    protected int setRequestWindowFeature() {
        return 0;
    }

    /**
     * The title bar is set up only when the layout contains a view with id titlebar; subclasses
     * fill it in through initTitle.
     */
    private void initTitleBar() {
        View titleBarView = findViewById(R.id.titlebar);
        if (titleBarView != null) {
            titleView = new TitleBar();
            titleView.setListener(this);
            titleView.bindViews(titleBarView);
            initTitle(titleView);
        }
    }

    /**
     * 用以给子Activity内的标题栏赋值
     */
    protected void initTitle(TitleBar titleBar) {
    }

    @Override
    protected void onPause() {
        ImageLoader.getInstance().pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy, so isActivityDestroyed already returns true while teardown
        // runs.
        isDestroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        ImageLoader.getInstance().resume();
        super.onResume();
    }

    public boolean isActivityDestroyed() {
        return isDestroyed;
    }

    protected void go2Login() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClickBtnLeft() {
    }

    @Override
    public void onClickBtnRight() {
    }

    @Override
    public void onClickTitle() {
    }

    @Override
    public void onClickBtnBack(View backBtn) {
        // The title bar's back button closes this activity.
        finish();
    }

    @Override
    public void onCheckCbRight(CompoundButton cbRight, boolean isChecked) {
    }

    protected void setStatusT(View tv) {
        setStatusT(tv, R.color.theme_color);
    }

    /**
     * Pads the view's top by the status bar height so its content starts below the bar, then
     * colors the bar with the given color resource.
     */
    protected void setStatusT(View tv, int color) {
        int statusHeight = StatusBarUtils.getStatusBarHeight(this);//自己设置状态栏高度
        tv.setPadding(0, statusHeight, 0, 0);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(color));
    }

}
