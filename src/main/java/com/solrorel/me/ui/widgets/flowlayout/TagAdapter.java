/*
 * Holds the tag items a FlowLayout renders and a set of checked positions, while subclasses build
 * each tag's view in getView. Selection changes call notifyDataChanged, which invokes the
 * registered listener without a null check, so setOnDataChangedListener must be called first.
 */
package com.solrorel.me.ui.widgets.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public abstract class TagAdapter<T> {
    private List<T> mTagDatas;
    private OnDataChangedListener mOnDataChangedListener;
    private HashSet<Integer> mCheckedPosList = new HashSet<>();

    public TagAdapter(List<T> datas) {
        // Keeps the caller's list itself, so later edits to that list show through here.
        mTagDatas = datas;
    }

    public TagAdapter(T[] datas) {
        // The array is copied into a new ArrayList, which the adapter can resize independently of
        // the array.
        mTagDatas = new ArrayList<T>(Arrays.asList(datas));
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }

    /**
     * Adds to the current selection without clearing it; repeated positions collapse in the set,
     * and positions are not range-checked.
     */
    public void setSelectedList(int... poses) {
        for (int i = 0; i < poses.length; i++)
            mCheckedPosList.add(poses[i]);
        notifyDataChanged();
    }

    public void selectAll() {
        // On null or empty data the old selection is kept, yet the listener is still notified.
        if (mTagDatas != null && mTagDatas.size() > 0) {
            mCheckedPosList.clear();
            for (int i = 0; i < mTagDatas.size(); i++) {
                mCheckedPosList.add(i);
            }

        }
        notifyDataChanged();
    }


    /**
     * Returns the live set, so changes made by callers alter this adapter's selection.
     */
    public HashSet<Integer> getPreCheckedList() {
        return mCheckedPosList;
    }

    public int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public void notifyDataChanged() {
        mOnDataChangedListener.onChanged();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }


    public abstract View getView(FlowLayout parent, int position, T t);


    public interface OnDataChangedListener {
        void onChanged();
    }
}
