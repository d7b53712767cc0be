/*
 * Lets the user pick a local video or photo to upload, using a two-page pager: page 0 lists videos
 * and page 1 photo folders. Tab clicks and page swipes are kept in step through setSelectTab and
 * onPageSelected. The photo page switches between a folder list and the pictures of one folder;
 * its listener hides the tab bar, shows the folder name and locks swiping while pictures are
 * shown. The cancel button and the back key then return to the folder list. Choosing a video opens
 * VideoClipActivity.
 */
package com.solrorel.me.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.LocalMediaBean;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.LocalVideoRepository;
import com.solrorel.me.ui.fragment.SelectMediaItemFragment;
import com.solrorel.me.ui.fragment.SelectPictureFragment;
import com.solrorel.me.ui.widgets.NoScrollViewPager;

public class UploadActivity extends FragmentActivity {
    private TextView mTittleTv;
    private LinearLayout mTabLayout;
    private RelativeLayout mVideoTabLayout;
    private RelativeLayout mPhotoTabLayout;
    private View mVideoTabLine;
    private View mPhotoTabLine;
    private TextView mVideoTabTv;
    private TextView mPhotoTabTv;
    private ImageButton mCancelBtn;
    private NoScrollViewPager mViewPager;

    /**
     * Selected page index, 0 for videos and 1 for photos, updated in onPageSelected.
     */
    private int mCurrentTabId = 0;

    private SelectPictureFragment mSelectPhotoFragment;
    private SelectMediaItemFragment mSelectVideoFragment;

    /**
     * Set once the photo fragment's initDatas has run, so selecting tab 1 again does not reload
     * it.
     */
    private boolean selectPictureFragInited = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_layout);
        initViews();
    }

    @Override
    protected void onResume()
    {
        ImageLoader.getInstance().resume();
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Image loading is stopped when the screen is no longer visible; onResume resumes it.
        ImageLoader.getInstance().stop();
    }

    private void initViews() {
        mCancelBtn = (ImageButton) findViewById(R.id.upload_cancel_btn);
        mTittleTv = (TextView) findViewById(R.id.upload_tittle_textview);
        mTabLayout = (LinearLayout) findViewById(R.id.upload_tab_layout);
        mVideoTabLayout = (RelativeLayout) findViewById(R.id.upload_tab_layout_0);
        mPhotoTabLayout = (RelativeLayout) findViewById(R.id.upload_tab_layout_1);
        mVideoTabLine = findViewById(R.id.upload_tab_line_0);
        mPhotoTabLine = findViewById(R.id.upload_tab_line_1);
        mVideoTabTv = (TextView) findViewById(R.id.upload_tab_text_0);
        mPhotoTabTv = (TextView) findViewById(R.id.upload_tab_text_1);

        mViewPager = (NoScrollViewPager) findViewById(R.id.upload_viewpager);
        // The adapter creates the two page fragments on demand.
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

        mCurrentTabId = 0;
        // The page listener is attached only below, so no onPageSelected fires for the initial
        // page; tab 0 is styled directly here.
        setSelectTab(mCurrentTabId);

        /** 设置ViewPager*/
        mViewPager.setCurrentItem(0);
        // Swiping starts enabled; the folder listener turns it off while a folder's pictures are
        // shown and back on for the folder list.
        mViewPager.enableScroll(true);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);


        mVideoTabLayout.setOnClickListener(mOnClickListener);
        mPhotoTabLayout.setOnClickListener(mOnClickListener);
        mCancelBtn.setOnClickListener(mOnClickListener);
    }

    /**
     * Two fixed pages: position 0 is the video list, position 1 the photo picker.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager mFragmentManager;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment myFragment = null;

            switch (position){
                case 0:
                    // The video fragment is created once, loaded with the videos from
                    // LocalVideoRepository and wired to mVideoSelectedListener.
                    if(mSelectVideoFragment == null){
                        mSelectVideoFragment = new SelectMediaItemFragment();
                        mSelectVideoFragment.setData(LocalVideoRepository.getInstance(getApplicationContext()).getVideos());
                        mSelectVideoFragment.setMediaSelectedListener(mVideoSelectedListener);
                    }
                    myFragment = mSelectVideoFragment;
                    break;
                case 1:
                    // Only the listener is set here; the photo data is loaded later by
                    // onPageSelected the first time page 1 is selected.
                    if(mSelectPhotoFragment == null){
                        mSelectPhotoFragment = new SelectPictureFragment();
                        mSelectPhotoFragment.setSelectPictureListener(mSelectPictureFragmentListener);
                        myFragment = mSelectPhotoFragment;
                    }
                    break;

            }
            return myFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Records an analytics event, then leaves the screen while the tab bar is visible
                // (folder list level); inside a folder it returns to the folder list instead.
                case R.id.upload_cancel_btn:
                    // 取消事件埋点
                    CommonTools.trackEventWithLabel("拍摄第一步","shoot-pic-noselect-click","拍摄页");
                    if (mTabLayout.getVisibility() == View.VISIBLE) {
                        onBackPressed();
                    } else if(mSelectPhotoFragment.isVisible()) {
                        mSelectPhotoFragment.showFolders();
                    }
                    break;
                case R.id.upload_tab_layout_0:
                    // Styles the tab and moves the pager; if the page changes, onPageSelected runs
                    // too and records the new index.
                    setSelectTab(0);
                    if (mViewPager.getCurrentItem() != 0) {
                        mViewPager.setCurrentItem(0);
                    }

                    break;
                case R.id.upload_tab_layout_1:

                    setSelectTab(1);
                    if (mViewPager.getCurrentItem() != 1) {
                        mViewPager.setCurrentItem(1);
                    }

                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
         }

        @Override
        public void onPageSelected(int position) {
            Log.d("XXX", "onPageSelected " + " " + position);
            mCurrentTabId = position;
            setSelectTab(mCurrentTabId);

            // The first time page 1 is selected with its fragment created, the photo data is
            // loaded and the photo screen name is reported; any other selection reports the video
            // screen name.
            if (mCurrentTabId == 1 && !selectPictureFragInited && mSelectPhotoFragment != null) {
                CommonTools.sendScreenView(UploadActivity.this,"shoot-upload-photo-page");
                mSelectPhotoFragment.initDatas();

                selectPictureFragInited = true;
            } else {
                CommonTools.sendScreenView(UploadActivity.this,"shoot-upload-video-page");
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };




    private SelectMediaItemFragment.PictureSelectedListener mVideoSelectedListener = new SelectMediaItemFragment.PictureSelectedListener() {
        @Override
        public void onPictureSelected(LocalMediaBean localMedia) {

            //选择事件埋点统计
            CommonTools.trackEventWithLabel("拍摄第一步","shoot-upload-video-click","拍摄页");

            // The chosen LocalMediaBean is passed to VideoClipActivity under "localVideo".
            Intent intent = new Intent(getApplicationContext(), VideoClipActivity.class);
            intent.putExtra("localVideo", localMedia);
            startActivity(intent);

        }
    };

    private SelectPictureFragment.FolderSelectedListener mSelectPictureFragmentListener = new SelectPictureFragment.FolderSelectedListener() {
        @Override
        public void onFoldersShown() {
            // Folder list level: tabs visible, title hidden and cleared, swiping allowed.
            mTabLayout.setVisibility(View.VISIBLE);
            mTittleTv.setVisibility(View.INVISIBLE);
            mTittleTv.setText(null);
            mViewPager.enableScroll(true);
        }

        @Override
        public void onPicturesShown(String folderName) {
            // Inside a folder: tabs hidden, folder name shown as the title, pager swiping locked.
            mTabLayout.setVisibility(View.INVISIBLE);
            mTittleTv.setVisibility(View.VISIBLE);
            mTittleTv.setText(folderName);
            mViewPager.enableScroll(false);
        }
    };

    /**
     * Highlights the chosen tab's underline and text colour and dims the other; ids other than 0
     * and 1 change nothing.
     */
    private void setSelectTab(int id) {
        switch (id) {
            case 0:
                mVideoTabLine.setVisibility(View.VISIBLE);
                mPhotoTabLine.setVisibility(View.INVISIBLE);
                mVideoTabTv.setTextColor(getResources().getColor(R.color.textcolor_333));
                mPhotoTabTv.setTextColor(getResources().getColor(R.color.textcolor_aaa));
                break;
            case 1:
                mVideoTabLine.setVisibility(View.INVISIBLE);
                mPhotoTabLine.setVisibility(View.VISIBLE);
                mVideoTabTv.setTextColor(getResources().getColor(R.color.textcolor_aaa));
                mPhotoTabTv.setTextColor(getResources().getColor(R.color.textcolor_333));
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back mirrors the cancel button: inside a folder it returns to the folder list and
        // consumes the key, otherwise default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && mTabLayout.getVisibility() != View.VISIBLE && mSelectPhotoFragment.isVisible()) {
            mSelectPhotoFragment.showFolders();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
