package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Emoji grid: each item is the name of an emoji drawable (ee_1, ee_2, ..., delete_emoji), shown as
 * its image; getItem gives the name back.
 */
public class EmojiAdapter extends ArrayAdapter<String> {

    public EmojiAdapter(Context context, int resource, List<String> names) {
        super(context, resource, names);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is an ImageView.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
        Context context = getContext();
        // The item name is looked up as a drawable in the app's package. getIdentifier gives 0 for
        // a name that has no drawable.
        view.setImageResource(context.getResources().getIdentifier(getItem(position), "drawable", context.getPackageName()));
        return view;
    }
}
