/*
 * Backs a strip of cover thumbnails for picking a cover. The constructor turns a pixel count and a
 * bar-height dimension into a cell count and cell width, and derives a step so that each cell
 * samples one entry of the cover list. getItem applies that step, and getView sizes each cell and
 * loads the sampled image from local storage, falling back to a placeholder when no entry is
 * found.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;

import java.util.List;

public class SelectCoverAdapter extends BaseAdapter {

    private final String tag = "SelectCoverBar";
    private List<CoverItem> items = null;
    private Context context = null;
    private LayoutInflater inflater = null;
    private int columns = 0;
    private int totalCount = 0;
    private int coverCount = 0;
    private int itemWidth =0;
    private int smallBarHeight = 0;
    private int rowCount = 0;
    private boolean enabled = true;

    private float stepRatio=0.0f;

    public SelectCoverAdapter(Context context, List<CoverItem> items, int dateItemCount, int coverCount) {
        this.items = items;
        this.context = context;
        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        totalCount = dateItemCount;
        smallBarHeight = (int)context.getResources().getDimension(R.dimen.select_cover_bar_small_height);
        // Cell count is the pixel count divided by the bar height, rounded up: for dateItemCount
        // 300 and a 40px height, ceil(7.5) gives 8 cells, and itemWidth becomes 300 / 8 = 37 by
        // integer division.
        rowCount = (int)Math.ceil(dateItemCount * 1.0f / smallBarHeight);
        itemWidth = dateItemCount/rowCount;
        this.coverCount = coverCount;
        // spreads the available covers evenly over the shown cells
        stepRatio = (this.coverCount -1)*1.0f/(rowCount -1);
        Logger.debug(tag,"SelectCoverAdapter  "+smallBarHeight + "  "+ rowCount +"  "+itemWidth+"    "+this.coverCount);
    }

    @Override
    public int getCount() {
        return rowCount;
    }

    @Override
    public Object getItem(int i) {
        // Cell i picks the cover at round(i * stepRatio); with step 2.0, cell 3 reads index 6. A
        // null list or an index past the end gives null, which getView shows as the placeholder.
        Object obj = null;
        if (null != items) {
           int index = Math.round(i * stepRatio);
            if(index < items.size())
                obj = items.get(index);
        }
        return obj;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CoverViewHolder holder = null;
        if (view == null) {
            holder = new CoverViewHolder();
            view = inflater.inflate(R.layout.select_cover_item_layout, null);
            holder.imageView = (ImageView) view.findViewById(R.id.select_cover_item_imageview);
            view.setTag(holder);
        } else {
            holder = (CoverViewHolder) view.getTag();
        }
        // Width is reapplied on every bind, recycled views included, so each cell is itemWidth
        // wide whatever layout it was inflated with.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
        params.width = itemWidth;
        holder.imageView.setLayoutParams(params);

        CoverItem item = (CoverItem) getItem(i);
        if (item == null) {
            holder.imageView.setImageResource(R.drawable.girl1);
        } else {
            ImageLoader.getInstance().displayImage("file://" + item.getPath(), holder.imageView, ImageOptions.localCover);
        }
        return view;
    }

    private class CoverViewHolder {
        ImageView imageView;
    }

    /**
     * Holds a cover's file path and an index; only the path is read in this adapter.
     */
    public static class CoverItem {
        String path;
        int index;

        public CoverItem(String path, int index) {
            this.path = path;
            this.index = index;
        }

        public String getPath() {
            return this.path;
        }

        public int getIndex() {
            return this.index;
        }
    }
}
