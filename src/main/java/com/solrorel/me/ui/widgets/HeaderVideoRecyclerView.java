/*
 * A recycler view that plays a header video in its first item while the list is at its first
 * position, and pauses it once the list scrolls away. One lazily built VideoLayout is moved into
 * the header holder's videoLayout on play and taken out of its parent on pause.
 * mCurPlayVideoPosition records which position plays, with -1 for none. A URL must be set with
 * setVideoUrl first; without one, scrolling and playVideo do nothing.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.net.Uri;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solrorel.me.ui.adapter.ActivitiesAdapter2;
import com.solrorel.me.ui.widgets.player.VideoLayout;

public class HeaderVideoRecyclerView extends ScrollPauseRecyclerView {

    private String url;
    private VideoLayout mVideoPlayer;
    private ImageView iv_video_play;
    private int mCurPlayVideoPosition = -1;
    /**
     * Set after the first play and never cleared in this class, so the scroll listener starts
     * playback at most once; later plays need a direct playVideo call.
     */
    private boolean mAutoPlay = false;

    public HeaderVideoRecyclerView(Context context) {
        super(context);
        initVideo();
    }

    public HeaderVideoRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initVideo();
    }

    public HeaderVideoRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initVideo();
    }

    private void initVideo() {
        addOnScrollListener(new OnScrollListener() {

            private final int scrollOffset = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!TextUtils.isEmpty(url)) {
                    if (getIsFirstPosition()){
                        if (!mAutoPlay && mCurPlayVideoPosition != 0) {
                            View view = recyclerView.getChildAt(0);
                            // The header holder is read from the view tag; a first child with any
                            // other tag is skipped.
                            if (view != null && view.getTag() instanceof ActivitiesAdapter2.HeaderHolder){
                                ActivitiesAdapter2.HeaderHolder holder = (ActivitiesAdapter2.HeaderHolder) view.getTag();
                                playVideo(0,holder);
                            }
                        }
                    } else {
                        // Pauses only when the header video is the one playing.
                        if (mCurPlayVideoPosition == 0) {
                            pauseVideo();
                        }
                    }
                }
            }
        });
    }

    public void setVideoUrl(String url) {
        this.url = url;
    }

    public void playVideo(final int pos, ActivitiesAdapter2.HeaderHolder holder) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Playing the same position again is ignored, so repeated scroll events do not restart the
        // video.
        if (pos == mCurPlayVideoPosition) {
            return;
        }

        // A null holder leaves nothing to attach the player to, so it only marks nothing as
        // playing.
        if (holder == null){
            mCurPlayVideoPosition = -1;
        } else {
            mCurPlayVideoPosition = pos;
            holder.reportCoverPlay();
            holder.playIcon.setVisibility(View.GONE);
            iv_video_play = holder.playIcon;
            checkNotNull();
            mVideoPlayer.setVisibility(View.VISIBLE);
            // A view can have only one parent, so the shared player is detached from its last
            // holder before being added.
            removeVideoView(mVideoPlayer);
            holder.videoLayout.addView(mVideoPlayer);
            mVideoPlayer.play(Uri.parse(url));
            mAutoPlay = true;
        }
    }

    private void checkNotNull() {
        if (mVideoPlayer == null) {
            // Built once on the application context and reused for every later play.
            mVideoPlayer = new VideoLayout(getContext().getApplicationContext());
        }
    }

    /**
     * Detaches the player and shows the play icon again; resetting the position lets a later
     * playVideo(0, ...) start it.
     */
    public void pauseVideo() {
        if (mVideoPlayer != null) {
            mVideoPlayer.onPause();
            removeVideoView(mVideoPlayer);
        }
        mCurPlayVideoPosition = -1;
        if (iv_video_play != null){
            iv_video_play.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike pauseVideo, stops the player and hides it but leaves it in its parent.
     */
    public void releaseVideo() {
        if (mVideoPlayer != null) {
            mVideoPlayer.stopVideo();
            mVideoPlayer.setVisibility(View.GONE);
        }
        if (iv_video_play != null){
            iv_video_play.setVisibility(View.VISIBLE);
        }
        this.mCurPlayVideoPosition = -1;
    }

    /**
     * Does nothing if the view is null or has no parent.
     */
    private void removeVideoView(View videoPlayer) {
        if (videoPlayer != null) {
            final ViewGroup parent = (ViewGroup) videoPlayer.getParent();
            if (parent == null) {
                return;
            }
            final int index = parent.indexOfChild(videoPlayer);
            if (index >= 0) {
                parent.removeViewAt(index);
            }
        }
    }

}
