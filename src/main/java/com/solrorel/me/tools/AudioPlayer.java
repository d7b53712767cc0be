/*
 * Plays one local audio file at a time through a single shared MediaPlayer, restarting it on
 * completion and optionally looping a segment. play and playFrom load a new path asynchronously.
 * When preparation finishes, the player seeks to any start position, starts, and begins a 200 ms
 * progress loop on a main-looper Handler. That loop reports positions to the ProgressListener and
 * jumps back to startPosition once playback reaches startThreshold. Completion is also routed
 * through the Handler to restart the track. Calling either play method again with the current path
 * resumes playback instead of reloading.
 */
package com.solrorel.me.tools;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class AudioPlayer {
    private AudioPlayer() {
        // The player field initializer runs before this constructor body, so player already exists
        // when reset() is called.
        player.reset();
    }

    private static AudioPlayer instance;

    /**
     * -1 means no start position: preparation starts from the beginning, and restart seeks to 0.
     */
    private int startPosition = -1;
    /**
     * Position in ms that makes the progress loop seek back to startPosition once reached. The
     * jump happens only while startPosition is 0 or more.
     */
    private int startThreshold = -1;
    private String currentPath;
    private String tag="MusicManager";

    public MediaPlayer getPlayer() {
        return player;
    }

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static AudioPlayer getInstance() {
        if (instance == null) {
            synchronized (Object.class) {
                if (instance == null) {
                    instance = new AudioPlayer();
                }
            }
        }
        return instance;
    }

    private MediaPlayer player = new MediaPlayer();

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    private ProgressListener progressListener;

    private static final int PROGRESS_UPDATE=1001;
    private static final int PROGRESS_COMPLETE=10002;


    /**
     * Bound to the main looper, so listener callbacks and the loop's seek and start calls run on
     * the main thread.
     */
    private Handler handler=new Handler(Looper.getMainLooper()){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what){
                case PROGRESS_UPDATE:
                    // Segment loop: after playFrom(path, 5000, 20000), reaching 20000 ms seeks
                    // back to 5000 ms and keeps playing. getCurrentPosition returns 0 when not
                    // playing, and 0 passes a -1 threshold, so after play() only the startPosition
                    // check blocks the jump.
                    if(getCurrentPosition()>=startThreshold){
                        if(player!=null&&startPosition>=0) {
                            player.seekTo(startPosition);
                            player.start();
                        }
                    }
                    if(progressListener!=null) {
                        progressListener.onProgress(getCurrentPosition());
                    }
                    // Reschedules itself every 200 ms until pause or stop removes the message.
                    sendEmptyMessageDelayed(PROGRESS_UPDATE,200);
                    break;
                case PROGRESS_COMPLETE:
                    restart();
                    break;
            }
        }
    };

    /**
     * Runs when async preparation ends. It reports the duration, applies any start position,
     * starts playback and kicks off the progress loop.
     */
    private MediaPlayer.OnPreparedListener preparedListener=new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            int duration=mediaPlayer.getDuration();
            if(progressListener!=null) {
                Logger.debug(tag, "duration:" + duration);
                progressListener.onDuration(duration);
            }
            //设置开始播放时间点
            if(startPosition!=-1){
                mediaPlayer.seekTo(startPosition);
            }
            mediaPlayer.start();
            handler.sendEmptyMessage(PROGRESS_UPDATE);

        }
    };

    /**
     * Posts to the Handler so that restart runs on the main looper, not inside the callback.
     */
    private MediaPlayer.OnCompletionListener completionListener=new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // restart is handled on the main looper
            handler.sendEmptyMessage(PROGRESS_COMPLETE);
        }
    };

    private MediaPlayer.OnInfoListener infoListener=new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Returning false reports the info event as not handled.
            return false;
        }
    };

    /**
     * Any exception from setDataSource is printed and not rethrown.
     */
    private void setDataSource(String dataSource){
        try {
            player.setDataSource(dataSource);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void prepare(){
        // Asynchronous: the real start happens later, in preparedListener.
        player.prepareAsync();
    }

    public void play(String path){
        try {
            // Returns silently for an empty path or a missing file. Any exception thrown in the
            // body is swallowed.
            if (TextUtils.isEmpty(path)||!new File(path).exists())
                return;

            // Clearing both values turns off segment looping left over from an earlier playFrom.
            startPosition = -1;
            startThreshold = -1;

            if (currentPath != null) {
                if (currentPath.equals(path)) {
                    if (player.isPlaying())
                        return;
                    // Removing first leaves only the newly sent update queued, so two progress
                    // loops cannot run at once.
                    handler.removeMessages(PROGRESS_UPDATE);
                    handler.sendEmptyMessage(PROGRESS_UPDATE);
                    player.start();
                    return;
                } else {
                    // A different file: stop the old one, then reset so the player accepts a new
                    // data source.
                    player.stop();
                }
            }
            currentPath = path;
            player.reset();
            setDataSource(path);
            prepare();
            player.setOnPreparedListener(preparedListener);
            player.setOnCompletionListener(completionListener);
        }catch (Exception ignored){

        }
    }

    public void playFrom(String path, int startPosition, int startThreshold){
        try {
            if (TextUtils.isEmpty(path)||!new File(path).exists())
                return;

            this.startPosition = startPosition;
            this.startThreshold = startThreshold;

            if (currentPath != null) {
                if (currentPath.equals(path)) {
                    if (player.isPlaying())
                        return;
                    handler.removeMessages(PROGRESS_UPDATE);
                    handler.sendEmptyMessage(PROGRESS_UPDATE);
                    // When resuming the same paused file, seeks to the segment start first if one
                    // was given.
                    if (startPosition >= 0)
                        player.seekTo(startPosition);
                    player.start();
                    return;
                } else {
                    player.stop();
                }
            }
            currentPath = path;
            player.reset();
            setDataSource(path);
            prepare();
            player.setOnPreparedListener(preparedListener);
            player.setOnInfoListener(infoListener);
            player.setOnCompletionListener(completionListener);
        }catch (Exception ignored){

        }
    }

    /**
     * Loops playback back to startPosition, or to 0 when none is set. Does nothing once stop() has
     * cleared currentPath.
     */
    private void restart(){
        if(!TextUtils.isEmpty(currentPath)){
            player.pause();
            player.seekTo(startPosition==-1?0:startPosition);
            player.start();
        }
    }

    public void stop(){
        try {
            // State is cleared only if the player was playing. A paused player keeps currentPath,
            // so a later play() with that path resumes rather than reloads.
            if (player.isPlaying()) {
                player.stop();
                startPosition = -1;
                startThreshold = -1;
                currentPath = null;
            }
        }catch (Exception e){

        }

        // Removes every pending message, which ends the progress loop and any queued restart.
        if(handler!=null)
            handler.removeCallbacksAndMessages(null);
    }

    public void pause(){
        if(player.isPlaying())
            player.pause();
        // Only progress updates are removed here; a pending completion message is left queued.
        handler.removeMessages(PROGRESS_UPDATE);
    }

    public int getCurrentPosition(){
        // Returns 0 whenever the player is not playing, including while paused.
        return player.isPlaying()?player.getCurrentPosition():0;
    }


    /**
     * onProgress receives the position every 200 ms while the loop runs. onDuration receives
     * MediaPlayer's duration once per preparation.
     */
    public interface ProgressListener{
        void onProgress(int progress);
        void onDuration(long duration);
    }
}
