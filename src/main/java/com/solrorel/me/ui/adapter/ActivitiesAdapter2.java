/*
 * Shows a header row followed by a grid of video cards. The header at position 0 is either a
 * challenge header or an activity header, chosen by the detail's isChallenge flag when the header
 * view is created. Rows 1 to n show the list entries at index n-1. The hosting screen shares state
 * with the holders through setters: the two loading flags, the detail object and the tab, cover
 * and participate listeners. None of these setters refreshes the views, so their effect appears on
 * the next bind of the affected row. Setting the detail for the first time queues a one-time
 * automatic start of the header's cover video, fired when the header is next bound.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.roundedimageview.RoundedImageView;
import com.solrorel.me.R;
import com.solrorel.me.bean.ActivityDetailBean;
import com.solrorel.me.bean.ChallengeDetail;
import com.solrorel.me.bean.HotVideoBean;
import com.solrorel.me.tools.ClickThrottle;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DateFormatter;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.LinkTextUtil;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.ui.activity.ActivitiesActivity;
import com.solrorel.me.ui.activity.UserCenterActivity;
import com.solrorel.me.ui.activity.VideoDetailActivity;
import com.solrorel.me.ui.widgets.RatioDatumMode;
import com.solrorel.me.ui.widgets.RatioFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter position p > 0 maps to videos index p - 1, and every video holder stores that index for
 * its click handling.
 */
public class ActivitiesAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Must be non-null from construction on, because getItemCount calls size() on it.
     */
    private ArrayList<HotVideoBean.HotVideo> videos;
    /**
     * Null until the caller supplies it. While it is null, binding leaves the header hidden and
     * the challenge header unfilled.
     */
    private ActivityDetailBean.ActivityDetail activityDetail;
    private TabListener tabListener;
    /**
     * Read only inside the HeaderHolder constructor, so it must be set before the header holder is
     * created; setting it later leaves an existing header's button untouched.
     */
    private ActivitiesActivity.ShootClickListener participateListener;
    private String TAG = "ActivitiesAdapter2";

    /**
     * The two loading flags start false and are only ever set to true here. They decide whether
     * the header's loading view shows for the hot or latest tab respectively.
     */
    private boolean hotLoadingDone = false;
    private boolean latestLoadingDone = false;
    private CoverClickListener coverListener;
    // header position whose cover video should start once it is bound, -1 if none
    private int pendingCoverPosition = -1;

    /**
     * Both flags are reset even though their initializers already give false, so every new adapter
     * starts with both tabs in the loading state.
     */
    public ActivitiesAdapter2(Context context, ArrayList<HotVideoBean.HotVideo> videos, ActivityDetailBean.ActivityDetail activityDetail) {
        this.context = context;
        this.videos = videos;
        this.activityDetail = activityDetail;
        hotLoadingDone = false;
        latestLoadingDone = false;
    }

    /**
     * Only records the flag; the visible loading view changes on the next header bind or tab
     * switch.
     */
    public void setHotLoadingDone() {
        this.hotLoadingDone = true;
    }

    public void setLatestLoadingDone() {
        this.latestLoadingDone = true;
    }

    public void setCoverListener(CoverClickListener listener) {
        coverListener = listener;
    }

    // position 0 is the header, marked by the Integer.MAX_VALUE view type
    @Override
    public int getItemViewType(int position) {
        // Video rows fall back to the default view type 0, so MAX_VALUE cannot collide with them.
        if (position == 0) return Integer.MAX_VALUE;
        else return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {


        // The header layout is fixed when the holder is created. If the detail is still null at
        // that moment, a HeaderHolder is built, and it keeps taking the HeaderHolder bind path
        // even if a challenge detail arrives later.
        if (viewType == Integer.MAX_VALUE) {

            if (activityDetail != null && activityDetail.isChallenge()) {
                View headerItemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_challenge_header, viewGroup, false);
                return new ChallengeHolder(headerItemView);

            } else {
                return new HeaderHolder(LayoutInflater.from(context).inflate(R.layout.layout_header_activities, viewGroup, false));
            }

        } else {

            View itemView = LayoutInflater.from(context).inflate(R.layout.home_item_video_simple, viewGroup, false);
            return new VideoHolder(itemView);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // A full bind with empty payloads delegates to the two-argument overload. A payload-only
        // notify just logs and updates no view.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            Logger.d(TAG, "onBindViewHolder");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The position > 0 guard keeps the header slot from indexing the list. For example,
        // position 3 binds videos.get(2).
        if (holder instanceof VideoHolder && position > 0) {
            VideoHolder holder1 = (VideoHolder) holder;

            HotVideoBean.HotVideo video = videos.get(position - 1);
            // The height-to-width ratio sizes the card from its column width. A 1280 by 720 video
            // gives 0.5625, so the card is 0.5625 times as tall as it is wide.
            float ratio = video.getHeight() * 1.0f / video.getWidth();
            holder1.coverImage.setRatio(RatioDatumMode.DATUM_WIDTH, 1f, ratio);

            ImageLoader.getInstance().displayImage(video.getImg_url(),
                    holder1.coverImage, ImageOptions.forPosition(position));

            ImageLoader.getInstance().displayImage(video.getUser_icon(),
                    holder1.userIcon, ImageOptions.avatarOptions);

            holder1.descLayout.setVisibility(View.INVISIBLE);
            holder1.userNameText.setText(video.getUser_name());

            String love_count = video.getLove_count();
            holder1.rewardCountText.setText(CommonTools.formatCompactCount(love_count));

            String play_count = video.getPlay_count();
            holder1.playCountText.setText(CommonTools.formatCompactCount(play_count));

            holder1.loveIcon.setBackgroundResource(R.drawable.home_item_heart);

            holder1.sampleTag.setVisibility(video.getIs_sample() ? View.VISIBLE : View.GONE);

            // The list index, not the adapter position, is stored so the click handlers can index
            // videos directly.
            holder1.setPosition(position - 1);

        } else if (holder instanceof HeaderHolder) {

            if (activityDetail != null) {
                final HeaderHolder holder1 = (HeaderHolder) holder;
                // Tagging the item view with its holder lets code that only has the header view
                // recover the HeaderHolder through getTag.
                holder.itemView.setTag(holder);
                // The loading view follows whichever tab this holder has selected, each tab having
                // its own completion flag.
                if (holder1.hotSelected) {
                    if (hotLoadingDone) {
                        holder1.loadingView.setVisibility(View.GONE);
                    } else {
                        holder1.loadingView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (latestLoadingDone) {
                        holder1.loadingView.setVisibility(View.GONE);
                    } else {
                        holder1.loadingView.setVisibility(View.VISIBLE);
                    }
                }
                // The header is created GONE and is shown only once it is bound with a non-null
                // detail.
                holder.itemView.setVisibility(View.VISIBLE);
                holder1.descText.setText(activityDetail.getTag_description());

                // An empty source URL means there is no cover video. The static tag image is shown
                // instead, or nothing if that image URL is empty too.
                if (TextUtils.isEmpty(activityDetail.getSource_url())) {

                    holder1.videoLayout.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(activityDetail.getTag_img())) {

                        holder1.activityCover.setVisibility(View.VISIBLE);
                        final RoundedImageView imageView = holder1.activityCover;
                        // Once the bitmap loads, the view takes the bitmap's aspect, with width as
                        // the datum. A 600 by 300 image makes the view half as tall as it is wide.
                        ImageLoader.getInstance().displayImage(activityDetail.getTag_img(),
                                imageView,
                                ImageOptions.coverOptions, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                        if (bitmap != null && imageView != null) {
                                            imageView.setRatio(RatioDatumMode.DATUM_WIDTH,
                                                    bitmap.getWidth(),
                                                    bitmap.getHeight());
                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                    }
                                }
                        );

                    } else {
                        holder1.activityCover.setVisibility(View.GONE);
                    }

                } else {

                    // Any exception in the video-cover path is swallowed, so the header simply
                    // stays as far as it got.
                    try {

                        holder1.activityCover.setVisibility(View.GONE);
                        holder1.videoLayout.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(activityDetail
                                        .getImg_url(),
                                holder1.coverImage,
                                ImageOptions.coverOptions);

                        // pendingCoverPosition is 0 only after setActivityDetail first received a
                        // non-null detail, and the header sits at position 0. The auto-start
                        // therefore fires on the first bind that reaches this video path. It is
                        // cleared even when no cover listener is set, so with no listener the
                        // auto-start is dropped. The static-image path never reaches this check,
                        // so the pending value survives there.
                        if (pendingCoverPosition == position) {
                            if (coverListener != null) {
                                holder1.reportCoverPlay();
                                coverListener.onCoverClick(position, holder1);
                            }
                            pendingCoverPosition = -1;
                        }
                    } catch (Exception e) {

                    }
                }
            }


        } else if (holder instanceof ChallengeHolder) {
            // The challenge header has no tabs, so only the hot flag drives its loading view.
            ChallengeHolder holder1 = (ChallengeHolder) holder;

            if (activityDetail != null) {
                // Everything below runs inside one try. A null challenge detail, creator or
                // top-user list, or a non-numeric distance_time, ends binding at that step and
                // leaves the rest of the fields as they were.
                try {
                    if (hotLoadingDone) {
                        holder1.loadingView.setVisibility(View.GONE);
                    } else {
                        holder1.loadingView.setVisibility(View.VISIBLE);
                    }

                    ChallengeDetail challengeDetial = activityDetail.getChallengeDetial();
                    ChallengeDetail.UserInfo create_uname = challengeDetial.getCreate_uname();

                    ImageLoader.getInstance().displayImage(create_uname.getIcon_x_x(), holder1.headerImage, ImageOptions.avatarOptions);

                    // The creator's name becomes a clickable span that opens that user's page. The
                    // LinkMovementMethod set next is what lets the TextView pass taps to such
                    // spans.
                    holder1.byText.setText(LinkTextUtil.buildUserLink(create_uname, R.color.link_color, new LinkTextUtil.SpanClickListener() {
                        @Override
                        public void onUserClick(String user_id) {
                            UserCenterActivity.start(context, user_id);
                        }
                    }));
                    holder1.byText.setMovementMethod(LinkMovementMethod.getInstance());

                    holder1.descText.setText(activityDetail.getTag_description());

                    holder1.personText.setText(activityDetail.getPerson_count() + " person");
                    holder1.likeText.setText(activityDetail.getLike_count() + " likes");

                    // An empty diamond pool is shown as "0" rather than as blank text.
                    if (TextUtils.isEmpty(challengeDetial.getDiamond_pool())) {
                        holder1.diamondText.setText("0");
                    } else {
                        try {
                            holder1.diamondText.setText(challengeDetial.getDiamond_pool());
                        } catch (Exception e) {
                            holder1.diamondText.setText("0");
                        }
                    }
                    String distance_time = challengeDetial.getDistance_time();
                    // distance_time is parsed as a long. A value that is not a number throws and
                    // is caught by the surrounding try, which also skips the top-user slots below.
                    holder1.timeText.setText(DateFormatter.formatDuration(Long.parseLong(distance_time)));
                    // A distance of exactly "0" replaces the formatted duration with the
                    // challenge-over text. The formatting still runs first and is then
                    // overwritten.
                    if ("0".equals(challengeDetial.getDistance_time())) {
                        holder1.timeText.setText(context.getResources().getString(R.string.challenge_over));
                    }

                    List<ChallengeDetail.TopUser> topUsers = challengeDetial.getTop_user();
                    // All three slots are hidden before any is shown, so a rebound header never
                    // keeps a stale avatar. With two top users, slots 1 and 2 are visible and slot
                    // 3 stays GONE; users after the third are ignored.
                    holder1.top1View.setVisibility(View.GONE);
                    holder1.top2View.setVisibility(View.GONE);
                    holder1.top3View.setVisibility(View.GONE);

                    if (topUsers.size() > 0) {
                        ChallengeDetail.TopUser tempTopUser = topUsers.get(0);
                        holder1.top1View.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(tempTopUser.getUser_icon(), holder1.giftIcon1, ImageOptions.avatarOptions);
                    }

                    if (topUsers.size() > 1) {
                        ChallengeDetail.TopUser tempTopUser = topUsers.get(1);
                        holder1.top2View.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(tempTopUser.getUser_icon(), holder1.giftIcon2, ImageOptions.avatarOptions);
                    }

                    if (topUsers.size() > 2) {
                        ChallengeDetail.TopUser tempTopUser = topUsers.get(2);
                        holder1.top3View.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(tempTopUser.getUser_icon(), holder1.giftIcon3, ImageOptions.avatarOptions);
                    }


                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Only layouts managed by a StaggeredGridLayoutManager carry its LayoutParams, so the
        // full-span setting is applied only under that manager.
        if (isStaggeredItem(holder)) {
            // The view type is passed into the parameter named position, and it is compared there
            // against the header type.
            setFullSpan(holder, holder.getItemViewType());
        }
    }

    private boolean isStaggeredItem(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        return layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams;
    }

    // the header spans all columns of the staggered grid
    private void setFullSpan(RecyclerView.ViewHolder holder, int position) {
        if (Integer.MAX_VALUE == position) {
            final StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView
                    .getLayoutParams();
            // Full span makes the header take every column instead of a single staggered cell.
            lp.setFullSpan(true);
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the header, which exists even when the video list is empty.
        return videos.size() + 1;
    }

    public void setTabListener(TabListener listener) {
        this.tabListener = listener;
    }

    /**
     * Card for one video. It loads the video page when the card is tapped and the uploader's page
     * when the avatar is tapped. Both actions require that no other click happened within the
     * throttle window and that the network is available.
     */
    private class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout cardView;
        RoundedImageView coverImage;
        private ImageView userIcon;
        TextView rewardCountText;
        ImageView loveIcon;
        TextView playCountText;
        TextView userNameText;
        View userNameBg;
        View descLayout;
        View divider;
        private View sampleTag;
        /**
         * List index into videos, written by setPosition on every bind.
         */
        private int position;

        private VideoHolder(View itemView) {
            super(itemView);

            sampleTag = this.itemView.findViewById(R.id.tv_activity_sample);
            cardView = (RelativeLayout) itemView.findViewById(R.id.cardview_home_video);
            coverImage = (RoundedImageView) itemView.findViewById(R.id.iv_home_video);
            userIcon = (ImageView) itemView.findViewById(R.id.iv_home_user);
            rewardCountText = (TextView) itemView.findViewById(R.id.tv_home_rewardcount);
            loveIcon = (ImageView) itemView.findViewById(R.id.iv_home_love);
            playCountText = (TextView) itemView.findViewById(R.id.tv_home_playcount);
            userNameText = (TextView) itemView.findViewById(R.id.tv_home_username);
            userNameBg = itemView.findViewById(R.id.v_home_username_bg);
            descLayout = itemView.findViewById(R.id.rl_home_des);
            divider = itemView.findViewById(R.id.v_home_divider);

            userNameBg.setBackgroundColor(context.getResources().getColor(R.color.white_color));


            // Only the card and the avatar are registered here, and onClick tells them apart by
            // view id.
            cardView.setOnClickListener(this);
            userIcon.setOnClickListener(this);
        }

        private void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A click is acted on only when isWithinThrottle returns false; otherwise it is
            // ignored.
            if (!ClickThrottle.isWithinThrottle()) {
                switch (v.getId()) {
                    case R.id.cardview_home_video:
                        if (NetworkUtils.isNetworkAvailable()) {
                            try {
                                // Checking the range guards against a stale index. After setVideos
                                // swaps in a shorter list, a holder not yet rebound may hold an
                                // index past its end.
                                if (position < 0 || position >= videos.size()) {
                                    return;
                                }
                                HotVideoBean.HotVideo video = videos.get(this.position);
                                if (video != null) {
                                    // Records a video-open analytics event whose label embeds the
                                    // video id.
                                    CommonTools.trackEventWithLabel("视频打开", "tag-" + video.getV_id() + "-video-play", "tag页面");
                                    // The detail screen receives the video id, cover URL, source
                                    // page and size. The tag name is added only when the detail
                                    // has loaded.
                                    Intent intent = new Intent(context, VideoDetailActivity.class);
                                    intent.putExtra("v_id", video.getV_id());
                                    intent.putExtra("img_url", video.getImg_url());
                                    intent.putExtra("from_page", "tag");
                                    if (activityDetail != null) {
                                        intent.putExtra("page_detail", activityDetail.getTag_name());
                                    }
                                    intent.putExtra("width", video.getWidth());
                                    intent.putExtra("height", video.getHeight());
                                    context.startActivity(intent);
                                }
                            } catch (Exception e) {
                                // Failures while starting the detail screen are logged, and the
                                // tap is otherwise ignored.
                                Logger.e(TAG, "exception:" + e.toString());
                            }
                        } else {
                            ToastUtils.showToast(context, context.getResources().getString(R.string.network_error));
                        }
                        break;
                    case R.id.iv_home_user:
                    case R.id.tv_home_username:
                        if (NetworkUtils.isNetworkAvailable()) {
                            if (context != null) {
                                // The uploader id is looked up with the same stored list index as
                                // the card click.
                                String u_id = videos.get(position).getU_id();
                                UserCenterActivity.start(context, u_id);
                            }
                        } else {
                            ToastUtils.showToast(context, context.getResources().getString(R.string.network_error));
                        }
                        break;

                }

            }
        }
    }

    /**
     * Public because CoverClickListener hands this holder to the hosting screen.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RelativeLayout hotLayout;
        private RelativeLayout latestLayout;

        private TextView hotText;
        private TextView latestText;

        private ImageView hotIcon;
        private ImageView latestIcon;
        private TextView descText;
        private Button participateButton;

        /**
         * Tab state lives in the holder, not the adapter, so a newly created header starts on the
         * hot tab again.
         */
        private boolean hotSelected = true;

        private RoundedImageView activityCover;
        /**
         * The play icon and video layout are public so the cover listener can control them from
         * outside.
         */
        public ImageView playIcon;
        private ImageView coverImage;
        public RatioFrameLayout videoLayout;
        private View loadingView;


        private HeaderHolder(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.activity_loading);
            // Stays hidden until onBindViewHolder finds a non-null detail.
            itemView.setVisibility(View.GONE);
            int padding = DensityUtils.dp2px(context, 3);
            // Negative half of a 3dp padding on each side, using integer division: 6px gives -3,
            // and 7px also gives -3.
            itemView.setPadding(-padding / 2, 0, -padding / 2, 0);
            playIcon = (ImageView) itemView.findViewById(R.id.iv_activity_play);
            playIcon.setVisibility(View.VISIBLE);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_activities_video_cover);
            videoLayout = (RatioFrameLayout) itemView.findViewById(R.id.fl_activities_video);
            // The cover video frame defaults to a square until something else resizes it.
            videoLayout.setRatio(RatioDatumMode.DATUM_WIDTH,
                    1.0f,
                    1.0f);
            activityCover = (RoundedImageView) itemView.findViewById(R.id.iv_activities_cover);
            descText = (TextView) itemView.findViewById(R.id.tv_activities_description);
            participateButton = (Button) itemView.findViewById(R.id.btn_activities_participate);
            // Attaches whatever participate listener is set at this moment; the button itself
            // starts hidden.
            participateButton.setOnClickListener(participateListener);
            participateButton.setVisibility(View.GONE);

            hotLayout = (RelativeLayout) itemView.findViewById(R.id.rl_activities_hot_layout);
            latestLayout = (RelativeLayout) itemView.findViewById(R.id.rl_activities_latest_layout);

            hotText = (TextView) itemView.findViewById(R.id.tv_rl_activities_hot);
            latestText = (TextView) itemView.findViewById(R.id.tv_activities_latest);

            hotIcon = (ImageView) itemView.findViewById(R.id.iv_rl_activities_hot);
            latestIcon = (ImageView) itemView.findViewById(R.id.iv_activities_latest);

            hotLayout.setOnClickListener(this);
            latestLayout.setOnClickListener(this);
            coverImage.setOnClickListener(this);

            loadingView.setVisibility(View.VISIBLE);
        }


        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // A tap on the cover hands position 0 and this holder to the listener and hides
                // the play icon. Without a listener the tap does nothing and the icon stays.
                case R.id.iv_activities_video_cover:
                    if (coverListener != null) {
                        coverListener.onCoverClick(0, this);
                        playIcon.setVisibility(View.GONE);
                    }
                    break;
                case R.id.rl_activities_hot_layout:
                    selectTab(true);
                    break;
                case R.id.rl_activities_latest_layout:
                    selectTab(false);
                    break;
            }
        }

        /**
         * Updates the tab colors and the indicator icon, then shows or hides the loading view from
         * the matching flag. Finally it tells the tab listener. Tapping the already selected tab
         * still notifies it.
         */
        private void selectTab(boolean isHotTab) {
            hotSelected = isHotTab;
            if (isHotTab) {
                hotText.setTextColor(context.getResources().getColor(R.color.textcolor_333));
                latestText.setTextColor(context.getResources().getColor(R.color.textcolor_999));
                hotIcon.setVisibility(View.VISIBLE);
                latestIcon.setVisibility(View.GONE);

                if (hotLoadingDone) {
                    loadingView.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                }
            } else {
                hotText.setTextColor(context.getResources().getColor(R.color.textcolor_999));
                latestText.setTextColor(context.getResources().getColor(R.color.textcolor_333));
                hotIcon.setVisibility(View.GONE);
                latestIcon.setVisibility(View.VISIBLE);
                if (latestLoadingDone) {
                    loadingView.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
            if (tabListener != null) {
                tabListener.onTabSelected(isHotTab);
            }

        }

        /**
         * Analytics event for a cover video play. In this adapter it is called only from the
         * automatic start in onBindViewHolder, not from a cover tap.
         */
        public void reportCoverPlay(){
            CommonTools.trackEventWithLabel("视频播放", "tag-cover-video-play", "tag页面");
        }

    }

    /**
     * Challenge header. Its only click target is the top-list area.
     */
    private class ChallengeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView headerImage;
        private ImageView giftIcon1;
        private ImageView giftIcon2;
        private ImageView giftIcon3;
        private View loadingView;
        private final TextView byText;
        private final TextView descText;
        private final TextView personText;
        private final TextView likeText;
        private final TextView diamondText;
        private final TextView timeText;
        private View top1View;
        private View top2View;
        private View top3View;
        private View topListView;

        ChallengeHolder(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.challenge_loading);
            giftIcon1 = (ImageView) itemView.findViewById(R.id.iv_challenge_gift_num1);
            giftIcon2 = (ImageView) itemView.findViewById(R.id.iv_challenge_gift_num2);
            giftIcon3 = (ImageView) itemView.findViewById(R.id.iv_challenge_gift_num3);
            top1View = itemView.findViewById(R.id.view_challenge_top1);
            top2View = itemView.findViewById(R.id.view_challenge_top2);
            top3View = itemView.findViewById(R.id.view_challenge_top3);
            topListView = itemView.findViewById(R.id.view_challenge_top_list);
            topListView.setOnClickListener(this);

            byText = (TextView) itemView.findViewById(R.id.tv_challenge_by);
            descText = (TextView) itemView.findViewById(R.id.tv_challenge_des);
            personText = (TextView) itemView.findViewById(R.id.tv_challenge_person);
            likeText = (TextView) itemView.findViewById(R.id.tv_challenge_like);
            diamondText = (TextView) itemView.findViewById(R.id.tv_challenge_diamonds);
            timeText = (TextView) itemView.findViewById(R.id.tv_challenge_time);
            headerImage = (ImageView) itemView.findViewById(R.id.iv_challenge_header);

            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.view_challenge_top_list:
                    // The context is cast to ActivitiesActivity. If the adapter was built with any
                    // other context, the cast fails, the exception is caught and the tap does
                    // nothing.
                    try {
                        ((ActivitiesActivity) context).goToTopList();
                    } catch (Exception e) {

                    }
                    break;
            }
        }
    }

    public void setVideos(ArrayList<HotVideoBean.HotVideo> videos) {
        // The old size must be read before the list is replaced, because every notify range
        // depends on it.
        int count = this.videos.size();
        this.videos = videos;
        // A non-empty list changes the shared rows after the header and inserts or removes the
        // difference; an empty list removes the old count, starting after the header.
        if (videos.size() > 0) {
            // For example, old 5 and new 3 change rows 1 to 3 and remove 2 rows starting at row 4.
            // Old 2 and new 6 change rows 1 to 2 and insert 4 rows starting at row 3. The header
            // row is never notified here.
            notifyItemRangeChanged(1, Math.min(count, videos.size()));
            if (videos.size() > count) {
                notifyItemRangeInserted(1 + count, videos.size() - count);
            } else if (videos.size() < count) {
                notifyItemRangeRemoved(1 + videos.size(), count - videos.size());
            }
        } else {
            notifyItemRangeRemoved(1, count);
        }
    }

    public void setActivityDetail(ActivityDetailBean.ActivityDetail detail) {
        // The auto-start is queued only on the change from no detail to a detail. Replacing one
        // detail with another leaves the pending value as it was.
        if (activityDetail == null && detail != null) {
            pendingCoverPosition  = 0 ;
        }
        // No notify is sent, so the header shows the new detail only after the caller refreshes
        // position 0 or the header rebinds.
        activityDetail = detail;

    }

    public void setParticipateListener(ActivitiesActivity.ShootClickListener listener) {
        this.participateListener = listener;
    }

    /**
     * Called with true for the hot tab and false for the latest tab, after the header has updated
     * its own views.
     */
    public interface TabListener {
        void onTabSelected(boolean hotSelected);
    }

    /**
     * Every call in this adapter passes position 0 together with the header holder.
     */
    public static interface CoverClickListener {
        void onCoverClick(int position, HeaderHolder holder);
    }
}
