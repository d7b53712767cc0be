/*
 * Shows a grid or list of local media thumbnails, each with a delete button. getView reuses rows
 * through a tagged holder, loads the thumbnail from disk through ImageLoader and reports a delete
 * tap to the registered listener with the row index. setItems replaces the list and refreshes.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.LocalMediaBean;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.CommonTools;

import java.util.List;

public class PictureBoardAdapter extends
		BaseAdapter {

	private List<LocalMediaBean> items;

	private Context context;

	private LayoutInflater inflater = null;

	private OnDeleteListener listener = null;

	public PictureBoardAdapter(Context context, List<LocalMediaBean> items) {
		this.context = context;

		this.items = items;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItems(List<LocalMediaBean> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int i) {
		// Out-of-range indexes and a null list give null instead of throwing.
		return (items != null && i < items.size() && i >= 0) ? (items
				.get(i))
				: null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	private class ThumbnailViewHolder {
		public ImageView thumbView;

		public ImageButton deleteButton;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup viewGroup) {
		ThumbnailViewHolder thumbnailViewHolder;
		// A new row is inflated and its views are found only once; reused rows read them back from
		// the tag.
		if (convertView == null) {
			thumbnailViewHolder = new ThumbnailViewHolder();

			convertView = inflater.inflate(
					R.layout.piture_board_item_layout, null);

			thumbnailViewHolder.thumbView = (ImageView) convertView.findViewById(R.id.picture_board_item_imageview);
			thumbnailViewHolder.deleteButton = (ImageButton) convertView.findViewById(R.id.picture_board_item_delete_btn);


			convertView.setTag(thumbnailViewHolder);

		} else {
			thumbnailViewHolder = (ThumbnailViewHolder) convertView.getTag();

		}

		// Reads the list directly, so getView needs a non-null list and a valid index.
		LocalMediaBean item = items.get(i);

		ImageLoader.getInstance()
				.displayImage(
						"file://" + item.getThumbForUIL(),
						thumbnailViewHolder.thumbView,
						ImageOptions.localThumbnail);

		// The listener is set again on each bind so a reused row reports its current index; with
		// no listener set the tap is ignored.
		thumbnailViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null != listener){
					CommonTools.trackEvent("图片删除" ,"shoot-delete-click");
					listener.onDeleteClick(i);
				}
			}
		});
		return convertView;
	}

	public void setOnDeleteListener(OnDeleteListener listener){
		this.listener = listener;
	}

	public interface OnDeleteListener{
		public void onDeleteClick(int index);
	}

}
