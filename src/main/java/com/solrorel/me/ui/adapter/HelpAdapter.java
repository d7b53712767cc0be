/*
 * A ListView adapter that shows one help question per row, displaying only each question's guide
 * tag as the title.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrorel.me.R;
import com.solrorel.me.bean.HelpBean;

import java.util.List;

public class HelpAdapter extends BaseAdapter {

    private Context context;
    private List<HelpBean.QList> questions;

    public HelpAdapter(Context context, List<HelpBean.QList> questions) {
        this.questions = questions;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The question list must not be null; unlike the other adapters, there is no null check
        // here.
        return questions.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        HelpViewHolder holder;

        // New rows are inflated against the parent without attaching them, and their title view is
        // stored in the tag for reuse.
        if (view == null) {

            view = LayoutInflater.from(context).inflate(R.layout.item_help, viewGroup, false);
            holder = new HelpViewHolder(view);
            view.setTag(holder);

        } else {

            holder = (HelpViewHolder) view.getTag();

        }

        // The title is the question's guide tag at this row's index.
        holder.titleText.setText(questions.get(i).getGuide_tag());

        return view;

    }

    private class HelpViewHolder {

        private TextView titleText;

        private HelpViewHolder(View view) {
            titleText = (TextView) view.findViewById(R.id.tv_help_title);
        }
    }
}
