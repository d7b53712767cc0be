/*
 * Lists media folders (buckets) for the user to pick and reports the chosen bucket to a
 * FolderSelectListener. initData must be called after onCreateView, because it uses the views that
 * initViews sets up. Type MEDIA_PICTURE loads picture buckets from LocalMediaLoader on a new
 * thread and hands the result back through mHandler, while type 2 reads buckets from
 * LocalVideoRepository on the calling thread and updates the views at once. The list has a 2dp
 * header view, so click positions are shifted by one when mapped to mMediaBucketList.
 */
package com.solrorel.me.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.solrorel.me.R;
import com.solrorel.me.bean.MediaBucketBean;
import com.solrorel.me.tools.LocalMediaLoader;
import com.solrorel.me.tools.LocalVideoRepository;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.ui.adapter.FolderSelectAdapter;
import com.solrorel.me.ui.widgets.MyTextView;

import java.util.List;

public class SelectMediaBucketFragment extends Fragment {

   private ListView mListview;

   private MyTextView mTextView;

   private Context mContext;

   private FolderSelectAdapter mAdapter;

   private FolderSelectListener mFolderListener;

   /**
    * Null until initData runs; on the picture path it is written by the background thread and read
    * by mHandler.
    */
   private List<MediaBucketBean> mMediaBucketList = null;

   public static final int MEDIA_PICTURE = 0x1;

   private LocalMediaLoader mAlbumHelper;

   private LocalVideoRepository mVideoHelper;

      private ProgressBar mProgressBar;

   private AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {

      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

         Log.d("XXX", "onItemClick");
         if (mFolderListener != null) {
            try {
               // Position 0 is the header view, so row n maps to index n - 1; the index -1 from a
               // header click throws, and the catch absorbs it.
               mFolderListener.onFolderSelected(mMediaBucketList.get(position - 1));
            } catch (Exception e) {
            }
         }
      }
   };

   /**
    * The no-argument constructor binds it to the Looper of the thread that creates the fragment,
    * so the views are touched on that thread.
    */
   private Handler mHandler = new Handler() {

      @Override public void handleMessage(Message msg) {
         super.handleMessage(msg);
         switch (msg.what) {
            case 0x1:
               // A non-empty result shows the list; an empty or null result shows the prompt text
               // instead of the list.
               if (mMediaBucketList != null && mMediaBucketList.size() > 0) {
                  mListview.setVisibility(View.VISIBLE);
                  mProgressBar.setVisibility(View.GONE);
                  mTextView.setVisibility(View.GONE);
                  mAdapter.updateFolders(mMediaBucketList);
               } else {
                  mProgressBar.setVisibility(View.GONE);
                  mTextView.setVisibility(View.VISIBLE);
                  mTextView.setText(mContext.getString(R.string.upload_photo));
               }
               break;

         }
      }
   };

   @Override public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {

      Log.d("XXX", "SelectFolderFragment onCreateView");
      View rootView = inflate.inflate(R.layout.fragment_select_folder_layout, null);
      mContext = inflate.getContext();
      initViews(rootView);
      return rootView;
   }

   public void initData(int type) {
      if (type == MEDIA_PICTURE) {
         mAlbumHelper = LocalMediaLoader.getInstance(mContext.getApplicationContext());
         // The list and prompt stay hidden and the progress bar shows until message 0x1 arrives.
         mListview.setVisibility(View.INVISIBLE);
         mTextView.setVisibility(View.INVISIBLE);
         mProgressBar.setVisibility(View.VISIBLE);
         new Thread(new Runnable() {
            @Override public void run() {
               mMediaBucketList = mAlbumHelper.getBuckets(true);
               mHandler.sendEmptyMessage(0x1);
            }
         }).start();
      } else if (type == 2) {
         mVideoHelper = LocalVideoRepository.getInstance(mContext.getApplicationContext());
         // Loaded synchronously, so the caller's thread waits for the query and the progress bar
         // is not used.
         mMediaBucketList = mVideoHelper.getBuckets(true);
         if (mMediaBucketList != null && mMediaBucketList.size() > 0) {
            mListview.setVisibility(View.VISIBLE);
            mAdapter.updateFolders(mMediaBucketList);
            mTextView.setVisibility(View.INVISIBLE);
         }else{
            mListview.setVisibility(View.INVISIBLE);
            mTextView.setVisibility(View.VISIBLE);
            mTextView.setText(getString(R.string.upload_photo));
         }

      }
   }

   private void initViews(View baseView) {

      mListview = (ListView) baseView.findViewById(R.id.select_folder_listview);
      mTextView = (MyTextView) baseView.findViewById(R.id.tv_file_prompt);
      mTextView.setVisibility(View.INVISIBLE);
      mProgressBar = (ProgressBar) baseView.findViewById(R.id.select_folder_progress);
      // Spacer header 2dp tall, which is the reason for the position offset in mListener.
      View view = new View(getActivity());
      view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getActivity(), 2)));
      mListview.addHeaderView(view);
      // Starts with no folders; updateFolders supplies them once initData has loaded them.
      mAdapter = new FolderSelectAdapter(mContext, null);
      mListview.setAdapter(mAdapter);
      mListview.setOnItemClickListener(mListener);
   }

   /**
    * Clicks do nothing until a listener is set.
    */
   public void setFolderSelectedListener(FolderSelectListener mFolderListener) {
      this.mFolderListener = mFolderListener;
   }

   public interface FolderSelectListener {

      void onFolderSelected(MediaBucketBean bucket);
   }
}
