/*
 * Binds each music entry to a row in MoreMusicActivity: name, uploader, cover, play icon, and a
 * download indicator for one row driven by setprogress. A row whose entry is local and playing
 * expands to show a RangeSeekBarLP. The bar's selected range is kept in the activity through
 * getSelectedValues and setSelectedValues. When the shared MusicManager player is prepared, a 200
 * ms handler loop starts that moves the bar. Once playback passes the selected end, the loop seeks
 * back to the selected start and plays again, so the chosen range repeats. The loop stops whenever
 * the handler's queue is cleared, which happens in onPrepared, in stop(), and in getView when no
 * local entry is playing.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.bean.MoreMusicBean;
import com.solrorel.me.tools.ImageLoaderCfg;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.MusicManager;
import com.solrorel.me.tools.TimeTools;
import com.solrorel.me.ui.activity.MoreMusicActivity;
import com.solrorel.me.ui.widgets.MuiscItemImagePlay;
import com.solrorel.me.ui.widgets.MyTextView;
import com.solrorel.me.ui.widgets.RangeSeekBarLP;

import java.util.List;

public class MoreMusicAdapter extends BaseAdapter {

    MoreMusicActivity musicActivity;
    static final String TAG = MoreMusicAdapter.class.getSimpleName();
    private List<MoreMusicBean.MoreMusic> musicList;
    private Context context;

    //正在下载
    public static final int DOWNLOADING = 0;
    //下载成功
    public static final int DOWNLOAD_SUCCESS = 1;
    //等待下载
    public static final int WAITING_DOWNLOAD = -1;
    //下载失败
    public static final int DOWNLOAD_FAILURE = -2;
    private float progress;
    /**
     * Download state for the single row at this position. A position of -1 matches no row, so
     * every row shows the plain play icon until setprogress is first called.
     */
    private int position = -1;
    private int status = -1;
    OnMoreMusicShootListener listener;

    public MoreMusicAdapter(Context context, List<MoreMusicBean.MoreMusic> musicList) {

        this.context = context;
        this.musicList = musicList;
        // The context must be a MoreMusicActivity, or this cast throws ClassCastException; the
        // handler and the seek bar code read and write the selected range through it.
        musicActivity = (MoreMusicActivity) context;
    }

    @Override
    public int getCount() {
        return musicList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Message code for the progress loop. The handler below is bound to the looper of the thread
     * that creates the adapter. Each LOCAL_PLAY message carries the row's RangeSeekBarLP in obj
     * and schedules the next tick, so one message keeps the loop running until the queue is
     * cleared.
     */
    private static final int LOCAL_PLAY = 1001;
    //进度条时时更新
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (LOCAL_PLAY == msg.what) {
                Logger.d(TAG,"更新setProgressValue");
                final RangeSeekBarLP rangeSeekBar = (RangeSeekBarLP) msg.obj;

                MusicManager musicManager = MusicManager.getInstance();

                // Index 0 is the range start and index 1 the range end. They are read fresh on
                // each tick, so drags on the bar take effect within 200 ms.
                int[] selectedValues = musicActivity.getSelectedValues();
                int currentMinValue = selectedValues[0];
                int currentMaxValue = selectedValues[1];

                // Example: with a selected range of 2000 to 8000, once the player reports 8100 the
                // bar is pinned at 8000. Playback then jumps to 2000 and resumes, and the bar
                // moves to the new position.
                if (musicManager.getCurrentPosition() > currentMaxValue) {
                    musicManager.pause();


                    if (rangeSeekBar != null) {
                        rangeSeekBar.setProgressValue(currentMaxValue);
                        musicManager.getMediaPlayer().seekTo(currentMinValue);
                        musicManager.getMediaPlayer().start();
                        rangeSeekBar.setProgressValue(musicManager.getCurrentPosition());

                    }


                } else {
                    if (rangeSeekBar != null) {
                        rangeSeekBar.setProgressValue(musicManager.getCurrentPosition());

                    }

                }

                // Reposts after 200 ms through a Runnable that sends a fresh Message carrying the
                // same bar. removeCallbacksAndMessages(null) drops both the pending Runnable and
                // any queued message, which is how the loop ends.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Message msg = new Message();
                        msg.obj = rangeSeekBar;
                        msg.what = LOCAL_PLAY;
                        handler.sendMessage(msg);
                    }
                }, 200);


            }

        }
    };

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MoreMusicBean.MoreMusic music = musicList.get(position);
        if (convertView == null)
            convertView = View.inflate(parent.getContext(), R.layout.item_more_music, null);
        // The holder is cached in the view's tag, so recycled rows reuse their views, including
        // the RangeSeekBarLP added in the holder's constructor.
        final ViewHolder holder = ViewHolder.getHolder(convertView);

        //播放本地音乐
        if (music.isLocal() && music.isPlaying()) {
            handlerLocalMusic(holder, music);
        } else {
            // The loop is cleared only when no local entry in the whole list is playing; otherwise
            // binding this row would cut the loop that belongs to another row.
            if (!hasPlayingLocal())
                handler.removeCallbacksAndMessages(null);
            // Hidden explicitly because a recycled view may still show the expanded seek bar from
            // an earlier playing row.
            holder.iv_more_music_arrow.setVisibility(View.GONE);
            holder.fl_more_music_container.setVisibility(View.GONE);
        }


        holder.tv_more_music_name.setText(music.getFilename());
        holder.iv_more_music_play.init(music.isPlaying());
        // Only the row last passed to setprogress shows download status. For example, DOWNLOADING
        // at progress 100 shows the play icon, while DOWNLOADING below 100 shows the spinner in
        // place of the icon.
        if (this.position == position) {
            switch (status) {
                case WAITING_DOWNLOAD:
                    holder.pb_more_music_loading.setVisibility(View.VISIBLE);
                    holder.iv_more_music_play.setVisibility(View.INVISIBLE);
                    break;
                case DOWNLOADING:
                    if (progress >= 100) {
                        holder.iv_more_music_play.setVisibility(View.VISIBLE);
                        holder.pb_more_music_loading.setVisibility(View.GONE);
                    } else {
                        holder.pb_more_music_loading.setVisibility(View.VISIBLE);
                        holder.iv_more_music_play.setVisibility(View.INVISIBLE);
                    }
                    break;
                case DOWNLOAD_FAILURE:
                    holder.iv_more_music_play.setVisibility(View.VISIBLE);
                    holder.pb_more_music_loading.setVisibility(View.GONE);
                    break;
                case DOWNLOAD_SUCCESS:
                    holder.iv_more_music_play.setVisibility(View.VISIBLE);
                    holder.pb_more_music_loading.setVisibility(View.GONE);
                    break;
            }
        } else {
            // Every other row is reset to the idle look, since its view may have been recycled
            // from the tracked row.
            holder.iv_more_music_play.setVisibility(View.VISIBLE);
            holder.pb_more_music_loading.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(music.getDuration())){
            holder.download_local_state.setVisibility(View.GONE);
            // The duration string is parsed as a long and reduced by 300 before formatting; a
            // non-empty string that does not parse throws NumberFormatException.
            holder.download_local_state.setText(TimeTools.transformTime((Long.parseLong(music.getDuration()) - 300)));
        }


        MoreMusicBean.UploadUser upload_user = music.getUpload_user();
        // Without uploader info the cover falls back to a bundled drawable instead of loading
        // img_url.
        if (upload_user != null) {
            holder.tv_more_music_user_name.setText("By " + upload_user.getUser_name());
            ImageLoader.getInstance().displayImage(music.getImg_url(), holder.iv_more_music_cover, ImageLoaderCfg.default_more_music_cover);
        } else {
            holder.iv_more_music_cover.setBackgroundResource(R.drawable.more_music_cover);
        }

        // The listener field is read at click time, so a listener registered after binding still
        // receives clicks. The position passed is the index captured when the row was bound.
        holder.fl_more_music_shoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (null != listener) {

                    listener.OnItemMusicClick(music, position);
                }
            }
        });
        // Local entries show the author in place of the uploader name, overwriting the text set
        // above.
        if (music.isLocal()) {//本地音乐
            holder.tv_more_music_user_name.setText(music.getAuthor());
        }
        return convertView;
    }

    /**
     * Linear scan that is true as soon as any entry is both local and playing.
     */
    private boolean hasPlayingLocal() {
        for (MoreMusicBean.MoreMusic m : musicList) {
            if (m.isLocal() && m.isPlaying())
                return true;
        }
        return false;
    }

    /**
     * Expands the row, sizes the bar from the entry's duration, restores the activity's selection,
     * and hooks both the bar and the shared player so playback follows the selection. Example: a
     * duration of "15300" gives the bar a range of 0 to 15000.
     */
    private void handlerLocalMusic(final ViewHolder holder, final MoreMusicBean.MoreMusic music) {

        holder.fl_more_music_container.setVisibility(View.VISIBLE);
        holder.iv_more_music_arrow.setVisibility(View.VISIBLE);

        String duration = music.getDuration();
        if (!TextUtils.isEmpty(duration)) {
            // Parsed as an int here but as a long in getView, so a value beyond int range throws
            // here.
            int maxValue = Integer.parseInt(duration);
            holder.rangeSeekBarLP.resetValues(0, maxValue - 300);


        }
        holder.rangeSeekBarLP.setSelectedMinValue(musicActivity.getSelectedValues()[0]);
        // 30000 is the bar's initial maximum from ViewHolder, so the stored end is applied only
        // when it differs from that default.
        if (musicActivity.getSelectedValues()[1] != 30000)
            holder.rangeSeekBarLP.setSelectedMaxValue(musicActivity.getSelectedValues()[1]);


        //滑动条变化


        holder.rangeSeekBarLP.setOnRangeSeekBarChangeListener(new RangeSeekBarLP.OnRangeSeekBarChangeListener<Integer>() {


            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBarLP<?> bar, Integer minValue, Integer maxValue) {
                //这一步是重置音乐开始播放的位置
                if (musicActivity.getSelectedValues()[0] != minValue) {

                    MusicManager.getInstance().getMediaPlayer().seekTo(minValue);
                }
                MusicManager.getInstance().play(music.getSource_url());
                musicActivity.setSelectedValues(minValue, maxValue);
            }

            @Override
            public void onRangeSeekBarValuesChange(RangeSeekBarLP<?> bar, Integer minValue, Integer maxValue) {

            }

            @Override
            public void onRangeSeekBarTrackStart(RangeSeekBarLP<?> bar, boolean isPressMinThumb) {
            }

        });

        // Replaces the shared player's OnPreparedListener each time a playing local row is bound.
        // On preparation it clears any running loop, starts playback, and starts a new loop tied
        // to this row's bar.
        MusicManager.getInstance().getMediaPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                handler.removeCallbacksAndMessages(null);
                mp.start();

                //启动进度条的时间刷新
                Message msg = new Message();
                msg.obj = holder.rangeSeekBarLP;
                msg.what = LOCAL_PLAY;
                handler.sendMessage(msg);

            }
        });


    }

    /**
     * Records download status and progress for one row, then rebinds every visible row. Status is
     * expected to be one of the four constants above.
     */
    public void setprogress(int status, float progress, int position) {
        this.progress = progress;
        this.position = position;
        this.status = status;
        notifyDataSetChanged();

    }

    /**
     * Cancels the progress loop by dropping pending ticks, so the bar stops moving.
     */
    public void stop() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

    }

    public static class ViewHolder {

        private ImageView iv_more_music_arrow;
        private FrameLayout fl_more_music_shoot;
        private TextView tv_more_music_user_name;
        private ImageView iv_more_music_cover;
        private RelativeLayout fl_more_music_container;
        private TextView download_local_state;
        private MyTextView tv_more_music_name;
        private MuiscItemImagePlay iv_more_music_play;
        private ProgressBar pb_more_music_loading;
        RangeSeekBarLP<Integer> rangeSeekBarLP;

        public ViewHolder(View view) {
            fl_more_music_shoot = (FrameLayout) view.findViewById(R.id.fl_more_music_shoot);
            tv_more_music_user_name = (TextView) view.findViewById(R.id.tv_more_music_user_name);
            iv_more_music_cover = (ImageView) view.findViewById(R.id.iv_more_music_cover);
            fl_more_music_container = (RelativeLayout) view.findViewById(R.id.fl_more_music_container);

            // The range bar is built in code with a range of 0 to 30000 and added once per
            // inflated row; handlerLocalMusic later resets its bounds from the entry's duration.
            rangeSeekBarLP = new RangeSeekBarLP<Integer>(0, 30000, MainApplication.getAppContext());
            fl_more_music_container.addView(rangeSeekBarLP);

            tv_more_music_name = (MyTextView) view.findViewById(R.id.tv_more_music_name);
            iv_more_music_play = (MuiscItemImagePlay) view.findViewById(R.id.iv_more_music_play);
            pb_more_music_loading = (ProgressBar) view.findViewById(R.id.pb_more_music_loading);
            iv_more_music_arrow = (ImageView) view.findViewById(R.id.iv_more_music_arrow);
            download_local_state = (TextView) view.findViewById(R.id.download_local_state);
        }

        /**
         * Creates and caches the holder in the view's tag on first use, so each view gets exactly
         * one seek bar.
         */
        public static ViewHolder getHolder(View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            return holder;
        }
    }

    public void setOnMoreMusicShootListener(OnMoreMusicShootListener listener) {
        this.listener = listener;
    }

    /**
     * Called from a row's shoot area with the entry and its bind-time position.
     */
    public interface OnMoreMusicShootListener {
        void OnItemMusicClick(MoreMusicBean.MoreMusic music, int position);
    }

}
