/*
 * Base activity that sets up the window, swipe-back support and an optional title bar, and gives
 * subclasses shared helpers for page tips and status-bar padding. In onCreate it requests a window
 * feature, creates the SwipeBackHelper, sets the layout from getLayoutID and builds the title bar.
 * Subclasses take part by overriding getLayoutID, setRequestWindowFeature, initTitle and the
 * title-bar click callbacks. The helper must exist before onPostCreate, findViewById fallbacks and
 * the swipe-back methods use it.
 */
package com.solrorel.me.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.listener.TitleBarListener;
import com.solrorel.me.tools.StatusBarUtils;
import com.solrorel.me.tools.ToastUtils2;
import com.solrorel.me.ui.widgets.TitleBar;
import com.solrorel.me.ui.widgets.swipe.SwipeBackHelper;
import com.solrorel.me.ui.widgets.swipe.SwipeBackLayout;
import com.solrorel.me.ui.widgets.swipe.SwipeBackUtils;

public abstract class SwipeBackActivity extends AppCompatActivity implements TitleBarListener
{
    /**
     * False from onCreate until onDestroy sets it true; isActivityDestroyed exposes it so callers
     * can tell whether onDestroy has already run.
     */
    private boolean isDestroyed;
    /**
     * Created in onCreate; stays null before that, which is why findViewById checks it while the
     * other users assume onCreate has run.
     */
    private SwipeBackHelper mHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The default 0 falls through to FEATURE_NO_TITLE, so Window.FEATURE_OPTIONS_PANEL, whose
        // value is 0, cannot be requested this way; features must be requested before
        // setContentView, hence this step comes first.
        int windowFeature = setRequestWindowFeature();
        if (windowFeature != 0)
        {
            this.requestWindowFeature(setRequestWindowFeature());
        }
        else
        {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        this.mHelper = new SwipeBackHelper(this);
        this.mHelper.init();
        this.isDestroyed = false;
        // A layout ID of 0, the default, means no content view is set here.
        int layoutId = getLayoutID();
        if (layoutId != 0)
        {
            this.setContentView(getLayoutID());
        }
        // Runs after the layout is set so R.id.titlebar can be found; a subclass's initTitle
        // therefore runs inside super.onCreate, before the rest of the subclass's own onCreate.
        this.initTitleBar();
    }

    protected void showNoNetwork()
    {
        ToastUtils2.showToast(this, getString(com.solrorel.me.R.string.network_error));
    }

    /**
     * Shows the shared tip image with the empty-content drawable; setPageError does the same with
     * the error drawable, and both do nothing if the layout has no iv_page_tip.
     */
    protected void setPageEmpty()
    {
        ImageView iv = (ImageView) this.findViewById(R.id.iv_page_tip);
        if (iv != null)
        {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(R.drawable.content_empty);
        }
    }

    protected void setPageError()
    {
        ImageView iv = (ImageView) this.findViewById(R.id.iv_page_tip);
        if (iv != null)
        {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(R.drawable.content_error);
        }
    }

    protected void setPageTitleTip(int resid)
    {
        setPageTitleTip(this.getString(resid));
    }

    protected void setPageTitleTip(String message)
    {
        TextView tv = (TextView) this.findViewById(R.id.tv_page_title_tip);
        if (tv != null)
        {
            tv.setVisibility(View.VISIBLE);
            tv.setText(message);
        }
    }

    protected void setPullToRefreshTip()
    {
        setPageTip(R.string.pull_down_refresh_tip);
    }

    protected void setPageTip(int resid)
    {
        setPageTip(this.getString(resid));
    }

    protected void setPageTip(String message)
    {
        TextView tv = (TextView) this.findViewById(R.id.tv_page_tip);
        if (tv != null)
        {
            tv.setVisibility(View.VISIBLE);
            tv.setText(message);
        }
    }

    /**
     * Hides all three tip views: tv_page_tip becomes INVISIBLE and keeps its space, while the
     * title tip and the image become GONE and collapse.
     */
    protected void setPageNormal()
    {
        TextView tv = (TextView) this.findViewById(R.id.tv_page_tip);
        if (tv != null)
        {
            tv.setVisibility(View.INVISIBLE);
        }
        tv = (TextView) this.findViewById(R.id.tv_page_title_tip);
        if (tv != null)
        {
            tv.setVisibility(View.GONE);
        }
        ImageView iv = (ImageView) this.findViewById(R.id.iv_page_tip);
        if (iv != null)
        {
            iv.setVisibility(View.GONE);
        }
    }

    /**
     * Subclasses return their layout resource here; 0 leaves onCreate without a content view.
     */
    protected int getLayoutID()
    {
        return 0;
    }

    /**
     * Subclasses return a window feature here; 0 keeps the FEATURE_NO_TITLE default.
     */
    protected int setRequestWindowFeature()
    {
        return 0;
    }

    /**
     * A TitleBar is built only if the layout has R.id.titlebar; this activity becomes its click
     * listener, and without that view initTitle is never called.
     */
    private void initTitleBar()
    {
        View titlebar = this.findViewById(R.id.titlebar);
        if (titlebar != null)
        {
            TitleBar mTitleBar = new TitleBar();
            mTitleBar.setListener(this);
            mTitleBar.bindViews(titlebar);
            this.initTitle(mTitleBar);
        }
    }

    @Override
    protected void onPause()
    {
        // Image loading is paused while the activity is in the background and resumed in onResume.
        ImageLoader.getInstance().pause();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        this.isDestroyed = true;
        super.onDestroy();
    }


    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onResume()
    {
        ImageLoader.getInstance().resume();
        super.onResume();
    }

    /**
     * @return Activity是否已经执行过onDestroy
     */
    public boolean isActivityDestroyed()
    {
        return this.isDestroyed;
    }

    /**
     * 跳转到登陆页面
     */
    protected void go2Login()
    {
        this.startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * 初始化标题栏,由子类重写
     */
    protected void initTitle(TitleBar titleBar)
    {
    }

    @Override
    public void onClickBtnLeft()
    {
    }

    @Override
    public void onClickBtnRight()
    {
    }

    @Override
    public void onClickTitle()
    {
    }

    @Override
    public void onClickBtnBack(View v)
    {
        // Default back-button action closes the activity; subclasses may override it.
        this.finish();
    }

    @Override
    public void onCheckCbRight(CompoundButton buttonView, boolean isChecked)
    {
    }

    protected void setStatusT(View view)
    {
        setStatusT(view, R.color.theme_color);
    }

    protected void setStatusT(View view, int color)
    {
        // Sets the top padding to the status bar height from StatusBarUtils so content starts
        // below the status bar; left, right and bottom padding become 0.
        view.setPadding(0, StatusBarUtils.getStatusBarHeight((Context) this), 0, 0);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so mHelper is already created and initialised.
        mHelper.onPostCreate();
    }

    @Override
    public View findViewById(int id)
    {
        // Searches the activity's own hierarchy first and asks the helper only on a miss; the null
        // check covers lookups made before onCreate creates the helper.
        View v = super.findViewById(id);
        if (v == null && mHelper != null)
            return mHelper.findViewById(id);
        return v;
    }

    public SwipeBackLayout getSwipeBackLayout()
    {
        // Needs onCreate to have run, since mHelper is null until then.
        return mHelper.getSwipeBackLayout();
    }

    public void setSwipeBackEnable(boolean enable)
    {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    /**
     * 滑动完成finish
     */
    public void scrollToFinishActivity()
    {
        // SwipeBackUtils.prepareFinish is called before the layout scrolls the page away to
        // finish.
        SwipeBackUtils.prepareFinish(this);
        getSwipeBackLayout().scrollToFinish();
    }

    protected View getRootView()
    {
        // Returns the first child of the window's content frame, i.e. the root of the layout
        // passed to setContentView; getChildAt gives null if no layout was set.
        return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }
    


}
