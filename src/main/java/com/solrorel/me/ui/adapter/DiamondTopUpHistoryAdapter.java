/*
 * Lists diamond top-up records in a RecyclerView, one row per entry. Each row shows the formatted
 * diamond amount, the record's type and its creation date. The adapter keeps the caller's list, so
 * refreshData must follow any change to it.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrorel.me.R;
import com.solrorel.me.bean.TopUpHistoryBean;
import com.solrorel.me.tools.DateFormatter;

import java.util.ArrayList;

public class DiamondTopUpHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context                                context;
    /**
     * Kept by reference, so getItemCount always reflects the caller's current list.
     */
    private ArrayList<TopUpHistoryBean.TopUpHistory> history;

    public DiamondTopUpHistoryAdapter(ArrayList<TopUpHistoryBean.TopUpHistory> history, Context context) {
        this.context = context;
        this.history = history;
    }

    @Override
    public int getItemCount() {
        return history.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diamond_top_up_history, parent, false);
        return new DiamondTopUpHistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        DiamondTopUpHistoryHolder viewHolder = (DiamondTopUpHistoryHolder) holder;
        TopUpHistoryBean.TopUpHistory topUpHistory = history.get(position);
        // Fills the top_up_add_diamond string resource's format placeholder with the record's
        // diamond value. If the placeholder does not match that value's type, String.format throws
        // during bind.
        String countString = String.format(context.getResources().getString(R.string.top_up_add_diamond), topUpHistory.getDiamond());
        viewHolder.countText.setText(countString);
        // The status view shows the record's type value directly.
        viewHolder.statusText.setText(topUpHistory.getType());
        // The creation time is formatted by DateFormatter, the same formatter CommentListAdapter
        // uses for comment times.
        viewHolder.timeText.setText(DateFormatter.formatDate(topUpHistory.getCreate_time()));
    }

    public class DiamondTopUpHistoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView countText;
        private TextView statusText;
        private TextView timeText;

        /**
         * Looks up the three text views once, so each bind only sets their text.
         */
        public DiamondTopUpHistoryHolder(View itemView) {
            super(itemView);

            countText = (TextView) itemView.findViewById(R.id.tv_count_diamond_top_up_history);
            statusText = (TextView) itemView.findViewById(R.id.tv_status_diamond_top_up_history);
            timeText = (TextView) itemView.findViewById(R.id.tv_time_diamond_top_up_history);

        }

        @Override
        public void onClick(View v) {

            v.getId();
        }
    }

    /**
     * Rebinds every row after the caller has changed the shared list.
     */
    public void refreshData() {
        notifyDataSetChanged();
    }
}
