/*
 * Supplies rows for a list of menu entries, each with a title and an optional icon. getItem
 * delegates to getMenuItem, which returns the same entry typed as MenuMoreItem. A resource id of 0
 * hides the icon. Rows are recycled through a holder stored in each view's tag.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrorel.me.R;
import com.solrorel.me.bean.MenuMoreItem;

import java.util.ArrayList;

public class MenuMoreAdapter extends BaseAdapter
{

    private ArrayList<MenuMoreItem> items;
    private Context context;

    public MenuMoreAdapter(Context context, ArrayList<MenuMoreItem> items)
    {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount()
    {
        // The list must be non-null, because its size is read directly.
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getMenuItem(position);
    }

    public MenuMoreItem getMenuItem(int position)
    {
        return items.get(position);
    }


    @Override
    public long getItemId(int position)
    {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_more, null);
            MenuViewHolder holder = new MenuViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_menu_icon);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_menu_title);
            convertView.setTag(holder);
        } else
        {
            // A recycled view still attached to a parent is detached first. Adding a view that
            // already has a parent fails with IllegalStateException.
            if (convertView.getParent() != null)
            {
                ((ViewGroup) convertView.getParent()).removeView(convertView);
            }
        }
        // The holder is always present here, because it was set when the view was first inflated.
        MenuViewHolder holder = (MenuViewHolder) convertView.getTag();
        MenuMoreItem item = items.get(position);
        // A resource id of 0 means the entry has no icon. Otherwise the icon is set and made
        // visible again, since a recycled view may have hidden it.
        if (item.getResId() == 0)
        {
            holder.icon.setVisibility(View.GONE);
        } else
        {
            holder.icon.setImageResource(item.getResId());
            holder.icon.setVisibility(View.VISIBLE);
        }
        holder.titleText.setText(item.getText());
        return convertView;
    }

    private class MenuViewHolder
    {
        ImageView icon;
        TextView titleText;
    }

}
