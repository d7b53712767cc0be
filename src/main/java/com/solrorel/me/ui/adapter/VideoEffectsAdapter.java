/*
 * Supplies rows for a list of video effects, each with an image and a name, and marks one row as
 * selected by showing a shadow view and setting the selected text colour. The selection is held
 * both as a position, which getView uses when it binds rows, and as the row view last styled as
 * selected, which selectItem restyles directly so a tap updates the rows at once without rebinding
 * the list.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrorel.me.R;
import com.solrorel.me.bean.VideoEffectBean;
import com.solrorel.me.tools.DensityUtils;

import java.util.List;

public class VideoEffectsAdapter extends BaseAdapter {
	public List<VideoEffectBean> effects;
	private Context context;
	private LayoutInflater inflater = null;
	/**
	 * -1 means no row is selected.
	 */
	private int selectedPosition = -1;
	/**
	 * Row last styled as selected; getView sets it when it binds the selected position, so
	 * selectItem can clear that row later.
	 */
	private RelativeLayout selectedView = null;
	private int selectedTextColor;
	private int normalTextColor;
	private int itemPadding;
	private int type;

	public VideoEffectsAdapter(List<VideoEffectBean> effects, Context context,
			int iType) {
		this.effects = effects;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedTextColor = context.getResources().getColor(
				R.color.textcolor_333);
		normalTextColor = context.getResources().getColor(
				R.color.textcolor_333);
		// dp2px of 0 dp; getView applies this as left padding on every row and also as right
		// padding on the last one.
		itemPadding = DensityUtils.dp2px(context, 0);
		type = iType;
	}

	/**
	 * Clears the shadow and text colour of the previously selected row, if any, then applies them
	 * to the given view. The view must be a RelativeLayout holding the shadow and name views, or
	 * the cast and the lookups fail.
	 */
	public void selectItem(View view, int position) {
		if (selectedPosition != -1 && selectedView != null) {
			View shadowView = selectedView
					.findViewById(R.id.video_edit_item_shadow_view);
			shadowView.setVisibility(View.INVISIBLE);

			TextView nameTextView = (TextView) selectedView
					.findViewById(R.id.video_edit_item_name_textview);
			nameTextView.setTextColor(normalTextColor);
		}
		selectedPosition = position;
		selectedView = (RelativeLayout) view;
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
		}
		View shadowView = selectedView
				.findViewById(R.id.video_edit_item_shadow_view);
		shadowView.setVisibility(View.VISIBLE);

		TextView nameTextView = (TextView) selectedView
				.findViewById(R.id.video_edit_item_name_textview);
		nameTextView.setTextColor(selectedTextColor);
	}

	/**
	 * Only records the position; rows change their look the next time getView binds them.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return effects == null ? 0 : effects.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list or an out-of-range position gives null.
		return (effects != null && position < effects.size() && position >= 0) ? effects.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EffectViewHolder holder;
		View view;
		if (null == convertView) {
			holder = new EffectViewHolder();
			view = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.video_edit_effect_item_ayout, parent,
							false);
			holder.image = (ImageView) view
					.findViewById(R.id.video_edit_item_imageview);
			holder.shadowView = view
					.findViewById(R.id.video_edit_item_shadow_view);
			holder.checkImage = (ImageView) view
					.findViewById(R.id.video_edit_item_check_imageview);
			holder.nameText = (TextView) view
					.findViewById(R.id.video_edit_item_name_textview);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (EffectViewHolder) convertView.getTag();
		}

		// Reads effects directly, so position must be within the list.
		VideoEffectBean effect = effects.get(position);
		holder.image.setImageResource(effect.getImageResId());
		holder.nameText.setText(effect.getName());
		// Every bind sets both shadow visibility and text colour, because recycled rows may still
		// show another row's selected look.
		if (selectedPosition == position) {
			holder.shadowView.setVisibility(View.VISIBLE);

			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			}
			holder.nameText.setTextColor(selectedTextColor);

			selectedView = (RelativeLayout) view;
		} else {
			holder.shadowView.setVisibility(View.INVISIBLE);
			holder.nameText.setTextColor(normalTextColor);
		}

		// The last row gets padding on both sides; the others only on the left.
		if (position == effects.size() - 1) {
			view.setPadding(itemPadding, 0, itemPadding, 0);
		} else {
			view.setPadding(itemPadding, 0, 0, 0);
		}
		return view;
	}

	private class EffectViewHolder {
		ImageView image;
		View shadowView;
		ImageView checkImage;
		TextView nameText;
	}
}
