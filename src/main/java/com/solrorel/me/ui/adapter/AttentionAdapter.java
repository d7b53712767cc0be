/*
 * Feeds the follow page's RecyclerView from a list of VideoInfoBean. Ordinary rows are built and
 * bound by VideoRecycleListAdapter, while rows whose getIs_users() equals "1" become a three-user
 * recommendation card that UserHolder binds here. One DuNativeAd is created in the constructor,
 * and each bind of row 3 attaches a listener and calls load. When an ad arrives, initView finds
 * the ad views in that row's native_container and showBigAdView fills them, showing the ad layout
 * only after its big image loads. Follow taps go through followUser, where mIsFollowing allows one
 * request at a time and a success flips the stored follow flag.
 */
package com.solrorel.me.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.bean.VideoInfoBean;
import com.solrorel.me.http.HttpUrl;
import com.solrorel.me.http.SimpleNetWorkManager;
import com.solrorel.me.tools.HeadParser;
import com.solrorel.me.tools.MainThreadUtil;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.ImageLoaderCfg;
import com.solrorel.me.tools.ImageLoaderManager;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetWorkTypeUtils;
import com.solrorel.me.tools.ShareTool;
import com.solrorel.me.tools.ToastTools;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.ui.activity.DiscoverFriendActivity;
import com.solrorel.me.ui.activity.LoginActivity;
import com.solrorel.me.ui.activity.UserCenterActivity;
import com.solrorel.me.ui.widgets.MyTextView;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关注
 */
public class AttentionAdapter extends VideoRecycleListAdapter {
    /**
     * The Activity passed to the constructor, used to build the image loader and the native ad;
     * the other calls use the inherited context field.
     */
    private Activity mContext;
    private ImageLoader imageLoader;
    /**
     * Shared by every bind of row 3; each of those binds replaces its listener and calls load
     * again.
     */
    DuNativeAd nativeAd;
    /**
     * This field and the ad view fields below are set by initView and read by showBigAdView and
     * its image callback, so they always refer to the row that initView last prepared.
     */
    RelativeLayout bigADLayout;
    ProgressBar mProgressBar;
    private ImageView iconView, bigImgView;
    private TextView btnView, titleView, descView;
    private RatingBar ratingView;
    /**
     * The same list reference handed to the base class, so the view types read here line up with
     * the items the base class counts.
     */
    private ArrayList<VideoInfoBean> list;
    /**
     * PID and CACHESZIE are passed as they stand to the DuNativeAd constructor.
     */
    private static final int PID = 21572;
    private static final int CACHESZIE = 2;
    private static final String TAG = AttentionAdapter.class.getSimpleName();

    /**
     * fill() is called once here, so ad data can start loading before row 3 is ever bound.
     */
    public AttentionAdapter(Activity context, ArrayList<VideoInfoBean> list) {
        super(context, list);
        this.list = list;
        this.mContext = context;
        imageLoader = ImageLoaderManager.getInstance(mContext.getApplicationContext());
        nativeAd = new DuNativeAd(mContext, PID, CACHESZIE);
        nativeAd.fill();//加载数据
    }


    /**
     * Defers to the base class; recommendation rows count as ordinary items of the same list.
     */
    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * Returns 1 for recommendation rows and 0 otherwise; a null getIs_users() gives 0 because
     * "1".equals(null) is false. The position must lie inside list.
     */
    @Override
    public int getItemViewType(int position) {
        if ("1".equals(list.get(position).getIs_users()))
            return 1;
        return 0;
    }

    /**
     * Type 0 gets the base class's holder; any other type inflates follow_users_recommend_b with
     * no parent and wraps it in a UserHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0)
            return super.onCreateViewHolder(parent, viewType);
        else
            return new UserHolder(View.inflate(context, R.layout.follow_users_recommend_b, null));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Video rows are bound by the base class first, and this method then adjusts the ad
        // container and footer.
        if (holder instanceof VideoRecycleListAdapter.VideoListHolder) {

            super.onBindViewHolder(holder, position);
            final VideoListHolder vlistHolds = (VideoListHolder) holder;

            // Hidden up front so that a holder recycled from row 3 shows no stale ad in another
            // row; only position 3 turns it back on below.
            vlistHolds.native_container.setVisibility(View.GONE);
            if (position == 2) {

                // Footer padding is 0 left and right, 10dp top and 30dp bottom, converted to
                // pixels through DensityUtils.
                vlistHolds.video_footer.setPadding(DensityUtils.dp2px(context, 0),
                        DensityUtils.dp2px(context, 10),
                        DensityUtils.dp2px(context, 0), DensityUtils.dp2px(context, 30));
            } else {

                vlistHolds.video_footer.setPadding(DensityUtils.dp2px(context, 0),
                        DensityUtils.dp2px(context, 10),
                        DensityUtils.dp2px(context, 0), DensityUtils.dp2px(context, 30));
            }
            // The ad slot is tied to adapter position 3, which counts recommendation rows as well
            // as video rows.
            if (position == 3) {

                if (nativeAd != null) {

                    vlistHolds.native_container.setVisibility(View.VISIBLE);
                    // The listener is replaced on every bind of row 3, so callbacks target the
                    // holder that was bound last.
                    nativeAd.setMobulaAdListener(new DuAdListener() {

                        @Override
                        public void onError(DuNativeAd ad, AdError error) {
                            Logger.e("TAG", "onError : " + error.getErrorMessage());
                        }

                        @Override
                        public void onClick(DuNativeAd ad) {
                            Logger.e("TAG", "onClick : click ad");
                            // Only a tracking event is sent here; the ad itself handles the click
                            // through the view registered in showBigAdView.
                            CommonTools.trackEventWithLabel("ad打开", "hot-ad-click", "排行榜页");
                        }

                        @Override
                        public void onAdLoaded(final DuNativeAd ad) {
                            Logger.e("TAG", "onAdLoaded : " + ad.getTitle());


                            // Runs before the post so that the fields point at this holder's
                            // container and its progress bar is already showing.
                            initView(vlistHolds);
                            // Filling the views is handed to MainThreadUtil.post as a Runnable
                            // rather than done inline in the callback.
                            MainThreadUtil.post(new Runnable() {
                                @Override
                                public void run() {
                                    String imameUrl = ad.getImageUrl();
                                    Logger.e("TAG", "广告位封面图url：  " + imameUrl);
                                    // With a null or empty image URL, showBigAdView is skipped, so
                                    // the ad layout is never shown and the progress bar that
                                    // initView showed stays on.
                                    if (!TextUtils.isEmpty(imameUrl)) {
                                        showBigAdView(ad);
                                    }
                                }
                            });
                        }
                    });
                    // load() comes after the listener is set, so onAdLoaded reaches the listener
                    // for this holder.
                    nativeAd.load();
                    Logger.e("TAG", "load....数据");

                } else {
                    vlistHolds.native_container.setVisibility(View.GONE);
                }
            } else {
                vlistHolds.native_container.setVisibility(View.GONE);
            }
        } else {
            // Every holder that is not a VideoListHolder is treated as a UserHolder.
            UserHolder viewHolder = (UserHolder) holder;
            // Indices 0, 1 and 2 are read below, so every recommendation row needs at least three
            // entries in rec_users.
            List<VideoInfoBean.Recommend> list_Recommend = list.get(position).getRec_users();
            viewHolder.tv_userranking_username1.setText(list_Recommend.get(0).getUser_name());
            viewHolder.tv_userranking_username2.setText(list_Recommend.get(1).getUser_name());
            viewHolder.tv_userranking_username3.setText(list_Recommend.get(2).getUser_name());


            // Avatars load through the global ImageLoader instance with the avatar display
            // options.
            ImageLoader.getInstance().displayImage(list_Recommend.get(0).getUser_icon(), viewHolder.iv_ranking_user_conver1, ImageLoaderCfg.default_options_avatar);

            ImageLoader.getInstance().displayImage(list_Recommend.get(1).getUser_icon(), viewHolder.iv_ranking_user_conver2, ImageLoaderCfg.default_options_avatar);

            ImageLoader.getInstance().displayImage(list_Recommend.get(2).getUser_icon(), viewHolder.iv_ranking_user_conver3, ImageLoaderCfg.default_options_avatar);

            // The selected state mirrors the stored flag, so a rebind resets any toggle made by
            // followUser that the server has not yet confirmed.
            viewHolder.fl_usercenter_follow1.setSelected(list_Recommend.get(0).is_follow());
            viewHolder.fl_usercenter_follow2.setSelected(list_Recommend.get(1).is_follow());
            viewHolder.fl_usercenter_follow3.setSelected(list_Recommend.get(2).is_follow());

            // For example, is_follow true shows follow_true with the followers_followed text, and
            // false shows follow_false with followers_follow; slots 2 and 3 work the same way.
            if (list_Recommend.get(0).is_follow()) {
                viewHolder.iv_usercenter_follow1.setBackgroundResource(R.drawable.follow_true);
                viewHolder.tv_usercenter_follow1.setText(context.getResources().getString(R.string.followers_followed));
            } else {
                viewHolder.iv_usercenter_follow1.setBackgroundResource(R.drawable.follow_false);
                viewHolder.tv_usercenter_follow1.setText(context.getResources().getString(R.string.followers_follow));
            }

            if (list_Recommend.get(1).is_follow()) {
                viewHolder.iv_usercenter_follow2.setBackgroundResource(R.drawable.follow_true);
                viewHolder.tv_usercenter_follow2.setText(context.getResources().getString(R.string.followers_followed));
            } else {
                viewHolder.iv_usercenter_follow2.setBackgroundResource(R.drawable.follow_false);
                viewHolder.tv_usercenter_follow2.setText(context.getResources().getString(R.string.followers_follow));
            }

            if (list_Recommend.get(2).is_follow()) {
                viewHolder.iv_usercenter_follow3.setBackgroundResource(R.drawable.follow_true);
                viewHolder.tv_usercenter_follow3.setText(context.getResources().getString(R.string.followers_followed));
            } else {
                viewHolder.iv_usercenter_follow3.setBackgroundResource(R.drawable.follow_false);
                viewHolder.tv_usercenter_follow3.setText(context.getResources().getString(R.string.followers_follow));
            }
            viewHolder.tv_discover_friend_tip.setText(MainApplication.getInstance().getResources().getString(R.string.discover_friend_tip));
            // Stored so that clicks on this holder know which three users it shows.
            viewHolder.setPosition(position, list_Recommend);
        }
    }


    /**
     * Looks up the ad card views by id inside the holder's native_container, stores them in
     * adapter fields and shows the loading spinner; it must run before showBigAdView, which reads
     * those fields.
     */
    final void initView(VideoListHolder vlistHolds) {

        bigADLayout = (RelativeLayout) vlistHolds.native_container.findViewById(R.id.big_ad);
        titleView = (TextView) vlistHolds.
                native_container.findViewById(R.id.card_name);
        iconView = (ImageView) vlistHolds.
                native_container.findViewById(R.id.card_icon);
        ratingView = (RatingBar) vlistHolds.native_container.findViewById(R.id.card_rating);
        descView = (TextView) vlistHolds.native_container.findViewById(R.id.card__des);
        bigImgView = (ImageView) vlistHolds.native_container.findViewById(R.id.card_image);
        btnView = (TextView) vlistHolds.native_container.findViewById(R.id.card_btn);
        mProgressBar = (ProgressBar) vlistHolds.native_container.findViewById(R.id.image_loading);
        mProgressBar.setVisibility(View.VISIBLE);
    }


    /**
     * Fills the title, rating, icon, description and button text from the ad, then loads the big
     * image. Only when that image completes does the layout appear, the spinner hide and the
     * layout get registered with the ad; if loading fails or is cancelled, nothing changes.
     */
    final void showBigAdView(final DuNativeAd nativeAd) {

        titleView.setText(nativeAd.getTitle());
        ratingView.setRating(nativeAd.getRatings());
        imageLoader.displayImage(nativeAd.getIconUrl(), iconView,
                ImageLoaderCfg.default_options);
        descView.setText(nativeAd.getShortDesc());
        btnView.setText(nativeAd.getCallToAction());
        imageLoader.displayImage(nativeAd.getImageUrl(), bigImgView, ImageLoaderCfg.default_options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String arg0, View arg1) {
            }


            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1,
                                          Bitmap arg2) {
                bigADLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                // AttentionAdapter.this is needed because the parameter nativeAd hides the field;
                // registration goes to the shared field.
                AttentionAdapter.this.nativeAd.registerViewForInteraction(bigADLayout);
            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
            }
        });
}

    /**
     * One flag for the whole adapter, so while a follow request is pending, taps on any card in
     * any row are ignored.
     */
    boolean mIsFollowing = false;

    /**
     * Sends a follow toggle for list_Recommend.get(position), where position is the slot 0 to 2
     * inside the card rather than the adapter position.
     */
    private void followUser(final FrameLayout followView,
                            final List<VideoInfoBean.Recommend> list_Recommend, final int position) {
        // Ignores taps that arrive while a request is still pending.
        if (mIsFollowing) {
            return;
        }
        mIsFollowing = true;
        // Each branch that sends no request clears the flag itself, because no callback will come
        // to clear it.
        if (CommonTools.hasUserId()) {
            if (NetWorkTypeUtils.isNetAvailable()) {
                // Flips the selection at once, before the server replies.
                followView.setSelected(followView.isSelected() ? false : true);
                Map<String, String> headMap = new HashMap<String, String>();
                // The signature entry is the current time in milliseconds and u_id is the target
                // user's id; both go in the map sent with the post.
                headMap.put("signature", String.valueOf(System.currentTimeMillis()));
                headMap.put("u_id", list_Recommend.get(position).getUser_id());
                SimpleNetWorkManager.post(HttpUrl.host + HttpUrl.userFollowPath, headMap, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                        // The flag is cleared first, so the following line always deselects the
                        // frame, whatever state it had before.
                        mIsFollowing = false;
                        followView.setSelected(mIsFollowing);
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, String arg2) {
                        // Cleared on every reply so that the next tap can go through.
                        mIsFollowing = false;
                        BaseBean.Head head = HeadParser.parseHead(arg2);
                        if (head != null) {
                            // Status 0 flips the stored flag and refreshes the list; for example,
                            // false becomes true and the rebind shows follow_true with
                            // followers_followed. The optimistic selection from the tap is then
                            // replaced by the stored value.
                            if (head.getStatus() == 0) {
                                boolean is_follow = list_Recommend.get(position).is_follow();
                                list_Recommend.get(position).setIs_follow(!is_follow ? true : false);
                                notifyDataSetChanged();
                            } else if (100 == head.getStatus()) {// 登陆错误
                                go2Login();
                            } else {
                                ToastTools.showToast(context, head.getMsg());
                            }
                        } else {
                            ToastTools.showToast(context, context.getResources().getString(R.string.please_retry_later));
                        }
                    }
                });
            } else {
                // No request is sent without a network, so the flag is cleared here and an error
                // toast is shown.
                mIsFollowing = false;
                ToastTools.showToast(context, context.getResources().getString(R.string.network_error));
            }
        } else {
            mIsFollowing = false;
            go2Login();
        }
    }

    ;

    /**
     * Opens UserCenterActivity with the user id in the "u_id" extra; it does nothing if context is
     * null.
     */
    private void go2UserCenter(String uid) {
        if (null != context) {
            Intent intent = new Intent(context, UserCenterActivity.class);
            intent.putExtra("u_id", uid);
            context.startActivity(intent);
        }
    }

    /**
     * Opens LoginActivity without extras; followUser calls it when there is no user id or when the
     * server returns status 100.
     */
    @Override
    public void go2Login() {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * This hook and the three after it are left empty, so this page sends no tracking event for
     * them.
     */
    @Override
    protected void onTakeCount() {


    }

    @Override
    protected void onLoadingCount(float timeLen) {

    }

    @Override
    protected void onFirstScreenTime(float timeLen) {

    }

    @Override
    protected void onClickFollow() {

    }

    /**
     * The click hooks below only send tracking events labelled for the follow page.
     */
    @Override
    protected void onClickAllComment() {

        CommonTools.trackEventWithLabel("留言点击", "follow-commentmore-click", "follow页");
    }

    @Override
    protected void onClickCommentUsername() {

        CommonTools.trackEventWithLabel("头像点击", "follow-name-click", "follow页");
    }

    /**
     * 3 is the video type this adapter reports to the base class.
     */
    @Override
    protected int getVideoType() {

        return 3;
    }

    @Override
    protected void onClickShare(Activity activity, VideoInfoBean infobean,
                                ShareTool shareTool) {
        // Passes the video's v_id and the value 1 to ShareTool.init.
        shareTool.init(activity, infobean, infobean.getV_id(), 1);
    }

    @Override
    protected void onClickLovecard() {

        CommonTools.trackEventWithLabel("送lovecard", "follow-lovecard-click", "follow页");
    }

    @Override
    protected void onClickTag() {
        CommonTools.trackEventWithLabel("tag打开", "follow-tag-click", "follow页");
    }

    @Override
    protected void onClickVideoPlay() {

        CommonTools.trackEventWithLabel("视频播放", "follow-video-play", "follow页");
    }

    @Override
    protected void onClickAvatar() {

        CommonTools.trackEventWithLabel("头像点击", "follow-uesrpic-click", "follow页");
    }

    @Override
    protected void onClickComment() {

        CommonTools.trackEventWithLabel("留言点击", "follow-comment-click", "follow页");
    }

    @Override
    protected void onClickPrivateLetter() {

        CommonTools.trackEventWithLabel("送礼点击", "follow-gift-click", "follow页");
    }


    /**
     * Holds the views of one recommendation card with three user slots and sends its taps to the
     * adapter.
     */
    private class UserHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private MyTextView tv_discover_friend_tip;
        private View layout_rec;
        private MyTextView tv_recommend_more;
        private ImageView tv_recommend_arrow;
        private ImageView iv_ranking_user_conver1;

        private ImageView iv_ranking_user_conver2;
        private ImageView iv_ranking_user_conver3;
        private MyTextView tv_userranking_username1;
        private MyTextView tv_userranking_username2;
        private MyTextView tv_userranking_username3;
        private FrameLayout fl_usercenter_follow1;
        private FrameLayout fl_usercenter_follow2;
        private FrameLayout fl_usercenter_follow3;
        private ImageButton iv_usercenter_follow1;
        private ImageButton iv_usercenter_follow2;
        private ImageButton iv_usercenter_follow3;
        private MyTextView tv_usercenter_follow1;
        private MyTextView tv_usercenter_follow2;
        private MyTextView tv_usercenter_follow3;
        /**
         * Both are set by setPosition on each bind and stay null until the first bind.
         */
        private int position;
        private List<VideoInfoBean.Recommend> list_Recommend;

        public UserHolder(View itemView) {
            super(itemView);
            tv_discover_friend_tip = (MyTextView) itemView.findViewById(R.id.tv_discover_friend_tip);
            layout_rec = itemView.findViewById(R.id.layout_rec);
            tv_recommend_more = (MyTextView) itemView.findViewById(R.id.tv_recommend_more);
            tv_recommend_arrow = (ImageView) itemView.findViewById(R.id.tv_recommend_arrow);
            iv_ranking_user_conver1 = (ImageView) itemView.findViewById(R.id.iv_ranking_user_conver1);
            iv_ranking_user_conver2 = (ImageView) itemView.findViewById(R.id.iv_ranking_user_conver2);
            iv_ranking_user_conver3 = (ImageView) itemView.findViewById(R.id.iv_ranking_user_conver3);
            tv_userranking_username1 = (MyTextView) itemView.findViewById(R.id.tv_userranking_username1);
            tv_userranking_username2 = (MyTextView) itemView.findViewById(R.id.tv_userranking_username2);
            tv_userranking_username3 = (MyTextView) itemView.findViewById(R.id.tv_userranking_username3);
            fl_usercenter_follow1 = (FrameLayout) itemView.findViewById(R.id.fl_usercenter_follow1);
            fl_usercenter_follow2 = (FrameLayout) itemView.findViewById(R.id.fl_usercenter_follow2);
            fl_usercenter_follow3 = (FrameLayout) itemView.findViewById(R.id.fl_usercenter_follow3);
            iv_usercenter_follow1 = (ImageButton) itemView.findViewById(R.id.iv_usercenter_follow1);
            iv_usercenter_follow2 = (ImageButton) itemView.findViewById(R.id.iv_usercenter_follow2);
            iv_usercenter_follow3 = (ImageButton) itemView.findViewById(R.id.iv_usercenter_follow3);
            tv_usercenter_follow1 = (MyTextView) itemView.findViewById(R.id.tv_usercenter_follow1);
            tv_usercenter_follow2 = (MyTextView) itemView.findViewById(R.id.tv_usercenter_follow2);
            tv_usercenter_follow3 = (MyTextView) itemView.findViewById(R.id.tv_usercenter_follow3);

            // Only the more text, the arrow, the three avatars and the three follow frames get
            // this listener; taps on the names and the inner follow buttons are not handled here.
            tv_recommend_more.setOnClickListener(this);
            tv_recommend_arrow.setOnClickListener(this);
            iv_ranking_user_conver1.setOnClickListener(this);
            iv_ranking_user_conver2.setOnClickListener(this);
            iv_ranking_user_conver3.setOnClickListener(this);
            fl_usercenter_follow1.setOnClickListener(this);
            fl_usercenter_follow2.setOnClickListener(this);
            fl_usercenter_follow3.setOnClickListener(this);
        }

        public void setPosition(int position, List<VideoInfoBean.Recommend> list_Recommend) {
            this.position = position;
            this.list_Recommend = list_Recommend;
        }

        @Override
        public void onClick(View v) {
            // The view id picks the action, and each case first sends its tracking event.
            switch (v.getId()) {
                // The more text and the arrow share one case and both open DiscoverFriendActivity.
                case R.id.tv_recommend_arrow:
                case R.id.tv_recommend_more:
                    CommonTools.trackEventWithLabel("", "follow-recommend-more-click", "follow页");
                    context.startActivity(new Intent(context, DiscoverFriendActivity.class));
                    break;
                case R.id.iv_ranking_user_conver1:
                    CommonTools.trackEventWithLabel("", "follow-recommend-userpic-click", "follow页");
                    // Guards against a list that is not yet bound or is empty before opening that
                    // slot's user center.
                    if (null != list_Recommend && list_Recommend.size() > 0) {
                        go2UserCenter(list_Recommend.get(0).getUser_id());
                    }
                    break;
                case R.id.fl_usercenter_follow1:
                    CommonTools.trackEventWithLabel("", "follow-recommend-follow-click", "follow页");
                    // Each follow frame passes itself and its slot index 0, 1 or 2 to followUser,
                    // which uses that index for the user to follow.
                    followUser(fl_usercenter_follow1, list_Recommend, 0);
                    break;
                case R.id.iv_ranking_user_conver2:
                    CommonTools.trackEventWithLabel("", "follow-recommend-userpic-click", "follow页");
                    if (null != list_Recommend && list_Recommend.size() > 0) {
                        go2UserCenter(list_Recommend.get(1).getUser_id());
                    }
                    break;
                case R.id.fl_usercenter_follow2:
                    CommonTools.trackEventWithLabel("", "follow-recommend-follow-click", "follow页");
                    followUser(fl_usercenter_follow2, list_Recommend, 1);
                    break;
                case R.id.iv_ranking_user_conver3:
                    CommonTools.trackEventWithLabel("", "follow-recommend-userpic-click", "follow页");
                    if (null != list_Recommend && list_Recommend.size() > 0) {
                        go2UserCenter(list_Recommend.get(2).getUser_id());
                    }
                    break;
                case R.id.fl_usercenter_follow3:
                    CommonTools.trackEventWithLabel("", "follow-recommend-follow-click", "follow页");
                    followUser(fl_usercenter_follow3, list_Recommend, 2);
                    break;
                default:
                    break;
            }
        }
    }
}
