/*
 * Feeds a RecyclerView with one music header at adapter position 0, followed by one card per
 * video, so video i sits at position i + 1. The header shows the track's cover, name and uploader,
 * and a play button that a progress bar replaces while the track downloads. It also has two tabs;
 * the chosen tab is kept in hotSelected and reported through OnTabChangeListener. Tapping the
 * cover plays, pauses or downloads the track through ImageDownloader's cache and the shared
 * AudioPlayer, and tapping shoot opens ShootActivity once the track is cached. Play and download
 * changes redraw only the header, through the "music" payload that the partial bind path handles.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.roundedimageview.RoundedImageView;
import com.solrorel.me.R;
import com.solrorel.me.bean.HotVideoBean;
import com.solrorel.me.bean.MoreMusicBean;
import com.solrorel.me.bean.MusicBean;
import com.solrorel.me.download.ImageDownloader;
import com.solrorel.me.recorder.VideoRecordManager;
import com.solrorel.me.tools.AudioPlayer;
import com.solrorel.me.tools.ClickThrottle;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.ui.activity.ShootActivity;
import com.solrorel.me.ui.activity.UserCenterActivity;
import com.solrorel.me.ui.activity.VideoDetailActivity;
import com.solrorel.me.ui.widgets.MusicItemImagePlay;
import com.solrorel.me.ui.widgets.RatioDatumMode;

import java.util.ArrayList;
import java.util.List;

public class MusicCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Backing list, held by reference from the constructor until setVideos swaps it. Index i is
     * drawn at adapter position i + 1.
     */
    private ArrayList<HotVideoBean.HotVideo> videos;

    /**
     * Track shown in the header; may be null, in which case the header shows a default cover and
     * an idle play button, and the play and shoot actions return without doing anything.
     */
    private MoreMusicBean.MoreMusic music;

    /**
     * Tab choice, starting on the hot tab; every full header bind reads it, so the selection
     * survives the header being rebound.
     */
    private boolean hotSelected = true;
    /**
     * Set when a track download starts. It is cleared when the download fails, when a second tap
     * cancels it, when stopMusic runs, or when a successful download goes on to play or shoot.
     * While it is set, the header shows the progress bar instead of the play button.
     */
    private boolean downloading = false;
    public OnTabChangeListener listener;

    public MusicCenterAdapter(Context context, ArrayList<HotVideoBean.HotVideo> videos, MoreMusicBean.MoreMusic music) {
        this.context = context;
        this.videos = videos;
        this.music = music;
    }

    @Override
    public int getItemViewType(int position) {
        // Integer.MAX_VALUE marks the header; every other position falls back to the default type,
        // 0, so onCreateViewHolder tells them apart with one comparison.
        return position == 0 ? Integer.MAX_VALUE : super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == Integer.MAX_VALUE) {
            holder = new HeaderHolder(LayoutInflater.from(context).inflate(R.layout.layout_header_music_center, parent, false));
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.home_item_video_simple, parent, false);
            holder = new VideoHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind, which super routes to the two-argument
        // onBindViewHolder. A non-empty list, such as the "music" payload from refreshMusicItem,
        // only refreshes the header's play button and loading bar; video rows do nothing on
        // payload binds.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else if (holder instanceof HeaderHolder) {
            HeaderHolder mHolder = (HeaderHolder) holder;
            if (music != null) {
                if (isDownloading()) {
                    mHolder.playButton.setVisibility(View.GONE);
                    mHolder.loadingBar.setVisibility(View.VISIBLE);
                } else {
                    mHolder.playButton.setVisibility(View.VISIBLE);
                    mHolder.loadingBar.setVisibility(View.GONE);
                    mHolder.playButton.setPlayState(music.isPlaying());
                }
            } else {
                mHolder.playButton.setVisibility(View.VISIBLE);
                mHolder.loadingBar.setVisibility(View.GONE);
                mHolder.playButton.setPlayState(false);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position check keeps the header slot out of this branch; the list index is position
        // - 1.
        if (holder instanceof VideoHolder && position > 0) {
            VideoHolder vHolder = (VideoHolder) holder;
            HotVideoBean.HotVideo video = videos.get(position - 1);
            // Height over width, e.g. 1280 over 720 gives about 1.78; the 1.0f factor forces float
            // division so the ratio is not truncated to 1.
            float ratio = video.getHeight() * 1.0f / video.getWidth();
            vHolder.cover.setRatio(RatioDatumMode.DATUM_WIDTH, 1f, ratio);
            ImageLoader.getInstance().displayImage(video.getImg_url(), vHolder.cover, ImageOptions.getItemOptions(position));
            ImageLoader.getInstance().displayImage(video.getUser_icon(), vHolder.userIcon, ImageOptions.AVATAR_OPTIONS);
            vHolder.description.setVisibility(View.INVISIBLE);
            vHolder.usernameText.setText(video.getUser_name());

            String love_count = video.getLove_count();
            vHolder.rewardCountText.setText(CommonTools.formatCompactCount(love_count));

            String play_count = video.getPlay_count();
            vHolder.playCountText.setText(CommonTools.formatCompactCount(play_count));

            vHolder.loveIcon.setBackgroundResource(R.drawable.home_item_heart);
            // The holder stores the list index rather than the adapter position, so its click
            // handler can index videos directly.
            vHolder.setPosition(position - 1);
        } else if (holder instanceof HeaderHolder) {
            HeaderHolder cHolder = (HeaderHolder) holder;
            // Cleared first because holders are recycled; otherwise a null uploader would leave
            // the previous text showing.
            cHolder.authorText.setText("");
            cHolder.nameText.setText("");

            if (music != null) {
                MoreMusicBean.UploadUser upload_by = music.getUpload_by();
                if (upload_by != null) cHolder.authorText.setText(upload_by.getUser_name());
                cHolder.nameText.setText(music.getMusic_name());
                ImageLoader.getInstance().displayImage(music.getMusic_img(), cHolder.cover, ImageOptions.MUSIC_COVER_OPTIONS);
                if (isDownloading()) {
                    cHolder.playButton.setVisibility(View.GONE);
                    cHolder.loadingBar.setVisibility(View.VISIBLE);
                } else {
                    cHolder.playButton.setVisibility(View.VISIBLE);
                    cHolder.loadingBar.setVisibility(View.GONE);
                    cHolder.playButton.setPlayState(music.isPlaying());
                }
            } else {
                cHolder.playButton.setVisibility(View.VISIBLE);
                cHolder.loadingBar.setVisibility(View.GONE);
                cHolder.playButton.setPlayState(false);
                // Without a track the cover is reset to the bundled default, so a recycled header
                // does not keep an old cover.
                cHolder.cover.setImageResource(R.drawable.more_music_cover);
            }

            // Redraws tab colours and indicators from hotSelected the same way selectTab does, so
            // a header rebind after notifyItemChanged(0) keeps the chosen tab.
            if (hotSelected) {
                cHolder.hotText.setTextColor(context.getResources().getColor(R.color.textcolor_333));
                cHolder.latestText.setTextColor(context.getResources().getColor(R.color.textcolor_999));
                cHolder.hotIndicator.setVisibility(View.VISIBLE);
                cHolder.latestIndicator.setVisibility(View.GONE);
            } else {
                cHolder.hotText.setTextColor(context.getResources().getColor(R.color.textcolor_999));
                cHolder.latestText.setTextColor(context.getResources().getColor(R.color.textcolor_333));
                cHolder.hotIndicator.setVisibility(View.GONE);
                cHolder.latestIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty video list still yields a count of 1.
        return videos.size() + 1;
    }

    private class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RoundedImageView cover;
        private ImageView userIcon;
        ImageView loveIcon;
        TextView rewardCountText;
        TextView playCountText;
        TextView usernameText;
        View divider;
        View usernameBg;
        RelativeLayout cardView;
        /**
         * List index into videos (adapter position minus one), rewritten on every bind.
         */
        private int position;
        View description;

        private VideoHolder(View view) {
            super(view);
            this.cardView = (RelativeLayout) view.findViewById(R.id.cardview_home_video);
            this.cover = (RoundedImageView) view.findViewById(R.id.iv_home_video);
            this.userIcon = (ImageView) view.findViewById(R.id.iv_home_user);
            this.rewardCountText = (TextView) view.findViewById(R.id.tv_home_rewardcount);
            this.loveIcon = (ImageView) view.findViewById(R.id.iv_home_love);
            this.playCountText = (TextView) view.findViewById(R.id.tv_home_playcount);
            this.usernameText = (TextView) view.findViewById(R.id.tv_home_username);
            this.usernameBg = view.findViewById(R.id.v_home_username_bg);
            this.description = view.findViewById(R.id.rl_home_des);
            this.divider = view.findViewById(R.id.v_home_divider);

            usernameBg.setBackgroundColor(context.getResources().getColor(R.color.white_color));

            // Only the card and the avatar get this listener, so onClick sees those two view ids
            // from this holder.
            cardView.setOnClickListener(this);
            userIcon.setOnClickListener(this);
        }

        private void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The click is dropped when ClickThrottle.isWithinThrottle() returns true, before any
            // network check.
            if (ClickThrottle.isWithinThrottle()) return;
            switch (v.getId()) {
                case R.id.iv_home_user:
                case R.id.tv_home_username:
                    // Opening a profile needs the network; without it a network error toast is
                    // shown instead. Any exception during the lookup, such as an index out of
                    // range, is caught and nothing is opened.
                    if (NetworkUtils.isNetworkAvailable()) {
                        try {
                            if (context == null) return;
                            String u_id = videos.get(position).getU_id();
                            UserCenterActivity.start(context, u_id);
                        } catch (Exception e) {

                        }
                    } else {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.network_error));
                    }
                    break;
                case R.id.cardview_home_video:
                    // Opening a video follows the same rule: network first, then a tracking event
                    // and VideoDetailActivity with the id, cover URL and size.
                    if (NetworkUtils.isNetworkAvailable()) {
                        try {
                            HotVideoBean.HotVideo resultBean = videos.get(position);
                            if (resultBean != null) {
                                CommonTools.trackEventWithLabel("视频打开", "tag-" + resultBean.getV_id() + "-video-play", "tag页面");
                                VideoDetailActivity.start(context, resultBean.getV_id(), resultBean.getImg_url(), "music_collection", resultBean.getWidth(), resultBean.getHeight());
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.network_error));
                    }
                    break;
            }
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ProgressBar loadingBar;
        private MusicItemImagePlay playButton;
        private ImageView cover;
        private TextView nameText;
        private TextView authorText;
        private TextView shootButton;

        private RelativeLayout hotLayout;
        private RelativeLayout latestLayout;
        private TextView hotText;
        private TextView latestText;
        private ImageView hotIndicator;
        private ImageView latestIndicator;

        private HeaderHolder(View view) {
            super(view);

            // 设置header view的padding值
            int offset = DensityUtils.dp2px(context, 3);
            // Half of 3 dp becomes negative left and right padding; with integer division, 3 dp at
            // 3x density is 9 px, and -9 / 2 gives -4 on each side.
            view.setPadding(-offset / 2, 0, -offset / 2, 0);

            loadingBar = (ProgressBar) view.findViewById(R.id.pb_music_center_loading);
            playButton = (MusicItemImagePlay) view.findViewById(R.id.iv_music_center_play);
            cover = (ImageView) view.findViewById(R.id.iv_music_center_cover);
            nameText = (TextView) view.findViewById(R.id.tv_music_center_name);
            authorText = (TextView) view.findViewById(R.id.tv_music_center_author);
            shootButton = (TextView) view.findViewById(R.id.tv_music_center_shoot);

            hotLayout = (RelativeLayout) view.findViewById(R.id.rl_music_center_hot_layout);
            latestLayout = (RelativeLayout) view.findViewById(R.id.rl_music_center_latest_layout);
            hotText = (TextView) view.findViewById(R.id.tv_music_center_hot);
            latestText = (TextView) view.findViewById(R.id.tv_music_center_latest);
            hotIndicator = (ImageView) view.findViewById(R.id.iv_music_center_hot);
            latestIndicator = (ImageView) view.findViewById(R.id.iv_music_center_latest);

            hotLayout.setOnClickListener(this);
            latestLayout.setOnClickListener(this);
            cover.setOnClickListener(this);
            shootButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_music_center_cover:
                    togglePlay();
                    break;
                case R.id.rl_music_center_hot_layout:
                    selectTab(true);
                    break;
                case R.id.rl_music_center_latest_layout:
                    selectTab(false);
                    break;
                case R.id.tv_music_center_shoot:
                    startShoot();
                    break;
            }
        }

        /**
         * Updates the header views directly instead of notifying the adapter, then reports the
         * choice; the listener is called even when the tapped tab was already selected.
         */
        private void selectTab(boolean hot) {
            hotSelected = hot;
            if (hotSelected) {
                hotText.setTextColor(context.getResources().getColor(R.color.textcolor_333));
                latestText.setTextColor(context.getResources().getColor(R.color.textcolor_999));
                hotIndicator.setVisibility(View.VISIBLE);
                latestIndicator.setVisibility(View.GONE);
            } else {
                hotText.setTextColor(context.getResources().getColor(R.color.textcolor_999));
                latestText.setTextColor(context.getResources().getColor(R.color.textcolor_333));
                hotIndicator.setVisibility(View.GONE);
                latestIndicator.setVisibility(View.VISIBLE);
            }
            if (listener != null) listener.onTabChanged(hot);
        }
    }

    /**
     * Receives true when the hot tab is tapped and false for the latest tab.
     */
    public interface OnTabChangeListener {
        void onTabChanged(boolean hot);
    }

    /**
     * Clears downloading so that a pending download callback neither plays nor shoots, then marks
     * the track as not playing, stops the shared player and redraws the header. The download
     * itself is not cancelled here.
     */
    public void stopMusic() {
        downloading = false;
        if (music != null) {
            music.setPlaying(false);
        }
        AudioPlayer.getInstance().stop();
        refreshMusicItem();
    }

    /**
     * Music is stopped first so the preview does not keep playing into the recorder. With a cached
     * path, an id and a name, ShootActivity opens. Otherwise togglePlayOrDownload(true) runs; when
     * the file is not cached, that downloads it and, on success, calls startShoot again.
     */
    private void startShoot() {
        stopMusic();
        if (context == null || music == null) return;
        String musicPath = ImageDownloader.getInstance().findCachedMusic(music.getMusic_source());
        String musicId = music.getMusic_id();
        String musicName = music.getMusic_name();
        if (musicPath != null && musicId != null && musicName != null) {
            try {
                VideoRecordManager.getInstance().reset();
                Intent intent = new Intent(context, ShootActivity.class);
                // Tracks flagged as MV also hand their sample video to MusicBean; others use the
                // four-argument constructor.
                intent.putExtra("musicBean", music.isMv() ? new MusicBean(music.getMusic_type(), musicId, musicName, musicPath, music.getSample_video())
                        : new MusicBean(music.getMusic_type(), musicId, musicName, musicPath));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            togglePlayOrDownload(true);
        }
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    private boolean isDownloading() {
        return downloading;
    }

    private void togglePlay() {
        togglePlayOrDownload(false);
    }

    /**
     * Redraws only the header with the "music" payload, which takes the partial bind path that
     * touches just the play button and loading bar.
     */
    private void refreshMusicItem() {
        notifyItemChanged(0, "music");
    }

    /**
     * With a cached file, this toggles the shared AudioPlayer: it pauses if the player is playing
     * and otherwise plays this file. With no cached file, it starts a download, or cancels the one
     * already running, so a second tap aborts. shouldShoot decides whether a successful download
     * leads to shooting or to playback.
     */
    private void togglePlayOrDownload(final boolean shouldShoot) {
        //点击下载的时候，先获取一下本地存储有没有本地音乐链接
        if (music == null) return;
        String localPath = ImageDownloader.getInstance().findCachedMusic(music.getMusic_source());
        if (localPath != null) {
            downloading = false;
            AudioPlayer player = AudioPlayer.getInstance();
            // Reads the shared player's state, not music.isPlaying().
            if (player.getPlayer().isPlaying()) {
                player.pause();
                music.setPlaying(false);
                refreshMusicItem();
            } else {
                player.play(localPath);
                music.setPlaying(true);
                refreshMusicItem();
            }
        } else {
            // An uncached track cannot be playing, so the flag is cleared before deciding between
            // cancel and download.
            music.setPlaying(false);
            if (downloading) {
                downloading = false;
                ImageDownloader.getInstance().cancelDownload();
                refreshMusicItem();
            } else {
                downloading = true;
                refreshMusicItem();
                // The callback acts only while downloading is still true. stopMusic or a
                // cancelling tap clears it, so a late success then only redraws the header.
                ImageDownloader.getInstance().downloadFile(music.getMusic_source(), new ImageDownloader.DownloadCallback() {

                    @Override
                    public void onSuccess(String path) {
                        notifyItemChanged(0);
                        // The file is now cached, so togglePlay reaches the cached branch, clears
                        // downloading and starts playback; startShoot clears it through stopMusic.
                        if (downloading && shouldShoot) {
                            startShoot();
                        } else if (downloading) {
                            togglePlay();
                        }
                        refreshMusicItem();
                    }

                    @Override
                    public void onProgress(int percentage) {
                    }

                    @Override
                    public void onFailure() {
                        // Clearing the flag brings the play button back in place of the progress
                        // bar.
                        downloading = false;
                        refreshMusicItem();
                    }
                });
            }
        }
    }

    public void setVideos(ArrayList<HotVideoBean.HotVideo> videos) {
        // Must be read before the field is replaced, since every range below is derived from the
        // old size.
        int originSize = this.videos.size();
        this.videos = videos;
        // A non-empty list changes the shared rows after the header and inserts or removes the
        // difference, and an empty list removes the previous rows. The header at 0 is never touched.
        if (videos.size() > 0) {
            // Example: going from 5 videos to 8 changes rows 1 to 5 and inserts 3 at 6; going from
            // 5 to 3 changes rows 1 to 3 and removes 2 starting at 4.
            notifyItemRangeChanged(1, Math.min(originSize, videos.size()));
            if (videos.size() > originSize) {
                notifyItemRangeInserted(1 + originSize, videos.size() - originSize);
            } else if (videos.size() < originSize) {
                notifyItemRangeRemoved(1 + videos.size(), originSize - videos.size());
            }
        } else {
            notifyItemRangeRemoved(1, originSize);
        }
    }

    /**
     * A full header bind without payload, so name, author, cover and play state all reload from
     * the new track.
     */
    public void setMusic(MoreMusicBean.MoreMusic music) {
        this.music = music;
        notifyItemChanged(0);
    }

    /**
     * Rebinds every row, header included.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Positions count the header, so the first video sits at 1.
     */
    public void notifyItemsInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
    }
}
