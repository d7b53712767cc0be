/*
 * Shows a horizontal strip of decoration icons and reports which one the user taps. The
 * constructor fills the strip at once with the provider's text and image decorations. It then
 * posts a message that asks the decoration cache for more. The cache callbacks store the list they
 * receive and post a second message, which rebuilds the shown list as text items, then cached
 * items, then image items. Both messages run on the handler created with the view, so list changes
 * reach the adapter on that thread.
 */
package com.solrorel.me.editing.advance;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DecorateCache;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.ui.widgets.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class DecorateListBoard extends LinearLayout {

	private Context context;
	private HorizontalListView listView;
	private String logTag = "imageDecorate";
	private List<DecorationItem> presetItems;
	/**
	 * Set only by the cache callbacks, and only to a non-empty list; the refresh message that
	 * reads it is posted after it is set.
	 */
	private List<DecorationItem> cachedItems;
	private List<DecorationItem> extraItems;
	private final int msgLoadData = 111;
	private final int msgRefreshList = 112;
	/**
	 * The adapter holds this same list object, so clearing and refilling it changes what the
	 * adapter sees, and notifyDataSetChanged makes the strip redraw.
	 */
	private List<DecorationItem> displayItems = new ArrayList<DecorationItem>();
	private DecorateAdapter adapter = null;

	public DecorateListBoard(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void refresh() {
		// Only tells the cache singleton to clear its listeners; the shown list is not rebuilt
		// here.
		DecorateCache.getInstance().clearListener();
	}

	public DecorateListBoard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.decorate_board_layout,
				this);
		listView = (HorizontalListView) view
				.findViewById(R.id.decorate_board_horlist);

		presetItems = DecorationProvider.getInstance().getTextDecorations();
		extraItems = DecorationProvider.getInstance().getImageDecorations();
		displayItems.clear();
		// The first order is text decorations, then image decorations; cached items are inserted
		// between them later.
		displayItems.addAll(presetItems);
		displayItems.addAll(extraItems);
		adapter = new DecorateAdapter(displayItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		// The cache request is posted instead of made here, so it runs after construction returns,
		// from the handler's message queue.
		handler.sendEmptyMessage(msgLoadData);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgLoadData:
				DecorateCache.getInstance().requestDecorates(dataCallback);
				break;
			case msgRefreshList:
				displayItems.clear();
				displayItems.addAll(presetItems);
				// Each delivery replaces cachedItems instead of adding to it, so the strip shows
				// only the latest list; for example, 3 cached items followed by 5 downloaded ones
				// gives preset, then those 5, then extra.
				displayItems.addAll(cachedItems);
				displayItems.addAll(extraItems);
				// Passes the same list the adapter already holds; the call matters for its
				// notifyDataSetChanged.
				adapter.setItems(displayItems);
				break;
			}
		}
	};

	private class DecorateAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private List<DecorationItem> items;
		private int padding;

		public void setItems(List<DecorationItem> items_) {
			items = items_;
			notifyDataSetChanged();
		}

		public DecorateAdapter(List<DecorationItem> items_) {
			items = items_;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Ten dp converted to pixels for the screen density, used as the gap before each icon.
			padding = DensityUtils.dp2px(context, 10);
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a null list or a position at or past the end, and the click
			// listener passes that result straight to the selection listener.
			return items != null && position < items.size() ? items
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.decorate_board_deco_item_layout, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.decorate_board_deco_item_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DecorationItem item = items.get(position);
			// Downloaded items load their local file through the image loader with the decoration
			// icon options; every other type shows its drawable resource id.
			if (item.mType == DecorationItem.TYPE_DOWNLOADED) {
				ImageLoader.getInstance().displayImage("file://" + item.mDownloadInfo.localPath,
						holder.imageView, ImageOptions.decorateIconOptions);
			} else {
				holder.imageView.setImageResource(items.get(position).mIconId);
			}

			// Every icon gets left padding and only the last one also gets right padding, so with
			// 3 items the strip has 10 dp before each icon and 10 dp after the third, with no
			// doubled gap.
			if (position == items.size() - 1) {
				convertView.setPadding(padding, 0, padding, 0);
			} else {
				convertView.setPadding(padding, 0, 0, 0);
			}
			return convertView;
		}
	}

	private class ViewHolder {
		ImageView imageView;
	}

	/**
	 * 回调选中的style
	 */
	public static interface DecorateTypeSelectedListener {
		public void onDecorateTypeSelected(DecorationItem decorateType);
	}

	private DecorateTypeSelectedListener itemSelectedListener;

	/**
	 * 设置装饰类型选中的监听
	 */
	public void setDecorateTypeSelectedListener(
			DecorateTypeSelectedListener listener) {
		this.itemSelectedListener = listener;
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Analytics and the callback happen only when a listener is set; the label carries the
			// tapped position, so position 2 gives shoot-adorn-2-click.
			if (itemSelectedListener != null) {
				CommonTools.trackEventWithLabel("拍摄第二步", "shoot-adorn-"
						+ position + "-click", "拍摄页");
				itemSelectedListener.onDecorateTypeSelected((DecorationItem) parent
						.getAdapter().getItem(position));
			}
		}
	};

	private DecorateCache.DecorateListener dataCallback = new DecorateCache.DecorateListener() {

		@Override
		public void onDecoratesCached(List<DecorationItem> datas) {
			// Null or empty lists are ignored, so the preset and image items stay as they are and
			// no refresh is posted.
			if (datas != null && datas.size() > 0) {
				Logger.debug(logTag, "getCachedData  " + datas.size());
				cachedItems = datas;
				handler.sendEmptyMessage(msgRefreshList);
			}

		}

		@Override
		public void onDecoratesDownloaded(List<DecorationItem> result,
				boolean isDownload) {
			if (result != null && result.size() > 0) {
				Logger.debug(logTag, "getDownloadData  " + result.size());
				cachedItems = result;
				handler.sendEmptyMessage(msgRefreshList);
			}

		}
	};
}
