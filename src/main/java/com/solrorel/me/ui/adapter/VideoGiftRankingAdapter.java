/*
 * Shows the gift ranking of a video in a RecyclerView, one row per giver with rank, avatar, name,
 * gift count, a follow button and a private letter button. onBindViewHolder styles each row from
 * its entry and stores the bound position in the holder, and the holder's click handlers use that
 * position to read the entry again. Follow taps call ApiClient.followUser; one requesting flag on
 * the adapter is shared by all rows, so a new follow request starts only after the previous one
 * has reported back. On success the entry's follow state is updated and its row is rebound, which
 * changes the buttons shown.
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
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.FollowCallback;
import com.solrorel.me.bean.UserBean;
import com.solrorel.me.bean.VideoGiftRankingBean;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.AnalyticsTracker;
import com.solrorel.me.ui.activity.LoginActivity;
import com.solrorel.me.ui.activity.PrivateLetterChatActivity;
import com.solrorel.me.ui.activity.UserCenterActivity;

import java.util.List;

public class VideoGiftRankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<VideoGiftRankingBean.VideoGiftItem> gifts;
    private Context context;
    private boolean requesting = false; // 用于判断是否有关注请求正在进行中

    public VideoGiftRankingAdapter(Context context, List<VideoGiftRankingBean.VideoGiftItem> videoGiftList) {
        this.gifts = videoGiftList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top, parent, false);
        return new GiftRankingViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        if(holder instanceof GiftRankingViewHolder) {
            GiftRankingViewHolder giftRankingViewHolder = (GiftRankingViewHolder)holder;
            // Reads gifts directly, so pos must be within the list.
            VideoGiftRankingBean.VideoGiftItem video = gifts.get(pos);
            //字体颜色调整
            giftRankingViewHolder.rankImage.setVisibility(View.VISIBLE);
            // Rank image, rank text, name colour and divider are reset first because holders are
            // reused across positions.
            giftRankingViewHolder.rankText.setText("");
            int color;
            color = MainApplication.getInstance().getResources().getColor(R.color.textcolor_333);
            giftRankingViewHolder.usernameText.setTextColor(color);
            giftRankingViewHolder.divider.setVisibility(View.VISIBLE);
            // Positions 0 to 2 get the three medal images; from position 3 on, the image is hidden
            // and the rank is shown as a number, pos + 1, so pos 3 shows "4".
            if(pos==0){ giftRankingViewHolder.rankImage.setImageResource(R.drawable.rankinglist_medal_first); }
            else if(pos==1){ giftRankingViewHolder.rankImage.setImageResource(R.drawable.rankinglist_medal_second); }
            else if(pos==2){ giftRankingViewHolder.rankImage.setImageResource(R.drawable.rankinglist_medal_third); }
            else{
                giftRankingViewHolder.rankImage.setVisibility(View.INVISIBLE);
                giftRankingViewHolder.rankText.setVisibility(View.VISIBLE);
                giftRankingViewHolder.rankText.setText(String.valueOf(pos+1));
            }

            // The last row has no divider below it.
            if(pos==gifts.size()-1){
                giftRankingViewHolder.divider.setVisibility(View.GONE);
            }
            //用户头像
            ImageLoader.getInstance().displayImage(video.getUser_icon(), giftRankingViewHolder.avatar, ImageOptions.avatarOptions);

            //用户名称
            giftRankingViewHolder.usernameText.setText(video.getUser_name());
            // Builds the line from the string resource, a space, the gift count and the literal
            // "gifts".
            giftRankingViewHolder.diamondDescText.setText(context.getResources().getString(R.string.top_videopage_send)+" "+video.getGift_count() + "gifts");
            giftRankingViewHolder.superFanBadge.setVisibility(View.VISIBLE);

            //关注按钮状态
            if(video.getUser_id().equals(AppSettings.getInstance().getUser().getUser_id())) {
                // The logged-in user's own row has no follow button; other rows show it,
                // unselected, only while is_followed is "0", and followUser reads its selected
                // flag as the follow state.
                giftRankingViewHolder.followButton.setVisibility(View.GONE);
            } else if("0".equals(video.getIs_followed())) {
                giftRankingViewHolder.followButton.setVisibility(View.VISIBLE);
                giftRankingViewHolder.followButton.setSelected(false);
            } else {
                giftRankingViewHolder.followButton.setVisibility(View.GONE);
                giftRankingViewHolder.followButton.setSelected(true);
            }
            //私信按钮
            if(UserBean.getInstance().getUser_id()!=null&&UserBean.getInstance().getUser_id().equals(video.getUser_id())){
                // The private letter button shows only for other users who are already followed;
                // the own-row test here uses UserBean's id and checks it for null first.
                giftRankingViewHolder.privateLetterButton.setVisibility(View.GONE);
            } else if("0".equals(video.getIs_followed())) {
                giftRankingViewHolder.privateLetterButton.setVisibility(View.GONE);
            } else {
                giftRankingViewHolder.privateLetterButton.setVisibility(View.VISIBLE);
            }
            // Saves the position so the click handlers read the entry bound to this row.
            giftRankingViewHolder.setPosition(pos);
        }
    }

    @Override
    public int getItemCount() {
        return gifts == null ? 0 : gifts.size();
    }

    // 礼物排行 ViewHolder
    private class GiftRankingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView diamondCountsText;
        private ImageView rankImage;
        private TextView rankText;
        private ImageView avatar;
        private TextView usernameText;
        private TextView diamondDescText;
        private ImageView followButton;
        private ImageView privateLetterButton;
        private View divider;
        private ImageView superFanBadge;

        /**
         * Position of the entry last bound; click handlers check it against gifts.size() before
         * reading the list.
         */
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        private GiftRankingViewHolder(View itemView) {
            super(itemView);
            diamondCountsText = (TextView)itemView.findViewById(R.id.tv_diamond_counts);
            rankImage = (ImageView)itemView.findViewById(R.id.iv_ranking);
            rankText = (TextView)itemView.findViewById(R.id.tv_ranking);
            avatar = (ImageView)itemView.findViewById(R.id.civ_video_useravatar);
            usernameText = (TextView)itemView.findViewById(R.id.tv_video_username);
            diamondDescText = (TextView)itemView.findViewById(R.id.tv_diamond_des);
            followButton = (ImageView)itemView.findViewById(R.id.cb_video_follow);
            privateLetterButton = (ImageView)itemView.findViewById(R.id.iv_video_private_letter);
            divider = itemView.findViewById(R.id.divider_line);
            superFanBadge = (ImageView)itemView.findViewById(R.id.iv_superfan);
            // The holder handles its two buttons itself, while a tap anywhere else on the row
            // opens the user's page.
            followButton.setOnClickListener(this);
            privateLetterButton.setOnClickListener(this);
            //点击，进入个人空间
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonTools.trackEventWithLabel("头像点击","gift-userpic-click","礼物操作");
                    if (position < gifts.size()) {
                        VideoGiftRankingBean.VideoGiftItem video = gifts.get(position);
                        openUserCenter(video);
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            // Dispatches on the tapped view's id, after checking that the stored position still
            // falls inside the list.
            if (position < gifts.size()) {
                VideoGiftRankingBean.VideoGiftItem video = gifts.get(position);
                switch (view.getId()) {
                    case R.id.civ_video_useravatar:
                    case R.id.tv_video_username:
                        CommonTools.trackEventWithLabel("头像点击","gift-uerpic-click","礼物操作");
                        openUserCenter(video);
                        break;
                    case R.id.iv_video_private_letter:
                        CommonTools.trackEventWithLabel("发私信","gift-chat-click","礼物操作");
                        openPrivateChat(video);
                        break;
                    case R.id.cb_video_follow:
                        CommonTools.trackEventWithLabel("关注点击","gift-follow-click","礼物操作");
                        // Passes this row's follow button so the request callbacks can flip and
                        // restore its selected state.
                        followUser(video, followButton, position);
                        break;
                }
            }
        }

        public void openLogin() {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }

        // 个人中心
        private void openUserCenter(VideoGiftRankingBean.VideoGiftItem video) {
            if(context==null||video==null) {
                return;
            }
            Intent intent = new Intent(context, UserCenterActivity.class);
            // The target activity receives the user id under the "u_id" extra; the private chat
            // also gets "u_icon" and "u_name".
            intent.putExtra("u_id", video.getUser_id());
            context.startActivity(intent);
        }

        // 跟用户私信
        private void openPrivateChat(VideoGiftRankingBean.VideoGiftItem video) {
            if(context==null||video==null) {
                return;
            }
            Intent intent = new Intent(context, PrivateLetterChatActivity.class);
            intent.putExtra("u_id", video.getUser_id());
            intent.putExtra("u_icon", video.getUser_icon());
            intent.putExtra("u_name", video.getUser_name());
            context.startActivity(intent);
        }

        // 关注用户
        private void followUser(VideoGiftRankingBean.VideoGiftItem video, ImageView followBtn, final int position) {
            // Drops taps while a request is in flight; the flag is cleared when the request ends.
            if(requesting) {
                return;
            }
            requesting = true;
            // Final copies let the anonymous callback use the entry and button.
            final VideoGiftRankingBean.VideoGiftItem video1 = video;
            final ImageView followBtn1 = followBtn;
            // The state before the tap is saved so onStart can flip the button at once and
            // onFailure can put it back.
            final boolean btnIsSelect = followBtn.isSelected();
            ApiClient.followUser(video.getUser_id(), new FollowCallback() {
                @Override
                public void onNeedLogin() {
                    // requesting is reset here and on a network error so later follow taps run.
                    requesting = false;
                    openLogin();
                }
                @Override
                public void onNetworkError() {
                    requesting = false;
                    ToastUtils.show(context, context.getResources().getString(R.string.network_error));
                }
                @Override
                public void onStart() {
                    followBtn1.setSelected(!btnIsSelect);
                }
                @Override
                public void onSuccess(int statusCode, String responseBody) {
                    requesting = false;
                    // Sets is_followed from the button after the flip: selected gives "1",
                    // unselected gives "0"; the logged-in user's own entry is left alone.
                    if(!AppSettings.getInstance().getUser().getUser_id().equals(video1.getUser_id())) {
                        if(followBtn1.isSelected()) {
                            video1.setIs_followed("1");
                            //点击关注
                            AnalyticsTracker.getInstance().trackEvent("ABTest", "点击关注", "gift-ranking-page", null, "点击关注");
                        } else {
                            video1.setIs_followed("0");
                        }
                    }
                    // Rebinding applies the new is_followed, e.g. "1" hides the follow button and
                    // shows the private letter button.
                    VideoGiftRankingAdapter.this.notifyItemChanged(position);
                }
                @Override
                public void onFailure(int statusCode, Throwable error) {
                    requesting = false;
                    // Restores the pre-tap state, undoing the flip from onStart.
                    followBtn1.setSelected(btnIsSelect);
                }
            });
        }

    }

    /**
     * Rebinds every row, e.g. after the caller replaces the contents of the list.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }
}
