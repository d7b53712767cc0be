/*
 * Shows a list of challenge tags. Each row has a title, participant count, description and
 * creator, plus a diamond pool when one is set. A tap on a row hands that row's TagBean to the
 * OnTagClickListener set by the host; the holder remembers the row index at bind time and looks
 * the tag up in the shared list when clicked. The divider under the last row is hidden.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.TagBean;
import com.solrorel.me.tools.ImageOptions;

import java.util.List;

public class SelectChallengeAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Reference kept from the caller; after changing it, the caller calls notifyDataChanged so
     * rows rebind. A null list counts as empty.
     */
    private List<TagBean> tags;
    private LayoutInflater inflater;
    private OnTagClickListener listener;

    public SelectChallengeAdapter(Context context, List<TagBean> tags) {
        this.context = context;
        this.tags = tags;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_challenge_topic, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TagBean tag = tags.get(position);
        if (holder instanceof TagViewHolder) {
            TagViewHolder vh = ((TagViewHolder) holder);
            vh.titleText.setText(tag.getTagName());
            vh.personText.setText(tag.getPerson_count()+" person");
            vh.descriptionText.setText(tag.getTag_description());
            ImageLoader.getInstance().displayImage(tag.getCreate_uicon(), vh.userIcon, ImageOptions.DEFAULT_OPTIONS);
            vh.userName.setText("@"+tag.getCreate_uname());

            // An empty or null pool hides the amount, icon and jackpot label with INVISIBLE, so
            // they keep their space in the layout; otherwise all three show with the amount.
            if (TextUtils.isEmpty(tag.getDiamond_pool())) {
                vh.diamondText.setVisibility(View.INVISIBLE);
                vh.diamondIcon.setVisibility(View.INVISIBLE);
                vh.jackpotText.setVisibility(View.INVISIBLE);
            }else {
                vh.diamondText.setVisibility(View.VISIBLE);
                vh.diamondIcon.setVisibility(View.VISIBLE);
                vh.jackpotText.setVisibility(View.VISIBLE);
                vh.diamondText.setText(tag.getDiamond_pool());
            }

            // Only the final row hides its divider: with 5 tags, row 4 hides it and rows 0 to 3
            // show it. Both branches set it because holders are recycled.
            if (position == tags.size()-1) {
                vh.divider.setVisibility(View.INVISIBLE);
            } else {
                vh.divider.setVisibility(View.VISIBLE);
            }
            // Stored for the click handler.
            vh.setPosition(position);
        }
    }

    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the TagBean of the tapped row.
     */
    public interface OnTagClickListener {
        void onTagClick(TagBean tag);
    }

    private class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleText;
        private TextView personText;
        private TextView descriptionText;
        private ImageView userIcon;
        private TextView userName;
        private TextView diamondText;
        private LinearLayout rootLayout;
        private View divider;
        private int position;
        private ImageView diamondIcon;
        private TextView jackpotText;

        public TagViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_challenge_item_tittle);
            personText = (TextView) itemView.findViewById(R.id.tv_challenge_item_person);
            descriptionText = (TextView) itemView.findViewById(R.id.tv_challenge_item_description);
            userIcon = (ImageView)itemView.findViewById(R.id.iv_challenge_item_user_icon);
            userName = (TextView)itemView.findViewById(R.id.tv_challenge_item_user_name);
            diamondText = (TextView)itemView.findViewById(R.id.tv_challenge_item_diamond);
            rootLayout = (LinearLayout)itemView.findViewById(R.id.ll_challenge_item_root);
            divider = itemView.findViewById(R.id.view_challenge_item_divider);
            diamondIcon = (ImageView)itemView.findViewById(R.id.iv_challenge_item_diamond);
            jackpotText = (TextView)itemView.findViewById(R.id.tv_challenge_item_jackpot);
            rootLayout.setOnClickListener(this);
        }
        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_challenge_item_root:
                    // A tap with no listener does nothing. The tag is read from the list at click
                    // time, using the index stored at bind.
                    if (listener != null) listener.onTagClick(tags.get(position));
                    break;
            }
        }
    }

    /**
     * Full rebind of all rows after the tag list changes.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }
}
