/*
 * setAdapter and each data change from the TagAdapter clear the selection and rebuild every tag
 * view. Positions in the adapter's pre-checked list are marked selected. A tap toggles the tag's
 * position in the selected set and its view's selected state, then is reported to the
 * OnTagClickListener.
 */
package com.solrorel.me.ui.widgets.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.solrorel.me.R;

import java.util.HashSet;
import java.util.Set;

/**
 * A FlowLayout of tags from a TagAdapter that are selected and unselected by tapping, up to
 * max_select of them (no limit when it is not above 0).
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    public interface OnTagClickListener {
        /** overLimit: the tag was not selected because max_select tags already are. */
        boolean onTagClick(View view, int position, FlowLayout parent, boolean overLimit);
    }

    public interface OnSelectListener {
        void onSelectedChanged(Set<Integer> selectPosSet);
    }

    private final int maxSelect;
    private final Set<Integer> selected = new HashSet<>();
    private TagAdapter adapter;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
        // -1 when the attribute is absent, which leaves selection unlimited.
        maxSelect = a.getInt(R.styleable.TagFlowLayout_max_select, -1);
        a.recycle();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.setOnDataChangedListener(this);
        selected.clear();
        showTags();
    }

    @Override
    public void onChanged() {
        selected.clear();
        showTags();
    }

    @SuppressWarnings("unchecked")
    private void showTags() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View tagView = adapter.getView(this, i, adapter.getItem(i));
            addView(tagView);
            // Pre-checked positions are added without checking max_select, so more than max_select
            // tags can start selected.
            if (adapter.getPreCheckedList().contains(i)) {
                selected.add(i);
            }
            tagView.setSelected(selected.contains(i));
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured for each view, so each listener knows its own index.
                    onTagTapped(tagView, position);
                }
            });
        }
    }

    private void onTagTapped(View tagView, int position) {
        boolean overLimit = false;
        // remove returns true for a selected tag, so tapping it unselects it even at the limit.
        // Example: max_select 2 with 0 and 3 selected. Tapping 3 unselects it; tapping 5 sets
        // overLimit and changes nothing.
        if (selected.remove(position)) {
            tagView.setSelected(false);
        } else if (maxSelect > 0 && selected.size() >= maxSelect) {
            overLimit = true;
        } else {
            selected.add(position);
            tagView.setSelected(true);
        }
        if (onTagClickListener != null) {
            // Called for every tap, over-limit ones included; its return value is not used.
            onTagClickListener.onTagClick(tagView, position, this, overLimit);
        }
    }

    /** The positions of the selected tags. */
    public Set<Integer> getSelectedList() {
        // A copy, so callers can change it without touching the selection.
        return new HashSet<>(selected);
    }
}
