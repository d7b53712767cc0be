package com.solrorel.me.ui.activity;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.recorder.VideoRecordManager;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.RecordCacheTools;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.ui.fragment.AdvanceEditFragment;
import com.solrorel.me.ui.fragment.FilterFragment;
import com.solrorel.me.ui.fragment.PublishFragment;

/**
 * Editing screen that switches between a filter fragment and an advance-edit fragment; the publish
 * fragment is nested inside the filter fragment.
 */
public class VideoEditNewActivity extends FragmentActivity {
    String TAG = "VideoEditNewActivity";
    private FragmentManager mFragmentManager;
    private RelativeLayout rl_video_edit_new;
    private int mEditTabId = 0;

    AlertDialog dialog = null;
    boolean mSoftKeyWindowIsShowing = false;

    FilterFragment fragment_filter_video_edit;
    AdvanceEditFragment fragment_advance_video_edit;
    PublishFragment fragment_publish;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit_new);
        initViews();
        CommonTools.sendScreenView(this, "shoot-edit-page");
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The layout listener is removed in onPause and added again in onResume, so it is only
        // registered while the screen is in the foreground.
        removeSoftKeyListener();
        Logger.d(TAG, TAG + " onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d(TAG, TAG + " onStop");
    }

    @Override
    protected void onResume() {
        super.onResume();
        addSoftKeyWindowListener();
        Logger.d(TAG, TAG +"  onresume");
    }
    private void initViews() {
        rl_video_edit_new = (RelativeLayout) (findViewById(R.id.rl_video_edit_new));
        mFragmentManager = VideoEditNewActivity.this.getSupportFragmentManager();
        fragment_filter_video_edit = (FilterFragment) mFragmentManager.findFragmentById(R.id.fragment_filter_video_edit);
        fragment_advance_video_edit = (AdvanceEditFragment) mFragmentManager.findFragmentById(R.id.fragment_advance_video_edit);
        // The publish fragment is a child of the filter fragment, so it is looked up through that
        // fragment's child manager, not the activity's.
        fragment_publish = (PublishFragment) fragment_filter_video_edit.getChildFragmentManager().findFragmentById(R.id.fragment_publish);
        if(fragment_publish==null){
            Toast.makeText(MainApplication.getAppContext(),"fragment_publish==null",1).show();
        }
        showFilterFragment();
    }

    public void showFilterFragment() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Each switch pauses the fragment being hidden and resumes the one being shown, which
        // keeps only the visible side active.
        fragment_advance_video_edit.pause();
        transaction.hide(fragment_advance_video_edit);
        transaction.show(fragment_filter_video_edit);


        fragment_filter_video_edit.resume();

        // Only this path checks fragment_publish for null; showAdvanceFragment, onBackPressed and
        // dispatchTouchEvent call it directly.
        if(fragment_publish!=null){
            fragment_publish.resume();
        }
        transaction.commit();
    }

    public void showAdvanceFragment() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        fragment_filter_video_edit.pause();
        fragment_publish.pause();

        transaction.hide(fragment_filter_video_edit);
        transaction.show(fragment_advance_video_edit);
        fragment_advance_video_edit.resume();
        transaction.commit();
        CommonTools.sendScreenView(this, "shoot-edit-advance-page");
    }

    @Override
    public void onBackPressed() {
        // When advance edit is showing, back leaves it through showNormalEdit. Otherwise the
        // publish fragment and then the filter fragment each get a chance to handle back; the
        // discard dialog opens only if neither does.
        if(fragment_filter_video_edit.isHidden()){
            fragment_advance_video_edit.showNormalEdit(false);
        }else if(! fragment_publish.onBackPressed()&& !fragment_filter_video_edit.onBackPressed()){
            showDiscardPopwindow();
        }
    }

    public void editCover() {
        fragment_filter_video_edit.editCover();
    }

    public void setCover(String path) {
        fragment_publish.setCover(path);
    }

    public void videoEncode() {
        fragment_filter_video_edit.videoEncode();
    }

    /**
     * Clears the recorded effects, the cover and the cached cover bitmap. This runs only when the
     * user chooses discard.
     */
    public void reset() {
        VideoRecordManager.getInstance().resetVideoEffects();
        VideoRecordManager.getInstance().resetCover();
        RecordCacheTools.clearbmpCover();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d(TAG, "====VideoEditNewAct has been recycled!");
    }

    /**
     * 将触摸事件转发给发布页
     *
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is passed to the publish page before normal dispatch, and the return value
        // of the publish call is ignored.
        fragment_publish.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
    /**
     * 添加软键盘显示的监听
     */
    private void addSoftKeyWindowListener() {
        rl_video_edit_new.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }
    private void removeSoftKeyListener() {
        rl_video_edit_new.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            //获取当前视图最外层容器可见部分的矩形区域
            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            //获取当前视图最外层容器的高度
            int screenHeight = getWindow().getDecorView().getRootView().getHeight();

            //高度差
            int heightDifference = screenHeight - r.bottom;
            //当键盘弹出时，高度差比较大
            if (heightDifference > 100) {
                mSoftKeyWindowIsShowing = true;
                fragment_publish.softKeyBoardShowed();//通知软键盘已显示
            } else if (heightDifference == 0) {
                Logger.d(TAG,"softInputHeight == 0");
                if (mSoftKeyWindowIsShowing) {//之前软键盘处于显示状态
                    mSoftKeyWindowIsShowing = false;
                    //软键盘已隐藏
                    fragment_filter_video_edit.checkButtons();
                    fragment_advance_video_edit.softKeyBoardHidden();
                }
            }
        }
    };
    public void showDiscardPopwindow() {
        // dialog参数设置
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  //先得到构造器
        // 设置布局
        View view = View.inflate(this, R.layout.layout_popupwindow_setup_exit, null);
        Button btn_exit_cancel = (Button) view.findViewById(R.id.btn_exit_cancel);
        Button btn_exit_confirm = (Button) view.findViewById(R.id.btn_exit_confirm);
        TextView tv_exit_info=(TextView) view.findViewById(R.id.tv_exit_info);
        TextView tv_exit_title=(TextView) view.findViewById(R.id.tv_exit_title);
        tv_exit_info.setText(R.string.shoot_discard_tittle_str);
        tv_exit_title.setText(R.string.shoot_discard_msg_str);
        // The confirm button is labelled "keep" and the cancel button "discard"; mClickListener
        // follows those labels rather than the IDs.
        btn_exit_confirm.setText(R.string.shoot_discard_keep_str);
        btn_exit_cancel.setText(R.string.shoot_discard_discard_str);
        btn_exit_cancel.setOnClickListener(mClickListener);
        btn_exit_confirm.setOnClickListener(mClickListener);
        dialog = builder.create();
        // The dialog body is a fixed 303 x 182 dp. setContentView is called after show(), once the
        // dialog window exists.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(MainApplication.getInstance(), 303), DensityUtils.dp2px(MainApplication.getInstance(), 182));
        dialog.show();
        dialog.setContentView(view, layoutParams);
    }
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_exit_cancel:
                    CommonTools.trackEventWithLabel("拍摄第二步","discard_editing_discard_click","拍摄页");
                    dialog.dismiss();
                    reset();
                    finish();
                    break;
                case R.id.btn_exit_confirm:
                    CommonTools.trackEventWithLabel("拍摄第二步","discard_editing_keep_click","拍摄页");
                    dialog.dismiss();
                    break;
            }
        }
    };
}
