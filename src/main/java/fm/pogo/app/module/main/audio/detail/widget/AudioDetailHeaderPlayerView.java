/*
 * Player controls for one album. The view binds to AudioPlayerService as it is built, receives the
 * service's playback callbacks, and drives play/pause, previous/next, the sleep timer, the
 * playlist picker and the seek bar. setData supplies the shown audio and its album. playOrSelect
 * runs both from setData and from the service connection, and it does nothing until both the
 * service and the album are present. A track is chosen by storing the album and index in
 * PlayHistoryManager before calling playCurrentTrack. A Handler polls the playback position once a
 * second between startProgressUpdate and stopProgressUpdate.
 */
package fm.pogo.app.module.main.audio.detail.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import fm.pogo.app.R;
import fm.pogo.app.util.DensityUtils;
import fm.pogo.app.util.PickerDialog;
import fm.pogo.app.manager.PlayHistoryManager;
import fm.pogo.app.util.PlayManager;
import fm.pogo.app.bean.AlbumDetailBean;
import fm.pogo.app.bean.common.AudioBean;
import fm.pogo.app.module.common.event.EventBusUtil;
import fm.pogo.app.module.common.event.PlayStateEvent;
import fm.pogo.app.player.AudioPlayerService;
import fm.pogo.app.widget.seekbar.AudioPlayerSeekBar;
import fm.pogo.app.widget.seekbar.IndicatorSeekBar;

public class AudioDetailHeaderPlayerView extends RelativeLayout implements AudioPlayerService.PlaybackListener {
    @BindView(R.id.player_seekbar)
    AudioPlayerSeekBar seekBar;
    @BindView(R.id.player_play)
    ImageView playView;
    @BindView(R.id.player_play_loading)
    ContentLoadingProgressBar playLoaingView;

    /**
     * Set only in onServiceConnected; until then it is null, and the click handlers return early.
     */
    private AudioPlayerService playerService;
    /**
     * Becomes true on connection and false on disconnect. It prevents a second bind and decides
     * whether onDetachedFromWindow unbinds.
     */
    private boolean bound = false;

    /**
     * The track this view shows; onPrepared replaces it with the service's current track when that
     * track belongs to this album.
     */
    private AudioBean audio;
    private AlbumDetailBean albumDetail;

    public AudioDetailHeaderPlayerView(Context context) {
        super(context);
        initView();
    }

    public AudioDetailHeaderPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The binder is cast to LocalBinder, so the service must run in this process.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            AudioPlayerService.LocalBinder binder = (AudioPlayerService.LocalBinder) service;
            playerService = binder.getService();
            bound = true;

            onServiceReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            bound = false;
        }
    };

    private void bindPlayerService() {
        if (!bound) {
            Intent playIntent = new Intent(getContext(), AudioPlayerService.class);
            // Starting the service as well as binding to it keeps it running after this view
            // unbinds.
            getContext().startService(playIntent);
            getContext().bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Message 0 updates the progress and then re-posts itself 1000 ms later, which forms a
     * one-second loop; removeMessages(0) ends the loop.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                updateProgress();
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    public AudioDetailHeaderPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Returns the position of audio in the album by id. It returns 0 when either is null or no id
     * matches, so an unknown track falls back to the first entry. For example, ids [a, b, c] with
     * audio b give 1.
     */
    private int findAudioIndex() {
        if (albumDetail == null || audio == null) {
            return 0;
        }

        for (int i = 0; i < albumDetail.size(); i++) {
            if (TextUtils.equals(audio.getId(), albumDetail.get(i).getId())) {
                return i;
            }
        }
        return 0;
    }

    private void initView() {
        // The layout must be inflated and bound before any of the bound views are touched below.
        DensityUtils.inflate(getContext(), R.layout.audio_detail_header_player, this, true);
        ButterKnife.bind(this);
        Drawable wrapDrawable = playLoaingView.getIndeterminateDrawable();
        wrapDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.MULTIPLY);

        seekBar.setOnSeekBarChangeListener(new IndicatorSeekBar.IndicatorSeekListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Polling pauses while the user drags, so a scheduled update cannot move the thumb
                // under the finger.
                progressHandler.removeMessages(0);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Polling resumes one second after the thumb is released. The seek bar counts
                // seconds and the service counts milliseconds, so a progress of 95 seeks to 95000.
                progressHandler.sendEmptyMessageDelayed(0, 1000);
                int progress = seekBar.getProgress();
                if (playerService != null) {
                    playerService.seekTo(progress * 1000);
                }
            }

            @Override
            public void onIndicatorPositionChanged(SeekBar seekBar, int itemPosition, float descX) {

            }
        });

        bindPlayerService();
    }

    /**
     * audio must be non-null, because refreshDuration reads its duration.
     */
    public void setData(AudioBean audio, AlbumDetailBean albumDetail) {
        this.audio = audio;
        this.albumDetail = albumDetail;
        refreshDuration();
        playOrSelect();
    }

    @OnClick(R.id.player_play)
    public void onPlayClick() {
        if (playerService == null) {
            return;
        }

        // if not playing this album, play
        if (isAlbumPlaying() && !playerService.isIdle()) {
            // state changes later in callback
            if (playerService.isPlaying()) {
                playerService.pausePlayback();
            } else {
                playerService.resumePlayback();
            }
        } else {
            playAt(findAudioIndex());
        }
    }

    @OnClick(R.id.player_timer)
    public void onTimerClick() {
        if (playerService == null) {
            return;
        }
        // The picker opens on the service's current sleep-timer mode, and the chosen index goes
        // back to the service unchanged.
        PickerDialog.showSleepTimer(getContext(), playerService.getSleepTimerMode(), new PickerDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int index) {
                playerService.setSleepTimer(index);
            }
        });
    }

    @OnClick(R.id.player_previous)
    public void onPreviousClick() {
        if (playerService == null) {
            return;
        }

        // The seek bar follows through the onPrevious callback once the service has switched
        // tracks.
        playerService.skipToPrevious();
    }

    @OnClick(R.id.player_next)
    public void onNextClick() {
        if (playerService == null) {
            return;
        }
        // The seek bar follows through the onNext callback once the service has switched tracks.
        playerService.skipToNext();
    }

    @OnClick(R.id.player_playlist)
    public void onPlayListClick() {
        if (albumDetail == null) {
            return; // there's no playlist
        }

        // -1 means no row is highlighted.
        int currentIndex = -1;

        // mark the current track only when the service plays this album
        if (playerService != null && TextUtils.equals(albumDetail.getId(), playerService.getAlbumId())) {
            currentIndex = playerService.getCurrentIndex();
        }

        PickerDialog.showPlaylist(getContext(), albumDetail.getList(), currentIndex, new PickerDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int index) {
                playAt(index);
            }
        });
    }

    /**
     * The album and index are stored in PlayHistoryManager first, and then playCurrentTrack is
     * called with no arguments, so the order matters. position is not range-checked here, and
     * nothing happens before the service is bound.
     */
    private void playAt(int position) {
        if (albumDetail == null) {
            return; // there's no playlist
        }

        if (bound) {
            PlayHistoryManager.getInstance().setAlbum(albumDetail);
            PlayHistoryManager.getInstance().setIndex(position);
            playerService.playCurrentTrack();
        }
    }

    /**
     * Records the current track with the album's id, name and picture through PlayManager. It does
     * this only while this album is loaded and the stored index lies inside it.
     */
    private void saveCurrentAudio() {
        if (!isAlbumPlaying()) {
            return;
        }
        int index = PlayHistoryManager.getInstance().getIndex();
        if ((index < 0) || null == albumDetail || albumDetail.size() <= index) {
            return;
        }
        AudioBean audioBean = albumDetail.get(index);
        PlayManager.getInstance().save(albumDetail.getId(), albumDetail.getName(), albumDetail.getPicture(), audioBean);
    }

    /**
     * True only when both the album id and the track id match the service's.
     */
    private boolean isAudioPlaying() {
        if (playerService == null || null == albumDetail || null == audio) {
            return false;
        }
        return TextUtils.equals(playerService.getAlbumId(), albumDetail.getId()) && TextUtils.equals(playerService.getCurrentTrackId(), audio.getId());
    }

    private boolean isAlbumPlaying() {
        if (playerService == null || null == albumDetail) {
            return false;
        }
        return TextUtils.equals(playerService.getAlbumId(), albumDetail.getId());
    }

    /**
     * If the shown track is already the service's track but not playing, a prepared player
     * resumes; otherwise onPlayClick resumes it or, when idle, restarts it. If the track is
     * already playing, nothing happens. Any other track is selected through playAt.
     */
    private void playOrSelect() {
        if (playerService == null || null == albumDetail) {
            return;
        }
        if (isAudioPlaying()) {
            if (!playerService.isPlaying()) {
                if (playerService.isPrepared()) {
                    playerService.resumePlayback();
                } else {
                    onPlayClick();
                }
            }
        } else {
            playAt(findAudioIndex());
        }
    }

    private void onServiceReady() {
        // Registers as listener before refreshing, so later callbacks reach this view.
        playerService.setListener(this);
        updatePlayIcon();
        playOrSelect();
    }

    private void refreshDuration() {
        updatePlayIcon();
        // Passes the bean's duration unchanged, whereas updateProgress divides the service's
        // duration by 1000.
        seekBar.setAudioDuration(audio.getDuration());
    }

    private void updatePlayIcon() {
        // While this album is loaded, the icon follows isPlaying; otherwise it shows
        // icon_player_pause.
        if (isAlbumPlaying()) {
            playView.setImageResource(playerService.isPlaying() ? R.drawable.icon_player_play : R.drawable.icon_player_pause);
        } else {
            playView.setImageResource(R.drawable.icon_player_pause);
        }
    }

    /**
     * Runs on each handler tick. A different album resets the bar to 0, a paused player leaves the
     * bar as it is, and a non-positive duration or negative position skips the update. For
     * example, a position of 65400 and a duration of 180000 set progress 65 and duration 180.
     */
    private void updateProgress() {
        if (!isAlbumPlaying()) {
            seekBar.setProgress(0);
            return;
        }
        if (!playerService.isPlaying()) {
            return;
        }

        if (playerService != null) {
            int currentTime = playerService.getCurrentPosition();
            int duration = playerService.getDuration();
            if (duration <= 0 || currentTime < 0) {
                return;
            }
            seekBar.setAudioDuration(duration / 1000);
            seekBar.setProgress(currentTime / 1000);
        }
    }

    protected void startProgressUpdate() {
        // Fires at once, and each call adds another message, so two starts without a stop run two
        // overlapping loops.
        progressHandler.sendEmptyMessage(0);
    }

    protected void stopProgressUpdate() {
        progressHandler.removeMessages(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bound) {
            // The service was also started, so unbinding does not stop it.
            getContext().unbindService(serviceConnection);
        }
    }

    @Override
    public void onPause() {
        updatePlayIcon();
        EventBusUtil.post(new PlayStateEvent(2));
    }

    @Override
    public void onResume() {
        updatePlayIcon();
        EventBusUtil.post(new PlayStateEvent(1));
    }

    @Override
    public void onNext() {
        // Updates the seek bar only while the service plays this album at an index inside it.
        int nextIndex = playerService.getCurrentIndex();
        if (!isAlbumPlaying() || nextIndex < 0 || nextIndex >= albumDetail.size()) {
            return;
        }
        // Takes the new track's duration from the album list and resets the bar to 0.
        AudioBean audioBean = albumDetail.get(nextIndex);
        seekBar.setAudioDuration(audioBean.getDuration());
        seekBar.setProgress(0);
    }

    @Override
    public void onPrevious() {
        // Same as onNext, keyed on the service's current index.
        int nextIndex = playerService.getCurrentIndex();
        if (!isAlbumPlaying() || nextIndex < 0 || nextIndex >= albumDetail.size()) {
            return;
        }
        AudioBean audioBean = albumDetail.get(nextIndex);
        seekBar.setAudioDuration(audioBean.getDuration());
        seekBar.setProgress(0);
    }

    @Override
    public void onPreparing() {
        // The spinner shows until onPrepared hides it, and this posts the same code 1 that
        // onResume posts.
        playLoaingView.setVisibility(View.VISIBLE);
        EventBusUtil.post(new PlayStateEvent(1));
    }

    @Override
    public void onTrackComplete() {

    }

    @Override
    public void onError() {
    }

    @Override
    public void onSeek() {
        // The spinner covers the seek and is hidden again in onSeekComplete.
        playLoaingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSeekComplete() {
        playLoaingView.setVisibility(View.GONE);
    }

    @Override
    public void onPrepared() {
        // Refreshes the icon and hides the spinner. If the service's index lies inside this album,
        // that track becomes audio, and then saveCurrentAudio records it.
        updatePlayIcon();
        playLoaingView.setVisibility(View.GONE);
        int index = playerService.getCurrentIndex();
        if (isAlbumPlaying() && index >= 0 && index < albumDetail.size()) {
            audio = albumDetail.get(index);
        }
        saveCurrentAudio();
    }
}
