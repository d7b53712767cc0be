/*
 * Home feed version of VideoRecycleListAdapter: it adds an upload time view, moves the video
 * window below the status bar, sets fixed colours and sends tracking events labelled for the home
 * list. onBindViewHolder runs the base binding first; then, for the row at pendingPosition, it
 * hides ivLayer and makes it non-clickable, and on the very first such bind it also starts
 * playback through itemListener. Callers set the target row with setPendingPosition before that
 * row is bound.
 */
package com.solrorel.me.ui.adapter;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.bean.VideoInfoBean;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ShareBoard;
import com.solrorel.me.tools.DateFormatter;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.StatusBarUtils;
import com.solrorel.me.tools.DensityUtils;

import java.util.ArrayList;

public class VideoListAdapter extends VideoRecycleListAdapter {
    private ArrayList<VideoInfoBean> videos;
    /**
     * Row to prepare for playback on its next bind; it starts at 0, so the first row is pending
     * until changed, and it is reset to -1 once used.
     */
    private int pendingPosition;
    // 只在首次绑定待定位置时自动播放
    private boolean firstLoad = true;

    public VideoListAdapter(Activity activity, ArrayList<VideoInfoBean> videos) {
        super(activity, videos);
        this.videos = videos;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base binding runs first so the settings below override it.
        super.onBindViewHolder(holder, position);
        VideoItemViewHolder videoHolder;

        if(holder instanceof VideoItemViewHolder){
            videoHolder = (VideoItemViewHolder)holder;
        }else{
            return;
        }
        videoHolder.uploadAtText.setVisibility(View.GONE);
        // The formatted upload time is set even though the view is hidden; videos.get requires
        // position within the list.
        videoHolder.uploadAtText.setText(DateFormatter.formatTime(videos.get(position).getUpload_at()));
        // Restored on every bind because a recycled holder may have been the pending row, where
        // the layer was made non-clickable.
        videoHolder.ivLayer.setClickable(true);
        videoHolder.ivLayer.setFocusable(true);
        // E.g. after setPendingPosition(3), binding row 3 hides its layer; only the first time
        // this happens does it also track a play and call playVideo, after which firstLoad stays
        // false.
        if (pendingPosition == position) {
            if(firstLoad){
                if(null != itemListener){
                    trackVideoPlay();
                    itemListener.playVideo(position, videoHolder);
                }
                firstLoad = false;
            }
            videoHolder.ivLayer.setClickable(false);
            videoHolder.ivLayer.setFocusable(false);
            videoHolder.ivLayer.setVisibility(View.GONE);
            // Reset so that only one bind consumes the pending position.
            pendingPosition = -1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        v = LayoutInflater.from(activity).inflate(R.layout.item_video, parent, false);
        VideoItemViewHolder vh = new VideoItemViewHolder(v);
        return vh;
    }

    public void setPendingPosition(int p) {
        pendingPosition = p;
    }

    private class VideoItemViewHolder extends VideoRecycleListAdapter.VideoListHolder{

        View videoWindow;
        TextView uploadAtText;
        View infoView;
        View followMask;

        private VideoItemViewHolder(View itemView) {
            super(itemView);
            // On KitKat and later the video window gets a top margin equal to the status bar
            // height, and centerView a bottom margin of 20 dp.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
                int topPadding= StatusBarUtils.getStatusBarHeightAdjusted(VideoListAdapter.this.activity, true);
                videoWindow = itemView.findViewById(R.id.video_window);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoWindow.getLayoutParams();
                layoutParams.topMargin = topPadding;
                videoWindow.setLayoutParams(layoutParams);

                //tag调整位置
                RelativeLayout.LayoutParams layoutParamsTags = (RelativeLayout.LayoutParams)
                        centerView.getLayoutParams();
                layoutParamsTags.bottomMargin = DensityUtils.dp2px(VideoListAdapter.this.activity, 20);
                centerView.setLayoutParams(layoutParamsTags);
            }
            followMask =  itemView.findViewById(R.id.view_follow_mask);
            infoView = itemView.findViewById(R.id.video_info);

            uploadAtText = (TextView)itemView.findViewById(R.id.tv_video_uploadat);
            // Info area and follow mask share one background colour, and the four text views share
            // one text colour.
            int bgColor = MainApplication.getInstance().getResources().getColor(R.color.home_videolist_bg);
            ivLayer.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.VISIBLE);
            infoView.setBackgroundColor(bgColor);
            followMask.setBackgroundColor(bgColor);
            int textcolor;
            //决定文字颜色
            textcolor = MainApplication.getInstance().getResources().getColor(R.color.textcolor_aaa);
            // 观看数，用户名，上传日期，今日热度
            playCountView.setTextColor(textcolor);
            usernameView.setTextColor(textcolor);
            uploadAtText.setTextColor(textcolor);
            loveCountView.setTextColor(textcolor);
        }

    }


    @Override
    protected void trackTagClick() {
        CommonTools.trackEventWithLabel("tag打开","homelist-tag-click","首页播放列表");
    }

    @Override
    protected void trackVideoPlay() {
        CommonTools.trackEventWithLabel("视频播放","homelist-video-play","首页播放列表");
    }

    @Override
    protected void trackVideoPlayCount() {
        // Each label is the network type name joined to a suffix; the timing events below also
        // insert the float value, e.g. a load of 1.5 gives "<type>-1.5-first-screen".
        CommonTools.trackEventWithLabel("视频播放次数",NetworkUtils.getNetworkTypeName()+"-homelist-video-play","首页播放列表");
    }

    @Override
    protected void trackFirstScreenTime(float load) {
        CommonTools.trackEventWithLabel("首屏时间",NetworkUtils.getNetworkTypeName()+"-"+load+"-first-screen","首页播放列表");
    }

    @Override
    protected void trackLoadingCount(float loadCount) {
        CommonTools.trackEventWithLabel("视频卡顿",NetworkUtils.getNetworkTypeName()+"-"+loadCount+"-loading-count","首页播放列表");
    }

    @Override
    protected void trackFollowClick() {
        CommonTools.trackEventWithLabel("关注点击","homelist-follow-click","首页播放列表");
    }

    @Override
    protected void trackAvatarClick() {
        CommonTools.trackEventWithLabel("头像点击","homelist-userpic-click","首页播放列表");
    }

    @Override
    protected void trackCommentClick() {
        CommonTools.trackEventWithLabel("留言点击","homelist-comment-click","首页播放列表");
    }

    @Override
    protected void trackLoveCardClick() {
        CommonTools.trackEventWithLabel("送lovecard","homelist-lovecard-click","首页播放列表");
    }

    @Override
    protected int getPageType() {
        return 1;
    }

    @Override
    protected void bindShareBoard(Activity activity, VideoInfoBean video, ShareBoard shareBoard) {
        // Hands the video to the share board along with the activity and a fixed type value.
        shareBoard.bindVideo(activity, video, 4);
    }
}
