/*
 * Shows a user's videos in a grid with two covers per row, using a list supplied through setList.
 * getView maps row p to list indices 2p and 2p+1, loads each cover through ImageLoader and
 * attaches an OnVideoClickListener that holds that video and its index. A click logs an analytics
 * event, then opens VideoDetailActivity for the video, or shows a "video deleted" toast when the
 * video has no id. The category from setCategory is switched on in every click, so it must be set
 * before any cover is tapped.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.bean.UserSelfVideosBean;
import com.solrorel.me.tools.MainThreadUtil;
import com.solrorel.me.tools.ImageLoaderCfg;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.ui.BaseActivity;
import com.solrorel.me.ui.activity.VideoDetailActivity;
import com.solrorel.me.ui.widgets.GeometricImageView;

import java.util.List;

public class UsercenterVideoAdapter extends BaseAdapter {
    public enum Category {MY, LIKE, COLLECTION}
    protected Context context;
    protected List<UserSelfVideosBean.UserVideos> list;
    private Category category;

    public UsercenterVideoAdapter(Context context) {
        this.context = context;
    }

    public List<UserSelfVideosBean.UserVideos> getList() {
        return list;
    }

    public void setList(List<UserSelfVideosBean.UserVideos> list) {
        this.list = list;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    @Override
    public int getCount() {
        // Two videos per row, rounded up: 5 videos give (5+1)/2 = 3 rows, 4 give 2, and an empty
        // list gives 0.
        return list == null ? 0 : (list.size() + 1) / 2;
    }

    @Override
    public UserSelfVideosBean.UserVideos getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_usercenter_video, null);
        }
        // Creates the holder the first time a view is seen and reuses it from the tag afterwards.
        ViewHolder viewHolder = ViewHolder.getViewHolder(convertView);
        // Row p takes the left cover from index 2p; because the row count rounds up, this index
        // exists for every row.
        if (list.size() > position*2) {
            UserSelfVideosBean.UserVideos video = list.get(position*2);
            viewHolder.iv_left_video.setOnClickListener(new OnVideoClickListener(video, position*2));
            ImageLoader.getInstance().displayImage(video.getImg_url(), viewHolder.iv_left_video, ImageLoaderCfg.getVideoCoverRect(position*2));
        }
        // The right cover uses index 2p+1. With 5 videos, row 2 has a left cover at index 4 and no
        // right one.
        if (list.size() > position*2+1) {
            UserSelfVideosBean.UserVideos video = list.get(position*2+1);
            viewHolder.iv_right_video.setOnClickListener(new OnVideoClickListener(video, position*2+1));
            ImageLoader.getInstance().displayImage(video.getImg_url(), viewHolder.iv_right_video, ImageLoaderCfg.getVideoCoverRect(position*2+1));
            viewHolder.iv_right_video.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE rather than GONE keeps the right-hand slot's space, so a lone left cover
            // keeps the same size and place as in full rows.
            viewHolder.iv_right_video.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Opens the detail screen with the video's id and cover URL.
     */
    private void toPlayPager(UserSelfVideosBean.UserVideos video, int index) {
        BaseActivity activity = (BaseActivity)context;
        VideoDetailActivity.start(context, video.getV_id(),video.getImg_url());
    }

    private static class ViewHolder {
        GeometricImageView iv_left_video;
        GeometricImageView iv_right_video;
        public ViewHolder(View convertView) {
            iv_left_video = (GeometricImageView) convertView.findViewById(R.id.iv_left_video);
            iv_right_video = (GeometricImageView) convertView.findViewById(R.id.iv_right_video);
        }

        /**
         * Looks up the holder in the view's tag and creates it only when the tag is empty, so each
         * view is searched once.
         */
        public static ViewHolder getViewHolder(View convertView) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if ( holder == null ) {
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            return holder;
        }

    }

    class OnVideoClickListener implements View.OnClickListener{
        private UserSelfVideosBean.UserVideos userVideos;
        private int index;
        public OnVideoClickListener(UserSelfVideosBean.UserVideos userVideos, int index) {
            this.userVideos = userVideos;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            CommonTools.trackEventWithLabel("视频打开", "user-video-play", "用户中心页");
            // Every category takes the default branch, so all three categories behave the same on
            // click.
            switch (category) {
                default: {
                    // A video with a null or empty id is treated as deleted, and the toast is
                    // posted to the main thread instead of opening the detail screen.
                    if (!TextUtils.isEmpty(userVideos.getV_id())) {
                        toPlayPager(userVideos, index);
                    } else {
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(context, MainApplication.getInstance().getString(R.string.usercenter_videodeleted));
                            }
                        });
                    }
                }
            }

        }
    }
}
