/*
 * Lists diamond-spending records in a RecyclerView, one row per entry with no header. Each bind
 * loads the recipient's avatar and a cover image chosen by isLive. It also builds the message text
 * with an emoji conversion and a diamond token added at the end. The holder stores its bound
 * position, and its click handler uses that position to read the record. Clicks that ClickThrottle
 * reports as too close together are dropped. Otherwise a tap on the avatar or name opens the
 * recipient's page, and a tap on the row opens that page for live records or the video detail
 * screen for the rest.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.roundedimageview.RoundedImageView;
import com.solrorel.me.R;
import com.solrorel.me.bean.ConsumeHistoryBean;
import com.solrorel.me.tools.ClickThrottle;
import com.solrorel.me.tools.EmojiHelper;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.StringCompareTools;
import com.solrorel.me.tools.TimeFormatter;
import com.solrorel.me.ui.activity.UserCenterActivity;
import com.solrorel.me.ui.activity.VideoDetailActivity;
import com.solrorel.me.ui.widgets.CircleImageView;

import java.util.ArrayList;

public class DiamondConsumeHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context                                context;
    /**
     * Kept by reference, so callers change this list and then call refreshData.
     */
    private ArrayList<ConsumeHistoryBean.ConsumeHistory> history;

    public DiamondConsumeHistoryAdapter(ArrayList<ConsumeHistoryBean.ConsumeHistory> history, Context context) {
        this.context = context;
        this.history = history;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates with the parent's context, while the stored context is used for emoji building
        // and starting activities.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diamond_consume_history, parent, false);
        return new DiamondConsumeHistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        DiamondConsumeHistoryHolder viewHolder = (DiamondConsumeHistoryHolder) holder;
        ConsumeHistoryBean.ConsumeHistory consumeHistory = history.get(position);
        ImageLoader.getInstance().displayImage(consumeHistory.getRec_image(), viewHolder.avatarImage, ImageOptions.avatarOptions);
        // Live records use live_pic and all others use v_img. onClick makes the same isLive choice
        // for the row tap.
        if (consumeHistory.isLive()) {
            ImageLoader.getInstance().displayImage(consumeHistory.getLive_pic(), viewHolder.coverImage, ImageOptions.videoCoverOptions);
        } else {
            ImageLoader.getInstance().displayImage(consumeHistory.getV_img(), viewHolder.coverImage, ImageOptions.videoCoverOptions);
        }
        // A null name skips setText, so the view keeps whatever text it already had.
        if (consumeHistory.getRec_name() != null) {
            viewHolder.usernameText.setText(consumeHistory.getRec_name());
        }
        if (consumeHistory.getMsg() != null) {
            Logger.debug("XXXX", "MSG  " + position + "   " + consumeHistory.getMsg());
            // Adds a space and the "[VS_DIAMOND]" token after the message before the emoji
            // conversion. For example, "thanks" becomes "thanks [VS_DIAMOND]".
            Spannable spannable = EmojiHelper.buildEmojiText(context, String.format("%s %s", consumeHistory.getMsg(), "[VS_DIAMOND]"), 1);
            viewHolder.contentText.setText(spannable);
            // Runs on the same spannable that was just set on the view.
            StringCompareTools.linkifyNumbers(viewHolder.contentText, spannable);
        } else {
            // Cleared when there is no message so that a recycled row does not show the previous
            // record's text.
            viewHolder.contentText.setText("");
        }
        // A create_time of 0 is treated as missing, so the time text is left unchanged.
        if (consumeHistory.getCreate_time() != 0) {
            String time = TimeFormatter.formatTime(consumeHistory.getCreate_time());
            viewHolder.timeText.setText(time);
        }
        // Recorded on every bind because onClick reads the record at this stored position.
        viewHolder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return history.size();
    }

    public class DiamondConsumeHistoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View            itemRoot;
        private CircleImageView avatarImage;
        private RoundedImageView  coverImage;
        private TextView        usernameText;
        private TextView        contentText;
        private TextView        timeText;
        private int             position;

        public DiamondConsumeHistoryHolder(View itemView) {
            super(itemView);

            itemRoot = itemView.findViewById(R.id.item_root_diamond_consume_history);
            avatarImage = (CircleImageView) itemView.findViewById(R.id.iv_avatar_diamond_consume_history);
            coverImage = (RoundedImageView) itemView.findViewById(R.id.iv_video_cover_diamond_consume_history);
            usernameText = (TextView) itemView.findViewById(R.id.tv_username_diamond_consume_history);
            contentText = (TextView) itemView.findViewById(R.id.tv_content_diamond_consume_history);
            timeText = (TextView) itemView.findViewById(R.id.tv_time_diamond_consume_history);
            // The avatar, name and row share this one listener, and onClick switches on the view
            // id.
            avatarImage.setOnClickListener(this);
            usernameText.setOnClickListener(this);
            itemRoot.setOnClickListener(this);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // A click inside the throttle window is dropped without any action.
            if (ClickThrottle.isWithinThrottle()) {
            } else {
                ConsumeHistoryBean.ConsumeHistory item = history.get(position);
                switch (v.getId()) {
                    case R.id.iv_avatar_diamond_consume_history:
                    case R.id.tv_username_diamond_consume_history:
                        UserCenterActivity.start(context, item.getRec_uid());
                        break;
                    case R.id.item_root_diamond_consume_history:

                        // Live records open the recipient's user page. Other records open the
                        // video detail screen with the video id, the cover image and the source
                        // string "diamond_record".
                        if (item.isLive()) {

                            UserCenterActivity.start(context, item.getRec_uid());
                        } else {

                            VideoDetailActivity.start(context, item.getV_id(), item.getV_img(), "diamond_record");
                        }
                        break;
                }
            }
        }
    }

    /**
     * Rebinds every row after the caller has changed the shared list.
     */
    public void refreshData() {
        notifyDataSetChanged();
    }
}
