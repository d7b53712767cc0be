/*
 * Two tappable tab areas, each with an underline view. The chosen tab gets the selected background
 * color and a visible underline, and the other gets the normal color and a hidden underline. A tap
 * or a call to setSelect stores the index, repaints both tabs and notifies TabChangedListener.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solrorel.me.R;

import java.util.ArrayList;
import java.util.List;

public class TextTabView extends LinearLayout {

    /**
     * Maps each tab's view id to its index.
     */
    private OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.text_tab_layout_0:
                    setSelect(0);
                    break;
                case R.id.text_tab_layout_1:
                    setSelect(1);
                    break;
            }
        }
    };
    private RelativeLayout textTabLayout0, textTabLayout1;
    private View line0, line1;
    /**
     * Parallel lists: the layout and the underline at index i belong to the same tab.
     */
    private List<RelativeLayout> textTabLayouts = new ArrayList<RelativeLayout>();
    private List<View> lines = new ArrayList<View>();
    private Context context;
    /**
     * -1 means no tab has been chosen yet. The constructor does not call updateTabs, so the first
     * look comes from the layout XML until setSelect runs.
     */
    private int selectedTab = -1;

    public static interface TabChangedListener {
        void onTabChanged(int index);
    }

    private TabChangedListener mTabListener;

    public TextTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.text_tab_layout, this);
        textTabLayout0 = (RelativeLayout) root.findViewById(R.id.text_tab_layout_0);
        textTabLayout1 = (RelativeLayout) root.findViewById(R.id.text_tab_layout_1);
        line0 = root.findViewById(R.id.text_tab_line_0);
        line1 = root.findViewById(R.id.text_tab_line_1);
        textTabLayouts.add(textTabLayout0);
        textTabLayouts.add(textTabLayout1);
        lines.add(line0);
        lines.add(line1);
        textTabLayout0.setOnClickListener(mOnClickListener);
        textTabLayout1.setOnClickListener(mOnClickListener);
    }

    public void setSelect(int index) {
        // Any index from 0 to 4 passes, but only 0 and 1 have a tab. For 2 to 4, updateTabs paints
        // both tabs as unselected while the listener still receives the index.
        if (index >= 0 && index <= 4) {
            selectedTab = index;
            updateTabs();
            if (mTabListener != null) {
                // Fires even when the index equals the tab that is already selected.
                mTabListener.onTabChanged(selectedTab);
            }
        }
    }

    /**
     * 设置文字标签选中变更监听
     *
     * @param onTabChanged 监听对象
     */
    public void setTextTabChangedListener(TabChangedListener onTabChanged) {
        mTabListener = onTabChanged;
    }

    /**
     * 以指定tab为当前选中的tab来刷新所有tab的状态
     */
    private void updateTabs() {
        for (int i = 0; i < textTabLayouts.size(); i++) {
            if (i == selectedTab) {
                textTabLayouts.get(i).setBackgroundColor(context.getResources().getColor(R.color.video_edit_tab_bg_color_selected));
                lines.get(i).setVisibility(View.VISIBLE);
            } else {
                textTabLayouts.get(i).setBackgroundColor(context.getResources().getColor(R.color.video_edit_tab_bg_color_normal));
                lines.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

}
