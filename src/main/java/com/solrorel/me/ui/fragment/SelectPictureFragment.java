/*
 * Hosts two child fragments declared in its layout, a bucket list and a media grid, and swaps
 * between them with hide/show transactions. Choosing a bucket feeds its media list to the grid and
 * shows it. Tapping an item adds it to a selection board, and when the board reports completion
 * the chosen paths go to the video record manager singleton before the edit activity starts. An
 * outside listener hears each swap and gets the bucket name when the grid appears. initDatas
 * relies on the children looked up in onCreateView, so it must come after that.
 */
package com.solrorel.me.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solrorel.me.R;
import com.solrorel.me.bean.LocalMediaBean;
import com.solrorel.me.bean.MediaBucketBean;
import com.solrorel.me.recorder.VideoRecordManager;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.ui.activity.VideoEditActivity;
import com.solrorel.me.ui.widgets.PictureSelectedBoard;

import java.util.ArrayList;
import java.util.List;

public class SelectPictureFragment extends Fragment {


    private PictureSelectedBoard mPictureBoard;
    private FrameLayout mContainer;
    private Context mContext;

    private SelectMediaBucketFragment mSelectFolderFragment;
    private SelectMediaItemFragment mSelectFileFragment;
    private FragmentManager fragmentManager;
    /**
     * Reused for each swap; every beginTransaction call replaces it with a fresh transaction.
     */
    private FragmentTransaction fragmentTransaction;

    private FolderSelectedListener mSelectPictureListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("XXX", "SelectFolderFragment onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_select_picture, null);
        mContext = inflater.getContext();
        // The children are declared in this fragment's layout, so they live under the child
        // manager, not the activity's.
        fragmentManager = getChildFragmentManager();
        initViews(rootView);
        return rootView;
    }

    private void initViews(View root) {
        mContainer = (FrameLayout) root.findViewById(R.id.select_picture_fragment_wrapper_layout);
        mPictureBoard = (PictureSelectedBoard) root.findViewById(R.id.select_picture_selectedboard);
        mPictureBoard.setSelectCompletedCallback(mSelectCompletedCallback);

        // Both casts assume the layout holds the two fragments under these ids; a missing one
        // gives null and the listener calls below throw.
        mSelectFolderFragment = (SelectMediaBucketFragment) getChildFragmentManager().findFragmentById(R.id.select_picture_folder_fragment);
        mSelectFileFragment = (SelectMediaItemFragment) getChildFragmentManager().findFragmentById(R.id.select_picture_file_fragment);

        mSelectFolderFragment.setFolderSelectedListener(mFolderSelectedListener);
        mSelectFileFragment.setMediaSelectedListener(mPictureSelectedListener);
        // Starts with the bucket list visible and the grid hidden.
        showFolders();
    }

    public void initDatas() {

        // Loads the bucket list; the value 1 is passed unchanged to
        // SelectMediaBucketFragment.initData.
        mSelectFolderFragment.initData(1);
    }

    private SelectMediaBucketFragment.FolderSelectListener mFolderSelectedListener = new SelectMediaBucketFragment.FolderSelectListener() {
        @Override
        public void onFolderSelected(MediaBucketBean folder) {
            showPictures(folder);
        }
    };

    /**
     * Hides and shows through the child fragment manager, the same one the children were found
     * through. The listener runs right after commit, before the
     * transaction has run.
     */
    public void showFolders() {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(mSelectFileFragment);
        fragmentTransaction.show(mSelectFolderFragment);
        fragmentTransaction.commit();
        if (mSelectPictureListener != null) {
            mSelectPictureListener.onFoldersShown();
        }
    }

    private void showPictures(MediaBucketBean folder) {
        // Data goes in before the grid is shown, so once its views exist the adapter is updated
        // directly. An empty bucket leaves the previous items in place and shows the prompt
        // instead.
        mSelectFileFragment.setData(folder.getMediaList());
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(mSelectFolderFragment);
        fragmentTransaction.show(mSelectFileFragment);
        fragmentTransaction.commit();
        if (mSelectPictureListener != null) {
            mSelectPictureListener.onPicturesShown(folder.getName());
        }
    }


    private SelectMediaItemFragment.PictureSelectedListener mPictureSelectedListener = new SelectMediaItemFragment.PictureSelectedListener() {
        @Override
        public void onPictureSelected(LocalMediaBean picture) {

            CommonTools.trackEventWithLabel("拍摄第一步","shoot-upload-pic-click","拍摄页");
            mPictureBoard.addPicture(picture);
        }
    };

    private PictureSelectedBoard.SelectCompletedListener mSelectCompletedCallback = new PictureSelectedBoard.SelectCompletedListener() {
        @Override
        public void onSelectCompleted(List<LocalMediaBean> pictureList) {
            // Only each item's path is passed on, in the board's order; three selected pictures
            // give a list of three path strings.
            ArrayList<String> datas = new ArrayList<>();
            for (LocalMediaBean media : pictureList) {
                datas.add(media.getPath());
            }
            // The intent carries no extras; the video type and photo paths are left on the manager
            // singleton before the activity starts.
            VideoRecordManager.getInstance().setVideoType(VideoRecordManager.VIDEO_FROM_PHOTOS);
            VideoRecordManager.getInstance().setPhotoList(datas);
            Intent intent = new Intent(getActivity(), VideoEditActivity.class);
            startActivity(intent);
            CommonTools.trackEventWithLabel("拍摄第一步","shoot-pic-select-click","拍摄页");
        }
    };


    /**
     * Optional; each swap checks it for null before calling.
     */
    public void setSelectPictureListener(FolderSelectedListener listener) {
        mSelectPictureListener = listener;
    }

    public interface FolderSelectedListener {
        void onFoldersShown();

        void onPicturesShown(String bucketName);
    }


}
