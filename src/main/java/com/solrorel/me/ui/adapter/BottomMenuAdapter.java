/*
 * Fills a bottom "more" menu list from MenuMoreItem entries, each shown as an optional icon and a
 * title. getView reuses rows through a holder kept in the view's tag. It forces every row to 50dp
 * high on a gray background, and only the last row gets an extra 10dp of top padding.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrorel.me.R;
import com.solrorel.me.bean.MenuMoreItem;
import com.solrorel.me.tools.DensityUtils;

import java.util.ArrayList;

public class BottomMenuAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MenuMoreItem> items;

    public BottomMenuAdapter(Context context, ArrayList<MenuMoreItem> menuItems) {
        this.items = menuItems;
        this.context = context;
    }


    @Override
    public Object getItem(int position) {
        // Goes through getMenuItem, so an out-of-range position throws instead of returning null.
        return getMenuItem(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }


    public MenuMoreItem getMenuItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int index, View contentView, ViewGroup parent) {

        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.item_menu_more, null);
            MenuItemHolder viewHolder = new MenuItemHolder();
            viewHolder.iconView = ((ImageView) contentView.findViewById(R.id.iv_menu_icon));
            viewHolder.titleView = ((TextView) contentView.findViewById(R.id.tv_menu_title));
            viewHolder.rootView = contentView.findViewById(R.id.rl_menu_root);
            contentView.setTag(viewHolder);
        } else  {
            // A recycled row that still has a parent is detached first, because Android throws if
            // a view that already has a parent is added to another.
            if (contentView.getParent() != null) {
                ((ViewGroup)contentView.getParent()).removeView(contentView);
            }

        }
        MenuItemHolder holder = (MenuItemHolder) contentView.getTag();
        MenuMoreItem menuItem = items.get(index);
        // A zero resource id hides the icon; any other id shows it again with that resource.
        if (menuItem.getResId() == 0) {
            holder.iconView.setVisibility(View.GONE);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(menuItem.getResId());
        }
        holder.titleView.setText(menuItem.getText());
        // The cast requires the root view's layout parameters to be RelativeLayout ones, so its
        // parent must be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.rootView.getLayoutParams();
        params.height = DensityUtils.dp2px(context, 50);
        holder.rootView.setLayoutParams(params);

        contentView.setBackground(new ColorDrawable(context.getResources().getColor(R.color.bg_color_gray)));
        // Padding is set on every bind so recycled rows lose the extra padding. With 4 items, only
        // index 3 gets 10dp at the top and indexes 0–2 get 0.
        contentView.setPadding(0, (index == items.size() - 1 ? DensityUtils.dp2px(context, 10) : 0), 0, 0);
        return contentView;
    }

    private class MenuItemHolder {
        ImageView iconView;
        TextView titleView;
        View rootView;
    }
}
