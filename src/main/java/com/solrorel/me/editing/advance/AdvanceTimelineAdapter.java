/*
 * Supplies a horizontal strip of thumbnail cells for a timeline list, sized so the frame cells
 * exactly fill the list width minus padding at both ends. The constructor calls initAdapter, which
 * computes the cell count and widths once. getItem maps positions to image paths, shifting by one
 * when a spacer cell is added at each end. getView gives each cell its width and loads its file
 * path through the image loader. The duration argument is only logged.
 */
package com.solrorel.me.editing.advance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.tools.ViewUtils;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;

import java.util.List;

public class AdvanceTimelineAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<String> items;
	private Context context;
	private int itemWidth; // 每个item宽度
	private int itemHeight;// 每个item高度
	private int itemCount; // 有多少个item
	private int padding = 0;
	private int screenWidth = 0;

	private int lastItemWidth = 0;

	private int listViewWidth = 0;

	public AdvanceTimelineAdapter(Context context, List<String> items, long duration, int listViewWidth, int padding) {
		this.items = items;
		this.context = context;
		screenWidth = ViewUtils.getScreenWidth(this.context);
		this.padding = padding;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initAdapter(duration, listViewWidth);
	}

	private void initAdapter(long duration, int listViewWidth) {
		itemHeight = context.getResources().getDimensionPixelSize(R.dimen.advanced_edit_horimagelist_height);
		this.listViewWidth = listViewWidth;
		// Cells are about as wide as they are tall, because the count comes from the height.
		// Example: width 1000, padding 100 and height 150 give ceil(800/150) = 6 cells. Each cell
		// is 800/6 = 133 px, and the last is 800 - 133*5 = 135 px, so it absorbs the integer
		// remainder.
		itemCount = (int) Math.ceil((this.listViewWidth - 2.0f * padding) / itemHeight);
		itemWidth = (this.listViewWidth - padding * 2) / itemCount;
		lastItemWidth = this.listViewWidth - padding * 2 - itemWidth * (itemCount - 1);

		if (padding > 0) {
			// Two extra positions, the first and the last, hold the padding spacers, so 6 frame
			// cells become 8 positions.
			itemCount = itemCount + 2;
		}
		Logger.log("advanceAdapter", "initAdapter  duration  " + duration + "  mItemNumbers " + itemCount
				+ "  mItemHeight  " + itemHeight + "  mPadding  " + padding);

		Logger.log("advanceAdapter", "initAdapter  mScreenWidth  " + screenWidth + "  mItemWidth "
				+ itemWidth + "  mLastItemWidth " + lastItemWidth + "  mListViewWidth  "
				+ this.listViewWidth);
	}

	public int getItemNumber() {
		return itemCount;
	}

	@Override
	public int getCount() {
		return itemCount;
	}

	@Override
	public Object getItem(int position) {
		Object data = null;
		if (padding > 0) {
			if (position == 0 || position == (itemCount - 1)) {
				// Spacer positions return this marker string, which getView checks in order to
				// blank the cell.
				data = "padding";
			} else {
				// The position is shifted past the leading spacer. Positions beyond the path list
				// return null, and getView then shows a placeholder drawable.
				if (position <= items.size()) data = items.get(position - 1);
			}
		} else {
			if (position <= items.size() - 1) data = items.get(position);
		}
		return data;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.advanced_edit_imagelist_item_layout, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.advanced_edit_decorate_item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
		if (padding > 0 && (position == 0 || position == (itemCount - 1))) {
			lp.width = padding;
		} else if (position == itemCount - 2) {
			lp.width = lastItemWidth;
		} else {
			lp.width = itemWidth;
		}
		holder.imageView.setLayoutParams(lp);

		String path = (String) getItem(position);
		if (path != null && path.equals("padding")) {
			holder.imageView.setImageDrawable(null);
		} else {
			if (path != null) {
				// Paths are local files, so the file URI scheme is prefixed for the image loader.
				ImageLoader.getInstance().displayImage("file://" + path, holder.imageView, ImageOptions.thumbnailOptions);
			} else {
				holder.imageView.setImageResource(R.drawable.girl1);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
	}
}
