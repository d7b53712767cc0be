/*
 * Groups follower entries into alphabetical sections for an expandable list. Each section header
 * is an upper-case first letter, and each child row shows an avatar, a name and a checkbox. The
 * constructor builds the grouping once, as a map from section key to entries plus an ordered key
 * list that every group and child accessor indexes into. Child rows write the checkbox state back
 * into the entry itself, so the entries passed in carry the selection out of the adapter.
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
import com.solrorel.me.bean.FollowersAndFansBean;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.ui.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FollowersExpandableAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater = null;
    private Context context;

    /**
     * Section keys in display order: letters sorted A to Z, then "#" last when present. Group
     * positions index into this list.
     */
    private List<String> groupKeys;
    /**
     * Maps each section key to its entries, sorted by user name; every key in groupKeys has a list
     * here.
     */
    HashMap<String, List<FollowersAndFansBean.FollowersAndFans>> groupedFollowers;

    public FollowersExpandableAdapter(List<FollowersAndFansBean.FollowersAndFans> followers, Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        groupFollowers(followers); // 对follwers列表重新分组
    }

    // 对follwers列表重新分组
    private void groupFollowers(List<FollowersAndFansBean.FollowersAndFans> followers) {

        // Both collections are created even when the input is null, so the accessors see zero
        // groups instead of null fields.
        groupedFollowers = new HashMap<>();
        groupKeys = new ArrayList<>();
        if(followers != null) {
            for(FollowersAndFansBean.FollowersAndFans f : followers) { // 对关注列表进行首位字母分组
                if(TextUtils.isEmpty(f.getUser_name())) // 跳过用户名为空
                    continue;
                // The name is known to be non-empty here.
                int first = f.getUser_name().charAt(0);
                String keyWord = null;
                // Letters are classified by character code: 65 to 90 are 'A' to 'Z' and are kept;
                // 97 to 122 are 'a' to 'z' and are mapped to upper case, e.g. 'm' is 109, and 109
                // - 97 + 65 = 77 gives 'M'. Any other first character, such as a digit or a
                // non-Latin letter, goes to "#".
                if(first >= 65 && first <= 90) // A - Z
                    keyWord = String.valueOf((char)first);
                else if(first >= 97 && first <= 122) // a - z
                    keyWord = String.valueOf((char)(first - 97 + 65));
                else // #
                    keyWord = "#";
                // 根据首字母存入List
                List<FollowersAndFansBean.FollowersAndFans> list = groupedFollowers.get(keyWord);
                // The first entry for a key creates its list, and later entries with the same key
                // are appended to it.
                if(list == null) {
                    list = new ArrayList<>();
                    groupedFollowers.put(keyWord, list);
                }
                list.add(f);
            }
            // 排序首字母
            Set<String> keySet = new HashSet<>(groupedFollowers.keySet());
            // "#" is held out of the sort so it can be appended after the letters; the remaining
            // keys are single upper-case letters, so the case-insensitive sort gives plain A to Z
            // order.
            if(keySet.contains("#")) {
                keySet.remove("#");
            }
            for(String k:keySet) {
                groupKeys.add(k);
            }
            Collections.sort(groupKeys, String.CASE_INSENSITIVE_ORDER);
            if(groupedFollowers.containsKey("#")) {
                groupKeys.add("#");
            }
            // Entries inside each section are sorted with String.compareTo, which is
            // case-sensitive by character code, so "Adam" (starts with 65) comes before "abe"
            // (starts with 97).
            for(List<FollowersAndFansBean.FollowersAndFans> list:groupedFollowers.values()) {
                Collections.sort(list, new Comparator<FollowersAndFansBean.FollowersAndFans>() {
                    @Override
                    public int compare(FollowersAndFansBean.FollowersAndFans lhs, FollowersAndFansBean.FollowersAndFans rhs) {
                        return compareUserNames(lhs, rhs);
                    }
                    public int compareUserNames(FollowersAndFansBean.FollowersAndFans lhs, FollowersAndFansBean.FollowersAndFans rhs) {
                        return lhs.getUser_name().compareTo(rhs.getUser_name());
                    }
                });
            }
        }

    }

    @Override
    public int getGroupCount() {
        return groupKeys == null ? 0 : groupKeys.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group positions past the last section give zero children.
        if(groupPosition > getGroupCount() - 1) {
            return 0;
        }
        String key = groupKeys.get(groupPosition);
        List<FollowersAndFansBean.FollowersAndFans> list = groupedFollowers.get(key);
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        if(groupPosition > getGroupCount() - 1) {
            return null;
        }
        return groupKeys.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when childPosition is past the group's last entry; the group position is
        // checked only through getChildrenCount.
        if(childPosition > getChildrenCount(groupPosition) - 1) {
            return null;
        }
        String key = groupKeys.get(groupPosition);
        return groupedFollowers.get(key).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Child ids add childPosition to groupPosition * 1000, e.g. group 2, child 5 gives 2005,
        // so ids stay distinct while a section has fewer than 1000 entries.
        return groupPosition * 1000;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getGroupId(groupPosition) + (long)childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // A new row inflates its layout and keeps its views in a holder stored as the tag; a
        // recycled row reuses that holder.
        if(convertView == null) {
            holder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.select_following_group_item_layout, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.select_following_group_tittle_tv);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        String text = (String) getGroup(groupPosition);
        holder.titleText.setText(text);
        return convertView;
    }


    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if(convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.select_following_child_item_layout, null);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.select_following_child_userimg);
            holder.nameText = (TextView) convertView.findViewById(R.id.select_following_child_username);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_following_child_select);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        FollowersAndFansBean.FollowersAndFans f = (FollowersAndFansBean.FollowersAndFans) getChild(groupPosition, childPosition);
        if(f == null) {
            return null;
        } else {
            String avatarUrl = f.getUser_icon();
            if(!TextUtils.isEmpty(avatarUrl)) {
                ImageLoader.getInstance().displayImage(avatarUrl, holder.avatar, ImageOptions.avatarOptions);
            } else {
                holder.avatar.setImageResource(R.drawable.default_avatar_small); // 没有设置用户头像时使用默认头像
            }
            holder.nameText.setText(f.getUser_name()); // 设置用户名
            // The old listener is removed before setChecked so that restoring the state on a
            // recycled row does not run the listener of the entry the row showed before and
            // overwrite that entry's state.
            holder.checkBox.setOnCheckedChangeListener(null); // 设置用户选中状态
            holder.checkBox.setChecked(f.getUser_checked());
            // The new listener looks the entry up again by the captured positions and stores the
            // state with setIs_checked, which getUser_checked reads back on the next bind.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ((FollowersAndFansBean.FollowersAndFans)getChild(groupPosition, childPosition)).setIs_checked(isChecked);
                }
            });
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; choosing a follower goes only through its checkbox.
        return false;
    }

    private class GroupViewHolder{
        TextView titleText;
    }
    private class ChildViewHolder{
        CircleImageView avatar;
        TextView nameText;
        CheckBox checkBox;
    }
}
