/*
 * Lets the user pick a local video in two stages, a folder list and a video list, which are
 * fragments declared in the layout and switched by hide/show transactions rather than replaced.
 * Tapping a folder shows that folder's videos. The browse-mode checkbox switches between the
 * folders and a flat list of all videos sorted by time. Tapping a video opens VideoClipActivity
 * with it. The header back arrow and the Back key both return from the video list to the folders
 * first, and only the folder list lets the user leave the activity. initViews must run after
 * setContentView, because it finds both fragments by id.
 */
package com.solrorel.me.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.LocalMediaBean;
import com.solrorel.me.bean.MediaBucketBean;
import com.solrorel.me.tools.VideoHelper;
import com.solrorel.me.ui.fragment.SelectMediaBucketFragment;
import com.solrorel.me.ui.fragment.SelectMediaItemFragment;

import java.util.List;

public class SelectVideoActivity extends FragmentActivity {

    private FrameLayout mContainer;
    private ImageButton mBackBtn;
    /**
     * Checked shows every video sorted by time and unchecked shows the folders; it is hidden while
     * one folder's videos are listed, so the back arrow is the only way out of that view.
     */
    CheckBox mBrowseModeBtn;
    TextView mTittleTv;
    SelectMediaBucketFragment mSelectFolderFragment;
    private SelectMediaItemFragment mSelectFileFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.select_video_header_back_btn:
                    // A visible folder fragment means there is nothing left to step back to inside
                    // this screen, so the activity's own back handling runs; otherwise the video
                    // list is open and the folders come back.
                    if (mSelectFolderFragment.isVisible()) {
                        onBackPressed();
                    } else {
                        showFolders();
                    }
                    break;
            }
        }
    };
    private SelectMediaBucketFragment.FolderSelectListener mFolderSelectedListener = new SelectMediaBucketFragment.FolderSelectListener() {
        @Override
        public void onFolderSelected(MediaBucketBean selectedFolder) {
            // The title becomes the folder name and the toggle is hidden before the list is
            // swapped in; showFolders restores both.
            mTittleTv.setText(selectedFolder.getName());
            mBrowseModeBtn.setVisibility(View.INVISIBLE);
            showVideos(selectedFolder.getMediaList());
        }
    };
    private SelectMediaItemFragment.PictureSelectedListener mVideoSelectedListener = new SelectMediaItemFragment.PictureSelectedListener() {

        @Override
        public void onPictureSelected(LocalMediaBean media) {
            Intent intent = new Intent(SelectVideoActivity.this, VideoClipActivity.class);
            // The chosen item travels as an extra under the key localVideo; putExtra accepts it
            // only because LocalMediaBean is Serializable or Parcelable.
            intent.putExtra("localVideo", media);
            startActivity(intent);
        }
    };

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.d("XXX", "onCheckedChanged");
            if (buttonView == mBrowseModeBtn) {
                if (isChecked) {
                    // Checking replaces the folder view with all videos from VideoHelper, ordered
                    // by time, under the generic title; unchecking goes back to the folders.
                    mTittleTv.setText(R.string.video_select_tittle_str);
                    showVideos(VideoHelper.getHelper(getApplicationContext()).getVideosSortedByTime());
                } else {

                    showFolders();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video_layout);
        initViews();
    }

    @Override
    protected void onResume() {
        // Restarts Universal Image Loader tasks that may have been paused, before the base resume
        // runs.
        ImageLoader.getInstance().resume();
        super.onResume();
    }

    private void initViews() {
        mContainer = (FrameLayout) findViewById(R.id.select_video_fragment_wrapper_layout);
        mBackBtn = (ImageButton) findViewById(R.id.select_video_header_back_btn);
        mBrowseModeBtn = (CheckBox) findViewById(R.id.select_video_header_browse_mode_btn);
        mTittleTv = (TextView) findViewById(R.id.select_video_header_tittle_tv);
        mBackBtn.setOnClickListener(mOnClickListener);
        mBrowseModeBtn.setOnCheckedChangeListener(mOnCheckedChangeListener);
        fragmentManager = getSupportFragmentManager();
        // Both fragments are static in the layout, so they exist as soon as setContentView
        // returns; their listeners are set before showFolders so that the first tap is delivered.
        mSelectFolderFragment = (SelectMediaBucketFragment) fragmentManager.findFragmentById(R.id.select_video_folder_fragment);
        mSelectFileFragment = (SelectMediaItemFragment) fragmentManager.findFragmentById(R.id.select_video_file_fragment);
        mSelectFolderFragment.initData(2);
        mSelectFolderFragment.setFolderSelectedListener(mFolderSelectedListener);
        mSelectFileFragment.setMediaSelectedListener(mVideoSelectedListener);
        showFolders();
    }

    final void showFolders() {
        // Resets the title and shows the toggle again, undoing what the folder callback changed,
        // then hides the list and shows the folders in one transaction.
        mTittleTv.setText(getResources().getString(R.string.video_select_tittle_str));
        mBrowseModeBtn.setVisibility(View.VISIBLE);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(mSelectFileFragment);
        fragmentTransaction.show(mSelectFolderFragment);
        fragmentTransaction.commit();
    }

    final void showVideos(List<LocalMediaBean> videoList) {
        // The data is handed to the list before it is shown; the title and the toggle are left to
        // the caller.
        mSelectFileFragment.setData(videoList);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(mSelectFolderFragment);
        fragmentTransaction.show(mSelectFileFragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back while the video list is visible is consumed (returns true) by going back to the
        // folders; any other key, or Back on the folder list, gets default handling, which for
        // Back closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mSelectFileFragment.isVisible()) {
            showFolders();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
