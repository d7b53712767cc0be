/*
 * Supplies the cells of a thumbnail strip: a padding cell at each end plus thumbCount thumbnail
 * cells whose widths come from the view width, a 20dp padding and a dimen item size. Thumbnails
 * from the CoverItem list fill cells in order, and cells without one show a placeholder image.
 * getThumbCount and getTotalWidth expose the computed layout.
 */
package com.solrorel.me.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;

import java.util.List;

/**
 * 视频裁剪缩略图、预览图列表适配器
 */
public class VideoClipAdapter extends BaseAdapter {
    private List<SelectCoverAdapter.CoverItem> thumbs;
    private Context context;
    private LayoutInflater inflater = null;

    private int viewWidth = 0;
    private long durationMs = 30 * 1000;
    private int sampleCount;
    private int itemSize;
    private int itemWidth;
    private int padding;
    private int thumbCount;
    private int lastItemWidth = 0;
    private int totalWidth = 0;

    public VideoClipAdapter(Context context, List<SelectCoverAdapter.CoverItem> list, long startMs, long endMs,
            int realviewWidth) {
        super();
        this.thumbs = list;
        // The context must be an Activity; the cast throws otherwise.
        this.context = (Activity) context;
        this.viewWidth = realviewWidth;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        padding = DensityUtils.dp2px(context, 20);
        initSamples(startMs, endMs);
    }

    private void initSamples(long startMs, long endMs) {
        durationMs = endMs;

        Logger.log("VideoClipActivity", "initAdapter  " + startMs + "   " + endMs);

        itemSize = (int) context.getResources().getDimension(R.dimen.video_clip_sample_item_size);
        // Cell count is rounded up so no cell exceeds itemSize, and itemWidth rounds down:
        // viewWidth 1000, padding 40, itemSize 110 give inner 920, 9 cells, itemWidth 102.
        sampleCount = (int) Math.ceil(((viewWidth - padding * 2) / (itemSize * 1.0f)));
        itemWidth = (viewWidth - padding * 2) / sampleCount;
        if (startMs <= durationMs) {
            thumbCount = sampleCount;
            // The last cell absorbs the rounding: 920 - 8 * 102 = 104.
            lastItemWidth = viewWidth - 2 * padding - (sampleCount - 1) * itemWidth;
            totalWidth = viewWidth;
        } else {
            // The strip is scaled by startMs / endMs and excludes padding: inner 920, startMs
            // 60000, endMs 30000 give 1840, ceil(1840 / 102) = 19 cells, last cell 1840 % 102 = 4.
            totalWidth =(int) ((viewWidth - padding * 2) * startMs * 1.0f / durationMs);
            thumbCount = (int) Math.ceil(totalWidth * 1.0f / itemWidth);
            lastItemWidth = totalWidth % itemWidth;
            if (lastItemWidth == 0) {
                lastItemWidth = itemWidth;
            }
        }
        Logger.log("VideoClipActivity",
                "initAdapter  " + itemSize + "  " + itemWidth + "  " + thumbCount + "  " + lastItemWidth + "    "
                        + totalWidth);
    }

    public int getThumbCount() {
        return thumbCount;
    }

    public int getTotalWidth() {
        return totalWidth;
    }

    @Override
    public int getCount() {
        // Two extra cells for the leading and trailing padding.
        return thumbCount + 2;
    }

    @Override
    public Object getItem(int position) {
        // Null for padding cells and for slots past the loaded thumbnails: with 5 thumbnails and
        // thumbCount 10, positions 6 to 10 return null.
        if (position == 0 || position == thumbCount + 1 || position > thumbs.size()) {
            return null;
        }

        return thumbs.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThumbHolder holder = null;

        if (convertView == null) {
            holder = new ThumbHolder();
            convertView = inflater.inflate(R.layout.video_clip_sample_item_layout, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.video_clip_sample_item_imageview);
            convertView.setTag(holder);
        } else {
            holder = (ThumbHolder) convertView.getTag();
        }

        ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();

        if (position == 0 || position == thumbCount + 1) {
            layoutParams.width = padding;
        } else if (position == thumbCount && lastItemWidth > 0) {
            layoutParams.width = lastItemWidth;
        } else {
            layoutParams.width = itemWidth;
        }
        holder.imageView.setLayoutParams(layoutParams);

        final SelectCoverAdapter.CoverItem coverItem = (SelectCoverAdapter.CoverItem) getItem(position);

        // Padding cells are cleared so a recycled view does not keep an old thumbnail; a thumbnail
        // cell with no entry yet shows the placeholder.
        if (position != 0 && position != thumbCount + 1) {
            if (coverItem != null) {
                ImageLoader.getInstance().displayImage("file://" + coverItem.getPath(), holder.imageView, ImageOptions.localThumbOptions);
            } else {
                holder.imageView.setImageResource(R.drawable.girl1);
            }
        } else {
            holder.imageView.setImageBitmap(null);
        }

        return convertView;
    }

    private class ThumbHolder {
        ImageView imageView;
    }
}
