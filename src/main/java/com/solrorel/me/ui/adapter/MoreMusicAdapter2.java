/*
 * RecyclerView adapter for a list that mixes tag rows and music rows, hosted by a
 * MoreMusicActivity. Tapping a music row stops whatever played before, then either plays a local
 * or cached file or downloads it. It also moves one shared MusicClipView into the tapped row,
 * where a range seek bar picks the clip's start and end in milliseconds. That range is kept on the
 * activity through setSelectedValues and getSelectedValues. The fields playingPosition, playState
 * and progress drive how rows are rebound; shoot or MV-challenge clicks end in confirmSelection,
 * which returns a MusicBean as the activity result. Call release or resetStatus when leaving, so
 * the singleton AudioPlayer and the downloader stop calling back into this adapter.
 */
package com.solrorel.me.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.bean.MoreMusicBean;
import com.solrorel.me.bean.MusicBean;
import com.solrorel.me.download.ImageDownloader;
import com.solrorel.me.global.EventBusHolder;
import com.solrorel.me.tools.AudioPlayer;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.MusicClipView;
import com.solrorel.me.tools.TimeFormatter;
import com.solrorel.me.tools.ToastUtils2;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.ui.activity.MoreMusicActivity;
import com.solrorel.me.ui.widgets.ClickDebounce;
import com.solrorel.me.ui.widgets.MusicItemImagePlay;
import com.solrorel.me.ui.widgets.MusicRangeSeekBar;
import com.solrorel.me.ui.widgets.MvPopupWindow;
import com.solrorel.me.ui.widgets.MyTextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class MoreMusicAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared load state read by onBindViewHolder for the open remote row: -1 preparing, -2 failed,
     * 0 loading (judged with progress), 1 loaded. downloadAndShowClip sets -1, playMusic sets 1,
     * and setProgressState sets any value.
     */
    private int playState = -1;
    /**
     * Adapter position whose clip view is open, or -1 when none is. Download callbacks compare
     * against it so that results for a row the user has since left are not played.
     */
    private int playingPosition = -1;
    /**
     * Percentage checked against 100 while playState is 0; it changes only through
     * setProgressState.
     */
    private float progress;
    private List<MoreMusicBean.MoreMusic> musicList;
    /**
     * The MV popup currently shown, if any. It is released before a new one replaces it and
     * dismissed in resetStatus.
     */
    private MvPopupWindow musicPopup;
    /**
     * Held weakly so callbacks from the singleton player and downloader do not keep the activity
     * alive. Every callback checks get() for null before touching the activity.
     */
    private WeakReference<MoreMusicActivity> activityRef;
    /**
     * A single clip view reused by whichever row is open. It must be detached with
     * removeFromParent before each addView, because a View with a parent cannot be added again.
     */
    private final MusicClipView clipView;
    private String fromPage;
    private OnItemClickListener itemClickListener;

    public MoreMusicAdapter2(Context context, List<MoreMusicBean.MoreMusic> musicList, String fromPage) {
        this.musicList = musicList;
        // The context must be a MoreMusicActivity; any other context fails this cast with a
        // ClassCastException.
        activityRef = new WeakReference<>((MoreMusicActivity) context);
        // Built from the application context so the shared view does not hold the activity.
        this.clipView = new MusicClipView(context.getApplicationContext());
        clipView.setFromPage(fromPage);
        this.fromPage = fromPage;
    }

    /**
     * 释放资源
     */
    public void release() {
        // After clearing, activityRef.get() returns null, so pending download and progress
        // callbacks return early.
        if (null != activityRef) {
            activityRef.clear();
        }

        // The progress listener captures a holder and a bean, so it is dropped from the singleton
        // player here.
        AudioPlayer.getInstance().setProgressListener(null);
    }

    /**
     * 处理条目点击事件
     */
    private void handleItemClick(final int position, final MoreMusicBean.MoreMusic music, final MusicViewHolder holder) {
        // The first branch runs when another row is tapped, or when the row is local, collapsed or
        // already playing. The else branch covers only a remote row that is open but paused, for
        // example after the MV popup paused it, and replays it without collapsing. Example: row 5
        // is playing and row 3 is tapped, so row 5 stops and row 3 starts. Tapping row 3 again
        // while it plays reaches the else at the second check and collapses it.
        if (playingPosition != position || music.isLocal() || !music.isShowClip() || music.isPlaying()) {
            // The previous row's flags, the player and any pending download are all stopped before
            // anything new starts.
            stopPlayback();
            AudioPlayer.getInstance().stop();
            ImageDownloader.getInstance().cancelDownload();

            if (playingPosition != position) {
                if (position >= 0 && position < musicList.size()) {
                    if (null != itemClickListener) {
                        itemClickListener.onItemClick(position);
                    }
                    CommonTools.trackEvent("每首音乐点击", "shoot-music-" + music.getFilename().trim() + "-click");
                    // A null result means no cached copy exists. For local rows the value is
                    // passed on, but playMusic ignores it.
                    String localSource = ImageDownloader.getInstance().findCachedMusic(music.getSource_url());
                    if (!music.isLocal() && localSource == null) {
                        downloadAndShowClip(position, music);
                    } else {
                        playMusic(position, music, localSource);
                    }

                    // The shared clip view moves into the tapped row and is bound to this track's
                    // range.
                    removeFromParent(clipView);
                    holder.containerView.addView(clipView);
                    bindRangeSeekBar(holder, music);
                    playingPosition = position;
                }
            } else {
                // Tapping the open row again collapses it; stopPlayback has already cleared its
                // flags, and dropping the listener stops clip progress updates.
                AudioPlayer.getInstance().setProgressListener(null);
                playingPosition = -1;
            }

        } else {
            if (position < 0 || position >= musicList.size()) {
                return;
            }

            // The paused row is replayed from its cached file, or downloaded again if the cache is
            // gone.
            String localSource = ImageDownloader.getInstance().findCachedMusic(music.getSource_url());
            if (!music.isLocal() && localSource == null) {
                downloadAndShowClip(position, music);
            } else {
                playMusic(position, music, localSource);
            }

            removeFromParent(clipView);
            holder.containerView.addView(clipView);
            bindRangeSeekBar(holder, music);
            playingPosition = position;
        }
    }

    /**
     * 下载添加剪辑View
     */
    private void downloadAndShowClip(final int position, final MoreMusicBean.MoreMusic music) {
        // The callbacks below act only while this row is still the open one; otherwise the
        // downloaded path is only stored on the bean.
        ImageDownloader.getInstance().downloadFile(music.getSource_url(),
                new ImageDownloader.DownloadCallback() {
                    @Override
                    public void onSuccess(String path) {
                        // Stores the downloaded path for later use by confirmSelection and by
                        // range changes.
                        music.setMusic_source(path);
                        EventBusHolder.getEventBus().post(music);
                        if (playingPosition == position) {
                            MoreMusicActivity moreMusicActivity = activityRef.get();
                            if (moreMusicActivity != null) {
                                playMusic(position, music, path);
                            }
                            // If the MV popup is open, it is also told to start this track after a
                            // delay.
                            if (musicPopup != null) {
                                musicPopup.playMusicDelayed(music.getSource_url());
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (playingPosition == position) {
                            MoreMusicActivity moreMusicActivity = activityRef.get();
                            if (moreMusicActivity != null) {
                                // State -2 makes the open row show its play button instead of the
                                // spinner.
                                setProgressState(-2, 0, position);
                            }
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                    }
                }
        );

        // Runs right after the request is issued: the row expands and state -1 shows a spinner
        // until playMusic sets state 1.
        music.setShowClip(true);
        playState = -1;
        notifyItemChanged(position);
    }

    private void playMusic(final int position, MoreMusicBean.MoreMusic music, String localSource) {
        // Set before the activity check, so state 1 holds even when the activity is gone and
        // nothing plays.
        playState = 1;
        MoreMusicActivity moreMusicActivity = activityRef.get();
        if (null != moreMusicActivity) {
            AudioPlayer player = AudioPlayer.getInstance();
            // Local rows play from source_url directly, while remote rows play the downloaded or
            // cached file.
            if (music.isLocal()) {
                player.play(music.getSource_url());
                try {
                    // Duration is a millisecond string capped at 60 s. For example, "95000"
                    // selects 0..60000 and "30000" selects 0..30000. A non-numeric value is caught
                    // and logged, leaving the selection unchanged.
                    long duration = Integer.valueOf(music.getDuration());
                    if (duration > 60 * 1000) {
                        duration = 60 * 1000;
                    }

                    moreMusicActivity.setSelectedValues(0, (int) duration);
                } catch (Exception e) {
                    Logger.log("MoreMusicAdapter2", "Exception" + e.toString());
                }
            } else {
                // Remembers the local path so confirmSelection and range changes can find the
                // file.
                music.setMusic_source(localSource);
                player.play(localSource);
            }
            music.setPlaying(true);
            music.setShowClip(true);
            notifyItemChanged(position);
        }
    }

    /**
     * 停止当前正在播放的
     */
    private void stopPlayback() {
        // Nothing is open, or the list has changed so the index is out of range.
        if (musicList == null || playingPosition < 0 || playingPosition >= musicList.size()) {
            return;
        }

        try {
            MoreMusicActivity moreMusicActivity = activityRef.get();
            if (moreMusicActivity != null) {
                // Clears the old row's flags and rebinds it so it collapses and shows a paused
                // icon.
                MoreMusicBean.MoreMusic playingMusic = musicList.get(playingPosition);
                playingMusic.setPlaying(false);
                playingMusic.setShowClip(false);
                notifyItemChanged(playingPosition);
            }
            if (moreMusicActivity != null) {
                // Resets the selection to the default 0..60000 ms window.
                moreMusicActivity.setSelectedValues(0, 60 * 1000);
            }
            removeFromParent(clipView);
        } catch (Exception ignored) {
        }
    }

    /**
     * 停止和释放播放器
     */
    public void resetStatus() {
        // stopPlayback reads playingPosition, so it must run before the field is cleared below.
        stopPlayback();
        AudioPlayer.getInstance().stop();
        ImageDownloader.getInstance().cancelDownload();
        playingPosition = -1;
        if (musicPopup != null) {
            musicPopup.dismiss();
        }
    }

    /**
     * 确定音乐选择
     */
    private void confirmSelection(final int position, MoreMusicBean.MoreMusic music) {
        // Local rows confirm with their own source path, and remote rows with the downloaded file
        // path.
        String filePath = null;
        if (music.isLocal()) {
            filePath = music.getSource_url();
        } else {
            filePath = music.getMusic_source();
        }
        MoreMusicActivity moreMusicActivity = activityRef.get();
        // If the activity is gone, or the file is absent, the track is downloaded again instead of
        // being returned.
        if (moreMusicActivity == null
                || TextUtils.isEmpty(filePath)
                || !new File(filePath).isFile()) {
            downloadAndShowClip(position, music);
        } else {
            Intent intent = new Intent();
            String maxTime = music.getDuration();
            // A track shorter than 60 s whose end is still the default gets its end clamped to its
            // length. For example, a 45000 ms track with selection 0..60000 becomes 0..45000.
            if (!TextUtils.isEmpty(maxTime)) {
                int duration = Integer.parseInt(maxTime);
                if (duration < 60 * 1000 && moreMusicActivity.getSelectedValues()[1] == 60 * 1000) {
                    moreMusicActivity.setSelectedValues(moreMusicActivity.getSelectedValues()[0], duration);
                }
            }

            // A local bean carries name, path and range; a remote bean also carries type, id and
            // sample video.
            MusicBean musicBean = music.isLocal() ?
                    new MusicBean(music.getFilename(), filePath, moreMusicActivity.getSelectedValues()[0], moreMusicActivity.getSelectedValues()[1])
                    :
                    new MusicBean(music.getMusic_type(), music.getId(), music.getFilename(),
                            filePath, moreMusicActivity.getSelectedValues()[0], moreMusicActivity.getSelectedValues()[1], music.getSample_video());
            // Selected span in ms. Below 2700 shows the too-short toast, 60500 or more shows the
            // too-long toast, and anything in between is accepted. For example, 0..2500 is
            // rejected and 0..60000 is accepted.
            int changeValuesAsInt = moreMusicActivity.getSelectedValues()[1] - moreMusicActivity.getSelectedValues()[0];
            if (changeValuesAsInt < 2700) {
                ToastUtils2.showToast(moreMusicActivity, MainApplication.getAppContext().getString(R.string.musiclib_musiclfilelonger));
            } else if (changeValuesAsInt >= 60500) {
                ToastUtils2.showToast(moreMusicActivity, MainApplication.getAppContext().getString(R.string.musiclib_music_max_longer));
            } else {
                // The caller reads the chosen track from the "musicBean" extra once RESULT_OK is
                // set.
                intent.putExtra("musicBean", musicBean);
                CommonTools.trackEvent("每首音乐拍摄", "shoot-music-" + music.getFilename().trim() + "-shoot-click");
                moreMusicActivity.setResult(Activity.RESULT_OK, intent);
                moreMusicActivity.finish();
            }
        }
    }

    /**
     * Null-safe detach; the view's parent is assumed to be a ViewGroup.
     */
    private void removeFromParent(View v) {
        if (null == v) {
            return;
        }

        ViewGroup parent = (ViewGroup) v.getParent();
        if (null != parent) {
            final int index = parent.indexOfChild(v);
            if (index >= 0) {
                parent.removeViewAt(index);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Tag rows use view type 1 and music rows use 0; onCreateViewHolder inflates a different
        // layout for each.
        return musicList.get(position).isMusicTag() ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            // tag
            View tagView =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_tag, parent, false);
            holder = new TagViewHolder(tagView);
        } else { // item music
            View musicItemView =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_music, parent, false);
            holder = new MusicViewHolder(musicItemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        MoreMusicBean.MoreMusic musicBean = musicList.get(position);

        if (holder instanceof MusicViewHolder) {
            final MusicViewHolder musicHolder = (MusicViewHolder) holder;
            if (position >= musicList.size()) {
                return;
            }

            // Holders are recycled, so every visibility is reset before this item's flags are
            // applied.
            musicHolder.titleView.setVisibility(View.GONE);
            if (musicBean.isShowTitle()) {
                musicHolder.titleView.setVisibility(View.VISIBLE);
            }

            musicHolder.playView.setVisibility(View.VISIBLE);
            musicHolder.loadingView.setVisibility(View.GONE);

            // The open row expands and takes the shared clip view together with a fresh listener
            // bound to this position.
            if (musicBean.isShowClip()) {
                musicHolder.containerView.setVisibility(View.VISIBLE);
                musicHolder.arrowView.setImageResource(R.drawable.more_music_arrow_down);
                bindClipView(musicHolder, position);

                // For remote rows the spinner shows while preparing, or while loading below 100%.
                // The play button shows on failure, when loading reaches 100%, or once loaded.
                if (!musicBean.isLocal()) {
                    switch (playState) {
                        case -1: // 准备中
                            musicHolder.loadingView.setVisibility(View.VISIBLE);
                            musicHolder.playView.setVisibility(View.INVISIBLE);
                            break;

                        case -2: // 加载失败
                            musicHolder.playView.setVisibility(View.VISIBLE);
                            musicHolder.loadingView.setVisibility(View.GONE);
                            break;

                        case 0: // 加载中
                            if (progress >= 100) {
                                musicHolder.playView.setVisibility(View.VISIBLE);
                                musicHolder.loadingView.setVisibility(View.GONE);
                            } else {
                                musicHolder.loadingView.setVisibility(View.VISIBLE);
                                musicHolder.playView.setVisibility(View.INVISIBLE);
                            }

                            break;

                        case 1: // 加载成功
                            musicHolder.playView.setVisibility(View.VISIBLE);
                            musicHolder.loadingView.setVisibility(View.GONE);
                            break;
                    }
                }
            } else {
                musicHolder.arrowView.setImageResource(R.drawable.more_music_arrow);
                musicHolder.containerView.setVisibility(View.GONE);
            }

            // A local row that is not playing stays collapsed even if its showClip flag is set.
            if (musicBean.isLocal()) {
                if (!musicBean.isPlaying()) {
                    musicHolder.arrowView.setImageResource(R.drawable.more_music_arrow);
                    musicHolder.containerView.setVisibility(View.GONE);
                }
                // Local rows show their author here, but an upload user found below overwrites it
                // with "By " plus the user name.
                musicHolder.userNameView.setText(musicBean.getAuthor());
            }
            musicHolder.nameView.setText(musicBean.getFilename());
            musicHolder.playView.setPlaying(musicBean.isPlaying());
            // Duration text shows only for local rows with a duration, formatted from the
            // millisecond string.
            if (!TextUtils.isEmpty(musicBean.getDuration()) && musicBean.isLocal()) {
                musicHolder.durationView.setVisibility(View.VISIBLE);
                musicHolder.durationView.setText(TimeFormatter.format(Long.parseLong((musicBean.getDuration()))));
            } else {
                musicHolder.durationView.setVisibility(View.GONE);
                musicHolder.durationView.setText("");
            }

            MoreMusicBean.UploadUser uploadUser = musicBean.getUpload_user();
            if (uploadUser != null) {
                musicHolder.userNameView.setText("By " + uploadUser.getUser_name());
            }

            // Falls back to the bundled cover when the item has no image URL.
            if (!TextUtils.isEmpty(musicBean.getImg_url())) {
                ImageLoader.getInstance().displayImage(
                        musicBean.getImg_url(),
                        musicHolder.coverView,
                        ImageOptions.musicCoverOptions
                );
            } else {
                musicHolder.coverView.setImageResource(R.drawable.more_music_cover);
            }

            musicHolder.mvTagView.setVisibility(View.GONE);
            if (musicBean.isMv()) {
                musicHolder.mvTagView.setVisibility(View.VISIBLE);
            }

            // The holder keeps its position for its click handler.
            musicHolder.setPosition(position);
        } else {
            TagViewHolder tagViewHolder = (TagViewHolder) holder;
            // The "More" entry shows a fixed label and image; other tags show their own image and
            // name.
            if (musicBean.isShowMore()) {
                tagViewHolder.nameView.setText("More");
                tagViewHolder.coverView.setImageResource(R.drawable.live_more_pic);
            } else {
                ImageLoader.getInstance().displayImage(
                        musicBean.getImg_url(), tagViewHolder.coverView,
                        ImageOptions.tagCoverOptions);
                tagViewHolder.nameView.setText(musicBean.getName());
            }
            tagViewHolder.setPosition(position);
        }
    }

    /**
     * 绑定剪辑
     */
    private void bindClipView(final MusicViewHolder holder, final int position) {
        // Called on every bind of the open row, so the listener is replaced and always captures
        // the latest holder and position.
        removeFromParent(clipView);
        holder.containerView.addView(clipView);
        clipView.setListener(new MusicClipView.OnMusicClipListener() {
            @Override
            public void onMvClick(MoreMusicBean.MoreMusic music) {
                MoreMusicActivity moreActivity = activityRef.get();
                if (null == moreActivity || music == null) {
                    return;
                }

                // Pauses list playback and marks the row not playing, so the popup's audio does
                // not overlap it.
                AudioPlayer.getInstance().pause();
                music.setPlaying(false);
                holder.playView.setPlaying(music.isPlaying());
                if (musicPopup != null) {
                    musicPopup.release();
                }
                musicPopup = new MvPopupWindow(moreActivity, music.getSample_video());
                musicPopup.updateForSource(fromPage);
                musicPopup.showAtLocation(moreActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                // Accepting the popup's challenge confirms this track just as the shoot button
                // does.
                musicPopup.setChallengeListener(
                        new MvPopupWindow.OnChallengeListener() {
                            @Override
                            public void onChallenge() {
                                confirmSelection(position, music);
                            }
                        }
                );

                musicPopup.playMusic(music.getSource_url());
            }

            @Override
            public void onShootClick(MoreMusicBean.MoreMusic music) {
                if (music != null) {
                    confirmSelection(position, music);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    private void bindRangeSeekBar(final MusicViewHolder holder, final MoreMusicBean.MoreMusic music) {
        // Captured once per bind. Range and progress events are ignored while it is empty, until
        // onDuration fills it and rebinds.
        final String maxTime = music.getDuration();

        MusicRangeSeekBar.OnRangeChangeListener listener = new MusicRangeSeekBar.OnRangeChangeListener() {
            @Override
            public void onValuesChanged(MusicRangeSeekBar rangeSeekBar, Object minValue, Object maxValue) {
                // The seek bar must report Integer values; these casts fail for any other type.
                handleRangeChanged(rangeSeekBar, (Integer) minValue, (Integer) maxValue);
            }

            @Override
            public void onValuesChanging(MusicRangeSeekBar rangeSeekBar, Object minValue, Object maxValue) {
                handleRangeChanging(rangeSeekBar, (Integer) minValue, (Integer) maxValue);
            }

            @Override
            public void onStartTracking(MusicRangeSeekBar rangeSeekBar, boolean isMin) {
            }

            public void handleRangeChanging(MusicRangeSeekBar<?> rangeSeekBar, Integer minValue, Integer maxValue) {

            }

            public void handleRangeChanged(MusicRangeSeekBar<?> rangeSeekBar, Integer minValue, Integer maxValue) {
                MoreMusicActivity moreMusicActivity = activityRef.get();
                if (TextUtils.isEmpty(maxTime) || moreMusicActivity == null) {
                    return;
                }

                // 避免重复调用seekTo
                if (moreMusicActivity.getSelectedValues()[0] != minValue) {
                    AudioPlayer.getInstance().getPlayer().seekTo(minValue);
                }

                // Moving a handle restarts playback, so the play icon is switched to playing.
                music.setPlaying(true);
                holder.playView.setPlaying(music.isPlaying());

                // Plays only the selected window, from the local path or the downloaded file.
                if (music.isLocal()) {
                    AudioPlayer.getInstance().playFrom(music.getSource_url(), minValue, maxValue);
                } else {
                    AudioPlayer.getInstance().playFrom(music.getMusic_source(), minValue, maxValue);
                }

                Logger.log("MoreMusicAdapter2", "handler selectedMaxValue:" + maxValue);
                // Stores the range that confirmSelection later reads for the span checks.
                moreMusicActivity.setSelectedValues(minValue, maxValue);
            }
        };

        clipView.bindMusic(music, listener);
        holder.containerView.setVisibility(View.VISIBLE);
        holder.arrowView.setImageResource(R.drawable.more_music_arrow_down);

        final int MAX_DURATION = 60 * 1000;

        Logger.log("MoreMusicAdapter2", "maxTime:" + maxTime);
        try {
            int duration;
            MoreMusicActivity moreMusicActivity = activityRef.get();
            if (moreMusicActivity == null) {
                return;
            }

            // The end of the selection is clamped to 60000 while the start is kept. For example,
            // "180000" sets the end to 60000, and an empty duration sets it to 0.
            if (!TextUtils.isEmpty(maxTime)) {
                duration = Integer.parseInt(maxTime);
                if (duration > MAX_DURATION) {
                    duration = MAX_DURATION;
                }
                moreMusicActivity.setSelectedValues(moreMusicActivity.getSelectedValues()[0], duration);
            } else {
                moreMusicActivity.setSelectedValues(moreMusicActivity.getSelectedValues()[0], 0);
            }
        } catch (Exception ignored) {
        }

        // The singleton player holds only one listener, so each bind replaces the previous row's
        // listener.
        AudioPlayer.getInstance().setProgressListener(new AudioPlayer.ProgressListener() {
            @Override
            public void onDuration(long duration) {
                if (activityRef == null || activityRef.get() == null) {
                    return;
                }

                // When the player reports the real length, it is saved and the range is rebound.
                // This reruns the clamp with a filled-in duration and installs a new listener.
                music.setDuration(String.valueOf(duration));
                bindRangeSeekBar(holder, music);
            }

            @Override
            public void onProgress(int position) {
                if (activityRef != null && activityRef.get() != null && position >= 0 && !TextUtils.isEmpty(maxTime)) {
                    // Forwards the playback position to the clip view's progress display.
                    clipView.setProgress(position);
                }
            }
        });
    }

    /**
     * Updates the shared load state and rebinds only the given row.
     */
    private void setProgressState(final int playState, final float progress, final int position) {
        this.progress = progress;
        this.playState = playState;
        notifyItemChanged(position);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View tagLayout;
        private TextView nameView;
        private final ImageView coverView;
        private int position;

        TagViewHolder(View itemView) {
            super(itemView);
            tagLayout = itemView.findViewById(R.id.rl_more_music_tag);
            coverView = (ImageView) itemView.findViewById(R.id.iv_music_tag_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_music_tag_name);
            tagLayout.setOnClickListener(this);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Debounced so rapid taps do not post the same request twice.
            if (ClickDebounce.isFastClick()) {
                return;
            }
            switch (view.getId()) {
                case R.id.rl_more_music_tag:
                    try {
                        if (musicList != null && position >= 0 && position < musicList.size()) {
                            MoreMusicBean.MoreMusic musicBean = musicList.get(position);
                            if (musicBean.isMusicTag()) {
                                // The "More" tag asks for the full tag list; other tags request
                                // their music by id and name.
                                if (musicBean.isShowMore()) {
                                    EventBusHolder.getEventBus().post("show_music_all_tag");
                                } else {
                                    EventBus.post(this, "LOAD_TAG_MUSIC", musicBean.getId(), musicBean.getName());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View rootView;
        private TextView userNameView;
        private ImageView coverView;
        private RelativeLayout containerView;
        private MyTextView nameView;
        private MusicItemImagePlay playView;
        private ProgressBar loadingView;
        private ImageView arrowView;
        private TextView durationView;
        private View titleView;
        private int position;
        private TextView mvTagView;

        private MusicViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.rl_more_music_title);
            mvTagView = (TextView) itemView.findViewById(R.id.tv_more_music_mv_tag);
            rootView = itemView.findViewById(R.id.rl_item_more_music_root);
            userNameView = (TextView) itemView.findViewById(R.id.tv_more_music_user_name);
            coverView = (ImageView) itemView.findViewById(R.id.iv_more_music_cover);
            containerView = (RelativeLayout) itemView.findViewById(R.id.rl_more_music_container);
            nameView = (MyTextView) itemView.findViewById(R.id.tv_more_music_name);
            playView = (MusicItemImagePlay) itemView.findViewById(R.id.iv_more_music_play);
            loadingView = (ProgressBar) itemView.findViewById(R.id.pb_more_music_loading);
            arrowView = (ImageView) itemView.findViewById(R.id.iv_more_music_arrow);
            durationView = (TextView) itemView.findViewById(R.id.tv_more_music_duration);

            // Only the row's root view handles clicks; the clip controls report through the clip
            // listener.
            rootView.setOnClickListener(this);
            // Stays hidden until the row is bound with its clip shown.
            containerView.setVisibility(View.GONE);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            try {
                // Debounced taps and stale positions are ignored, since the list may have changed
                // since binding.
                if (ClickDebounce.isFastClick() || musicList == null || position < 0 || position >= musicList.size()) {
                    return;
                }
                MoreMusicBean.MoreMusic musicBean = musicList.get(position);
                switch (view.getId()) {
                    case R.id.rl_item_more_music_root:
                        if (musicBean != null) {
                            handleItemClick(position, musicBean, this);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
