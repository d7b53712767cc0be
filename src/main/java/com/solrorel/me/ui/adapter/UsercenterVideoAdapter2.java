/*
 * Shows a user profile as a RecyclerView list. Position 0 is a header with avatar, gender, intro,
 * counts, a follow or edit button, a tab strip and an empty/loading tip, and positions 1..n are
 * cover tiles for the current tab's entries. The owner supplies rows through setData, the profile
 * through setUserDetail and the tab through setCurrentTab, then asks for a rebind; updateItem can
 * redraw just the header's empty state or follow button through an integer payload. Header clicks
 * go to a UserCenterAdapterListener, while cover taps open a live room, a video detail or a
 * challenge page, and the shoot button starts recording. A tab tap only reports its index to the
 * listener, so the adapter follows only once the owner calls setCurrentTab.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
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
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.roundedimageview.RoundedImageView;
import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.bean.UserProfileBean;
import com.solrorel.me.bean.UserSelfVideosBean;
import com.solrorel.me.recorder.VideoRecordManager;
import com.solrorel.me.tools.ClickThrottle;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.VideoEncoderManager;
import com.solrorel.me.ui.activity.ActivitiesActivity;
import com.solrorel.me.ui.activity.LiveActivity;
import com.solrorel.me.ui.activity.ShootActivity;
import com.solrorel.me.ui.activity.VideoDetailActivity;
import com.solrorel.me.ui.widgets.MyTextView;
import com.solrorel.me.ui.widgets.RatioDatumMode;

import java.util.List;

public class UsercenterVideoAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows for the current tab; list index i appears at adapter position i + 1 because the header
     * takes position 0.
     */
    private List<UserSelfVideosBean.UserVideos> videos;
    /**
     * Profile drawn in the header; while it is null the header keeps its defaults and
     * updateFollowButton does nothing.
     */
    private UserProfileBean.UserDetail userDetail;
    private Context context;
    /**
     * Current tab index (0 videos, 1 likes, 2 challenges going by the tab labels); it selects the
     * empty-state text, whether tiles get a title bar and what a cover tap opens.
     */
    private int tabType;
    /**
     * True for the viewer's own profile: adds the likes tab, turns the follow button into an edit
     * button and allows the shoot button on an empty video tab.
     */
    private boolean isSelf;
    private UserCenterAdapterListener listener;
    /**
     * Set by the constructor and cleared by the first updateEmptyState call, which therefore shows
     * the loading view instead of any empty tip.
     */
    private boolean initialLoad = false;
    /**
     * 2dp converted to pixels, used for tile corners.
     */
    private final int cornerRadius;
    /**
     * Set through dismissLoading and only read by updateEmptyState on the challenge tab.
     */
    private boolean loadingDone = false;

    public UsercenterVideoAdapter2(Context context, List<UserSelfVideosBean.UserVideos> videos, boolean isSelf) {
        initialLoad = true;
        tabType = 0;
        this.context = context;
        this.videos = videos;
        this.isSelf = isSelf;
        loadingDone = false;
        cornerRadius = DensityUtils.dp2px(context, 2);
    }

    public void setUserDetail(UserProfileBean.UserDetail userDetail) {
        this.userDetail = userDetail;
    }

    /**
     * Has no visible effect by itself; the flag is applied the next time the header's empty state
     * is redrawn.
     */
    public void dismissLoading() {
        loadingDone = true;
    }

    @Override
    public int getItemViewType(int position) {
        // Integer.MAX_VALUE marks the header so it cannot clash with the default type 0 that super
        // returns for every tile.
        return position == 0 ? Integer.MAX_VALUE : super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == Integer.MAX_VALUE) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_usercenter_head, parent, false);
            holder = new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_usercenter_video2, parent, false);
            holder = new VideoViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Without payloads this is a full rebind through the two-argument overload; with payloads
        // only a header is touched, and payloads for a video tile are ignored.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else if (holder instanceof HeaderViewHolder) {
            try {
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                // Only the first payload counts and it must be an Integer, otherwise the cast
                // throws and the swallowed exception leaves the header unchanged. 0 shows the
                // spinner, 1 redraws the empty state, and any other value (updateItem sends 2 for
                // "follow") also redraws the follow button; selectCurrent is false so the tab
                // highlight is left alone.
                int payload = (Integer) payloads.get(0);
                if (payload == 0) {
                    headerHolder.tipLayout.setVisibility(View.GONE);
                    headerHolder.loadingView.setVisibility(View.VISIBLE);
                } else if (payload == 1) {
                    updateEmptyState(headerHolder, false);
                } else {
                    updateEmptyState(headerHolder, false);
                    updateFollowButton(headerHolder);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0, or any holder that is not a tile, takes the header path; a non-header holder
        // there is left unbound.
        if (!(holder instanceof VideoViewHolder) || position <= 0) {
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                if (userDetail != null) {
                    ImageLoader.getInstance().displayImage(userDetail.getUser_icon(), headerHolder.avatarView, ImageOptions.avatarOptions);
                    // "0" draws the male icon; every other value, including null, draws the female
                    // icon.
                    if ("0".equals(userDetail.getUser_gender())) {
                        headerHolder.genderView.setBackgroundResource(R.drawable.gender_male);
                    } else {
                        headerHolder.genderView.setBackgroundResource(R.drawable.gender_female);
                    }
                    // A null or empty intro falls back to the default description string.
                    if (!TextUtils.isEmpty(userDetail.getUser_intro())) {
                        headerHolder.introView.setText(userDetail.getUser_intro());
                    } else {
                        headerHolder.introView.setText(
                                MainApplication.getAppContext().getResources().getString(R.string.usercenter_des));
                    }
                    // Each count is replaced only when present; a formatting failure is swallowed
                    // and the previous text stays.
                    if (!TextUtils.isEmpty(userDetail.getFans_count())) {
                        try {
                            headerHolder.fansCountView
                                    .setText(CommonTools.formatCompactCount(userDetail.getFans_count()));
                        } catch (Exception e) {
                        }
                    }
                    if (!TextUtils.isEmpty(userDetail.getFollow_count())) {
                        try {
                            headerHolder.followingCountView
                                    .setText(CommonTools.formatCompactCount(userDetail.getFollow_count()));
                        } catch (Exception e) {
                        }
                    }
                    if (!TextUtils.isEmpty(userDetail.getVideo_likes_count())) {
                        try {
                            headerHolder.likesCountView
                                    .setText(CommonTools.formatCompactCount(userDetail.getVideo_likes_count()));
                        } catch (Exception e) {
                        }
                    }
                    // Each count gets a trailing space before formatting, and a failure skips the
                    // remaining tabs. On another user's profile there is no likes tab, so
                    // setTabCount(1, ...) matches nothing.
                    try {
                        headerHolder.setTabCount(0,
                                CommonTools.formatCompactCount(userDetail.getVideos_count() + " "));
                        headerHolder.setTabCount(1,
                                CommonTools.formatCompactCount(userDetail.getLikes_count() + " "));
                        headerHolder.setTabCount(2,
                                CommonTools.formatCompactCount(userDetail.getChallenge_count() + " "));
                    } catch (Exception e) {
                    }
                    updateFollowButton(headerHolder);
                }
                // Runs even without a profile, so the first header bind shows the loading view
                // through initialLoad.
                updateEmptyState(headerHolder, true);
                return;
            }
            return;
        }
        VideoViewHolder videoHolder = (VideoViewHolder) holder;
        // Adapter position p maps to list index p - 1, e.g. position 3 shows videos.get(2).
        UserSelfVideosBean.UserVideos video = videos.get(position - 1);
        // Live entries get a square cover and the live badge; others take their aspect from the
        // entry's own width and height and hide the badge.
        if (video.isLive()) {
            videoHolder.coverView.setRatio(RatioDatumMode.DATUM_WIDTH, 1.0F, 1.0F);
            ImageLoader.getInstance().displayImage(video.getLive_pic(), videoHolder.coverView, ImageOptions.coverOptions(position));
            videoHolder.liveMark.setVisibility(View.VISIBLE);
        } else {
            float ratio = (video.getHeight() * 1.0f) / video.getWidth();
            videoHolder.coverView.setRatio(RatioDatumMode.DATUM_WIDTH, video.getWidth(), video.getHeight());
            ImageLoader.getInstance().displayImage(video.getImg_url(), videoHolder.coverView, ImageOptions.coverOptions(position));
            videoHolder.liveMark.setVisibility(View.GONE);
        }
        // Challenge tiles round only two corners (cornerRadius, cornerRadius, 0, 0) and show the
        // tag name in a title bar; other tabs round every corner and hide the bar.
        if (getCurrentTab() == 2) {
            videoHolder.coverView.setCornerRadius(cornerRadius, cornerRadius, 0.0F, 0.0F);
            videoHolder.titleBar.setVisibility(View.VISIBLE);
            videoHolder.titleText.setText(video.getTag_name());
        } else {
            videoHolder.coverView.setCornerRadius(cornerRadius);
            videoHolder.titleBar.setVisibility(View.GONE);
        }
        // The holder keeps the list index, not the adapter position, so its click handler reads
        // the same entry.
        videoHolder.setPosition(position - 1);
    }

    /**
     * Does nothing on the viewer's own profile or before the profile loads. The private-letter
     * button shows only when is_followed is not "0" and is_block is not "1".
     */
    private void updateFollowButton(HeaderViewHolder headerHolder) {
        if (!isSelf && userDetail != null) {
            if (headerHolder.privateLetterFrame != null) {
                if ("0".equals(userDetail.getIs_followed()) || "1".equals(userDetail.getIs_block())) {
                    headerHolder.privateLetterFrame.setVisibility(View.GONE);
                } else {
                    headerHolder.privateLetterFrame.setVisibility(View.VISIBLE);
                }
            }
            headerHolder.followFrame.setVisibility(View.VISIBLE);
            // "0" means not followed: show the follow icon and label; any other value hides the
            // icon and shows the followed label.
            if ("0".equals(userDetail.getIs_followed())) {
                headerHolder.followIcon.setVisibility(View.VISIBLE);
                headerHolder.followIcon.setBackgroundResource(R.drawable.usercenter_follow);
                headerHolder.followText.setText(
                        context.getResources().getString(R.string.usercenter_follow));
            } else {
                headerHolder.followIcon.setBackgroundResource(R.drawable.usercenter_followed);
                headerHolder.followIcon.setVisibility(View.GONE);
                headerHolder.followText.setText(
                        context.getResources().getString(R.string.usercenter_followed));
            }
        }
    }

    /**
     * Picks the empty tip or a plain list for the current tab, optionally re-highlighting that
     * tab, then applies overrides in order, each able to undo the previous: the first call ever
     * forces the loading view, dismissLoading hides it on the challenge tab, and being offline
     * with no rows shows the bare empty image.
     */
    private void updateEmptyState(HeaderViewHolder headerHolder, boolean selectCurrent) {
        if (tabType == 0) {
            // The video tab is empty only when the list is empty and either no profile is loaded
            // or the profile reports zero videos; an empty list with a nonzero count keeps the tip
            // hidden.
            if ((videos.size() == 0 && userDetail != null && userDetail.getVideos_count() == 0)
                    || (videos.size() == 0 && userDetail == null)) {
                // Hidden first so the shoot button appears only for the profile's owner.
                headerHolder.shootButton.setVisibility(View.GONE);
                if (isSelf) {
                    headerHolder.shootButton.setVisibility(View.VISIBLE);
                    headerHolder.showEmptyTip(R.string.usercenter_noselfvideo);
                } else {
                    headerHolder.showEmptyTip(R.string.usercenter_noothervideo);
                }
                headerHolder.tipLayout.setVisibility(View.VISIBLE);
                headerHolder.loadingView.setVisibility(View.GONE);
            } else {
                headerHolder.tipLayout.setVisibility(View.GONE);
                headerHolder.loadingView.setVisibility(View.GONE);
            }
            if (selectCurrent) {
                headerHolder.selectTab(0);
            }
        } else if (1 == tabType) {
            if (videos.size() == 0) {
                if (isSelf) {
                    headerHolder.showEmptyTip(R.string.usercenter_noselflike);
                } else {
                    headerHolder.showEmptyTip(R.string.usercenter_notherlike);
                }
                headerHolder.tipLayout.setVisibility(View.VISIBLE);
                headerHolder.shootButton.setVisibility(View.GONE);
                headerHolder.loadingView.setVisibility(View.GONE);
            } else {
                headerHolder.tipLayout.setVisibility(View.GONE);
                headerHolder.loadingView.setVisibility(View.GONE);
            }
            if (selectCurrent) {
                headerHolder.selectTab(1);
            }
        } else if (2 == tabType) {
            if (videos.size() == 0) {
                headerHolder.showEmptyTip(R.string.no_challenge_found);
                headerHolder.tipLayout.setVisibility(View.VISIBLE);
                headerHolder.shootButton.setVisibility(View.GONE);
                headerHolder.loadingView.setVisibility(View.GONE);
            } else {
                headerHolder.tipLayout.setVisibility(View.GONE);
                headerHolder.loadingView.setVisibility(View.GONE);
            }
            if (selectCurrent) {
                headerHolder.selectTab(2);
            }
        }
        if (initialLoad) {
            initialLoad = false;
            headerHolder.tipLayout.setVisibility(View.GONE);
            headerHolder.loadingView.setVisibility(View.VISIBLE);
        }
        // dismissLoading() only takes effect on the challenge tab.
        if (loadingDone && 2 == tabType) {
            headerHolder.loadingView.setVisibility(View.GONE);
        }
        // Checked last so that offline with no rows the empty image shows with blank text on any
        // tab, even during the first load.
        if (!NetworkUtils.isNetworkAvailable() && videos.size() == 0) {
            headerHolder.tipLayout.setVisibility(View.VISIBLE);
            headerHolder.loadingView.setVisibility(View.GONE);
            headerHolder.tipImage.setImageResource(R.drawable.content_empty);
            headerHolder.tipImage.setVisibility(View.VISIBLE);
            headerHolder.tipText.setText("");
        }
    }

    public void setListener(UserCenterAdapterListener listener) {
        this.listener = listener;
    }

    public interface UserCenterAdapterListener {
        void onAvatarClick(View view);

        void onFollowingClick();

        void onFollowersClick();

        void onPrivateLetterClick();

        void onEditClick();

        void onTabSelected(int tabIndex);
    }

    @Override
    public int getItemCount() {
        // The header is always counted, so an empty list still yields one row.
        return videos.size() + 1;
    }

    /**
     * Old size is read before the swap. A non-empty list refreshes everything; an empty one
     * removes positions 1..old size and leaves the header, e.g. 5 old rows give
     * notifyItemRangeRemoved(1, 5), which does not rebind the header.
     */
    public void setData(List<UserSelfVideosBean.UserVideos> videos) {
        int size = this.videos.size();
        this.videos = videos;
        if (videos.size() > 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeRemoved(1, size);
        }
    }

    /**
     * Does not notify; the caller must refresh so tiles and header pick up the new tab.
     */
    public void setCurrentTab(int type) {
        tabType = type;
    }

    public int getCurrentTab() {
        return tabType;
    }

    public void setVideoType(int type) {
        setCurrentTab(type);
    }

    public int getVideoType() {
        return getCurrentTab();
    }

    public void clearLoadingState() {
        dismissLoading();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * Rebinds one row through the header's payload path; "follow" redraws the follow button
     * (payload 2), anything else the empty state (payload 1).
     */
    public void updateItem(int position, String what) {
        notifyItemChanged(position, "follow".equals(what) ? 2 : 1);
    }

    /**
     * Tile for one entry; only the cover image reacts to taps.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RoundedImageView coverView;
        private View titleBar;
        private TextView titleText;
        private TextView liveMark;
        private int position;

        private VideoViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_activities_title);
            coverView = (RoundedImageView) itemView.findViewById(R.id.iv_usercenter_cover);
            titleBar = itemView.findViewById(R.id.rl_activity_title);
            liveMark = (TextView) itemView.findViewById(R.id.tv_live_mark);
            coverView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps inside ClickThrottle's window are ignored. On the challenge tab a tag id opens
            // the challenge page; otherwise live entries open the live room and others open the
            // detail page when they have a v_id. Any exception, such as an index outside the
            // current list, is swallowed.
            if (!ClickThrottle.isWithinThrottle() && v
                    .getId() == R.id.iv_usercenter_cover) {
                try {
                    UserSelfVideosBean.UserVideos video = videos.get(position);
                    if (UsercenterVideoAdapter2.this.getCurrentTab() == 2) {
                        if (!TextUtils.isEmpty(video.getTag_id())) {
                            ActivitiesActivity.start(context, video.getTag_id(), video.getShoot_type());
                        }
                    } else if (video != null && video.isLive()) {
                        CommonTools.trackEventWithLabel("直播观看入口",
                                "usercenter",
                                "user-center-page");
                        LiveActivity.start(context, video.getRoom_id(), video.getLive_pic());
                    } else if (video != null && !TextUtils.isEmpty(video.getV_id())) {
                        VideoDetailActivity.start(context,
                                video.getV_id(), video.getImg_url(), "personal_center", video.getWidth(),
                                video.getHeight());
                    }
                } catch (Exception e) {
                }
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Header holder: looks up its views once, builds the tab strip from tabs and routes clicks to
     * the listener or the recorder.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView avatarView;
        private ImageView genderView;
        private TextView introView;
        private Button shootButton;
        private TextView followingCountView;
        private TextView fansCountView;
        private TextView likesCountView;
        private FrameLayout followFrame;
        private ImageView followIcon;
        private MyTextView followText;
        private FrameLayout privateLetterFrame;
        private View loadingView;
        private View tipLayout;
        private TextView tipText;
        private final ImageView tipImage;
        private final LinearLayout tabContainer;

        /**
         * Highlighted tab; tabClickListener compares against it to decide whether a tap is a
         * change.
         */
        private int selectedTab = 0;
        /**
         * Each row pairs a tab index with its label string; the index is stored in the TabView and
         * reported to the listener, so it stays 0, 1 or 2 even when the likes tab is skipped.
         */
        private int[][] tabs = {
                {0, R.string.usercenter_video},
                {1, R.string.usercenter_likes},
                {2, R.string.usercenter_challenges}
        };

        private HeaderViewHolder(View view) {
            super(view);
            // Pads each side by minus half of 3dp, with integer division, so the header content
            // extends slightly past its bounds.
            int offset = DensityUtils.dp2px(context, 3);
            view.setPadding(-offset / 2, 0, -offset / 2, 0);

            avatarView = (ImageView) view.findViewById(R.id.civ_myhomeavatar);
            avatarView.setOnClickListener(this);

            genderView = (ImageView) view.findViewById(R.id.iv_usergender);
            introView = (TextView) view.findViewById(R.id.tv_usercenter_des);
            followingCountView = (TextView) view.findViewById(R.id.tvfollowers);
            fansCountView = (TextView) view.findViewById(R.id.tvfans);
            likesCountView = (TextView) view.findViewById(R.id.tvHearts);
            followFrame = (FrameLayout) view.findViewById(R.id.fl_usercenter_editfollow);
            followIcon = (ImageView) view.findViewById(R.id.iv_usercenter_editfollow);
            // Follow icon, private-letter button and follow frame start hidden; updateFollowButton
            // reveals them for another user's profile.
            followIcon.setVisibility(View.GONE);
            followText = (MyTextView) view.findViewById(R.id.tv_usercenter_editfollow);
            privateLetterFrame = (FrameLayout) view.findViewById(R.id.fl_usercenter_private_letter);
            privateLetterFrame.setVisibility(View.GONE);
            followFrame.setVisibility(View.GONE);

            final RelativeLayout followingLayout = (RelativeLayout) view.findViewById(R.id.rl_following);
            final RelativeLayout followersLayout = (RelativeLayout) view.findViewById(R.id.rl_followers);
            followingLayout.setOnClickListener(this);
            followersLayout.setOnClickListener(this);
            shootButton = (Button) view.findViewById(R.id.btn_to_shotvideo);
            shootButton.setOnClickListener(this);

            tipLayout = view.findViewById(R.id.rl_usercenter_video_tip);
            loadingView = view.findViewById(R.id.usercenter_loading);

            tipText = (TextView) view.findViewById(R.id.tv_page_tip);
            tipImage = (ImageView) view.findViewById(R.id.iv_page_tip);

            tabContainer = (LinearLayout) view.findViewById(R.id.ll_usercenter_tab);

            // Another user's profile skips tab 1, leaving two tabs.
            if (isSelf) {
                for (int[] tab : tabs) {
                    addTab(tabContainer, tab[0],
                            MainApplication.getInstance().getText(tab[1]));
                }
            } else {
                for (int[] tab : tabs) {
                    if (tab[0] != 1) {
                        addTab(tabContainer, tab[0],
                                MainApplication.getInstance().getText(tab[1]));
                    }
                }
            }
            // Tab 0 is highlighted at creation whatever the adapter's tabType; updateEmptyState
            // with selectCurrent later moves the highlight.
            selectTab(selectedTab);
            // On the owner's profile the follow frame becomes an always-visible edit button; in
            // both cases its taps reach the listener as onEditClick.
            if (isSelf) {
                followText.setText(context.getResources().getString(R.string.usercenter_edit));
                followFrame.setBackgroundResource(R.drawable.selector_usercenter_edit);
                followFrame.setVisibility(View.VISIBLE);
                privateLetterFrame.setVisibility(View.GONE);
            } else {
                followText.setText(context.getResources().getString(R.string.usercenter_follow));
            }
            followFrame.setOnClickListener(this);
            privateLetterFrame.setOnClickListener(this);
        }

        /**
         * An OutOfMemoryError while loading the drawable is swallowed, and the image view is still
         * made visible.
         */
        private void showEmptyTip(int resId) {
            try {
                tipImage.setImageResource(R.drawable.content_empty);
            } catch (OutOfMemoryError e) {
            }
            tipImage.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(context.getResources().getString(resId));
        }

        /**
         * Tapping a different tab shows the loading view and reports the index; tapping the
         * current one only reselects it.
         */
        private final View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int index = ((TabView) v).getTabIndex();
                if (index != selectedTab) {
                    loadingView.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.onTabSelected(index);
                    }
                }
                selectTab(index);
            }
        };

        /**
         * Every child is cast to TabView; a failed cast is swallowed, leaving later tabs as they
         * were.
         */
        private void selectTab(int index) {
            try {
                selectedTab = index;
                final int count = tabContainer.getChildCount();
                for (int i = 0; i < count; i++) {
                    final TabView tabView = (TabView) tabContainer.getChildAt(i);
                    final boolean selected = tabView.getTabIndex() == index;
                    tabView.setSelected(selected);
                }
            } catch (Exception e) {
            }
        }

        /**
         * Sets the count text on the tab whose stored index matches; no match changes nothing.
         */
        private void setTabCount(int tabIndex, CharSequence text) {
            try {
                final int count = tabContainer.getChildCount();
                for (int i = 0; i < count; i++) {
                    final TabView tabView = (TabView) tabContainer.getChildAt(i);
                    final boolean matched = tabView.getTabIndex() == tabIndex;
                    if (matched) {
                        tabView.setCount(text);
                    }
                }
            } catch (Exception e) {
            }
        }

        private void addTab(LinearLayout viewGroup, int tabIndex, CharSequence text) {
            if (viewGroup != null) {
                try {
                    // Zero width with weight 1 gives every tab an equal share of the strip.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.weight = 1f;
                    final TabView tabView = new TabView(context, text);
                    tabView.tabIndex = tabIndex;
                    tabView.setFocusable(true);
                    tabView.setOnClickListener(tabClickListener);
                    viewGroup.addView(tabView, layoutParams);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.civ_myhomeavatar:
                    if (listener != null) {
                        listener.onAvatarClick(v);
                    }
                    break;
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
                // Recording starts only when VideoEncoderManager reports state 1, otherwise a
                // processing toast appears. The recorder is reset and marked as recorded before
                // ShootActivity starts.
                case R.id.btn_to_shotvideo:
                    if (context != null) {
                        try {
                            if (VideoEncoderManager.getInstance().getState() != 1) {
                                Toast.makeText(context, R.string.main_video_process_tip, Toast.LENGTH_LONG).show();
                            } else {
                                VideoRecordManager.getInstance().reset();
                                VideoRecordManager.getInstance().setVideoType(VideoRecordManager.VIDEO_FROM_RECORD);
                                final Intent intent = new Intent(context, ShootActivity.class);
                                context.startActivity(intent);
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Tab cell holding a count, a label and a selection dot; addTab assigns tabIndex after
     * construction.
     */
    private class TabView extends RelativeLayout {

        private TextView countView;
        private TextView labelView;
        private ImageView dotView;
        private int tabIndex;

        public TabView(Context context, CharSequence text) {
            super(context, null);
            final View view = View.inflate(context, R.layout.tabview_usercenter, null);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            countView = (TextView) view.findViewById(R.id.tv_usercenter_self_video_count);
            labelView = (TextView) view.findViewById(R.id.tv_usercenter_self_video);
            dotView = (ImageView) view.findViewById(R.id.iv_usercenter_self_dot);
            labelView.setText(text);
        }

        public void setCount(CharSequence text) {
            countView.setText(text);
        }

        /**
         * Selected shows the dot and colours count and label with textcolor_333; unselected hides
         * the dot and uses textcolor_999.
         */
        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            dotView.setVisibility(selected ? View.VISIBLE : View.GONE);
            int color = selected ? R.color.textcolor_333 : R.color.textcolor_999;
            color = MainApplication.getAppContext().getResources().getColor(color);
            countView.setTextColor(color);
            labelView.setTextColor(color);
        }

        public int getTabIndex() {
            return tabIndex;
        }
    }
}
