package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * The guide screen's pages: one view a page, handed over with setList.
 */
public class GuidePagerAdapter<T extends View> extends LiveGiftPageAdapter {

    public GuidePagerAdapter(Context context) {
        // The adapter starts with no pages; getCount is 0 until setList is called.
        super(null);
    }

    public void setList(List<T> list) {
        pages = list;
        notifyDataSetChanged();
    }
}
