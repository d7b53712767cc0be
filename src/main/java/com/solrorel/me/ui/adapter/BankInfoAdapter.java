/*
 * Feeds a ListView of plain strings, one row each with a text view and an image button. getView
 * reuses each row's views through a holder kept in the view's tag. A tap on the button reports the
 * row position to the optional BankItemListener, and a tap on the text reports the shown string.
 * setItems and removeItem change the data and refresh the whole list.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solrorel.me.R;
import com.solrorel.me.tools.Logger;

import java.util.List;

public class BankInfoAdapter extends BaseAdapter {
    private final String tag = "IncomeActivity";
    List<String> items;
    private Context context;
    private LayoutInflater inflater;
    private BankItemListener listener;

    public interface BankItemListener {
        void onItemClick(View view, int position);

        void onTextClick(View view, String str);
    }


    public BankInfoAdapter(List<String> items, Context context) {

        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Removes from the held list, which may be the caller's own list. The list must be non-null
     * and the position in range, or List.remove throws.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or an out-of-range position instead of throwing.
        return (items == null || position < 0 || position >= items.size()) ? null : items.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Logger.debug(tag, "getView  " + position);
        BankItemHolder itemHolder;
        // Only new rows inflate and look up their views; recycled rows take the holder from the
        // tag.
        if (convertView == null) {
            itemHolder = new BankItemHolder();
            convertView = inflater.inflate(R.layout.item_bank_info, null);
            itemHolder.button = (ImageButton) convertView.findViewById(R.id.imgbtn_bank_item);
            itemHolder.textView = (TextView) convertView.findViewById(R.id.tv_bank_item);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (BankItemHolder) convertView.getTag();
        }

        itemHolder.textView.setText(items.get(position));

        // Click handlers are set again on every bind so a recycled row reports its current
        // position. listener is read at click time, so calling setListener later still takes
        // effect.
        itemHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
        itemHolder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Sends the text currently shown, which is items.get(position) from the last
                    // bind.
                    listener.onTextClick(v, ((TextView) v).getText().toString());
                }
            }
        });

        return convertView;
    }

    private class BankItemHolder {
        public TextView textView;
        public ImageButton button;
    }

    public void setListener(BankItemListener listener) {
        this.listener = listener;
    }
}
