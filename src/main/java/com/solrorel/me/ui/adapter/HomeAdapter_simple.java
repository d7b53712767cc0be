/*
 * Feeds a RecyclerView home grid from one list of video beans, where each row becomes a plain
 * video card, an event card or an ad card. getItemViewType reads each bean's event and ad flags to
 * choose the type, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it
 * from the same list index. Each holder keeps the bean and position from its last bind, so its
 * click handler can open the live room, the video player, the user page, the event page or the ad
 * page. The showDistance flag, fixed at construction, switches video cards from like and play
 * counts to a distance label. The list is kept by reference, and the refresh methods forward
 * change notices to RecyclerView.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.roundedimageview.RoundedImageView;
import com.solrorel.me.R;
import com.solrorel.me.bean.AdBean;
import com.solrorel.me.bean.VideoListBean;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.GifCache;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ClickThrottle;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.ViewUtils;
import com.solrorel.me.tools.ThemeResources;
import com.solrorel.me.ui.activity.ActivitiesActivity;
import com.solrorel.me.ui.activity.AdActivity;
import com.solrorel.me.ui.activity.LiveActivity;
import com.solrorel.me.ui.activity.UserCenterActivity;
import com.solrorel.me.ui.activity.VideoListActivity;
import com.solrorel.me.ui.widgets.CustomGifImageView;
import com.solrorel.me.ui.widgets.RatioDatumMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;

public class HomeAdapter_simple extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = HomeAdapter_simple.class.getSimpleName();

    private Context context;
    /**
     * Shared by the adapter and every holder; positions from RecyclerView index straight into it,
     * so it must not change without a matching notify call.
     */
    private ArrayList<VideoListBean.VideoBean> videos;

    /**
     * Row type codes returned by getItemViewType and checked in onCreateViewHolder, where the ad
     * type is the fallback, so any other value also builds an ad holder.
     */
    private final int VIEW_TYPE_VIDEO = 0;
    private final int VIEW_TYPE_ACTIVITIES = 1;
    private final int VIEW_TYPE_AD = 2;
    // 描述区域高度
    private int itemHeight = ViewUtils.getScreenHeight() / 2 * 84 / 526 - 15;
    /**
     * When true, video cards hide the like and play icons and show the item's distance in the play
     * count slot, and VideoHolder caps that text at 12 characters.
     */
    private boolean showDistance;

    public HomeAdapter_simple(Context context, ArrayList<VideoListBean.VideoBean> videos, boolean
            showDistance) {
        this.context = context;
        this.videos = videos;
        this.showDistance = showDistance;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows no rows instead of failing.
        return videos == null ? 0 : videos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read once for whichever holder type is bound; the type was already chosen from this same
        // bean in getItemViewType.
        VideoListBean.VideoBean videoBean = videos.get(position);

        if (holder instanceof VideoHolder) {
            VideoHolder videoHolder = (VideoHolder) holder;
            // Stores the bean and position in the holder for its click handler before the views
            // are filled.
            videoHolder.bind(position);
            // Live items use a fixed 3:4 width-to-height cover with the live picture; other videos
            // size the cover from the bean's own height over width.
            if ("1".equals(videoBean.getIs_live())) {
                videoHolder.coverImage.setRatio(RatioDatumMode.DATUM_WIDTH, 1.0f, 1.333f);
                videoHolder.liveMarkText.setVisibility(View.VISIBLE);
                //直播图片
                ImageLoader.getInstance().displayImage(videoBean.getLive_pic(), videoHolder.coverImage, ImageOptions.forPosition(position));
            } else {
                // Example: a 720 by 1280 video gives 1280 / 720 ≈ 1.78, so the cover is about 1.78
                // times as tall as it is wide.
                float ratio = videoBean.getHeight() * 1.0f / videoBean.getWidth();
                videoHolder.coverImage.setRatio(RatioDatumMode.DATUM_WIDTH, 1.0f, ratio);
                videoHolder.liveMarkText.setVisibility(View.GONE);
                //视频第一帧
                ImageLoader.getInstance().displayImage(videoBean.getImg_url(), videoHolder.coverImage, ImageOptions.forPosition(position));
            }

            //描述区域的高度
            ViewGroup.LayoutParams params = videoHolder.descLayout.getLayoutParams();
            // itemHeight is computed once per adapter in integer math: a 1920 pixel screen gives
            // 1920 / 2 = 960, 960 * 84 = 80640, 80640 / 526 = 153, minus 15 is 138 pixels.
            params.height = itemHeight;
            videoHolder.descLayout.setLayoutParams(params);
            //描述区域的阴影背景
            videoHolder.descLayout.setBackgroundResource(R.drawable.home_play_bg);
            // 0x4d is 77 of 255, about 30 percent opacity for the shadow; the layout is then made
            // INVISIBLE, so it keeps its sized space in the card while drawing nothing.
            videoHolder.descLayout.getBackground().setAlpha(0x4d);
            videoHolder.descLayout.setVisibility(View.INVISIBLE);

            //头像
            ImageLoader.getInstance().displayImage(videoBean.getUser_icon(), videoHolder.userIcon, ImageOptions.avatarOptions);

            if (showDistance) {
                videoHolder.rewardCountText.setVisibility(View.GONE);
                videoHolder.loveIcon.setVisibility(View.GONE);
                videoHolder.playIcon.setVisibility(View.GONE);
                String distanceText;
                // Values above 50000 show the capped label; smaller ones are scaled by 0.001 and
                // printed with two decimals, so 1234 becomes "1.23 km". String.format uses the
                // default locale, so the decimal mark can vary.
                if (videoBean.getDistance() > 50000) {
                    distanceText = ">50km";
                } else {
                    float distance = 0.001f * videoBean.getDistance();
                    distanceText = String.format("%.2f", distance);
                    distanceText += " km";
                }
                videoHolder.playCountText.setText(distanceText);
            } else {
                videoHolder.rewardCountText.setVisibility(View.VISIBLE);
                videoHolder.loveIcon.setVisibility(View.VISIBLE);
                videoHolder.playIcon.setVisibility(View.VISIBLE);
                //用户名
                videoHolder.usernameText.setText(videoBean.getUser_name());
                //用户赞
                String loveCount = videoBean.getLove_count();
                videoHolder.rewardCountText.setText(CommonTools.formatCompactCount(loveCount));
                //播放次数
                String playCount = videoBean.getPlay_count();
                videoHolder.playCountText.setText(CommonTools.formatCompactCount(playCount));

                //用户名背景
                videoHolder.usernameBg.setBackgroundResource(R.drawable.home_username_bg);
                // 喜欢心点
                videoHolder.loveIcon.setBackgroundResource(R.drawable.home_item_heart);

                //视频描述分割线
                videoHolder.divider.setVisibility(View.GONE);
            }
        } else if (holder instanceof ActivitiesHolder) {
            ActivitiesHolder activitiesHolder = (ActivitiesHolder) holder;
            // Event cards size both the still cover and the GIF view from the same ratio, so
            // whichever of the two is shown takes the same space.
            float ratio = videoBean.getHeight() * 1.0f / videoBean.getWidth();
            activitiesHolder.coverImage.setRatio(RatioDatumMode.DATUM_WIDTH, 1.0f, ratio);
            activitiesHolder.gifView.setRatio(RatioDatumMode.DATUM_WIDTH, 1.0f, ratio);

            activitiesHolder.titleText.setText(videoBean.getTag_name());

            // Only one of the two image views shows per bind: the still cover when the bean has no
            // GIF URL, otherwise the GIF view; INVISIBLE keeps the hidden one's space in the
            // layout.
            if (TextUtils.isEmpty(videoBean.getGif_url())) {
                activitiesHolder.coverImage.setVisibility(View.VISIBLE);
                activitiesHolder.gifView.setVisibility(View.INVISIBLE);
                ImageLoader.getInstance().displayImage(videoBean.getImg_url(), activitiesHolder.coverImage, ImageOptions.forPosition
                        (position));
            } else {
                activitiesHolder.coverImage.setVisibility(View.INVISIBLE);
                activitiesHolder.gifView.setVisibility(View.VISIBLE);
                //加载GIF步骤:
                //1.先用ImageLoader加载GIF地址
                //2.当成功获取APP缓存到本地的GIF文件之后,将该文件转换成GifDrawable
                //3.将该缓存的GifDrawable设置给自定义的CustomGifImageView
                ImageLoader.getInstance().displayImage(videoBean.getGif_url(), activitiesHolder.gifView, ImageOptions.forPosition
                        (position), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener()
                {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The loader only hands back a decoded bitmap, so the animated file is
                        // looked up in the GIF cache by URL and decoded as a GifDrawable; a null
                        // file leaves whatever the loader displayed.
                        File gifFile = GifCache.getCachedFile(videoBean.getGif_url());
                        if (gifFile != null) {
                            try {
                                GifDrawable gifDrawable = new GifDrawable(gifFile);
                                // The view passed back is the one given to displayImage; the type
                                // check guards the cast before the animated drawable replaces the
                                // still frame.
                                if (view instanceof CustomGifImageView) {
                                    ((CustomGifImageView) view).setImageDrawable(gifDrawable);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }

            //活动标题
            activitiesHolder.titleLayout.setBackgroundResource(ThemeResources.titleBgFor(position));

            // Stores the bean for the click handler, which opens the event page by tag id and
            // shoot type.
            activitiesHolder.bind(position);
        } else if (holder instanceof AdHolder) {
            try {
                AdHolder adHolder = (AdHolder) holder;
                // An ad card needs both an ad bean and an is_ad value of "1"; getItemViewType
                // routes any non-empty is_ad here, so other values reach the else branch and every
                // ad view is hidden.
                final AdBean adBean = videoBean.getAdBean();

                if (adBean != null && "1".equals(videoBean.getIs_ad())) {
                    // The cover ratio comes from the ad's own image width and height.
                    adHolder.coverImage.setRatio(RatioDatumMode.DATUM_WIDTH, adBean.getImgWidth(), adBean
                            .getImgHeight());
                    ImageLoader.getInstance().displayImage(adBean.getImgUrl(), adHolder.coverImage, ImageOptions.forPosition(position));
                    // Hands the bean to the holder so a tap on the cover can open the ad page.
                    adHolder.bindAd(adBean);

                    if (TextUtils.isEmpty(adBean.getTitle())) {
                        adHolder.titleText.setText("");
                    } else {
                        adHolder.titleText.setText(adBean.getTitle());
                    }
                    adHolder.coverImage.setVisibility(View.VISIBLE);
                    adHolder.adIcon.setVisibility(View.VISIBLE);
                    adHolder.titleText.setVisibility(View.VISIBLE);
                    adHolder.brandImage.setVisibility(View.VISIBLE);

                    // The brand image ends up visible only when the ad has a brand URL, which is
                    // then loaded with the brand options.
                    adHolder.brandImage.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(adBean.getBrandUrl())) {
                        adHolder.brandImage.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(adBean.getBrandUrl(), adHolder.brandImage, ImageOptions.brandOptions);
                    }
                    adHolder.overlayView.setVisibility(View.VISIBLE);
                } else {
                    adHolder.overlayView.setVisibility(View.GONE);
                    adHolder.brandImage.setVisibility(View.GONE);
                    adHolder.coverImage.setVisibility(View.GONE);
                    adHolder.adIcon.setVisibility(View.GONE);
                    adHolder.titleText.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        // Video and event layouts are inflated with no parent, so their root layout params come
        // from RecyclerView's defaults, while the ad layout is inflated against the parent with
        // attachToRoot false so its own params are kept.
        if (viewType == VIEW_TYPE_VIDEO) {
            holder = new VideoHolder(View.inflate(context, R.layout.home_item_video_simple, null));
        } else if (viewType == VIEW_TYPE_ACTIVITIES) {
            holder = new ActivitiesHolder(View.inflate(context, R.layout.home_item_activities_simple, null));
        } else {
            holder = new AdHolder(LayoutInflater.from(context).inflate(R.layout.item_ad,
                    viewGroup, false));
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Positions past the end of the list default to the video type instead of indexing out of
        // range.
        if (position >= videos.size()) {
            viewType = VIEW_TYPE_VIDEO;
        } else {
            VideoListBean.VideoBean videoBean = videos.get(position);
            String is_activities = videoBean.getIs_event();

            // is_event decides first: "1" is an event and "0" a video; for any other value, null
            // included, a non-empty is_ad makes an ad row and an empty one a video.
            if ("1".equals(is_activities)) {
                viewType = VIEW_TYPE_ACTIVITIES;
            } else if ("0".equals(is_activities)) {
                viewType = VIEW_TYPE_VIDEO;
            } else {
                if (!TextUtils.isEmpty(videoBean.getIs_ad())) {
                    viewType = VIEW_TYPE_AD;
                }else {
                    viewType = VIEW_TYPE_VIDEO;
                }
            }

        }
        return viewType;
    }

    /**
     * Holds one video card's views; taps on the card and on the avatar both reach onClick, which
     * dispatches by view id.
     */
    private class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout cardView;
        RoundedImageView coverImage;
        private ImageView userIcon;
        TextView rewardCountText;
        ImageView loveIcon;
        TextView playCountText;
        TextView usernameText;
        View usernameBg;
        View descLayout;
        View divider;
        TextView liveMarkText;
        ImageView playIcon;

        /**
         * Set by bind on every onBindViewHolder, so a recycled holder's click refers to the row it
         * currently shows.
         */
        private VideoListBean.VideoBean video;
        private int position;

        VideoHolder(View view) {
            super(view);
            cardView = (RelativeLayout) view.findViewById(R.id.cardview_home_video);
            coverImage = (RoundedImageView) view.findViewById(R.id.iv_home_video);
            userIcon = (ImageView) view.findViewById(R.id.iv_home_user);

            rewardCountText = (TextView) view.findViewById(R.id.tv_home_rewardcount);
            loveIcon = (ImageView) view.findViewById(R.id.iv_home_love);
            playCountText = (TextView) view.findViewById(R.id.tv_home_playcount);
            usernameText = (TextView) view.findViewById(R.id.tv_home_username);
            usernameBg = view.findViewById(R.id.v_home_username_bg);

            descLayout = view.findViewById(R.id.rl_home_des);
            divider = view.findViewById(R.id.v_home_divider);
            liveMarkText = (TextView) view.findViewById(R.id.tv_live_mark);
            playIcon = (ImageView) view.findViewById(R.id.iv_home_playcount);

            cardView.setOnClickListener(this);
            userIcon.setOnClickListener(this);

            // In distance mode the play count text carries the distance label, capped at 12
            // characters by this filter.
            if (showDistance) {
                playCountText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            }
        }

        public void bind(int position) {
            this.position = position;
            video = videos.get(position);
        }

        @Override
        public void onClick(View view) {
            // Taps inside the throttle window are dropped, and with no network only a toast is
            // shown, before any tracking or navigation.
            if (ClickThrottle.isWithinThrottle()) {
                return;
            }
            if (context == null) {
                return;
            }

            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.show(context, context.getResources().getString(R.string.network_error));
            } else {
                switch (view.getId()) {
                    case R.id.cardview_home_video:
                        CommonTools.trackEventWithLabel("打开视频", "home-video-play", "首页");
                        // Live items open the live room with the room id and live picture; other
                        // items open the player with a window of the list.
                        if ("1".equals(video.getIs_live())) {
                            LiveActivity.start(context, video.getRoom_id(), video
                                    .getLive_pic());
                        } else {
                            if (context != null && video != null && video.getV_id() != null) {
                                Logger.log(TAG, "click position:" + position + "\tlistsize:" +
                                        videos.size());
                                // Lists of up to 22 items go to the player whole; longer ones are
                                // cut to a window around the tap, and the clicked video's id is
                                // passed so the player can find it inside the window.
                                if (videos.size() > 22) {
                                    //播放视频位置同点击视频位置相同,(否则播放不对),根据播放视频位置取播放列表
                                    ArrayList<VideoListBean.VideoBean> subVideos = new ArrayList<>();
                                    // 点击的位置大于总长度-个数,前移
                                    if (position > videos.size() - 22) {
                                        // Near the end: with 30 items and a tap at 25, 25 > 30 -
                                        // 22 = 8, so items 8 to 29, 22 in all, are sent.
                                        int startPosition = videos.size() - 22;
                                        for (int i = startPosition; i < videos.size(); i++) {
                                            subVideos.add(videos.get(i));
                                        }
                                        VideoListActivity.start(context, subVideos, video.getV_id
                                                (), showDistance);
                                    } else if (position <= 22) {
                                        // 点击的位置靠前,从头取
                                        for (int i = 0; i <= 22; i++) {
                                            // Near the start: with 30 items and a tap at 5, 5 is
                                            // not above 8 but is at most 22, so indices 0 through
                                            // 22, 23 items, are taken; the size being above 22
                                            // keeps index 22 in range.
                                            subVideos.add(videos.get(i));
                                        }
                                        VideoListActivity.start(context, subVideos, video.getV_id
                                                (), showDistance);
                                    } else {
                                        // 点击的位置在中间,前后移动
                                        if (position - 22 > 0 && position + 22 <= videos.size()) {
                                            // In the middle: with 60 items and a tap at 30, 30 is
                                            // neither above 38 nor at most 22, and 8 > 0 and 52 ≤
                                            // 60 hold, so j = 25 and items 25 to 46 are sent,
                                            // putting the tapped video sixth in the window.
                                            int j = position - 5;
                                            for (int i = j; i < j + 22; i++) {
                                                subVideos.add(videos.get(i));
                                            }
                                            VideoListActivity.start(context, subVideos, video
                                                    .getV_id(), showDistance);
                                        }
                                    }
                                } else {
                                    VideoListActivity.start(context, videos, video.getV_id(),
                                            showDistance);
                                }
                            }
                        }
                        break;
                    case R.id.iv_home_user:
                        CommonTools.trackEventWithLabel("头像点击", "home-userpic-click", "首页");
                        // The avatar opens the user page with the bean's user id under the "u_id"
                        // extra.
                        Intent i = new Intent(context, UserCenterActivity.class);
                        i.putExtra("u_id", video.getU_id());
                        context.startActivity(i);
                        break;
                }
            }

        }
    }

    /**
     * Keeps the ad bean from the last bind; only the cover image is clickable, and a tap opens the
     * ad page once a bean has been bound.
     */
    private class AdHolder extends RecyclerView.ViewHolder {
        private AdBean ad;

        View overlayView;
        ImageView brandImage;
        View adIcon;
        TextView titleText;
        RoundedImageView coverImage;

        AdHolder(View view) {
            super(view);

            overlayView = view.findViewById(R.id.fl_home_ad_overlay);
            brandImage = (ImageView) view.findViewById(R.id.iv_ad_brand);
            adIcon = view.findViewById(R.id.iv_home_ad_icon);
            titleText = (TextView) view.findViewById(R.id.tv_home_ad_title);
            coverImage = (RoundedImageView) view.findViewById(R.id.iv_home_ad_cover);
            coverImage.setOnClickListener(clickListener);
        }

        /**
         * Field initializers run right after super(view), before the rest of the constructor body,
         * so this listener already exists when the constructor attaches it to the cover.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ad != null) {
                    AdActivity.start(context, ad);
                }
            }
        };

        void bindAd(AdBean ad) {
            this.ad = ad;
        }

    }

    /**
     * Holds one event card; a tap logs a tracking event labelled with the tag id and opens the
     * event page for the bound bean.
     */
    private class ActivitiesHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private VideoListBean.VideoBean video;
        private int position;

        RelativeLayout cardView;
        RoundedImageView coverImage;
        TextView titleText;
        private RelativeLayout titleLayout;
        private CustomGifImageView gifView;

        ActivitiesHolder(View view) {
            super(view);
            titleLayout = (RelativeLayout) view.findViewById(R.id.rl_home_title);
            gifView = (CustomGifImageView) view.findViewById(R.id.gif_home_activities);
            // The GIF view starts square; onBindViewHolder replaces this with the item's own ratio
            // before any image loads.
            gifView.setRatio(RatioDatumMode.DATUM_WIDTH, 1.0f, 1.0f);
            cardView = (RelativeLayout) view.findViewById(R.id.cardview_home_activities);
            coverImage = (RoundedImageView) view.findViewById(R.id.iv_home_activities);
            titleText = (TextView) view.findViewById(R.id.tv_home_activities_title);
            cardView.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;
            video = videos.get(position);
        }

        @Override
        public void onClick(View view) {
            // Tracking and navigation sit in separate try blocks, so a failure in the tracking
            // call does not stop the event page below from opening.
            try {
                CommonTools.trackEventWithLabel("活动点击", "home-activities-" + video
                        .getTag_id() + "-click", "首页");
            } catch (Exception e) {
            }

            try {
                if (context == null) {
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.show(context, context.getResources().getString(R.string
                            .network_error));
                }
                switch (view.getId()) {
                    case R.id.cardview_home_activities:
                        ActivitiesActivity.start(context, video.getTag_id(), video
                                .getShoot_type());
                        break;
                }

            } catch (Exception e) {
            }
        }

    }

    public void refreshAll() {
        notifyDataSetChanged();
    }

    /**
     * refreshItem sends its string as a payload, but this adapter overrides only the two-argument
     * bind, so a payload update rebinds the whole row.
     */
    public void refreshItem(int position, String payload) {
        notifyItemChanged(position, payload);
    }

    public void insertRange(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
    }

    public void removeRange(int positionStart, int itemCount) {
        notifyItemRangeRemoved(positionStart, itemCount);
    }
}
