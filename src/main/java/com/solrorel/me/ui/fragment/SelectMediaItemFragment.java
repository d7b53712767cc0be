/*
 * Shows one folder's media items in a grid and reports a tapped item to a registered listener. The
 * list can arrive before or after the views exist. setData either stores it for initViews to use
 * when onCreateView runs later, or pushes it straight to the adapter once the views are built. A
 * prompt text stands in for the grid whenever the list is null or empty.
 */
package com.solrorel.me.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.solrorel.me.R;
import com.solrorel.me.bean.LocalMediaBean;
import com.solrorel.me.ui.adapter.MediaSelectAdapter;
import com.solrorel.me.ui.widgets.MyTextView;

import java.util.List;

public class SelectMediaItemFragment extends Fragment {

    private GridView mGridView;
    private MyTextView mTextView;
    private MediaSelectAdapter mAdapter;
    private Context mContext;
    private List<LocalMediaBean> mImageList = null;

    private PictureSelectedListener mPictureSelectedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("XXX", "SelectFileFragment onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_select_file_layout, null);
        mContext = inflater.getContext();
        initViews(rootView);
        return rootView;
    }

    /**
     * Before the views exist, any list (even null) is kept for initViews. Afterwards, a null or
     * empty list leaves the previous list in place and only shows the prompt. For example,
     * setData(emptyList) after a five-item folder keeps those five in mImageList and the adapter,
     * so a later click at position 2 still resolves.
     */
    public void setData(List<LocalMediaBean> list) {
        if (mAdapter == null || (list != null && list.size() > 0)) {
            mImageList = list;
        }
        if (mAdapter != null) {
            if (list != null && list.size() > 0) {
                mAdapter.setMediaList(mImageList);
                mTextView.setVisibility(View.GONE);
            } else {
                mTextView.setVisibility(View.VISIBLE);
                mTextView.setText(mContext.getString(R.string.upload_video));
            }
        }
    }

    public void setMediaSelectedListener(PictureSelectedListener listener) {
        mPictureSelectedListener = listener;
    }

    private void initViews(View root) {
        mGridView = (GridView) root.findViewById(R.id.select_file_gridview);
        mTextView = (MyTextView) root.findViewById(R.id.tv_file_prompt);
        mTextView.setVisibility(View.INVISIBLE);
        // The adapter starts with whatever list setData stored earlier, which may be null.
        mAdapter = new MediaSelectAdapter(mContext, mImageList);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(mClickListener);

        if (mImageList == null || mImageList.size() == 0) {
            mTextView.setVisibility(View.VISIBLE);
            mTextView.setText(mContext.getString(R.string.upload_video));
        } else {
            mTextView.setVisibility(View.GONE);
        }
    }

    /**
     * position indexes mImageList, the same list last handed to the adapter, so grid positions and
     * list indices line up.
     */
    AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mPictureSelectedListener != null) {
                mPictureSelectedListener.onPictureSelected(mImageList.get(position));
            }
        }
    };

    public interface PictureSelectedListener {
        void onPictureSelected(LocalMediaBean media);
    }
}
