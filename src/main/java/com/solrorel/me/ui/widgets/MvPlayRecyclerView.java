/*
 * Plays one MV at a time inline. playVideo takes the shared VideoLayout from VideoManager, moves
 * it into the tapped row's root layout, hides that row's play icon and starts the source URL.
 * curPlayPosition, playIcon and rowParent track the playing row, and onPausePlayer detaches the
 * player and resets them. Playback stops when its row detaches, on a player error, or when another
 * row is played.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.bean.MVVideoBean;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.ui.adapter.MusicMVAdapter;
import com.solrorel.me.ui.widgets.player.VideoLayout;
import com.solrorel.me.ui.widgets.player.VideoManager;
import com.solrorel.me.ui.widgets.player.VideoPlayback;

import java.util.ArrayList;
import java.util.List;

/**
 * The MV twin of VideoPlayRecyclerView: a sideways list of a music's sample videos that plays the
 * tapped one in its row with the shared player, and knows which row is nearest the middle.
 */
public class MvPlayRecyclerView extends ScrollPauseRecyclerView {

    /**
     * Positions here must match the adapter's, since playVideo indexes this list with them.
     */
    private List<MVVideoBean> videoInfoList = new ArrayList<>();
    private VideoLayout videoPlayer;
    private ImageView playIcon;
    private View rowParent;
    private int curPlayPosition = -1;
    /**
     * Stays -1 until the first scroll comes to rest.
     */
    private int centerPosition = -1;

    public MvPlayRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    updateCenterPosition();
                }
            }
        });
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // A playing row that scrolls away stops.
                if (view == rowParent) {
                    onPausePlayer();
                }
            }
        });
    }

    public void setVideoInfoList(List<MVVideoBean> videoInfoList) {
        this.videoInfoList = videoInfoList;
    }

    public int getCenterPosition() {
        return centerPosition;
    }

    private void updateCenterPosition() {
        // For width 1000 the middle is 500. Children centred at 300 and 650 are 200 and 150 away,
        // so the second wins; on a tie the earlier child is kept.
        int middle = getWidth() / 2;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getLeft() + child.getRight()) / 2 - middle);
            if (distance < best) {
                best = distance;
                centerPosition = getChildAdapterPosition(child);
            }
        }
    }

    /** Plays the MV at position in its row; the one playing before stops. */
    public void playVideo(int position, MusicMVAdapter.MVHolder holder) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(MainApplication.getAppContext(), getResources().getString(R.string.network_error));
            return;
        }
        // Positions outside the list and the position already playing are ignored.
        if (holder == null || position < 0 || position >= videoInfoList.size() || position == curPlayPosition) {
            return;
        }
        // Stops the current row first so its icon returns before the player moves.
        onPausePlayer();
        videoPlayer = VideoManager.getInstance().getVideoLayout();
        // The shared player view can have only one parent, so it is detached before addView, which
        // would otherwise throw.
        removePlayerView();
        curPlayPosition = position;
        playIcon = holder.playIcon;
        playIcon.setVisibility(View.GONE);
        rowParent = holder.itemView;
        holder.rootLayout.addView(videoPlayer);
        videoPlayer.setVideoPlayListener(new VideoPlayback.VideoPlayListener() {
            @Override
            protected boolean isPlayerReady() {
                // The MV ended: its row shows the play icon again and may be played again.
                playIcon.setVisibility(View.VISIBLE);
                curPlayPosition = -1;
                return false;
            }

            @Override
            protected void onError() {
                // An error stops playback the same way a pause does.
                onPausePlayer();
            }
        });
        videoPlayer.play(Uri.parse(videoInfoList.get(position).getSource_url()));
    }

    private void removePlayerView() {
        if (videoPlayer != null && videoPlayer.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoPlayer.getParent()).removeView(videoPlayer);
        }
    }

    /** Stops the MV that plays, if any, and shows its row's play icon. */
    public void onPausePlayer() {
        if (playIcon != null) {
            playIcon.setVisibility(View.VISIBLE);
        }
        if (videoPlayer != null) {
            removePlayerView();
            videoPlayer.onPause();
            // Clearing the listener keeps late player callbacks from changing this row's state.
            videoPlayer.setVideoPlayListener(null);
        }
        // After this, no row counts as playing, so any position may be played next.
        rowParent = null;
        curPlayPosition = -1;
    }
}
