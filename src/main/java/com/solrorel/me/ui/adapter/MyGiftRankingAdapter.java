/*
 * Shows a gift-sender ranking as a RecyclerView list, one row per UserGiftRanking, using the
 * caller's list by reference rather than a copy. Binding fills a recycled row with a medal or rank
 * number, avatar, name, diamond count and a pluralised gift line, and stores the row's index in
 * the holder. Tapping a row reads that index back against the same list to open the sender's user
 * center. The holder also has a private-letter handler that opens a chat with the same user.
 * Callers change the list in place and then call notifyDataChanged so the rows rebind.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.bean.UserGiftRankingBean;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.ui.activity.PrivateLetterChatActivity;
import com.solrorel.me.ui.activity.UserCenterActivity;

import java.util.ArrayList;

public class MyGiftRankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's own list; null gives zero rows in getItemCount.
     */
    private ArrayList<UserGiftRankingBean.UserGiftRanking> rankings;
    private Context context;

    public MyGiftRankingAdapter(Context context, ArrayList<UserGiftRankingBean.UserGiftRanking> rankings) {
        this.rankings = rankings;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one row type, so viewType is ignored. Passing false for attachToRoot lets
        // the parent supply layout params while RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_send, parent, false);
        return new GiftRankingHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof GiftRankingHolder) {
            GiftRankingHolder holder = (GiftRankingHolder) viewHolder;
            UserGiftRankingBean.UserGiftRanking ranking = rankings.get(position);
            // Rows are recycled, so medal visibility, rank text, name colour and divider are reset
            // first. Without this, a row that last showed rank 5 or was the last item would keep
            // that state.
            holder.rankingMedalView.setVisibility(View.VISIBLE);
            holder.rankingNumberView.setText("");

            holder.usernameView.setTextColor(MainApplication.getInstance().getResources().getColor(R.color.textcolor_333));
            holder.dividerView.setVisibility(View.VISIBLE);

            // Indices 0 to 2 get the first, second and third medal drawables. From index 3 on, the
            // medal keeps its space but is hidden, and the number shown is one-based, so index 3
            // reads 4.
            if (position == 0) {
                //first
                holder.rankingMedalView.setImageResource(R.drawable.rankinglist_medal_first);
            } else if (position == 1) {
                //second
                holder.rankingMedalView.setImageResource(R.drawable.rankinglist_medal_second);
            } else if (position == 2) {
                //third
                holder.rankingMedalView.setImageResource(R.drawable.rankinglist_medal_third);
            } else {
                //others
                holder.rankingMedalView.setVisibility(View.INVISIBLE);
                holder.rankingNumberView.setVisibility(View.VISIBLE);
                holder.rankingNumberView.setText(String.valueOf(position + 1));
            }

            // Only the final row drops its divider; in a list of 5, that is index 4.
            if (position == rankings.size() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().displayImage(ranking.getUser_icon(), holder.avatarView, ImageOptions.avatarOptions);
            holder.usernameView.setText(ranking.getUser_name());
            holder.diamondCountView.setText(ranking.getG_count());

            // The count arrives as a string and is parsed here, so a non-numeric value throws
            // NumberFormatException. "3" gives "send 3 gifts", while "1" or "0" takes the singular
            // form.
            if (Integer.valueOf(ranking.getGift_count()) > 1) {
                holder.giftCountView.setText("send " + ranking.getGift_count() + " gifts");
            } else {
                holder.giftCountView.setText("send " + ranking.getGift_count() + " gift");
            }
            holder.diamondCountView.setVisibility(View.VISIBLE);

            // The holder is reused across positions, so the index is stored for the click
            // listeners to look the ranking up again when tapped.
            holder.setPosition(position);
        }
    }

    @Override
    public int getItemCount() {
        return rankings == null ? 0 : rankings.size();
    }

    private class GiftRankingHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView avatarView;
        private TextView usernameView;
        private TextView giftCountView;
        private TextView diamondCountView;
        private ImageView rankingMedalView;
        private TextView rankingNumberView;
        private View dividerView;

        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        private GiftRankingHolder(View itemView) {
            super(itemView);
            diamondCountView = (TextView) itemView.findViewById(R.id.tv_diamond_counts);
            rankingMedalView = (ImageView) itemView.findViewById(R.id.iv_ranking);
            rankingNumberView = (TextView) itemView.findViewById(R.id.tv_ranking);
            avatarView = (ImageView) itemView.findViewById(R.id.civ_video_useravatar);
            usernameView = (TextView) itemView.findViewById(R.id.tv_video_username);
            giftCountView = (TextView) itemView.findViewById(R.id.tv_diamond_des);
            dividerView = itemView.findViewById(R.id.divider_line);
            //userCenter
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonTools.trackEventWithLabel("头像点击", "gift-userpic-click", "礼物操作");
                    // The stored index can be stale if the list shrank without a rebind, so it is
                    // checked against the current size, and a stale tap does nothing. Each avatar
                    // tap sends two analytics events: this one and the one in openUserCenter.
                    if (position < rankings.size()) {
                        UserGiftRankingBean.UserGiftRanking ranking = rankings.get(position);
                        openUserCenter(ranking);
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            // Only the private-letter view's id is handled; taps from any other view fall through
            // the switch and do nothing.
            if (position < rankings.size()) {
                UserGiftRankingBean.UserGiftRanking ranking = rankings.get(position);
                switch (view.getId()) {
                    case R.id.iv_video_private_letter:
                        CommonTools.trackEventWithLabel("发私信", "income-messege-click", "个人中心页");
                        this.openPrivateLetter(ranking);
                        break;
                }
            }
        }

        private void openUserCenter(UserGiftRankingBean.UserGiftRanking ranking) {
            CommonTools.trackEventWithLabel("头像点击", "income-uerpic-click", "个人中心页");
            if (context != null && ranking != null) {
                Intent intent = new Intent(context, UserCenterActivity.class);
                intent.putExtra("u_id", ranking.getUser_id());
                context.startActivity(intent);
            }
        }

        /**
         * Passes id, icon and name extras so the chat screen can show the other user.
         */
        private void openPrivateLetter(UserGiftRankingBean.UserGiftRanking ranking) {
            if (context != null && ranking != null) {
                Intent intent = new Intent(context, PrivateLetterChatActivity.class);
                intent.putExtra("u_id", ranking.getUser_id());
                intent.putExtra("u_icon", ranking.getUser_icon());
                intent.putExtra("u_name", ranking.getUser_name());
                context.startActivity(intent);
            }
        }
    }

    /**
     * Full refresh for callers that changed the shared list in place. Every visible row rebinds,
     * which also moves the hidden divider to the new last row.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }
}
