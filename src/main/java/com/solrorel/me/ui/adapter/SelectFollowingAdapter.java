/*
 * Groups followed users into an expandable list with one group per first letter of the name, plus
 * a "#" group for names that start with anything else. The constructor builds the groups once.
 * Every lookup then goes from group position to key through mKeyOrder, and from key to that
 * group's user list through mDatas. Each child row shows the avatar, the name and a checkbox.
 * Ticking the checkbox writes the state back into the user bean, so the selection is held in the
 * data objects and not in the recycled views.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.FollowersAndFansBean.FollowersAndFans;
import com.solrorel.me.tools.ImageLoaderCfg;
import com.solrorel.me.ui.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class SelectFollowingAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private LayoutInflater mInflater = null;
	/**
	 * Maps group position to key: the letters in alphabetical order, then "#" if present. Every
	 * key here also exists in mDatas.
	 */
	private List<String> mKeyOrder; // 记录顺序

	/**
	 * Key is one uppercase ASCII letter or "#"; each value list is sorted by user name.
	 */
	HashMap<String, List<FollowersAndFans>> mDatas;

	public SelectFollowingAdapter(List<FollowersAndFans> dataList,Context ctx) {
		mContext = ctx;
		mInflater = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// The groups are built only here, so later changes to dataList are not reflected.
		sortDatas(dataList);
	}

	/**
	 * Names that are null are dropped; an empty name lands in group "#". Example: "bob" and
	 * "Bob" both land in group "B", "9lives" in "#".
	 */
	private void sortDatas(List<FollowersAndFans> dataList) {
		mDatas = new HashMap<String, List<FollowersAndFans>>();
		mKeyOrder = new ArrayList<String>();
		if (dataList != null) {
		    
			for (FollowersAndFans bean : dataList) {
			    if(bean.getUser_name() == null){
			        continue;
			    }
				String key = null;
				// An empty name gets '#' as its character, which falls through to the "#" group
				// below.
				int ch = bean.getUser_name().length() == 0 ? '#' : bean.getUser_name().charAt(0);
				// 65..90 are 'A'..'Z' and 97..122 are 'a'..'z'. Lowercase is shifted up, e.g. 'b'
				// (98) gives 98 - 97 + 65 = 66, which is 'B'. Digits and non-ASCII letters go to
				// "#".
				if ((ch >= 65) && (ch <= 90)) {
					key = String.valueOf((char) ch);
				} else if ((ch >= 97) && (ch <= 122)) {
					key = String.valueOf((char) (ch - 97 + 65));
				} else {
					key = "#";
				}
				List<FollowersAndFans> list = mDatas.get(key);
				if (list == null) {
					list = new ArrayList<FollowersAndFans>();
					mDatas.put(key, list);
				}
				list.add(bean);
			}
			// 取出所有的key并排序
			Set<String> keys = mDatas.keySet();
			// "#" is held back during sorting and appended afterwards, so it always comes last.
			for (String k : keys) {
				if (!"#".equals(k)) {
					mKeyOrder.add(k);
				}
			}
			// 排序
			Collections.sort(mKeyOrder, String.CASE_INSENSITIVE_ORDER);
			if (mDatas.containsKey("#")) {
				mKeyOrder.add("#");
			}
			Collection<List<FollowersAndFans>> values = mDatas.values();
			for (List<FollowersAndFans> value : values) {
				Collections.sort(value, new Comparator<FollowersAndFans>() {

					@Override
					public int compare(FollowersAndFans lhs,
							FollowersAndFans rhs) {
						// compareTo is case-sensitive, so uppercase sorts first within a group:
						// "Bob" ('B' = 66) comes before "bill" ('b' = 98).
						return lhs.getUser_name().compareTo(rhs.getUser_name());
					}
				});

			}
		}
	}

	@Override
	public int getGroupCount() {
	    if(mKeyOrder == null){
	        return 0;
	    }
		return mKeyOrder.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
	    // Positions past the last group yield 0 instead of throwing.
	    if (groupPosition > getGroupCount() - 1) {
			return 0;
		}
		String key = mKeyOrder.get(groupPosition);
		List<FollowersAndFans> list = mDatas.get(key);
		if (list == null) {
			return 0;
		}
		return list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (groupPosition > getGroupCount() - 1) {
			return null;
		}
		return mKeyOrder.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		// Calling getChildrenCount also returns null for a group position past the end.
		if (childPosition > getChildrenCount(groupPosition) - 1) {
			return null;
		}
		String key = mKeyOrder.get(groupPosition);
		List<FollowersAndFans> list = mDatas.get(key);
		return list.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are unique only while each group has fewer than 1000 children; group 2, child 5
		// gives 2005.
		return groupPosition * 1000;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return getGroupId(groupPosition) + childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are derived from positions, so they are not reported as stable.
		return false;
	}
	/**
	 * 分组视图类
	 */
	private class GroupViewHolder {
		TextView groupTv; // 分组标题
	}

	/**
	 * 子视图类
	 */
	private class ChildViewHolder {
	    CircleImageView userImage;
		TextView userName;
		CheckBox userSelected;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder groupViewHolder = null;
        // Inflates and caches the holder on first use; recycled views reuse the holder stored in
        // their tag.
        if(convertView == null){
            groupViewHolder = new GroupViewHolder();
            convertView = mInflater.inflate(R.layout.select_following_group_item_layout, null);
            groupViewHolder.groupTv = (TextView)convertView.findViewById(R.id.select_following_group_tittle_tv);
            convertView.setTag(groupViewHolder);
        }else{
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        String groupName = (String)getGroup(groupPosition);
        groupViewHolder.groupTv.setText(groupName);
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder = null;
        if(convertView == null){
            childViewHolder = new ChildViewHolder();
            convertView = mInflater.inflate(R.layout.select_following_child_item_layout, null);
            childViewHolder.userImage = (CircleImageView)convertView.findViewById(R.id.select_following_child_userimg);
            childViewHolder.userName = (TextView)convertView.findViewById(R.id.select_following_child_username);
            childViewHolder.userSelected = (CheckBox)convertView.findViewById(R.id.select_following_child_select);
            convertView.setTag(childViewHolder);
        }else{
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
		FollowersAndFans child = (FollowersAndFans)getChild(groupPosition, childPosition);
		// A missing child returns null instead of a view.
		if(child == null)
		    return null;
		String user_icon = child.getUser_icon();
		if(!TextUtils.isEmpty(user_icon)) {
		    ImageLoader.getInstance().displayImage(user_icon, childViewHolder.userImage,ImageLoaderCfg.default_options_avatar_small);
		}else {
		    childViewHolder.userImage.setImageResource(R.drawable.default_avatar);
		}
		childViewHolder.userName.setText(child.getUser_name());
		// The old listener is removed before setChecked, so a recycled view's listener cannot
		// write this row's state into the bean it showed before.
		childViewHolder.userSelected.setOnCheckedChangeListener(null);
		childViewHolder.userSelected.setChecked(child.getUser_checked());
		childViewHolder.userSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The bean is looked up again from the captured positions when the checkbox
                // changes, not at bind time.
                FollowersAndFans child = (FollowersAndFans)getChild(groupPosition, childPosition);
                child.setIs_checked(isChecked);
            }
        });
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable; selection happens only through the checkbox.
		return false;
	}


}
