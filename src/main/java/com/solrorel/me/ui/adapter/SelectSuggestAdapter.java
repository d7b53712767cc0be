/*
 * Lists users with an avatar, a name and a checkbox, and reports each check or uncheck to a
 * selection listener. The checked state lives on each user object rather than on the view, so
 * getView restores it when a row is recycled, and the checkbox callback writes back to the same
 * object before telling the listener. replaceUsers swaps the whole list and refreshes the view.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.FollowersAndFansBean;
import com.solrorel.me.bean.UserRankBean;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.ui.activity.SelectFollowingActivity;
import com.solrorel.me.ui.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SelectSuggestAdapter extends BaseAdapter {
	private List<FollowersAndFansBean.FollowersAndFans> users;
	private LayoutInflater inflater;
	private SelectFollowingActivity.SelectionListener listener;
	private Context context;

	public SelectSuggestAdapter(List<FollowersAndFansBean.FollowersAndFans> users,
			SelectFollowingActivity.SelectionListener listener, Context context) {
		this.users = users;
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
	}

	/**
	 * Clears the current list in place and copies each given rank entry into it; passing null
	 * leaves the adapter empty. When a list was passed to the constructor, that same list is the
	 * one cleared, so its owner sees the change too.
	 */
	public void replaceUsers(List<UserRankBean.UserRank> users) {
		if (null == this.users) {
			this.users = new ArrayList<FollowersAndFansBean.FollowersAndFans>();
		}
		this.users.clear();
		if (null != users)
			for (UserRankBean.UserRank userInfo : users) {
				this.users.add(userInfo);
			}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return null == users ? 0 : users.size();
	}

	@Override
	public Object getItem(int i) {
		// Any position past the last user yields null instead of throwing.
		return i > (getCount() - 1) ? null : users.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		UserViewHolder holder = null;
		if (view == null) {
			holder = new UserViewHolder();
			view = inflater.inflate(R.layout.select_following_child_item_layout, null);
			holder.avatar = (CircleImageView) view.findViewById(R.id.select_following_child_userimg);
			holder.nameText = (TextView) view.findViewById(R.id.select_following_child_username);
			holder.checkBox = (CheckBox) view.findViewById(R.id.select_following_child_select);
			view.setTag(holder);
		} else {
			holder = (UserViewHolder) view.getTag();
		}

		FollowersAndFansBean.FollowersAndFans userInfo =
				(FollowersAndFansBean.FollowersAndFans) getItem(position);
		if (null == userInfo) {
			view = null;
		} else {
			// An empty icon URL shows the bundled small default avatar instead of a network load.
			String user_icon = userInfo.getUser_icon();
			if (!TextUtils.isEmpty(user_icon)) {
				ImageLoader.getInstance().displayImage(user_icon, holder.avatar, ImageOptions.avatar);
			} else {
				holder.avatar.setImageResource(R.drawable.default_avatar_small);
			}
			holder.nameText.setText(userInfo.getUser_name());
			// detach the listener so restoring the checked state does not fire it
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(userInfo.getUser_checked());

			// The listener reads the item again by position at click time, stores the new state on
			// it, and calls select or deselect accordingly; with no listener only the stored state
			// changes.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					FollowersAndFansBean.FollowersAndFans item =
							(FollowersAndFansBean.FollowersAndFans) getItem(position);
					item.setIs_checked(b == true ? true : false);
					if (null != listener) {
						if (b) {
							listener.select(item);
						} else {
							listener.deselect(item);
						}
					}
				}
			});
		}
		return view;
	}

	private class UserViewHolder {
		CircleImageView avatar;
		TextView nameText;
		CheckBox checkBox;
	}
}
