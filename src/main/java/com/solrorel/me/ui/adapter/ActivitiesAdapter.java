/*
 * Adapts a list of videos to rows that each show two entries side by side, so row p holds items 2p
 * and 2p+1. getCount turns the item count into a row count, and getView binds the left half and,
 * when the item exists, the right half. Per-half view lookups are cached on the row view under
 * separate tag keys so recycled rows skip findViewById. Click listeners keep only the row position
 * and read mList when tapped, so they see whatever list setList last installed; each tap first
 * checks the network, then opens a video detail screen or the user center.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.roundedimageview.RoundedImageView;
import com.solrorel.me.R;
import com.solrorel.me.bean.HotVideoBean;
import com.solrorel.me.tools.ImageLoaderCfg;
import com.solrorel.me.tools.ImageLoaderManager;
import com.solrorel.me.tools.NetWorkTypeUtils;
import com.solrorel.me.tools.ToastTools;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.ViewUtils;
import com.solrorel.me.ui.activity.UserCenterActivity;
import com.solrorel.me.ui.activity.VideoDetailActivity;

import java.util.List;

public class ActivitiesAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Backing list shared by getView and every click listener; it can be null, which getCount
     * reports as zero rows, and setList swaps it out.
     */
    private List<HotVideoBean.HotVideo> mList;

    public ActivitiesAdapter(Context context, List<HotVideoBean.HotVideo> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Rows hold two items each, rounding up so an odd last item still gets a row: 5 items give
     * (5+1)/2 = 3 rows, 4 items give (4+1)/2 = 2.
     */
    @Override
    public int getCount() {
        if (mList == null) {
            return 0;
        } else {
            return (mList.size() + 1) / 2;
        }
    }

    /**
     * No per-row object or id is exposed here; getView and the listeners index mList directly with
     * the row position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Binds row position to items 2p and 2p+1. The left half is always filled, and the right half
     * only when the list has enough items. Every property is set again on each call because
     * convertView may still carry another row's data.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = View.inflate(mContext, R.layout.item_activities_videos, null);
        } else {
            view = convertView;
        }


        Drawable left = mContext.getResources().getDrawable(R.drawable.home_heart_gray);
        Drawable leftRed = mContext.getResources().getDrawable(R.drawable.home_heart_red);
        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        leftRed.setBounds(0, 0, leftRed.getMinimumWidth(), leftRed.getMinimumHeight());

        // Because getCount rounds up, 2p is always below the list size for any row index it
        // reports, so the left item needs no bounds check.
        final HotVideoBean.HotVideo mPart0Content = mList.get(position * 2);
        // The left and right holders live under different tag keys on the same row view, so both
        // can be cached at once.
        HomeVideoHolderLeft holder0 = HomeVideoHolderLeft.getHolder(view, R.id.tag_left_video);

        // Image load calls go through the UIL loader singleton; cover options are chosen per
        // absolute item index, 2p on the left and 2p+1 on the right.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(mPart0Content.getImg_url(), holder0.iv_home_video,
                ImageLoaderCfg.getVideoCover(position * 2),
                ImageLoaderManager.getImageLoaderListener());
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(mPart0Content.getUser_icon(), holder0.civ_home_user, ImageLoaderCfg
                .default_options_avatar_small, ImageLoaderManager.getImageLoaderListener());

        holder0.rl_item_activities_part0.setBackgroundResource(R.drawable.home_video_bg);
        ViewGroup.LayoutParams lps0 = holder0.rl_home_des.getLayoutParams();
        // Integer math runs left to right, so the order of operations changes the result: with a
        // 1920 px screen height, 1920/2 = 960, times 84 = 80640, divided by 526 = 153, minus 15
        // gives a 138 px description strip.
        lps0.height = ViewUtils.getScreenHeight() / 2 * 84 / 526 - 15;
        holder0.rl_home_des.setLayoutParams(lps0);
        holder0.rl_home_des.setBackgroundResource(R.drawable.home_play_bg);
        // Drawable alpha runs from 0 to 255, so 77 makes the strip background about 30% opaque.
        holder0.rl_home_des.getBackground().setAlpha(77);

        holder0.tv_home_username.setText(mPart0Content.getUser_name());

        // A fresh listener per bind ties the name and avatar taps to this item's user id, not to
        // the one a recycled view showed before.
        OnUsercenterClick click0 = new OnUsercenterClick(mPart0Content.getU_id());
        holder0.tv_home_username.setOnClickListener(click0);
        holder0.civ_home_user.setOnClickListener(click0);

        String love_count0 = mPart0Content.getLove_count();
        holder0.tv_home_rewardcount.setText(CommonTools.formatCompactCount(love_count0));
        String up0 = mPart0Content.getPlay_count();
        holder0.tv_home_playcount.setText(CommonTools.formatCompactCount(up0));
        holder0.iv_home_love.setBackgroundResource(R.drawable.iv_activities_lovecount);

        // Only the row position is captured; the item is looked up again in mList when the cover
        // is tapped.
        Part0ClickListener part0ClickListener = new Part0ClickListener(position, holder0
                .civ_home_user);
        holder0.iv_home_video.setOnClickListener(part0ClickListener);
        //每行显示两个视频，只有存在第二个视频时才显示右边
        if (mList.size() >= (position + 1) * 2) {
            // Set back to visible because a recycled view may have been hidden while it showed a
            // last row with a single item.
            view.findViewById(R.id.rl_item_activities_part1).setVisibility(View.VISIBLE);

            final HotVideoBean.HotVideo mPart1Content = mList.get(position * 2 + 1);//拿到右边内容
            HomeVideoHolderRight holder1 = HomeVideoHolderRight.getHolder(view, R.id.tag_right_video);

            // The right cover uses a different options call than the left one, again keyed by the
            // absolute item index 2p+1.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(mPart1Content.getImg_url(), holder1.iv_home_video,
                    ImageLoaderCfg.getVideoCoverRect(position * 2 + 1),
                    ImageLoaderManager.getImageLoaderListener());
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(mPart1Content.getUser_icon(), holder1.civ_home_user,
                    ImageLoaderCfg.default_options_avatar_small,
                    ImageLoaderManager.getImageLoaderListener());

            holder1.rl_item_activities_part1.setBackgroundResource(R.drawable.home_video_bg);

            ViewGroup.LayoutParams lps1 = holder0.rl_home_des.getLayoutParams();
            lps1.height = ViewUtils.getScreenHeight() / 2 * 84 / 526 - 15;
            holder1.rl_home_des.setLayoutParams(lps1);
            holder1.rl_home_des.setBackgroundResource(R.drawable.home_play_bg);
            holder1.rl_home_des.getBackground().setAlpha(77);

            holder1.tv_home_username.setText(mPart1Content.getUser_name());

            OnUsercenterClick click1 = new OnUsercenterClick(mPart1Content.getU_id());
            holder1.tv_home_username.setOnClickListener(click1);
            holder1.civ_home_user.setOnClickListener(click1);

            String love_count1 = mPart1Content.getLove_count();
            holder1.tv_home_rewardcount.setText(CommonTools.formatCompactCount(love_count1));
            String up1 = mPart1Content.getPlay_count();
            holder1.tv_home_playcount.setText(CommonTools.formatCompactCount(up1));
            holder1.iv_home_love.setBackgroundResource(R.drawable.iv_activities_lovecount);

            Part1ClickListener part1ClickListener = new Part1ClickListener(position, holder1
                    .civ_home_user);
            holder1.iv_home_video.setOnClickListener(part1ClickListener);
        } else {
            // INVISIBLE rather than GONE keeps the right cell's space in the layout; the part3
            // view is hidden along with it.
            view.findViewById(R.id.rl_item_activities_part1).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.rl_item_activities_part3).setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * Opens the detail screen for the right-hand item of its row, index 2p+1, when that row's
     * cover is tapped.
     */
    private class Part1ClickListener implements View.OnClickListener {
        private int mPosition;
        private View civ_home_user;

        public Part1ClickListener(int position, View civ_home_user) {
            mPosition = position;
            this.civ_home_user = civ_home_user;
        }

        @Override
        public void onClick(View v) {
            // Without a network connection only a toast is shown and nothing opens.
            if (NetWorkTypeUtils.isNetAvailable()) {
                // Checked again at tap time because mList may have been replaced or shortened
                // since the row was bound; if item 2p+1 no longer exists the tap does nothing.
                if (mList.size() > mPosition * 2 + 1) {
                    HotVideoBean.HotVideo data = mList.get(mPosition * 2 + 1);
                    // Only the cover image id is handled; a tap from any other view id falls
                    // through and does nothing.
                    switch (v.getId()) {
                        case R.id.iv_home_video:
                            String label = "tag-" + data.getV_id() + "-video-play";
                            CommonTools.trackEventWithLabel("", label, "tag页面");

                            Intent intent1 = new Intent(mContext, VideoDetailActivity.class);
                            intent1.putExtra("v_id", data.getV_id());
                            intent1.putExtra("img_url", data.getImg_url());
                            intent1.putExtra("user_icon", data.getUser_icon());

                            String user_name1 = data.getUser_name();
                            String play_count1 = data.getPlay_count();
                            String love_count1 = data.getLove_count();
                            // The detail screen gets name, play count and love count as one array
                            // under this key, so their positions in the array are the contract.
                            String mAlreay_info[] = {user_name1, play_count1, love_count1};
                            intent1.putExtra("alreay_info", mAlreay_info);

                            mContext.startActivity(intent1);
                            break;
                    }
                }
            } else {
                ToastTools.showToast(mContext, mContext.getResources().getString(R.string
                        .network_error));
            }
        }
    }

    /**
     * Left-hand counterpart of Part1ClickListener, reading item 2p; unlike the right side it does
     * not check the list size before get.
     */
    private class Part0ClickListener implements View.OnClickListener {
        private int mPosition;
        private View civ_home_user;

        public Part0ClickListener(int position, View civ_home_user) {
            mPosition = position;
            this.civ_home_user = civ_home_user;
        }

        @Override
        public void onClick(View v) {
            if (NetWorkTypeUtils.isNetAvailable()) {
                HotVideoBean.HotVideo data = mList.get(mPosition * 2);
                switch (v.getId()) {
                    case R.id.iv_home_video:
                        String label = "tag-" + data.getV_id() + "-video-play";
                        CommonTools.trackEventWithLabel("视频打开", label, "tag页面");

                        Intent intent = new Intent(mContext, VideoDetailActivity.class);
                        intent.putExtra("v_id", data.getV_id());
                        intent.putExtra("img_url", data.getImg_url());
                        intent.putExtra("user_icon", data.getUser_icon());

                        String user_name = data.getUser_name();
                        String play_count = data.getPlay_count();
                        String love_count = data.getLove_count();
                        String mAlreay_info[] = {user_name, play_count, love_count};
                        intent.putExtra("alreay_info", mAlreay_info);

                        mContext.startActivity(intent);


                        break;
                }
            } else {
                ToastTools.showToast(mContext, mContext.getResources().getString(R.string
                        .network_error));
            }
        }
    }

    /**
     * Opens the user center for a fixed user id; shared by the name label and the avatar of one
     * half-row.
     */
    private class OnUsercenterClick implements View.OnClickListener {
        private String u_id;

        public OnUsercenterClick(String u_id) {
            this.u_id = u_id;
        }

        @Override
        public void onClick(View v) {
            // With a null context the tap is ignored instead of starting the activity.
            if (mContext != null) {
                UserCenterActivity.start(mContext, u_id);
            }
        }
    }

    /**
     * Caches the views inside the left half of a row layout so each bind reuses them instead of
     * searching the tree again.
     */
    static class HomeVideoHolderLeft {

        TextView tv_home_username;
        TextView tv_home_rewardcount;
        TextView tv_home_playcount;
        ImageView iv_home_playcount;

        ImageView iv_home_love;

        RoundedImageView iv_home_video;
        RoundedImageView civ_home_user;

        View v_home_username_bg;
        View rl_home_des;

        private RelativeLayout rl_item_activities_part0;

        /**
         * Runs once per row view, so making part0 visible and hiding part2 with GONE only happens
         * the first time a view gets a holder; later binds do not repeat it.
         */
        public HomeVideoHolderLeft(View rootView) {
            rl_item_activities_part0 = (RelativeLayout) rootView.findViewById(R.id
                    .rl_item_activities_part0);
            rl_item_activities_part0.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rl_item_activities_part2).setVisibility(View.GONE);

            // Lookups are scoped to the part0 container because both halves reuse the same child
            // ids, and searching from the root could return the other half's view.
            iv_home_video = (RoundedImageView) rl_item_activities_part0.findViewById(R.id
                    .iv_home_video);
            civ_home_user = (RoundedImageView) rl_item_activities_part0.findViewById(R.id
                    .iv_home_user);
            tv_home_rewardcount = (TextView) rl_item_activities_part0.findViewById(R.id
                    .tv_home_rewardcount);
            tv_home_playcount = (TextView) rl_item_activities_part0.findViewById(R.id
                    .tv_home_playcount);
            iv_home_love = (ImageView) rl_item_activities_part0.findViewById(R.id.iv_home_love);
            iv_home_playcount = (ImageView) rl_item_activities_part0.findViewById(R.id
                    .iv_home_playcount);

            rl_home_des = rl_item_activities_part0.findViewById(R.id.rl_home_des);
            v_home_username_bg = rl_item_activities_part0.findViewById(R.id.v_home_username_bg);
            tv_home_username = (TextView) rl_item_activities_part0.findViewById(R.id
                    .tv_home_username);
        }

        /**
         * Returns the holder stored under tagKey, creating and storing one the first time. Android
         * requires tagKey to be an application resource id, which the tag_left_video id passed in
         * satisfies.
         */
        public static HomeVideoHolderLeft getHolder(View v, int tagKey) {
            HomeVideoHolderLeft holder = (HomeVideoHolderLeft) v.getTag(tagKey);
            if (holder == null) {
                HomeVideoHolderLeft holder0 = new HomeVideoHolderLeft(v);
                v.setTag(tagKey, holder0);
                return holder0;
            }
            return holder;
        }
    }

    /**
     * Same lookup cache as the left holder, but scoped to the part1 container and hiding part3
     * instead of part2.
     */
    static class HomeVideoHolderRight {

        TextView tv_home_username;
        TextView tv_home_rewardcount;
        TextView tv_home_playcount;
        ImageView iv_home_playcount;

        ImageView iv_home_love;

        RoundedImageView iv_home_video;
        RoundedImageView civ_home_user;

        View v_home_username_bg;
        View rl_home_des;

        private RelativeLayout rl_item_activities_part1;

        public HomeVideoHolderRight(View rootView) {
            rl_item_activities_part1 = (RelativeLayout) rootView.findViewById(R.id
                    .rl_item_activities_part1);
            rl_item_activities_part1.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rl_item_activities_part3).setVisibility(View.GONE);

            iv_home_video = (RoundedImageView) rl_item_activities_part1.findViewById(R.id
                    .iv_home_video);
            civ_home_user = (RoundedImageView) rl_item_activities_part1.findViewById(R.id
                    .iv_home_user);
            tv_home_rewardcount = (TextView) rl_item_activities_part1.findViewById(R.id
                    .tv_home_rewardcount);
            tv_home_playcount = (TextView) rl_item_activities_part1.findViewById(R.id
                    .tv_home_playcount);
            iv_home_love = (ImageView) rl_item_activities_part1.findViewById(R.id.iv_home_love);
            iv_home_playcount = (ImageView) rl_item_activities_part1.findViewById(R.id
                    .iv_home_playcount);

            rl_home_des = rl_item_activities_part1.findViewById(R.id.rl_home_des);
            v_home_username_bg = rl_item_activities_part1.findViewById(R.id.v_home_username_bg);
            tv_home_username = (TextView) rl_item_activities_part1.findViewById(R.id
                    .tv_home_username);
        }

        /**
         * Same caching rule as the left getHolder, keyed by tag_right_video so it never overwrites
         * the left holder on the same view.
         */
        public static HomeVideoHolderRight getHolder(View v, int tagKey) {
            HomeVideoHolderRight holder = (HomeVideoHolderRight) v.getTag(tagKey);
            if (holder == null) {
                holder = new HomeVideoHolderRight(v);
                v.setTag(tagKey, holder);
            }
            return holder;
        }
    }

    /**
     * Only swaps the list reference; existing listeners read the new list on their next tap
     * because they look items up by position.
     */
    public void setList(List<HotVideoBean.HotVideo> list) {
        mList = list;
    }


}
