/*
 * Feeds a RecyclerView with a user profile page. Position 0 is a header built from a UserRank, and
 * every later position shows one entry of the videos list, so row p reads videos[p - 1] and the
 * item count is the list size plus one. setUserRank stores the profile, works out whether it
 * belongs to the logged-in user, raises pendingRefresh and rebinds the header; that flag makes the
 * next header bind show a loading spinner once before the empty-video message can appear. Header
 * taps go out through OnHeaderActionListener, while video taps open a live room or a video detail
 * screen directly. Rebinds that carry a payload touch only the header's follow and empty-video
 * views.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.roundedimageview.RoundedImageView;
import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.bean.UserRankBean;
import com.solrorel.me.bean.UserSelfVideosBean;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.ClickThrottle;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.ui.activity.LiveActivity;
import com.solrorel.me.ui.activity.VideoDetailActivity;
import com.solrorel.me.ui.widgets.CircleProgressBar;
import com.solrorel.me.ui.widgets.MyTextView;
import com.solrorel.me.ui.widgets.RatioDatumMode;

import java.util.List;

public class RecommendUsercenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for the header row. It only has to differ from the default type 0 that
     * super.getItemViewType returns for video rows; setFullSpan matches on it.
     */
    private static final int HEADER_TYPE = Integer.MAX_VALUE - 100;
    /**
     * Reference kept from the caller, who must pass a non-null list. It is read on each bind and
     * each click, so changes show only after a notify call such as refreshItems.
     */
    private List<UserSelfVideosBean.UserVideos> videos;
    /**
     * Set by setUserRank and cleared by the first updateVideoEmptyState call after it, so exactly
     * one header bind shows the loading bar.
     */
    private boolean pendingRefresh = false;
    private UserRankBean.UserRank userRank;
    private OnHeaderActionListener listener;
    private Context context;
    /**
     * True when the shown profile's user id equals the logged-in user's. It switches the header to
     * edit mode and picks the self-specific empty-video text.
     */
    private boolean isSelf = false;

    public RecommendUsercenterAdapter(Context context, List<UserSelfVideosBean.UserVideos> videos) {
        this.context = context;
        this.videos = videos;
    }

    /**
     * Replaces the header's profile data and fully rebinds row 0. If reading the logged-in user or
     * either id throws, the exception is dropped and isSelf keeps its previous value, but userRank
     * is still stored and the refresh still runs.
     */
    public void setUserRank(UserRankBean.UserRank userRank) {
        pendingRefresh = true;
        try {
            if (AppSettings.getInstance().getUser().getUser_id().equals(userRank.getUser_id())) {
                this.isSelf = true;
            } else {
                this.isSelf = false;
            }
        } catch (Exception e) {
        }
        this.userRank = userRank;
        // No payload is passed, so the header goes through the full two-argument bind, which also
        // consumes pendingRefresh.
        notifyItemChanged(0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only row 0 is the header; every other row keeps the adapter's default type.
        if (position == 0) {
            return HEADER_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_TYPE) {
            return new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_recommend_usercenter_head, parent, false));
        }else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_usercenter_video2, parent, false);
            return new VideoViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind, which super routes to the two-argument
        // onBindViewHolder. A non-empty one, as sent by refreshFollow, refreshes only the header's
        // empty-video and follow views; video rows given a payload are left as they are.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            updateVideoEmptyState(headerHolder, false);
            updateFollowState(headerHolder);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Row 0 is the header, so video rows map to videos[position - 1]; for example, row 3 shows
        // videos[2].
        if (holder instanceof VideoViewHolder && position > 0) {
            VideoViewHolder vh = (VideoViewHolder)holder;
            UserSelfVideosBean.UserVideos video = videos.get(position - 1);
            // Aspect ratio as height over width, forced to float by the 1.0f factor. A 720 by 1280
            // video gives 1280 / 720 ≈ 1.78, which goes to setRatio with width as the datum.
            float ratio = video.getHeight() * 1.0f / video.getWidth();
            if (video.isLive()) {
                // Live entries ignore the video's size: they use a 1:1 cover with the live picture
                // and show the live mark.
                vh.coverImage.setRatio(RatioDatumMode.DATUM_WIDTH, 1.0f, 1.0f);
                ImageLoader.getInstance().displayImage(video.getLive_pic(), vh.coverImage, ImageOptions.forPosition(position));
                vh.liveMark.setVisibility(View.VISIBLE);
            } else {
                vh.coverImage.setRatio(RatioDatumMode.DATUM_WIDTH, 1.0f, ratio);
                ImageLoader.getInstance().displayImage(video.getImg_url(), vh.coverImage, ImageOptions.forPosition(position));
                vh.liveMark.setVisibility(View.GONE);
            }
            // Stores the list index, not the adapter position, so the click handler can read
            // videos directly.
            vh.setPosition(position - 1);
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            // With no profile yet, only the empty-video area is updated, and the other header
            // views keep their layout defaults or whatever a recycled holder last showed.
            if (userRank != null) {
                ImageLoader.getInstance().displayImage(userRank.getUser_icon(), headerHolder.avatar, ImageOptions.DEFAULT_OPTIONS);
                if (userRank.getUser_name()!= null) {
                    headerHolder.nameText.setText(userRank.getUser_name());
                } else {
                    headerHolder.nameText.setText("");
                }
                // Gender 0 selects the male icon; any other value selects the female icon.
                if (userRank.getUser_gender() == 0) {
                    headerHolder.genderIcon.setBackgroundResource(R.drawable.gender_male);
                } else {
                    headerHolder.genderIcon.setBackgroundResource(R.drawable.gender_female);
                }
                if (!TextUtils.isEmpty(userRank.getUser_intro())) {
                    headerHolder.introText.setText(userRank.getUser_intro());
                } else {
                    headerHolder.introText.setText(MainApplication.getAppContext().getResources().getString(R.string.usercenter_des));
                }
                // Counts are written only when non-empty, so an empty count leaves the previous
                // text in place.
                if (!TextUtils.isEmpty(userRank.getFans_count())) {
                    headerHolder.fansCount.setText(userRank.getFans_count());
                }
                if (!TextUtils.isEmpty(userRank.getFollow_count())) {
                    headerHolder.followingCount.setText(userRank.getFollow_count());
                }
                if (!TextUtils.isEmpty(userRank.getHearts())) {
                    headerHolder.heartsCount.setText(userRank.getHearts());
                }
                updateFollowState(headerHolder);
            }
            // Runs even without a profile, so the loading bar or the empty message can show before
            // setUserRank is called.
            updateVideoEmptyState(headerHolder, false);
        }
    }

    /**
     * Sets the follow button and private-letter entry from is_followed, then lets isSelf override
     * both, so the user's own page shows the edit button with no private-letter entry. Does
     * nothing while userRank is null.
     */
    private void updateFollowState(HeaderViewHolder holder) {
        if (userRank != null) {
            holder.editFollowLayout.setVisibility(View.VISIBLE);

            // Only the exact string "0" means not followed. "1", any other value and null are all
            // treated as followed, which shows the private-letter entry.
            if("0".equals(userRank.getIs_followed())){
                holder.privateLetterLayout.setVisibility(View.GONE);
                holder.editFollowIcon.setVisibility(View.VISIBLE);
                holder.editFollowIcon.setBackgroundResource(R.drawable.usercenter_follow);
                holder.editFollowText.setText(context.getString(R.string.usercenter_follow));
            }else{
                holder.privateLetterLayout.setVisibility(View.VISIBLE);
                holder.editFollowIcon.setBackgroundResource(R.drawable.usercenter_followed);
                holder.editFollowIcon.setVisibility(View.GONE);
                holder.editFollowText.setText(context.getString(R.string.usercenter_followed));
            }

            if(isSelf){
                holder.privateLetterLayout.setVisibility(View.GONE);
                holder.editFollowIcon.setVisibility(View.GONE);
                holder.editFollowText.setText(context.getString(R.string.usercenter_edit));
                holder.editFollowLayout.setBackgroundResource(R.drawable.selector_usercenter_edit);
                holder.editFollowLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Shows either the empty-video message, with the shoot button only on the user's own page, or
     * nothing when videos exist. A pending refresh then overrides both with the loading bar for
     * this one call.
     */
    private void updateVideoEmptyState(HeaderViewHolder holder, boolean animated) {
        if (videos.size() == 0) {
            // Hidden first so a recycled header from the user's own page does not keep the button
            // on someone else's page.
            holder.shotVideoButton.setVisibility(View.GONE);
            if (isSelf) {
                holder.shotVideoButton.setVisibility(View.VISIBLE);
                holder.videoInfo.setText(MainApplication.getAppContext().getResources().getString(R.string.usercenter_noselfvideo));
            } else {
                holder.videoInfo.setText(MainApplication.getAppContext().getResources().getString(R.string.usercenter_noothervideo));
            }
            holder.videoContainer.setVisibility(View.VISIBLE);
            holder.loadingBar.setVisibility(View.GONE);
        } else {
            holder.videoContainer.setVisibility(View.GONE);
            holder.loadingBar.setVisibility(View.GONE);
        }
        // Consumed here, so the bind right after setUserRank shows the loading bar, and the next
        // bind, for example after refreshItems, shows the real video state.
        if (pendingRefresh) {
            pendingRefresh = false;
            holder.videoContainer.setVisibility(View.GONE);
            holder.loadingBar.setVisibility(View.VISIBLE);
        }
    }

    public void setOnHeaderActionListener(OnHeaderActionListener listener) {
        this.listener = listener;
    }

    /**
     * Partial refresh of one row: for the header, its follow state and empty-video area.
     */
    public void refreshFollow(int position, String payload) {
        notifyItemChanged(position, payload);
    }

    /**
     * Full rebind of every row, header included, for use after the shared video list changes.
     */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Applies only under a StaggeredGridLayoutManager, where the header is made to span all
        // columns; with other layout managers nothing changes.
        if(isStaggeredItem(holder)){
            // The view type, not the adapter position, is passed on under the name position;
            // setFullSpan compares it with HEADER_TYPE.
            int position = holder.getItemViewType();
            setFullSpan(holder,position);
        }
    }

    private boolean isStaggeredItem(RecyclerView.ViewHolder holder){
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if(lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams){
            return true;
        }
        return false;
    }

    private void setFullSpan(RecyclerView.ViewHolder holder,int position){
        if(HEADER_TYPE == position){
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams)holder.itemView.getLayoutParams();
            params.setFullSpan(true);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty list still gives a count of 1 and shows the
        // header with its empty-video message.
        return videos.size() + 1;
    }

    /**
     * Holds one video cell; the cover image is its only click target.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RoundedImageView coverImage;
        private TextView liveMark;
        /**
         * Index into videos, set at bind time.
         */
        private int position;

        private VideoViewHolder(View view) {
            super(view);
            coverImage = (RoundedImageView)view.findViewById(R.id.iv_usercenter_cover);
            coverImage.setOnClickListener(this);
            liveMark = (TextView)view.findViewById(R.id.tv_live_mark);
        }

        @Override
        public void onClick(View v) {
            // Returns early, opening nothing, whenever ClickThrottle.isWithinThrottle reports
            // true.
            if(ClickThrottle.isWithinThrottle()){
                return;
            }
            // Any exception, such as an index that no longer exists after the list shrank, ends
            // the click without opening a screen.
            try {
                // 判断是否是直播
                switch (v.getId()) {
                    case R.id.iv_usercenter_cover:
                        UserSelfVideosBean.UserVideos video = videos.get(position);
                        if(video!=null){
                            // Live entries send an analytics event and open the live room by room
                            // id; all others open the video detail with the cover URL, source
                            // label and size.
                            if(video.isLive()){
                                CommonTools.trackEventWithLabel("直播观看入口","usercenter","user-center-page");
                                LiveActivity.start(context,video.getRoom_id(),video.getLive_pic());
                            }else {
                                VideoDetailActivity.start(context,video.getV_id(),video.getImg_url(), "personal_center", video.getWidth(), video.getHeight());
                            }
                        }
                        break;
                }
            } catch (Exception e) {

            }
        }
        public void setPosition(int position) {
            this.position = position;
        }

    }
    /**
     * Header views. The follow and private-letter controls start hidden and are set later by
     * updateFollowState.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Button shotVideoButton;
        private TextView videoInfo;
        private LinearLayout videoContainer;
        private CircleProgressBar loadingBar;
        private TextView nameText;
        private ImageView avatar;
        private ImageView genderIcon;
        private TextView introText;
        private TextView followingCount;
        private TextView fansCount;
        private TextView heartsCount;
        private FrameLayout editFollowLayout;
        private ImageView editFollowIcon;
        private MyTextView editFollowText;
        private FrameLayout privateLetterLayout;

        private HeaderViewHolder(View view) {
            super(view);
            shotVideoButton = (Button) view.findViewById(R.id.btn_to_shotvideo);
            videoInfo = (TextView) view.findViewById(R.id.tv_usercenter_video_info);
            videoContainer = (LinearLayout) view.findViewById(R.id.ll_userself_video);
            loadingBar = (CircleProgressBar) view.findViewById(R.id.usercenter_loading);
            nameText = (TextView) view.findViewById(R.id.tv_usercenter_name);
            avatar = (ImageView) view.findViewById(R.id.civ_myhomeavatar);
            genderIcon = (ImageView) view.findViewById(R.id.iv_usergender);
            introText = (TextView) view.findViewById(R.id.tv_usercenter_des);
            followingCount = (TextView) view.findViewById(R.id.tvfollowers);
            fansCount = (TextView) view.findViewById(R.id.tvfans);
            heartsCount = (TextView) view.findViewById(R.id.tvHearts);
            editFollowLayout = (FrameLayout)view.findViewById(R.id.fl_usercenter_editfollow);
            editFollowIcon = (ImageView)view.findViewById(R.id.iv_usercenter_editfollow);
            editFollowIcon.setVisibility(View.GONE);
            editFollowText = (MyTextView) view.findViewById(R.id.tv_usercenter_editfollow);
            privateLetterLayout = (FrameLayout)view.findViewById(R.id.fl_usercenter_private_letter);
            privateLetterLayout.setVisibility(View.GONE);
            editFollowLayout.setVisibility(View.GONE);
            avatar.setOnClickListener(this);

            RelativeLayout followingLayout = (RelativeLayout)view.findViewById(R.id.rl_following);
            RelativeLayout followersLayout = (RelativeLayout)view.findViewById(R.id.rl_followers);
            followingLayout.setOnClickListener(this);
            followersLayout.setOnClickListener(this);
            videoInfo = (TextView)view.findViewById(R.id.tv_usercenter_video_info);
            // isSelf is read when the holder is created, so this sets only the starting look;
            // updateFollowState applies the current value again on each bind that has a profile.
            if(isSelf){
                editFollowText.setText(context.getString(R.string.usercenter_edit));
                editFollowLayout.setBackgroundResource(R.drawable.selector_usercenter_edit);
                editFollowLayout.setVisibility(View.VISIBLE);
                privateLetterLayout.setVisibility(View.GONE);
            }else{
                editFollowText.setText(context.getString(R.string.usercenter_follow));
            }
            editFollowLayout.setOnClickListener(this);
            privateLetterLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Each click is forwarded to the matching listener method; with no listener set,
            // clicks do nothing.
            switch (v.getId()) {
                case R.id.rl_following:
                    if (listener != null) {
                        listener.onFollowingClick();
                    }
                    break;
                case R.id.rl_followers:
                    if (listener != null) {
                        listener.onFollowersClick();
                    }
                    break;
                case R.id.civ_myhomeavatar:
                    if (listener != null) {
                        listener.onAvatarClick();
                    }
                    break;
                case R.id.fl_usercenter_editfollow:
                    if (listener != null) {
                        listener.onEditClick();
                    }
                    break;
                case R.id.fl_usercenter_private_letter:
                    if (listener != null) {
                        listener.onPrivateLetterClick();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives the header's five tap targets. No arguments are passed, so the host keeps track of
     * which profile is shown.
     */
    public interface OnHeaderActionListener {
        void onFollowingClick();
        void onFollowersClick();
        void onAvatarClick();
        void onEditClick();
        void onPrivateLetterClick();
    }

}
