/*
 * Runs audio playback as a bound and started service: it holds one MediaPlayer, walks the tracks
 * of an album detail bean by index, and reports each change to a single PlaybackListener. Commands
 * arrive from intents through handleIntent, from the media session callback, from two broadcasts
 * and from direct calls through LocalBinder. Track changes go through stopPlayer, reset and
 * loadAndPrepare, after which onPrepared starts playback and marks the status PREPARED. Audio
 * focus, phone-call state and the sleep-timer handler pause and resume the same player, sharing
 * pausedPosition and the resume flags. onStartCommand must run first, since it creates the session
 * and the player.
 */
package fm.pogo.app.player;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import fm.pogo.app.R;
import fm.pogo.app.manager.PlayHistoryManager;
import fm.pogo.app.bean.AlbumDetailBean;
import fm.pogo.app.bean.common.AudioBean;
import fm.pogo.app.module.main.album.detail.AlbumDetailFragment;

import java.io.IOException;

/**
 * 音频播放器服务
 */
public class AudioPlayerService extends Service implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener,
        AudioManager.OnAudioFocusChangeListener {

    //通过binder获得service
    private final IBinder binder = new LocalBinder();

    //mediaPlayer
    private MediaPlayer player;

    //MediaSession
    private MediaSessionCompat mediaSession;
    /**
     * Taken from the session's own controller, so calls on it loop back into the callback set in
     * initMediaSession.
     */
    private MediaControllerCompat.TransportControls transportControls;

    //player status
    public enum Status {
        /**
         * IDEAL is the idle state before preparation and after a track completes;
         * prepareMediaPlayer sets PREPARING, onPrepared sets PREPARED and onError sets ERROR.
         */
        IDEAL, PREPARING, PREPARED, ERROR
    }

    /**
     * Read by isIdle and isPrepared; onCompletion treats an end as real only while this is
     * PREPARED.
     */
    private Status status = Status.IDEAL;

    //store paused position
    private int pausedPosition;

    //current album detail bean
    private AlbumDetailBean albumDetail;

    //index of current audio
    private int currentIndex = -1;
    //current audiobean
    private AudioBean currentAudio;

    //audio manager
    private AudioManager audioManager;

    //to pause the player when receiving call
    private TelephonyManager telephonyManager;
    /**
     * Created in listenForCalls and detached in onDestroy by listening with LISTEN_NONE.
     */
    private PhoneStateListener phoneStateListener;
    /**
     * Set when a ringing or off-hook call pauses a playing player; the next idle call state clears
     * it and resumes.
     */
    private boolean resumeAfterCall = false;

    //set only when a transient focus loss paused a playing player
    private boolean resumeOnFocusGain = false;

    //a seek was requested
    private boolean pendingSeek;

    //sleep timer
    private int sleepTimerMode = -1;

    //listener
    private PlaybackListener listener;

    //on create
    @Override
    public void onCreate() {
        super.onCreate();
        //listen for call event
        listenForCalls();
        //register broadcast receivers
        registerNoisyReceiver();
        // Both receivers registered here are unregistered without a check in onDestroy, so
        // registration has to stay in onCreate.
        registerTrackChangeReceiver();
    }

    //on destroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset first so isIdle reads true during teardown.
        this.status = Status.IDEAL;
        //stop player
        if (player != null) {
            // stopPlayer stops the player only if it is playing; release then frees it in whatever
            // state it is in.
            stopPlayer();
            player.release();
        }

        //abandon audio focus
        abandonAudioFocus();

        // The session exists only after onStartCommand has run, so a service that was only bound
        // has none.
        if (mediaSession != null) {
            mediaSession.release();
        }

        //unregister listeners
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        cancelNotification();
        unregisterReceiver(noisyReceiver);
        unregisterReceiver(trackChangeReceiver);

        //clear play history data
        PlayHistoryManager.getInstance().clear();

        //clear handler
        handler.removeMessages(0);
    }

    /**
     * Each start asks for audio focus; when it is refused, stopSelf is requested but the rest of
     * this call still runs.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //request audio focus
        if (!requestAudioFocus()) {
            stopSelf();
        }

        // Session and player are built on the first start only; later starts reuse them and just
        // dispatch the intent action.
        if (mediaSession == null) {
            try {
                initMediaSession();
                prepareMediaPlayer();
            } catch (RemoteException e) {
                e.printStackTrace();
                stopSelf();
            }
        }

        // Runs after setup so transportControls is non-null when a transport action arrives with the
        // first start.
        handleIntent(intent);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding hands out LocalBinder, whose getService gives clients this instance for direct
        // calls.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    /**
     * Audio-becoming-noisy broadcasts, such as output leaving headphones, pause playback and
     * notify the listener.
     */
    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pausePlayback();
        }
    };

    /**
     * The broadcast carries no data that is read here; playCurrentTrack takes album and index from
     * PlayHistoryManager.
     */
    private BroadcastReceiver trackChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            playCurrentTrack();
        }
    };

    //pause when the audio output becomes noisy
    private void registerNoisyReceiver() {
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(noisyReceiver, filter);
    }

    //play the track chosen in the album detail page
    private void registerTrackChangeReceiver() {
        IntentFilter filter = new IntentFilter(AlbumDetailFragment.playNewAudioAction);
        registerReceiver(trackChangeReceiver, filter);
    }

    /**
     * 暂停播放
     */
    public void pausePlayback() {
        // Cleared first so a later focus gain does not restart a track that was paused on purpose.
        resumeOnFocusGain = false;
        if (player != null && player.isPlaying()) {
            player.pause();
            // Saved so resumePlayback can seek back here; when the player was not playing, the
            // earlier value is kept.
            this.pausedPosition = player.getCurrentPosition();
        }
        // Copied to a local so the null check and the call use the same reference.
        PlaybackListener listener = this.listener;
        if (listener != null) {
            listener.onPause();
        }
    }

    /**
     * Only a playing player is stopped; a paused or prepared one is left for the caller's reset.
     */
    public void stopPlayer() {
        if (player == null) {
            return;
        } else {
            if (player.isPlaying()) {
                //如果播放器还在播放，先停止播放
                player.stop();
            }
        }
    }

    /**
     * 恢复播放
     */
    public void resumePlayback() {
        // Seeks to the position saved at the last pause or seek before starting; an already
        // playing player is left alone, though the listener still gets onResume.
        if (!player.isPlaying()) {
            player.seekTo(pausedPosition);
            player.start();
        }
        PlaybackListener listener = this.listener;
        if (listener != null) {
            listener.onResume();
        }
    }

    /**
     * 跳到下一首
     */
    public void skipToNext() {
        // Wraps around: with 5 tracks, index 4 goes to 0; otherwise the index is advanced before
        // the lookup.
        if (currentIndex == albumDetail.size() - 1) {
            //if it is the last track
            currentIndex = 0;
            currentAudio = albumDetail.get(currentIndex);
        } else {
            //get next track
            currentAudio = albumDetail.get(++currentIndex);
        }

        // The new index goes into the shared history so playCurrentTrack and other readers see the
        // same track.
        PlayHistoryManager.getInstance().setIndex(currentIndex);
        stopPlayer();
        // Reset returns the player to idle so a new data source can be set.
        player.reset();
        loadAndPrepare();

        PlaybackListener listener = this.listener;
        if (listener != null) {
            listener.onNext();
        }
    }

    /**
     * 跳到前一首
     */
    public void skipToPrevious() {
        // Wraps backwards: with 5 tracks, index 0 goes to 4; otherwise the index is decremented
        // before the lookup.
        if (currentIndex == 0) {
            //if it is the first track
            currentIndex = albumDetail.size() - 1;
            currentAudio = albumDetail.get(currentIndex);
        } else {
            //get previous track
            currentAudio = albumDetail.get(--currentIndex);
        }
        PlayHistoryManager.getInstance().setIndex(currentIndex);
        stopPlayer();
        player.reset();
        loadAndPrepare();

        PlaybackListener listener = this.listener;
        if (listener != null) {
            listener.onPrevious();
        }
    }

    /**
     * 播放当前
     */
    public void playCurrentTrack() {
        // Nothing is loaded before onStartCommand has created the player.
        if (player == null) {
            return;
        }

        //if they are playing the same album
        AlbumDetailBean data = PlayHistoryManager.getInstance().getAlbumDetail();
        int position = PlayHistoryManager.getInstance().getIndex();
        // A repeat request for the track already playing, matched by album id and index, returns
        // without restarting it.
        if (player.isPlaying() &&
                TextUtils.equals(albumDetail.getId(), data.getId()) && currentIndex == position) {
            return;
        }
        //update album detail bean
        this.albumDetail = data;
        // Album and index are adopted before the range check, so even an index that stops the
        // service replaces the stored ones.
        currentIndex = position;

        // An index of -1 or past the end stops the service without reloading.
        if (currentIndex == -1 || currentIndex >= data.size()) {
            stopSelf();
            return;
        } else {
            //update audio bean
            currentAudio = albumDetail.get(currentIndex);
        }

        // Stops, resets and loads the new URL; playback itself starts later from onPrepared.
        stopPlayer();
        player.reset();
        loadAndPrepare();
        // Metadata is set on this path, with album name, track name and a fixed image as the art.
        updateMediaMetadata();
    }

    /**
     * 更新播放器信息
     */
    private void updateMediaMetadata() {
        // The art is decoded from a bundled resource on each call, not taken from the track.
        Bitmap albumArt = BitmapFactory.decodeResource(
                getResources(), R.mipmap.bg_my_header);

        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, albumDetail.getName())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentAudio.getName())
                .build());

    }

    /**
     * 设置睡眠时钟
     *
     * @param value 0-stop at the end of track, 1-10 mins, 2-20 mins, 3-30mins, 4-cancel the timer
     */
    public void setSleepTimer(int value) {
        // Stored before the switch, so getSleepTimerMode reports modes 0 and 4 even though neither
        // queues a message.
        sleepTimerMode = value;
        // Any pending message is cleared first; mode 4 then leaves millis at -1, so no new timer
        // is set. Mode 0 sets no timer either; onCompletion handles it.
        handler.removeMessages(0);

        // Stays -1 for modes 0, 4 and any other value, which the check below skips; mode 2, for
        // example, gives 20 * 60 * 1000 = 1,200,000 ms.
        int millis = -1;
        switch (value) {
            case 1:
                millis = 10 * 60 * 1000;
                break;

            case 2:
                millis = 20 * 60 * 1000;
                break;

            case 3:
                millis = 30 * 60 * 1000;
                break;

            default:
                break;
        }

        if (millis > 0) {
            // An earlier timer was removed above, so only this one stays queued.
            handler.sendEmptyMessageDelayed(0, millis);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, so the
     * timer's pause runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the sleep timer; after pausing, the mode goes back to -1 so
            // getSleepTimerMode reports no timer.
            if (msg.what == 0) {
                pausePlayback();
                sleepTimerMode = -1;
            }
        }
    };

    private void handleIntent(Intent intent) {
        // A null intent or one without an action does nothing.
        if (intent == null || intent.getAction() == null)
            return;

        String action = intent.getAction();

        // Actions are matched ignoring case and sent through the transport controls, so they reach
        // the session callback like media-button commands; other actions are ignored.
        if (action.equalsIgnoreCase("fm.pgo.app.audioplayer.ACTION_PLAY")) {
            transportControls.play();
        } else if (action.equalsIgnoreCase("fm.pgo.app.audioplayer.ACTION_PAUSE")) {
            transportControls.pause();
        } else if (action.equalsIgnoreCase("fm.pgo.app.audioplayer.ACTION_NEXT")) {
            transportControls.skipToNext();
        } else if (action.equalsIgnoreCase("fm.pgo.app.audioplayer.ACTION_PREVIOUS")) {
            transportControls.skipToPrevious();
        } else if (action.equalsIgnoreCase("fm.pgo.app.audioplayer.ACTION_STOP")) {
            transportControls.stop();
        }
    }

    private void initMediaSession() throws RemoteException {
        // The controller must come from this session so its transport calls arrive in the callback
        // below.
        mediaSession = new MediaSessionCompat(getApplicationContext(), "AudioPlayer");
        transportControls = mediaSession.getController().getTransportControls();
        //set active
        mediaSession.setActive(true);
        //set flag
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // Maps each transport command to the service's own methods; stop ends the service, whose
        // onDestroy then releases everything, and onSeekTo only runs the default handler.
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onSeekTo(long pos) {
                super.onSeekTo(pos);
            }

            @Override
            public void onPause() {
                super.onPause();
                pausePlayback();
            }

            @Override
            public void onPlay() {
                super.onPlay();
                resumePlayback();
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                skipToNext();
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                skipToPrevious();
            }

            @Override
            public void onStop() {
                super.onStop();
                stopSelf();
            }
        });
    }

    /**
     * 开始播放
     */
    private void loadAndPrepare() {
        // prepareMediaPlayer creates the player if needed, attaches listeners, resets it and sets
        // PREPARING; setDataSource needs that reset idle state.
        prepareMediaPlayer();
        try {
            player.setDataSource(currentAudio.getUrl());
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException here requests stopSelf; the method still goes on to prepareAsync
            // below.
            stopSelf();
        }

        try {
            // Asynchronous: the result arrives later through onPrepared or onError.
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }

        PlaybackListener listener = this.listener;
        if (listener != null) {
            listener.onPreparing();
        }
    }

    //get current position
    public int getCurrentPosition() {
        // Both getters return 0 while no player exists, for example after a permanent focus loss
        // released it.
        if (player == null) {
            return 0;
        } else {
            return player.getCurrentPosition();
        }
    }

    public int getDuration() {
        if (player == null) {
            return 0;
        } else {
            return player.getDuration();
        }
    }

    /**
     * Null until playCurrentTrack has set an album.
     */
    public String getAlbumId() {
        if (albumDetail != null) {
            return albumDetail.getId();
        } else {
            return null;
        }
    }

    /**
     * -1 until a track has been chosen.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * -1 means no timer; otherwise the mode last passed to setSleepTimer, with the values listed
     * there.
     */
    public int getSleepTimerMode() {
        return sleepTimerMode;
    }

    //if player is idle
    public boolean isIdle() {
        return status == Status.IDEAL;
    }

    //is playing
    public boolean isPlaying() {
        // Asks the player rather than the status field, so it is false while paused or preparing.
        return player != null && player.isPlaying();
    }

    //is prepared
    public boolean isPrepared() {
        // True from onPrepared until a completion, an error or a new preparation changes the
        // status.
        return status == Status.PREPARED;
    }

    /**
     * 请求audio focus
     *
     * @return 是否请求成功
     */
    private boolean requestAudioFocus() {
        // The manager is stored here and reused by abandonAudioFocus, so focus must be requested
        // before it is abandoned.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        //request audio focus for playing the music
        int result = audioManager.requestAudioFocus(
                this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        // Any result other than GRANTED returns false.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private boolean abandonAudioFocus() {
        // onDestroy ignores this result.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // GAIN restores full volume and restarts only playback paused by a transient loss; LOSS
        // releases the player; LOSS_TRANSIENT pauses; CAN_DUCK lowers the volume to 10%.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (player == null) {
                    // A null player here follows a permanent loss; loadAndPrepare builds a new one
                    // and reloads the current track, which onPrepared then starts.
                    loadAndPrepare();
                } else if (resumeOnFocusGain && status == Status.PREPARED && !player.isPlaying()) {
                    player.start();
                }
                // Cleared in every case, so one gain consumes one transient pause.
                resumeOnFocusGain = false;
                player.setVolume(1.0f, 1.0f);
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: stop playback and release media player
                if (player.isPlaying()) {
                    player.stop();
                }
                // The field is nulled after release so the getters return 0 and the next gain
                // rebuilds the player.
                player.release();
                player = null;
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                if (player.isPlaying()) {
                    player.pause();
                    // Only a player that was playing is marked, so a deliberate pause is not
                    // undone on regain.
                    resumeOnFocusGain = true;
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (player.isPlaying()) player.setVolume(0.1f, 0.1f);
                break;
        }
    }

    //cancel notification
    private void cancelNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Called from onDestroy so the notification with this id does not outlive the service.
        manager.cancel(101);
    }

    //listen to phone call event
    private void listenForCalls() {
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        //create a listener
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Ringing and off-hook share one branch; when a ringing call is answered the
                // player is already paused, so the flag set on the ring survives the off-hook
                // event.
                switch (state) {
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING: {
                        if (player != null && player.isPlaying()) {
                            //pause the mediaplayer
                            pausePlayback();
                            // Only set when a player is playing, so a call during teardown or a
                            // user pause schedules nothing.
                            resumeAfterCall = true;
                        }
                    }
                    break;

                    // On idle, playback resumes only when a call paused it and the player still
                    // exists; a permanent focus loss in between leaves the flag set and skips the
                    // resume.
                    case TelephonyManager.CALL_STATE_IDLE: {
                        if (player != null) {
                            //Phone idle. start playing
                            if (resumeAfterCall) {
                                //Resume playing if the player is paused because of incoming call
                                resumeAfterCall = false;
                                resumePlayback();
                            }
                        }
                    }
                    break;

                    default:
                }
            }
        };
        //register the listener to the telephony manager
        telephonyManager.listen(
                phoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // onError returns false, so MediaPlayer also reports completion after an error; with
        // status ERROR this only retries a pending seek by reloading the track.
        if (status != Status.PREPARED) {
            resumeSeekIfPending();
            return;
        }

        //judge if it is really finished or not
        if (getDuration() > 0 && (getDuration() - getCurrentPosition()) <= 100) {
            // Reached only when the gap is at most 100 ms: duration 180000 and position 179950
            // give 50 and count as finished, while a stop at 120000 falls to the else branch.
            status = Status.IDEAL;

            // Sleep mode 0 stops after this track: the mode is reset to -1 and the player stays on
            // the finished track; any other mode advances, wrapping at the album end.
            if (sleepTimerMode != 0) {
                skipToNext();

            } else {
                sleepTimerMode = -1;
            }

            PlaybackListener listener = this.listener;
            if (listener != null) {
                listener.onTrackComplete();
            }
        } else {
            resumeSeekIfPending();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Set before logging so the onCompletion that follows sees ERROR.
        status = Status.ERROR;

        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.d("MediaPlayer Error", "MEDIA ERROR UNKNOWN " + extra);
                break;

            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.d("MediaPlayer Error", "MEDIA ERROR SERVER DIED " + extra);
                break;

            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Log.d("MediaPlayer Error", "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra);
                break;
        }

        PlaybackListener listener = this.listener;
        if (listener != null) {
            listener.onError();
        }
        // False marks the error as unhandled, so MediaPlayer goes on to call onCompletion.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as preparation ends; the status is set afterwards, so isPrepared
        // is still false while start runs.
        startWhenPrepared();
        this.status = Status.PREPARED;

        PlaybackListener listener = this.listener;
        if (listener != null) {
            listener.onPrepared();
        }
    }

    //if caught buffering update
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // No info event is handled.
        return false;
    }

    //if caught seek event
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        PlaybackListener listener = this.listener;
        if (listener != null) {
            listener.onSeekComplete();
        }
    }

    //seek to certain position
    public void seekTo(int time) {
        // Stored as pausedPosition so a later resume continues from here, and marked pending so an
        // early completion reloads the track.
        this.pausedPosition = time;
        this.pendingSeek = true;

        // Requests past the end are pulled back 5 s from it: with duration 60000, a request for
        // 70000 becomes 55000.
        if (pausedPosition > player.getDuration()) {
            pausedPosition = player.getDuration() - 5000;
        }

        player.seekTo(pausedPosition);
        // Seeking always starts playback, even from a pause.
        player.start();

        PlaybackListener listener = this.listener;
        if (listener != null) {
            listener.onSeek();
        }
    }

    //start the player when it is prepared
    private void startWhenPrepared() {
        // Called from onPrepared; a player that is already playing is not started again.
        if (player != null && (!player.isPlaying())) {
            player.start();
        }
    }

    /***
     * 获取当前播放音频ID
     *
     * @return 当前播放音频ID
     */
    public String getCurrentTrackId() {
        // Range-checked, so -1 or an index past the album end returns null instead of throwing.
        if (albumDetail != null && currentIndex >= 0 && albumDetail.size() > currentIndex) {
            return albumDetail.get(currentIndex).getId();
        } else {
            return null;
        }
    }

    //prepare the mediaPlayer
    private void prepareMediaPlayer() {
        // The existing player is reused; listeners are set again each time, all pointing at this
        // service.
        if (player == null) {
            player = new MediaPlayer();
        }

        //set listeners
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnPreparedListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnInfoListener(this);

        //reset player
        player.reset();

        //set stream type
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        //set status
        status = Status.PREPARING;
    }

    //if any seek event is pending
    private void resumeSeekIfPending() {
        if (pendingSeek) {
            pendingSeek = false;
            // playCurrentTrack reloads from the history index; if that same track is still playing
            // it returns at once.
            playCurrentTrack();
        }
    }

    //local binder
    public class LocalBinder extends Binder {
        /**
         * Returns the running instance itself, usable only by clients in the same process.
         */
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    /**
     * Only one listener is kept; a new one replaces the old, and null stops notifications.
     */
    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback follows the matching service step: onPreparing when a load starts, onPrepared
     * once playback has started, onTrackComplete after a real end.
     */
    public interface PlaybackListener {

        void onTrackComplete();

        void onError();

        void onPrepared();

        void onPreparing();

        void onSeekComplete();

        void onPause();

        void onResume();

        void onPrevious();

        void onNext();

        void onSeek();
    }
}
