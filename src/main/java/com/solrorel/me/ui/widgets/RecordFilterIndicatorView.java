/*
 * Shows a row of three indicator views, with the third hidden, and marks the chosen one by giving
 * its background a 1dp outline in the record background colour, while visible unselected ones get
 * a transparent outline; setSelect stores the index and repaints.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solrorel.me.R;
import com.solrorel.me.tools.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:滤镜指示器，选中项改变以设置背景形式表示
 */
public class RecordFilterIndicatorView extends LinearLayout {
    private List<View> views = new ArrayList<View>();
    private Context mContext;
    private int mSelectedColor;
    private int mUnSelectedColor;
    private int mStrokeWidth;
    private int mSelectedItem = 0;
    public RecordFilterIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mStrokeWidth = DensityUtils.dp2px(context, 1);
        mSelectedColor = context.getResources().getColor(R.color.record_bg_color);
        mUnSelectedColor = context.getResources().getColor(R.color.transparent_color);
        View contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.record_filter_indicator_view_layout, this);
        views.add(contentView.findViewById(R.id.indicator_view0));
        views.add(contentView.findViewById(R.id.indicator_view1));
        views.add(contentView.findViewById(R.id.indicator_view2));
        // The third indicator starts hidden; resetViews skips hidden views unless one is the
        // selected index, so selecting 2 still outlines it.
        views.get(2).setVisibility(View.GONE);
        resetViews();
    }

    /**
     * Every indicator background must be a GradientDrawable, as the casts require. An index
     * outside 0 to 2 matches no view, so every visible indicator gets the unselected outline.
     */
    private void resetViews() {
        for (int i = 0; i < views.size(); i++) {
            if (i == mSelectedItem) {
                GradientDrawable drawable = (GradientDrawable) views.get(i).getBackground();
                drawable.setStroke(mStrokeWidth, mSelectedColor);
            } else if(views.get(i).getVisibility() == View.VISIBLE) {
                GradientDrawable drawable = (GradientDrawable) views.get(i).getBackground();
                drawable.setStroke(mStrokeWidth, mUnSelectedColor);
            }
        }
    }

    public void setSelect(int index) {
        // No bounds check: the index is stored as given and resetViews decides which view, if any,
        // it matches.
        mSelectedItem = index;
        resetViews();
    }

}
