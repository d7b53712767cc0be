/*
 * Contract for a video player view: it starts playback from a Uri, attaches author and video id,
 * reports playback events through VideoPlayListener, and can be stopped or released.
 */
package com.solrorel.me.ui.widgets.player;

import android.net.Uri;
import android.widget.ProgressBar;

public interface IPlayer {

    //开始播放视频
    void startPlayer(Uri uri);

    //设置作者
    void setAuthor(String author);

    //设置视频id
    void setVid(String vid);

    //设置播放进度条
    void setProgressBar(ProgressBar progressBar);

    //设置状态监听器
    void setVideoPlayListener(VideoPlayListener listener);

    void onRelease();

    void onStop();

    interface RestoreListener{
        long getPlayerPosition();
        void setRestorePosition(long pos);
        void setIsRestorePosition(boolean flag);
    }

    /**
     * In VideoPlayer2, onCompletion returning true restarts the finished clip, while false leaves
     * it stopped behind a play icon.
     */
    interface VideoPlayListener{
        //播放结束 true点击播放
        boolean onCompletion();

        //首屏时间
        void onFirstScreen(float time);

        //播放开始
        void onTakeCount();

        //播放百分比
        void onBufferCount(float val);

        //缓冲结束
        void onBufferingEnd();

        //播放失败
        void onPlayerError();
    }
}
