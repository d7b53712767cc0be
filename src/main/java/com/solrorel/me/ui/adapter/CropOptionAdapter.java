package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrorel.me.ui.activity.MenuEntry;

import java.util.List;

/**
 * The apps that can crop a picture, as a dialog list: each row shows an app's icon and name.
 */
public class CropOptionAdapter extends ArrayAdapter<MenuEntry> {

    public CropOptionAdapter(Context context, List<MenuEntry> entries) {
        super(context, android.R.layout.select_dialog_item, entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The platform row layout is a single TextView. The row the base class builds is therefore
        // cast and given the app's title, with its icon on the left.
        TextView view = (TextView) super.getView(position, convertView, parent);
        MenuEntry entry = getItem(position);
        view.setText(entry.title);
        view.setCompoundDrawablesWithIntrinsicBounds(entry.icon, null, null, null);
        return view;
    }
}
