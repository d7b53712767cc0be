/*
 * Renders a feed of video cards in a RecyclerView and handles the taps on each card, leaving
 * sharing setup, analytics hooks and the page type to subclasses. A full bind fills one row from a
 * VideoInfoBean: cover, author, a description built with tag, music and @-user spans, a separate
 * challenge label, the counts and the follow button. A bind with a string payload redraws only the
 * counts. Taps go from VideoListHolder.onClick to adapter methods that open other screens or send
 * follow and like requests, whose callbacks edit the beans in videoList and redraw rows; the
 * follow and like guards and the pending auto-play position are adapter-wide state shared by all
 * rows.
 */
package com.solrorel.me.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.bean.AtUser;
import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.bean.MusicInfoBean;
import com.solrorel.me.bean.Tags;
import com.solrorel.me.bean.VideoInfoBean;
import com.solrorel.me.listener.OnPageChangeListener;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.FollowCallback;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.tools.AnalyticsTracker;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.BarrageManager;
import com.solrorel.me.tools.ClickThrottle;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DateFormatter;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.EmojiHelper;
import com.solrorel.me.tools.HeadParser;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ShareBoard;
import com.solrorel.me.tools.StringCompareTools;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.tools.ToastUtils2;
import com.solrorel.me.ui.activity.ActivitiesActivity;
import com.solrorel.me.ui.activity.LoginActivity;
import com.solrorel.me.ui.activity.MainActivity;
import com.solrorel.me.ui.activity.MusicCenterActivity;
import com.solrorel.me.ui.activity.NearbyActivity;
import com.solrorel.me.ui.activity.RewardActivity;
import com.solrorel.me.ui.activity.TopRankingActivity;
import com.solrorel.me.ui.activity.UserCenterActivity;
import com.solrorel.me.ui.activity.VideoDetailActivity;
import com.solrorel.me.ui.activity.VideoListActivity;
import com.solrorel.me.ui.widgets.RatioDatumMode;
import com.solrorel.me.ui.widgets.RatioFrameLayout;
import com.solrorel.me.ui.widgets.VideoPlayRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the share dialog contents, the analytics calls and getPageType, which this
 * class calls from its bind and click paths.
 */
public abstract class VideoRecycleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = VideoRecycleListAdapter.class.getSimpleName();
    /**
     * Kept by reference, not copied; row positions are indexes into it, and getItemCount treats
     * null as an empty list. Edits made in the callbacks below change these beans in place.
     */
    protected ArrayList<VideoInfoBean> videoList;
    /**
     * May be null; each call site checks it, so without a listener play taps and auto-play do
     * nothing and openVideoDetail passes 0 as the restore position.
     */
    protected OnVideoItemListener itemListener;
    /**
     * One flag for the whole adapter, not per row: it is raised in the follow request's onStart
     * and lowered in onSuccess or onFailure, and while it is up a follow tap in any row returns
     * early.
     */
    private boolean followInProgress = false;

    /**
     * Adapter-wide like guard: raised just before the send-love request and lowered when it
     * succeeds, fails, or post throws, so a like on one row blocks likes on all rows until that
     * response comes back.
     */
    private boolean loveInProgress = false;

    /**
     * Context for inflating rows, loading drawables, showing toasts and starting the screens
     * opened from a card; several paths check it for null before use.
     */
    protected Activity activity;
    /**
     * Pixel size from DensityUtils.dp2px for 25, computed once and used as the square bounds of
     * the heart drawables, since setCompoundDrawables draws a drawable with the bounds it already
     * has.
     */
    private final int iconSize;
    /**
     * Position to start playing when its row next gets a full bind; -1 means none. playFirst sets
     * it to 0, and the full bind resets it to -1 after trying to play.
     */
    private int autoPlayPosition = -1;

    public VideoRecycleListAdapter(Activity activity, ArrayList<VideoInfoBean> videoList) {
        this.activity = activity;
        this.videoList = videoList;
        this.iconSize = DensityUtils.dp2px(activity, 25);
    }

    /**
     * Every row uses the item_video layout regardless of viewType. It is inflated with
     * attachToRoot false so the RecyclerView adds it itself while the parent still supplies layout
     * params.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        VideoListHolder vh = null;

        View root = LayoutInflater.from(activity).inflate(R.layout.item_video, parent, false);
        vh = new VideoListHolder(root);

        return vh;
    }

    /**
     * Partial bind. With no payloads, RecyclerView's default implementation falls through to the
     * two-argument onBindViewHolder for a full bind. Otherwise only the first payload is read, and
     * only as a string, so other payload types and any extra payloads merged into the same pass
     * are ignored; the cover, description and follow button are left as they are.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            Logger.debug(TAG, "123456");

            if (holder instanceof VideoListHolder) {
                VideoInfoBean bean = videoList.get(position);

                if (payloads.get(0) instanceof String) {
                    String payload = (String) payloads.get(0);
                    VideoListHolder videoListHolder = (VideoListHolder) holder;
                    // The two checks are separate ifs, but a string matches at most one:
                    // REFRESH_VIDEOINFO redraws love, comment and share counts,
                    // REFRESH_VIDEO_COMMENT only the comment count, and any other string redraws
                    // nothing.
                    if ("REFRESH_VIDEOINFO".equals(payload)) {
                        bindLoveCount(videoListHolder, bean);
                        bindCommentCount(videoListHolder, bean);
                        bindShareCount(videoListHolder, bean);
                    }

                    if ("REFRESH_VIDEO_COMMENT".equals(payload)) {
                        bindCommentCount(videoListHolder, bean);
                    }
                }
            }
        }
    }

    /**
     * Full bind. Holders are recycled, so the visibilities, the challenge label's tag and the
     * position and bean the click handler reads are all set again here.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof VideoListHolder) {
            VideoListHolder videoListHolder = (VideoListHolder) holder;
            final VideoInfoBean bean = videoList.get(position);
            // The row view carries its holder as its tag, so code that has only the row view can
            // reach the holder.
            videoListHolder.rowView.setTag(videoListHolder);
            // Reset to the idle look: play icon shown, stop overlay hidden and the big heart of a
            // like animation invisible, whatever state the recycled holder was left in.
            videoListHolder.ivPlay.setVisibility(View.VISIBLE);
            videoListHolder.stopView.setVisibility(View.GONE);
            videoListHolder.loveBigView.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(bean.getUser_icon(), videoListHolder.avatarView, ImageOptions.avatarOptions);
            videoListHolder.usernameView.setText(bean.getUser_name());
            // Height over width as a float, e.g. height 1280 and width 720 give about 1.78, height
            // 720 and width 1280 give 0.5625; a width of 0 gives Infinity, or NaN when the height
            // is 0 too, because float division does not throw.
            float ratio = bean.getHeight() * 1f/bean.getWidth();
            videoListHolder.videoContainer.setRatio(RatioDatumMode.DATUM_WIDTH, 1f,
                    ratio);
            // The stop overlay gets the same ratio as the video container so the two cover the
            // same area.
            videoListHolder.stopView.setRatio(RatioDatumMode.DATUM_WIDTH, 1f, ratio);

            ImageLoader.getInstance().displayImage(bean.getImg_url(), videoListHolder.coverView, ImageOptions.videoCoverOptions);
            List<Tags> tagList = bean.getTags_id();

            Tags challengeTag = null;
            List<Tags> newTagList = new ArrayList<>();
            ArrayList<AtUser> atUserList = bean.getAt_users();
            if (tagList != null) {
                try {
                    // Splits the tags into one challenge tag and the rest. Each tag is cloned
                    // first, and only the clones have their positions changed or are kept. The try
                    // wraps the whole loop, so an exception on one tag, such as a null name, stops
                    // the loop and keeps only the tags added before it.
                    for (Tags tag : tagList) {
                        Tags temp = tag.clone();
                        // Only the first tag whose shoot_type is "3" becomes the challenge tag; a
                        // later tag of that type stays in the list as an ordinary tag and is
                        // shifted like the others.
                        if ("3".equals(tag.getShoot_type()) && challengeTag == null) {
                            challengeTag = temp;
                        }

                        // The challenge tag is shown on its own, so later tags move back by its name length plus one.
                        if (challengeTag != null && challengeTag != temp) {
                            // Only tags after the challenge tag in list order are shifted, since
                            // challengeTag is still null for earlier ones. With a challenge name
                            // of "dance", extra is 6: a tag at 10 moves to 4, and one at 3 would
                            // go to -3 and is clamped to 0.
                            int extra = challengeTag.getName().length() + 1;
                            temp.setPosition(Math.max(temp.getPosition() - extra, 0));
                        }

                        // The challenge tag itself is left out of the description spans and shown
                        // in challengeView instead.
                        if (challengeTag != temp) {
                            newTagList.add(temp);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Tag spans are built from the shifted tags; a tap passing empty text does nothing,
            // otherwise it records the tap and opens ActivitiesActivity with that text.
            Spannable description = StringCompareTools.applyTagSpans(bean.getV_description(), newTagList, new StringCompareTools.SpanClickListener() {
                @Override
                public void onSpanClick(String text) {
                    if (!TextUtils.isEmpty(text)) {
                        trackTagClick();
                        ActivitiesActivity.startCommonActivity(activity, text);
                    }
                }
            });

            final MusicInfoBean musicInfo = bean.getMusic_info();
            if (musicInfo != null) {
                // When the bean has music info, a music span is appended to the description, and a
                // tap on it opens MusicCenterActivity with the music id and type captured here.
                description = StringCompareTools.appendMusicSpan(description, musicInfo.getMusic_name(), new StringCompareTools.SpanClickListener() {
                    @Override
                    public void onSpanClick(String text) {
                        MusicCenterActivity.start(activity, musicInfo.getMusic_id(), musicInfo.getMusic_type());
                    }
                });
            }

            // Hidden first, and shown only when the built description is non-empty;
            // TextUtils.isEmpty also counts null as empty.
            videoListHolder.centerView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(description)) {
                videoListHolder.centerView.setVisibility(View.VISIBLE);
                Spannable emojiDescription = EmojiHelper.buildEmojiText(activity, description, 1);
                // The @-user spans are put on the emoji-converted text, the text actually shown; a
                // tap opens UserCenterActivity with the tapped span's text as u_id.
                StringCompareTools.applyAtUserSpans(emojiDescription, atUserList, new StringCompareTools.SpanClickListener() {
                    @Override
                    public void onSpanClick(String text) {
                        Intent intent = new Intent(activity, UserCenterActivity.class);
                        intent.putExtra("u_id", text);
                        activity.startActivity(intent);
                    }
                });

                videoListHolder.descriptionView.setText(emojiDescription);
                // LinkMovementMethod is what lets the clickable spans receive taps; without it the
                // tag, music and user spans would show but not react.
                videoListHolder.descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                videoListHolder.centerView.setVisibility(View.GONE);
            }

            // The challenge tag is stored as the label's tag for the click handler, and cleared
            // when absent so a recycled row cannot open the previous row's challenge.
            if (challengeTag != null) {
                videoListHolder.challengeView.setVisibility(View.VISIBLE);
                videoListHolder.challengeView.setText(challengeTag.getName());
                videoListHolder.challengeView.setTag(challengeTag);
            } else {
                videoListHolder.challengeView.setVisibility(View.GONE);
                videoListHolder.challengeView.setTag(null);
            }
            bindPlayCount(videoListHolder, bean);

            bindLoveCount(videoListHolder, bean);
            bindCommentCount(videoListHolder, bean);
            bindShareCount(videoListHolder, bean);
            updateFollowVisibility(videoListHolder, bean);

            videoListHolder.uploadTimeView.setVisibility(View.VISIBLE);
            videoListHolder.uploadTimeView.setText(DateFormatter.format(bean.getUpload_at()));
            // Hands the click handler this row's position and bean; the partial bind never calls
            // it, so those stay as of the last full bind.
            videoListHolder.setData(position, bean);
            // One-shot auto-play when the pending position reaches its full bind. It is cleared
            // even with no listener, so the play is then dropped. When getPageType() returns 1 the
            // test fails and the pending position stays set.
            if (autoPlayPosition == position && getPageType() != 1) {
                if (itemListener != null) {
                    trackVideoPlay();
                    itemListener.playVideo(position, videoListHolder);
                }
                autoPlayPosition = -1;
            }
        }
    }

    /**
     * Arms auto-play only when NetworkUtils.isWifiConnected and the auto-play setting both return
     * true. It does not notify, so play starts only when position 0 next gets a full bind, e.g.
     * after notifyDataChanged.
     */
    public void playFirst() {
        if (NetworkUtils.isWifiConnected() && AppSettings.getInstance().isAutoPlayWifi()) {
            autoPlayPosition = 0;
        }
    }


    /**
     * Three cases: the viewer's own video hides the follow button, an is_followed of "0" shows it,
     * and any other value, null included since "0".equals is null-safe, hides it.
     */
    private void updateFollowVisibility(VideoListHolder videoListHolder,
            VideoInfoBean bean) {
        if (bean.getUser_id().equals(AppSettings.getInstance().getUser().getUser_id())) {
            //关注对象是自己，不需要关注
            videoListHolder.followLayout.setVisibility(View.GONE);
        } else if ("0".equals(bean.getIs_followed())) {
            videoListHolder.followLayout.setVisibility(View.VISIBLE);
        } else {
            videoListHolder.followLayout.setVisibility(View.GONE);
        }
    }

    /**
     * An empty or null play count shows "0"; otherwise the formatted count. If formatting throws,
     * setText is skipped and the view keeps its earlier text, which on a recycled row is another
     * video's count.
     */
    private void bindPlayCount(VideoListHolder videoListHolder,
            VideoInfoBean bean) {
        try {
            String playCount = TextUtils.isEmpty(bean.getPlay_count()) ? "0" : CommonTools.formatViewCount(bean.getPlay_count());
            videoListHolder.playCountView.setText(playCount);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Picks the filled or outline heart from is_sendlove "1" and mirrors it in the like button's
     * selected state. The count is parsed only to test it: above 0 it is shown compact-formatted,
     * while "0" or a negative value shows empty. A null or non-numeric count throws and leaves the
     * old text. Nothing is drawn when activity is null.
     */
    private void bindLoveCount(VideoListHolder videoListHolder,
            VideoInfoBean bean) {
        if (activity != null) {
            boolean liked = "1".equals(bean.getIs_sendlove());
            int drawableId = liked ? R.drawable.attention_heart_red : R.drawable.heart_icon;
            Drawable loveIcon = ContextCompat.getDrawable(activity, drawableId);
            loveIcon.setBounds(0, 0, iconSize, iconSize);
            videoListHolder.loveCountView.setCompoundDrawables(loveIcon, null, null, null);
            videoListHolder.likeButton.setSelected(liked);
            try {
                int lovecards = Integer.parseInt(bean.getLove_count());
                String count = lovecards > 0 ? CommonTools.formatCompactCount(bean.getLove_count()) : "";
                videoListHolder.loveCountView.setText(count);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same rules as the love count: "0" shows nothing, a positive count is shown
     * compact-formatted, and an unparsable one leaves the earlier text.
     */
    private void bindCommentCount(VideoListHolder videoListHolder,
            VideoInfoBean bean) {
        try {
            int comment = Integer.parseInt(bean.getComment_count());
            String count = comment > 0 ? CommonTools.formatCompactCount(bean.getComment_count()) : "";
            videoListHolder.commentCountView.setText(count);
        } catch (Exception e) {
        }

    }

    /**
     * Same rules as the comment count, except a parse failure is also logged.
     */
    private void bindShareCount(VideoListHolder videoListHolder,
            VideoInfoBean bean) {
        try {
            int share = Integer.parseInt(bean.getShare_count());
            String count = share > 0 ? CommonTools.formatCompactCount(bean.getShare_count()) : "";
            videoListHolder.shareCountView.setText(count);
        } catch (Exception e) {
            Logger.error(TAG, "numberformat" + e.toString());
        }
    }

    /**
     * A null list counts as empty, so the RecyclerView shows no rows instead of failing.
     */
    @Override
    public int getItemCount() {
        return videoList == null ? 0 : videoList.size();
    }

    public void setOnVideoItemListener(OnVideoItemListener listener) {
        this.itemListener = listener;
    }

    /**
     * Rebinds every row in full, which is also when a position armed by playFirst gets played.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * Rebinds one row with a payload ("REFRESH_VIDEOINFO" or "REFRESH_VIDEO_COMMENT").
     */
    public void refreshItem(int position, String payload) {
        // Goes through the payload overload of onBindViewHolder, so only the count views of that
        // row are redrawn and the cover image is not reloaded.
        notifyItemChanged(position, payload);
    }

    /**
     * Opens the detail screen for a card; without network it only shows a toast. The intent
     * carries the video's ids and urls, its size, is_auto_play false, from_page "playlist", the
     * listener's restore position (0 with no listener) and a page_detail chosen from
     * getPageType().
     */
    private void openVideoDetail(int position, VideoInfoBean video) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToast(activity, activity.getResources()
                    .getString(R.string.network_error));
            return;
        }

        long restorePostion = 0;
        if (itemListener != null) {
            restorePostion = itemListener.getRestorePosition(position);
        }

        if (video != null && activity != null) {
            String videoId = video.getV_id();
            Intent intent = new Intent(activity, VideoDetailActivity.class);
            intent.putExtra("v_id", videoId);
            intent.putExtra("img_url", video.getImg_url());
            intent.putExtra("source_url",
                    video.getSource_url());
            intent.putExtra("user_icon",
                    video.getUser_icon());

            intent.putExtra("is_auto_play", false);
            // If reading the size throws, width and height are left out and the screen still
            // opens.
            try {
                intent.putExtra("width",
                        video.getWidth());
                intent.putExtra("height",
                        video.getHeight());
            } catch (Exception e) {
            }

            intent.putExtra("restorePosition", restorePostion);
            intent.putExtra("from_page",
                    "playlist");
            String pageDetail = "";
            // Page types 1, 2, 3, 4 and 6 map to labels that each end with a space; any other
            // type, 5 included, sends an empty page_detail.
            switch (getPageType()) {
                case 1:
                    pageDetail = "homelist_play ";
                    break;
                case 2:
                    pageDetail = "hot_play ";
                    break;
                case 3:
                    pageDetail = "follow_play ";
                    break;
                case 4:
                    pageDetail = "nearby_play ";
                    break;
                case 6:
                    pageDetail = "ranking_play ";
                    break;
                default:
                    break;
            }

            intent.putExtra("page_detail", pageDetail);
            activity.startActivity(intent);
        }
    }

    /**
     * trackFollowClick runs before the in-progress check, so it still runs on an ignored second tap.
     */
    private void onFollowClick(final VideoInfoBean video, final View followView) {
        // followInProgress is raised only in onStart, so the guard covers taps made after a
        // request has started; onNeedLogin and onNetworkError leave the flag as it is.
        trackFollowClick();
        if (followInProgress) {
            return;
        }
        ApiClient.followUser(video.getUser_id(), new FollowCallback() {
            @Override
            public void onNeedLogin() {
                openLogin();
            }

            @Override
            public void onNetworkError() {
                if (activity != null) {
                    ToastUtils.showToast(activity, activity.getResources()
                            .getString(R.string.network_error));
                }
            }

            // The follow button slides out and hides as soon as the request starts, before any
            // answer; onFailure makes it visible again.
            @Override
            public void onStart() {
                followInProgress = true;
                float translationX = DensityUtils.dp2px(activity, 66);
                CommonTools.slideOutAndHide(followView, translationX);
            }

            // Flips is_followed on every loaded video by the same author, based on the clicked
            // video's value read once before the loop. When following, the analytics event fires
            // once per matching video, e.g. three videos by that author send three events. The
            // clicked row is not redrawn because its button is already hidden, and position counts
            // every item so it matches the adapter position.
            @Override
            public void onSuccess(int statusCode, String body) {
                followInProgress = false;
                String isFollow = video.getIs_followed();
                int position = 0;
                for (VideoInfoBean v : videoList) {
                    if (video.getUser_id().equals(v.getUser_id())) {
                        if ("0".equals(isFollow)) {
                            v.setIs_followed("1");
                            AnalyticsTracker.getInstance().trackEvent(
                                    "ABTest",
                                    "点击关注",
                                    pageName,
                                    null, "点击关注");

                        } else {
                            v.setIs_followed("0");
                        }

                        if (!video.getV_id().equals(v.getV_id())) {
                            notifyItemChanged(position);
                        }
                    }

                    position++;
                }

                if (activity != null) {
                    ToastUtils2.showToast(activity, activity.getResources()
                            .getString(R.string.follow_success));
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                followInProgress = false;
                followView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The avatar tap is tracked even when the screen cannot open because the activity or video is
     * null.
     */
    private void openUserCenter(VideoInfoBean video) {
        trackAvatarClick();
        if (activity != null && video != null) {
            Intent intent = new Intent(activity, UserCenterActivity.class);
            intent.putExtra("u_id", video.getUser_id());
            activity.startActivity(intent);
        }
    }

    public void openLogin() {
        if (activity != null) {
            Intent intentLogin = new Intent(activity, LoginActivity.class);
            activity.startActivity(intentLogin);
        }
    }

    /**
     * Like flow: a user without an id goes to login, a bean already marked "1" opens the reward
     * screen instead of liking again, and otherwise one send-love request is posted while no other
     * is in flight. The big heart animation plays before the answer arrives. The request sends the
     * video id and, as signature, the current time in milliseconds.
     */
    private void onLoveClick(final VideoInfoBean bean, final TextView loveCountView,
            final View loveBigView, final ImageView loveIcon) {
        if (!CommonTools.hasUserId()) {
            openLogin();
            return;
        }

        trackLoveCardClick();
        if (this.activity != null) {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToast(activity, activity.getResources()
                        .getString(R.string.network_error));
            } else {
                if (bean != null) {
                    String isSendLove = bean.getIs_sendlove();
                    if ("1".equals(isSendLove)) {
                        openReward(bean.getV_id());
                        return;
                    }

                    if (!loveInProgress) {
                        loveInProgress = true;
                        CommonTools.pulseAndHide(loveBigView);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("v_id", bean.getV_id());
                        params.put("signature", String.valueOf(System.currentTimeMillis()));
                        try {
                            // If post itself throws, the catch lowers the guard so later taps are
                            // not blocked.
                            ApiClient.post(ApiUrls.baseUrl + ApiUrls.sendLoveUrl,
                                    params, new ResponseCallback() {

                                        @Override
                                        public void onSuccess(int code, String body) {
                                            // The guard is lowered before parsing, so any response
                                            // frees it even if the head is null or the status is
                                            // unknown.
                                            loveInProgress = false;
                                            BaseBean.Head head = HeadParser.parseHead(body);
                                            if (head != null) {
                                                // Status 0 marks the bean liked and raises the count
                                                // by one, e.g. "41" becomes "42"; an unparsable
                                                // count stays as it was. The new count is set as raw
                                                // text, not compact-formatted, until the row is next
                                                // bound.
                                                if (head.getStatus() == 0) {
                                                    bean.setIs_sendlove("1");
                                                    String loveCount = bean.getLove_count();
                                                    try {
                                                        int count = Integer.parseInt(loveCount);
                                                        bean.setLove_count(String.valueOf(count + 1));
                                                    } catch (Exception e) {
                                                    }
                                                    loveCountView.setText(bean.getLove_count());
                                                    if (activity != null) {
                                                        Drawable loveIconRed = ContextCompat.getDrawable(activity, R.drawable.heart_red_icon);
                                                        loveIconRed.setBounds(0, 0, iconSize, iconSize);
                                                        loveCountView.setCompoundDrawables(loveIconRed, null, null, null);
                                                    }

                                                    loveIcon.setSelected(true);
                                                    try {
                                                        AnalyticsTracker.getInstance().trackEvent(
                                                                "ABTest",
                                                                "点赞",
                                                                pageName,
                                                                bean.getV_id(), "点赞");

                                                    } catch (Exception e) {

                                                    }

                                                } else if (100 == head.getStatus()) {
                                                    // ignore...
                                                } else if (201 == head.getStatus()) {
                                                    // Status 201 marks the bean liked and turns the
                                                    // heart red without changing the count, then shows
                                                    // the already-sent toast. Status 100 does nothing,
                                                    // and any other status shows the network error
                                                    // toast.
                                                    if (activity != null) {
                                                        bean.setIs_sendlove("1");
                                                        if (activity != null) {
                                                            Drawable loveIconRed = ContextCompat.getDrawable(activity, R.drawable.heart_red_icon);
                                                            loveIconRed.setBounds(0, 0, iconSize, iconSize);
                                                            loveCountView.setCompoundDrawables(loveIconRed, null, null, null);
                                                        }
                                                        loveIcon.setSelected(true);
                                                        ToastUtils.showToast(activity, activity.getResources()
                                                                .getString(R.string.you_had_sendlovecard));
                                                    }
                                                } else {
                                                    if (activity != null) {
                                                        ToastUtils.showToast(activity, activity.getResources()
                                                                .getString(R.string.network_error));

                                                    }
                                                }

                                            }
                                        }

                                        @Override
                                        public void onFailure(int code, Throwable error) {
                                            // Lowers the guard and shows the network error toast;
                                            // the bean and the heart are left unchanged.
                                            loveInProgress = false;
                                            if (activity != null) {
                                                ToastUtils.showToast(activity, activity.getResources()
                                                        .getString(R.string.network_error));
                                            }
                                        }
                                    });
                        } catch (Exception e) {
                            loveInProgress = false;
                        }
                    }
                }
            }
        }
    }

    // 打开打赏页面
    private void openReward(String v_id) {
        // Checks the network before anything else; a null v_id opens nothing.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToast(activity, activity.getResources()
                    .getString(R.string.network_error));
        } else {
            if (v_id != null) {
                Intent intent = new Intent(activity, RewardActivity.class);
                intent.putExtra("v_id", v_id);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * 统计用的 page_name：homelist、hot、follow、nearby、ranking
     */
    public String pageName;
    /**
     * Stored by setVideoType, but the auto-play test and the page_detail mapping call the abstract
     * getPageType() instead of reading this field.
     */
    public int pageType;

    /**
     * Sets pageType and derives the pageName sent with the follow, like and share analytics
     * events. A type matching none of the five constants leaves pageName as it was, which is null
     * if it was never set.
     */
    public void setVideoType(int type) {
        pageType = type;
        switch (pageType) {
            case VideoPlayRecyclerView.VIDEO_HOME:
                pageName = "homelist";
                break;
            case VideoPlayRecyclerView.VIDEO_HOT:
                pageName = "hot";
                break;
            case VideoPlayRecyclerView.VIDEO_FOLLOW:
                pageName = "follow";
                break;
            case VideoPlayRecyclerView.VIDEO_NEARBY:
                pageName = "nearby";
                break;
            case VideoPlayRecyclerView.VIDEO_RANKING:
                pageName = "ranking";
                break;
        }
    }

    /**
     * One per row: caches the row's views, owns its barrage manager and share board, and routes
     * the taps of twelve child views to onClick.
     */
    public class VideoListHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public RatioFrameLayout stopView;
        public RecyclerView barrageLayout;
        public RatioFrameLayout videoContainer;
        public View rowView;
        ShareBoard shareBoard;
        private View replayButton;
        private View shareButton;
        ImageView shareCountClick;
        ImageView commentCountClick;
        ImageView loveCountClick;
        private ImageView coverView;
        ImageView rankingIcon;
        ImageView hotTagIcon;
        ImageView avatarView;
        TextView usernameView;
        TextView distanceView;
        TextView descriptionView;
        TextView loveCountView;
        TextView commentCountView;
        TextView shareCountView;
        TextView playCountView;
        private VideoInfoBean bean;
        ImageView followButton;
        public ImageView ivPlay;
        View loveBigView;
        private ImageView likeButton;
        private RelativeLayout followLayout;
        TextView uploadTimeView;
        View centerView;
        RelativeLayout footerLayout;
        public ImageView ivLayer;
        /**
         * Adapter position from the last full bind, used by the play and detail taps.
         */
        private int position;
        public BarrageManager barrageManager;
        TextView challengeView;

        /**
         * Looks up each child view once. The barrage manager is created per holder with the
         * activity.
         */
        VideoListHolder(View v) {
            super(v);
            if (barrageManager == null) {
                barrageManager = new BarrageManager(activity);
            }

            likeButton = (ImageView) v.findViewById(R.id.iv_video_like);
            shareButton = v.findViewById(R.id.iv_video_share);
            replayButton = v.findViewById(R.id.iv_video_replay);
            stopView = (RatioFrameLayout) v.findViewById(R.id.video_stop_view);
            centerView = v.findViewById(R.id.video_center);
            followLayout = (RelativeLayout) v.findViewById(R.id.rl_follow_view);
            barrageLayout = (RecyclerView) v.findViewById(R.id.rv_video_item_barrage);
            rowView = v;
            ivPlay = (ImageView) v.findViewById(R.id.iv_video_play);
            coverView = (ImageView) v.findViewById(R.id.iv_video_cover);
            videoContainer = (RatioFrameLayout) v.findViewById(R.id.fl_video_container);
            ivLayer = (ImageView) v.findViewById(R.id.iv_layer);
            shareCountClick = (ImageView) v.findViewById(R.id.iv_video_sharecount_click);
            commentCountClick = (ImageView) v.findViewById(R.id.iv_video_commentcount_click);
            loveCountClick = (ImageView) v.findViewById(R.id.iv_video_lovecardcount_click);
            footerLayout = (RelativeLayout) v.findViewById(R.id.video_footer);
            rankingIcon = (ImageView) v.findViewById(R.id.iv_video_pic);
            hotTagIcon = (ImageView) v.findViewById(R.id.iv_video_pic_hot);
            avatarView = (ImageView) v.findViewById(R.id.civ_video_useravatar);
            usernameView = (TextView) v.findViewById(R.id.tv_video_username);
            followButton = (ImageView) v.findViewById(R.id.cb_video_follow);
            distanceView = (TextView) v.findViewById(R.id.tv_video_distance);
            descriptionView = (TextView) v.findViewById(R.id.tv_video_description);
            descriptionView.setHighlightColor(MainApplication.getInstance().getResources().getColor(android.R.color.transparent));
            loveCountView = (TextView) v.findViewById(R.id.tv_video_lovecardcount);
            commentCountView = (TextView) v.findViewById(R.id.tv_video_commentcount);
            shareCountView = (TextView) v.findViewById(R.id.tv_video_sharecount);
            playCountView = (TextView) v.findViewById(R.id.tv_video_playcount);
            loveBigView = v.findViewById(R.id.iv_love_red_big);
            uploadTimeView = (TextView) v.findViewById(R.id.tv_video_uploadat);
            challengeView = (TextView) v.findViewById(R.id.tv_video_challenge);

            // stopView is registered here, but onClick has no case for its id, so its taps are
            // consumed and do nothing.
            stopView.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            likeButton.setOnClickListener(this);
            replayButton.setOnClickListener(this);
            avatarView.setOnClickListener(this);
            usernameView.setOnClickListener(this);
            commentCountClick.setOnClickListener(this);
            shareCountClick.setOnClickListener(this);
            followButton.setOnClickListener(this);
            loveCountClick.setOnClickListener(this);
            coverView.setOnClickListener(this);
            challengeView.setOnClickListener(this);
            // The share board is built from the hosting activity's callback manager for these four
            // activity types; for any other host, shareBoard stays null.
            if (activity instanceof MainActivity) {
                shareBoard = new ShareBoard(((MainActivity) activity).getCallbackManager());
            } else if (activity instanceof NearbyActivity) {
                shareBoard = new ShareBoard(((NearbyActivity)activity).getCallbackManager());
            }
            else if (activity instanceof VideoListActivity) {
                shareBoard = new ShareBoard(((VideoListActivity) activity).getCallbackManager());
            } else if (activity instanceof TopRankingActivity) {
                shareBoard = new ShareBoard(((TopRankingActivity)activity).getCallbackManager());
            }
        }

        public void setData(int position, VideoInfoBean bean) {
            this.position = position;
            this.bean = bean;

        }

        /**
         * ClickThrottle is checked first, so a tap inside the throttle window is dropped for every
         * button. Replay and cover taps both record a play and ask the listener to play this row,
         * and the like button and the love count share one path.
         */
        @Override
        public void onClick(View v) {
            if (ClickThrottle.isWithinThrottle()) {
                return;
            }

            switch (v.getId()) {
                case R.id.iv_video_replay:
                    if (itemListener != null) {
                        trackVideoPlay();
                        itemListener.playVideo(position, this);
                    }
                    break;
                case R.id.cb_video_follow:
                    onFollowClick(bean, followLayout);
                    break;
                case R.id.iv_video_commentcount_click:
                    trackCommentClick();
                    openVideoDetail(position, bean);
                    break;
                case R.id.civ_video_useravatar:
                case R.id.tv_video_username:
                    openUserCenter(bean);
                    break;
                case R.id.iv_video_lovecardcount_click:
                case R.id.iv_video_like:
                    onLoveClick(bean, loveCountView, loveBigView, likeButton);
                    break;

                case R.id.iv_video_share:
                case R.id.iv_video_sharecount_click:
                    // The subclass fills the board for this bean, the dialog is shown, and the
                    // listener is attached after showing.
                    bindShareBoard(activity, bean, shareBoard);
                    shareBoard.showShareDialog();
                    shareBoard.setListener(new OnPageChangeListener() {
                        @Override
                        public void onPageChanged(int page) {
                            // Each onPageChanged call raises the share count by one, e.g. "7" to
                            // "8", shown as raw text. A non-numeric count is left unchanged, but
                            // the analytics event still fires because it sits outside the try.
                            if (bean != null && shareCountView != null) {
                                try {
                                    int share = Integer.valueOf(bean.getShare_count()) + 1;
                                    bean.setShare_count(String.valueOf(share));
                                    Logger.debug("TAG", "分享次数：" + bean.getShare_count());
                                    shareCountView.setText(bean.getShare_count());
                                } catch (NumberFormatException e) {
                                    //nothing to do
                                }

                                AnalyticsTracker.getInstance().trackEvent(
                                        "ABTest",
                                        "分享",
                                        pageName,
                                        bean.getV_id(), "分享");
                            }
                        }
                    });
                    break;
                case R.id.iv_video_cover:
                    if (itemListener != null) {
                        trackVideoPlay();
                        itemListener.playVideo(position, this);
                    }
                    break;
                case R.id.tv_video_challenge: {
                    // Reads the tag stored at bind time; null means this row had no challenge tag.
                    Tags tag = (Tags) challengeView.getTag();

                    if (tag != null) {
                        ActivitiesActivity.start(activity, tag.getT_id(), tag.getShoot_type());
                    }
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Tracks a play through trackVideoPlay, which is the same call used before a new item
         * starts playing.
         */
        public void onStartPlay() {
            trackVideoPlay();
        }

        /**
         * These holder methods forward to the adapter's abstract tracking hooks, so code holding
         * only a holder can report play counts, first-screen time and stutter rate.
         */
        public void onPlayCounted() {
            trackVideoPlayCount();
        }

        public void setFirstScreenTime(float time) {
            trackFirstScreenTime(time);
        }

        /**
         * The rate is passed on unchanged as trackLoadingCount's argument.
         */
        public void setStutterRate(float rate) {
            trackLoadingCount(rate);
        }
    }

    /**
     * Called on each share tap just before the dialog shows, with the activity and the row's bean.
     */
    protected abstract void bindShareBoard(Activity activity, VideoInfoBean video, ShareBoard shareBoard);

    /**
     * Called before each play request from a replay tap, a cover tap or auto-play, and from the
     * holder's onStartPlay.
     */
    protected abstract void trackVideoPlay();

    /**
     * Called on a tag span tap only when the tapped text is non-empty.
     */
    protected abstract void trackTagClick();

    protected abstract void trackVideoPlayCount();

    protected abstract void trackFirstScreenTime(float offset);

    protected abstract void trackLoadingCount(float offset);

    protected abstract void trackFollowClick();

    /**
     * Called on each avatar or username tap, before the null checks.
     */
    protected abstract void trackAvatarClick();

    /**
     * Called on each comment-count tap, before the network check.
     */
    protected abstract void trackCommentClick();

    /**
     * Called only after the login check passes, before the network check.
     */
    protected abstract void trackLoveCardClick();

    /**
     * A return of 1 skips auto-play, and 1, 2, 3, 4 and 6 choose the page_detail label sent to the
     * detail screen.
     */
    protected abstract int getPageType();


    /**
     * playVideo is called for replay and cover taps and for auto-play; getRestorePosition is
     * called only when opening the detail screen, and its result is passed as restorePosition.
     */
    public interface OnVideoItemListener {
        void playVideo(int position, VideoListHolder holder);

        long getRestorePosition(int position);
    }

}
